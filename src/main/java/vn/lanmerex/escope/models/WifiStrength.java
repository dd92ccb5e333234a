/*
 * Plain holder for one Wi-Fi network: a name, a signal value, password text and a boolean flag.
 */
package vn.lanmerex.escope.models;

public class WifiStrength {
	private String nameWifi;
	private String password;
	private int signalWifi;
	private boolean isPassword;

	public WifiStrength() {

	}

	/**
	 * The boolean argument sets isPassword, not the password string, which stays null until
	 * setPassword is called.
	 */
	public WifiStrength(String name, int signal, boolean password) {
		this.nameWifi = name;
		this.signalWifi = signal;
		this.isPassword = password;
	}

	public String getNameWifi() {
		return nameWifi;
	}

	public void setNameWifi(String nameWifi) {
		this.nameWifi = nameWifi;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getSignalWifi() {
		return signalWifi;
	}

	public void setSignalWifi(int signalWifi) {
		this.signalWifi = signalWifi;
	}

	public boolean isPassword() {
		return isPassword;
	}

	public void setIsPassword(boolean isPassword) {
		this.isPassword = isPassword;
	}

}
