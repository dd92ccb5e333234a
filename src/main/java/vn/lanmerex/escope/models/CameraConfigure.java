/*
 * Holds one set of camera settings as integers and maps AWB and EX mode names to integer indexes.
 * A mode's index is its position in LIST_MODE_AWB or LIST_MODE_EX. getIndexAWB and getIndexEX
 * build their lookup maps from those arrays on first use. The wheel arrays repeat the same names
 * with an empty entry at each end.
 */
package vn.lanmerex.escope.models;

import java.util.HashMap;

public class CameraConfigure {
	private static CameraConfigure instance = null;
	private static final String TAG = CameraConfigure.class.getSimpleName();
	public static final String KEY_CONFIGURE_CAMERA = "CONFIG:";

	/**
	 * Creates the shared instance on first call, so values set through it last for the process.
	 */
	public static CameraConfigure shareInstance() {
		if (instance == null) {
			instance = new CameraConfigure();
		}
		return instance;
	}

	/**
	 * Display labels for the four numeric settings; the EN_ constants give the English forms.
	 */
	public static final String LABEL_MODE_ISO = "Nhạy sáng";
	public static final String LABEL_MODE_CONTRAST = "Tương phản";
	public static final String LABEL_MODE_SHARPNESS = "Độ nét";
	public static final String LABEL_MODE_BRIGHTNESS = "Độ sáng";

	public static final String EN_LABEL_MODE_ISO = "ISO";
	public static final String EN_LABEL_MODE_CONTRAST = "CONTRAST";
	public static final String EN_LABEL_MODE_SHARPNESS = "SHARPNESS";
	public static final String EN_LABEL_MODE_BRIGHTNESS = "BRIGHTNESS";

	private static HashMap<String, Integer> hashMapAWB;
	private static HashMap<String, Integer> hashMapEX;

	private int iso;
	private int contrast;
	private int sharpness;
	private int brightness;
	private int awb;
	private int ex;

	public int getIso() {
		return iso;
	}

	public void setIso(int iso) {
		this.iso = iso;
	}

	public int getContrast() {
		return contrast;
	}

	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	public int getSharpness() {
		return sharpness;
	}

	public void setSharpness(int sharpness) {
		this.sharpness = sharpness;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public int getAwb() {
		return awb;
	}

	public void setAwb(int awb) {
		this.awb = awb;
	}

	public int getEx() {
		return ex;
	}

	public void setEx(int ex) {
		this.ex = ex;
	}

	public static final String[] LIST_MODE_AWB = { "Off", "Auto", "Sunlight",
			"Cloud", "Shade", "Tungsten", "Fluorescent", "Incandescent",
			"Flash", "Horizon" };

	public static final String[] LIST_MODE_EX = { "Off", "Auto", "Night",
			"NightPreview", "BackLight", "Spotlight", "Sports", "Snow",
			"Beach", "VeryLong", "FixedFps", "AntiShake", "Fireworks" };

	/**
	 * The same names as LIST_MODE_AWB shifted by one, so wheel slot p matches index p-1: "Auto" is
	 * slot 2 here and index 1 there.
	 */
	public static final String[] LIST_MODE_AWB_WHEEL = { "", "Off", "Auto",
			"Sunlight", "Cloud", "Shade", "Tungsten", "Fluorescent",
			"Incandescent", "Flash", "Horizon", "" };

	public static final String[] LIST_MODE_EX_WHEEL = { "", "Off", "Auto",
			"Night", "NightPreview", "BackLight", "Spotlight", "Sports",
			"Snow", "Beach", "VeryLong", "FixedFps", "AntiShake", "Fireworks",
			"" };

	/**
	 * Returns the name's position in LIST_MODE_AWB, so "Sunlight" gives 2. Matching is exact and
	 * case-sensitive. Any other name, including a wheel's empty padding entry, gets null from the
	 * map, and unboxing that null to int throws NullPointerException.
	 */
	public static int getIndexAWB(String key) {
		if (hashMapAWB == null) {
			hashMapAWB = new HashMap<String, Integer>();
			for (int i = 0; i < LIST_MODE_AWB.length; i++) {
				hashMapAWB.put(LIST_MODE_AWB[i], i);
			}
		}
		return hashMapAWB.get(key);
	}

	/**
	 * Same scheme over LIST_MODE_EX: "Night" gives 2 and "Fireworks" gives 12.
	 */
	public static int getIndexEX(String key) {
		if (hashMapEX == null) {
			hashMapEX = new HashMap<String, Integer>();
			for (int i = 0; i < LIST_MODE_EX.length; i++) {
				hashMapEX.put(LIST_MODE_EX[i], i);
			}
		}
		return hashMapEX.get(key);
	}
}
