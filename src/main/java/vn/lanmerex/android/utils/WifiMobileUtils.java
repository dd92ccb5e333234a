/*
 * Static helpers around WifiManager and ConnectivityManager: they scan nearby networks into SSID
 * strings or WifiStrength items, read the connected SSID, check Wi-Fi connectivity, switch the
 * radio on or off, forget the current network, and join a network with WPA-PSK or with no
 * security. The scan helpers call startScan and then read getScanResults straight away, so they
 * return the results the system already holds rather than waiting for the new scan to finish. The
 * methods share no state; each one fetches its own system service from the Context it is given.
 */
package vn.lanmerex.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import vn.lanmerex.AppConfig;
import vn.lanmerex.escope.models.WifiStrength;

/**
 *
 * Wi-fi Utils class
 */
public class WifiMobileUtils {
    
    private final static String TAG = WifiMobileUtils.class.getSimpleName();
    /**
     * List item wifi find from scanner signal wifi near by
     * @param context Context
     * @return List<String>
     */
    public static List<String> getListWifiCurrent(Context context){
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        // getScanResults gives the last stored results, which may be empty if no scan has
        // completed yet.
        List<ScanResult> scanListWifi = wifiManager.getScanResults();
        List<String> listWifi = new ArrayList<String>(scanListWifi.size());
        for (int i = 0; i < scanListWifi.size(); i++) {
            // SSIDs are not de-duplicated, so a name broadcast by several access points appears
            // once per scan result.
            listWifi.add(scanListWifi.get(i).SSID);
        }
        
        return listWifi;
    }
    /**
     * These markers are matched as substrings of ScanResult.capabilities in getListWifi to decide
     * whether a network needs a password.
     */
    public static final String SSID_WEP = "WEP";
    public static final String SSID_WPA = "WPA";
    public static final String SSID_WPA2 = "WPA2";
    /**
     * get name of wifi you are connect
     * @param context
     * @return String
     */
    public static String getCurrentSSID(Context context) {
        String ssid = "";
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }
        // getSSID returns the name wrapped in double quotes, so a value such as "Home" with its
        // quotes becomes Home; when Wi-Fi is not connected the result stays empty.
        ssid = ssid.replace("\"", "").trim();
        Log.w(TAG,"name of wifi current: "+ssid);
        return ssid;
    }
    /**
     * check whether the device is connected to a wifi network
     *
     */
    public static boolean checkWifiConnection(Context context) {
        boolean connected = false;
        // A null context yields false instead of a lookup.
        if(context!= null) {
            ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(mWifi.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }
    /**
     * Enable wifi on device
     * @param isActivate
     * @param context
     */
    public static void enableWifi(boolean isActivate,Context context){
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(isActivate);
    }
    /**
     * remove the currently connected wifi network from the saved configurations
     * @param context Context
     */
    public static void remove(Context context){
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Uses the network id of the current connection; saveConfiguration then persists the
        // removal to the stored configuration list.
        int networkId = wifiManager.getConnectionInfo().getNetworkId();
        wifiManager.removeNetwork(networkId);
        wifiManager.saveConfiguration();
    }
    /**
     * List item wifi find from scanner signal wifi near by
     * @param context Context
     */
    public static ArrayList<WifiStrength> getListWifi(Context context){
        ArrayList<WifiStrength> listWifi = new ArrayList<WifiStrength>();
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        List<ScanResult> scanListWifi = wifiManager.getScanResults();
        for (int i = 0; i < scanListWifi.size(); i++) {
            WifiStrength object = new WifiStrength();
            object.setNameWifi(scanListWifi.get(i).SSID);
            String capabilities = scanListWifi.get(i).capabilities;
            // Any of the markers marks the network as protected, e.g. "[WPA2-PSK-CCMP][ESS]" gives
            // true while "[ESS]" gives false.
            if (capabilities.contains(SSID_WEP)||capabilities.contains(SSID_WPA)||capabilities.contains(SSID_WPA2))
            {
                object.setIsPassword(true);
            }
            else
                object.setIsPassword(false);
            Log.w("isPassword",scanListWifi.get(i).SSID+ "has "+capabilities);
            // The signal level is not read from the scan result; every item gets 0.
            object.setSignalWifi(0);
            listWifi.add(object);
        }
        return listWifi;
    }
    /**
     * connect to Wifi
     * @param SSID name of Wifi
     * @param PSK password
     */
    public static void connectWifi(Context context,String SSID,String PSK){
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        WifiConfiguration wfConfig = new WifiConfiguration();
        // WifiConfiguration expects a plain SSID in double quotes, so escope is stored as "escope"
        // with the quotes; the key is quoted the same way.
        wfConfig.SSID = "\"" + SSID + "\"";
        // With a null PSK no key is set, but key management below is still WPA_PSK.
        if(PSK!=null) {
            wfConfig.preSharedKey = "\"" + PSK + "\"";
        }
        wfConfig.status = WifiConfiguration.Status.ENABLED;
        // TKIP and CCMP are both allowed for group and pairwise ciphers, and the protocol is RSN,
        // so only WPA2-style networks fit this config.
        wfConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wfConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wfConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wfConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wfConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wfConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        // Wi-Fi is switched on first in case it was off, as addNetwork fails while it is off.
        wifiManager.setWifiEnabled(true);
        // addNetwork returns -1 when the configuration is rejected, and that id is passed on to
        // enableNetwork unchanged.
        int netId = wifiManager.addNetwork(wfConfig);
        // Passing true connects to this network and disables the others.
        wifiManager.enableNetwork(netId, true);
    }
    /**
     * connect to Wifi with no password
     * @param SSID name of Wifi
     */
    public static void connectWifi(Context context,String SSID){
        if(context!=null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiManager.startScan();
            WifiConfiguration wfConfig = new WifiConfiguration();
            wfConfig.SSID = "\"" + SSID + "\"";
            wfConfig.status = WifiConfiguration.Status.ENABLED;
            // KeyMgmt.NONE describes an open network with no key.
            wfConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiManager.setWifiEnabled(true);
            int netId = wifiManager.addNetwork(wfConfig);
            wifiManager.enableNetwork(netId, true);
            Log.w(TAG,"connectWifi + "+SSID);
        }

    }
    /**
     * Scan nearby wifi; returns false when the escope wifi is found or context is null
     * @param context
     */
    @SuppressLint("UseValueOf")
    public static boolean checkEscopeConnectWifi(Context context) {
        // Returns true when no scan result's SSID exactly equals the trimmed AppConfig.ESCOPE_WIFI
        // (case-sensitive compareTo), and false as soon as one matches.
        boolean isHotspotWifi = true;
        if(context!= null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.startScan();
            List<ScanResult> scanList = wifiManager.getScanResults();
            for (int i = 0; i < scanList.size(); i++) {
                if (scanList.get(i).SSID.compareTo(AppConfig.ESCOPE_WIFI.trim()) == 0) {
                    isHotspotWifi = false;
                    return isHotspotWifi;
                }
            }
            return  isHotspotWifi;
        }
        else
            return false;
    }
    
    
}
