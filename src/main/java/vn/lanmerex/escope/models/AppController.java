/*
 * Holds process-wide shared state in one lazily created instance that every shareInstance call
 * returns: a Context, the server address TCPSocketClient uses as its host, a connection mode and
 * the current ImageDetail list.
 */
package vn.lanmerex.escope.models;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class AppController {

	private static AppController instance = null;
	private Context appContext;
	private String serverAddress = "";
	private int modeConnect;
	private ArrayList<ImageDetail> arrayUrlLink;

	public AppController() {

	}

	public static synchronized AppController shareInstance() {
		if (AppController.instance == null)
			AppController.instance = new AppController();
		return AppController.instance;
	}

	public int getModeConnect() {
		return modeConnect;
	}

	public void setModeConnect(int modeConnect) {
		this.modeConnect = modeConnect;
	}

	public Context getAppContext() {
		return appContext;
	}

	public void setAppContext(Context appContext) {
		this.appContext = appContext;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public ArrayList<ImageDetail> getArrayUrlLink() {
		return arrayUrlLink;
	}

	public void setArrayUrlLink(ArrayList<ImageDetail> arrayUrlLink) {
		this.arrayUrlLink = arrayUrlLink;
	}

	/**
	 * Scans the shared list for the first item whose getIndex equals index and returns its list
	 * position. If nothing matches it returns 0, the same as a match in the first slot. The list
	 * is read through the static instance, so a list never set throws NullPointerException.
	 */
	public int getPosition(int index) {
		ArrayList<ImageDetail> listUrl = instance.getArrayUrlLink();
		int position = 0;
		for (int i = 0; i < listUrl.size(); i++) {
			if (index == listUrl.get(i).getIndex()) {
				position = i;
				Log.w("position image = ", "" + position);
				break;
			}
		}
		return position;
	}
}
