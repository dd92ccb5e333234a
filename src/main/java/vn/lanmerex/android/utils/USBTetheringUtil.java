/*
 * Finds the other device on the USB tethering network: getIpAddressMobile reads this phone's IPv4
 * address on the tethering interface, and getIpEScope scans that address's /24 on a background
 * thread, reporting the first other reachable host through OnConnectUSBTethering.
 */
package vn.lanmerex.android.utils;

import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

public class USBTetheringUtil {

	private static final String TAG = USBTetheringUtil.class.getSimpleName();

	public static void getIpEScope(final String ipAndroid,
			final OnConnectUSBTethering mCallback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String ipEScope = ipAndroid;
				// For a prefix a.b.c. this probes a.b.c.1 through a.b.c.254, each with a 50 ms
				// reachability timeout, and stops at the first reachable address that is not the
				// phone's own, so an empty subnet takes over 12 seconds.
				for (int i = 1; i <= 254; i++) {
					String str = ipEScope.substring(0, ipEScope.lastIndexOf('.')
							+ 1)
							+ i;
					try {
						InetAddress ia = InetAddress.getByName(str);
						if (ia.isReachable(50)) {
							if (!ia.getHostAddress().toUpperCase()
									.equals(ipAndroid)) {
								ipEScope = ia.getHostAddress().toUpperCase();
								break;
							}
						}
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				// If nothing else answered, the phone's own address is passed back unchanged; the
				// callback runs on this worker thread, not the UI thread.
				mCallback.ipResult(ipEScope);
				Log.w(TAG, ipEScope);
			}
		}).start();

	}

	/**
	 * Returns the first non-loopback IPv4 (Inet4Address) address on an interface whose name contains
	 * "ndis" or "sb0" after position 0, since the caller builds an IPv4 /24 from it. Returns null if
	 * none match.
	 */
	public static String getIpAddressMobile() {
		String text = "";
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				text = text + intf.getDisplayName() + "/n";
				if(intf.getDisplayName().indexOf("ndis") > 0 ||
						intf.getDisplayName().indexOf("sb0") > 0){
					List<InetAddress> addrs = Collections.list(intf
							.getInetAddresses());
					for (InetAddress addr : addrs) {
						if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
							return addr.getHostAddress().toUpperCase();
						}
					}					
				}				
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	public interface OnConnectUSBTethering {
		public void ipResult(String ip);
	}

}
