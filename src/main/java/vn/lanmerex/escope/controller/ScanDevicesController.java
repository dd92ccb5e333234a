/*
 * Finds cameras on the local Wi-Fi over mDNS with JmDNS. startScanDevices acquires a multicast
 * lock and opens a JmDNS instance on a background thread, then listens for one service type;
 * resolved services whose names match become EScopeDevices and go to the listener. stopScanDevices
 * detaches the instance and the lock while holding the monitor, then closes them on another
 * thread. The listener has to be set before any service resolves.
 */
package vn.lanmerex.escope.controller;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

import vn.lanmerex.escope.models.EScopeDevices;

/**
 * @class ScanDevicesController
 * @function scan escope devices in network
 */
public class ScanDevicesController implements ServiceListener, ServiceTypeListener {
    private static final String TAG = ScanDevicesController.class.getSimpleName();
    /**
     * Used both as the name of the JmDNS instance and as the service type it listens for.
     */
    private static final String SERVICE_NAME_DEVICES = "_workstation._tcp.local.";
    private ScanEScopeDevicesListener mListener;
    private JmDNS mJmDNS = null;
    private WifiManager.MulticastLock mMultiCastLock = null;
    private Context mContext;
    /**
     * Counts starts and stops. A start's thread opens the scan only if no stop or later start came
     * before it, since such a stop found nothing to close.
     */
    private int mScanRound = 0;

    public ScanDevicesController(Context context) {
        this.mContext = context;
    }

    public void setScanEScopeDevicesListener(ScanEScopeDevicesListener listener) {
        mListener = listener;
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        Log.i(TAG, String.format("ZeroConf serviceAdded(event=\n%s\n)", event.toString()));
        // Added events carry no addresses; requesting the service info makes JmDNS call
        // serviceResolved once the service is resolved.
        event.getDNS().requestServiceInfo(event.getType(), event.getName());
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        Log.w(TAG, String.format("ZeroConf serviceRemoved(event=\n%s\n)", event.toString()));
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        Log.i(TAG, String.format("ZeroConf serviceResolved(event=\n%s\n)", event.toString()));
        // Only names containing one of these markers are reported; "E-" matches any name that
        // contains that text.
        if ((event.getName().contains("NHV-CAM-E") || event.getName().contains("E-"))) {
            EScopeDevices device = new EScopeDevices();
            // Takes the first host address; a resolved service with no address would throw here.
            device.setIpAddress(event.getInfo().getHostAddresses()[0]);
            device.setDevicesName(getNameDevices(event.getName()));
            // There is no null check, so setScanEScopeDevicesListener must have been called first.
            mListener.onReceivedEScopeDevices(device);
        }
    }

    @Override
    public void serviceTypeAdded(ServiceEvent event) {
        // Adds a listener only for this one service type; other types are ignored.
        if (event.getType().equals("_udisks-ssh._tcp.local.")) {
            mJmDNS.addServiceListener(event.getType(), this);
        }
    }

    @Override
    public void subTypeForServiceTypeAdded(ServiceEvent event) {
        Log.i(TAG, String.format("ZeroConf subTypeForServiceTypeAdded(event=\n%s\n)", event.toString()));
    }

    /**
     * @function start scan devices
     */
    public synchronized void startScanDevices() {
        // The round taken at call time lets the thread detect a later start or stop. Example:
        // start makes round 1, a stop before the thread runs makes it 2, so the thread sees 1 ≠ 2
        // and opens nothing.
        final int round = ++mScanRound;
        Thread zeroConfThread = new Thread(new Runnable() {

            @SuppressWarnings("static-access")
            public void run() {
                // Holding the monitor during creation makes a stop wait until both fields are set,
                // so it can detach them.
                synchronized (ScanDevicesController.this) {
                    if (round != mScanRound) {
                        return;
                    }
                    try {
                        Log.i(TAG, "Starting Mutlicast Lock...");
                        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                        mMultiCastLock = wifi.createMulticastLock(getClass().getName());
                        // Reference counted: it is acquired once here and released once by stop.
                        mMultiCastLock.setReferenceCounted(true);
                        mMultiCastLock.acquire();

                        Log.i(TAG, "Starting ZeroConf probe....");
                        // If creation throws, the lock stays held and stored, so a later stop
                        // still releases it.
                        mJmDNS = JmDNS.create(getDeviceIpAddress(wifi), SERVICE_NAME_DEVICES);
                        mJmDNS.addServiceListener(SERVICE_NAME_DEVICES, ScanDevicesController.this);
                    } catch (IOException ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                    }
                    Log.i(TAG, "Started ZeroConf probe....");
                }
            }

        });

        zeroConfThread.start();
    }

    /**
     * @function stop scan devices
     */
    public synchronized void stopScanDevices() {
        // Shutdown also runs on a background thread. Fields are taken and nulled here, in call
        // order, so a later start begins fresh and keeps its own instance while this one closes.
        // A start whose thread has not opened its scan yet never opens it.
        mScanRound++;
        // The copies are taken under the monitor, so the closing thread works on exactly the
        // instances this stop detached.
        final JmDNS jmDNS = mJmDNS;
        final WifiManager.MulticastLock lock = mMultiCastLock;
        mJmDNS = null;
        mMultiCastLock = null;
        Thread zeroConfThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Log.w(TAG, "Stop scan devices");
                    if (jmDNS != null) {
                        Log.i(TAG, "Stopping ZeroConf probe....");
                        jmDNS.unregisterAllServices();
                        jmDNS.close();
                    }
                    if (lock != null) {
                        Log.i(TAG, "Releasing Mutlicast Lock...");
                        // Releasing a reference-counted lock that is not held throws, so it is
                        // released only while held.
                        if (lock.isHeld()) {
                            lock.release();
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
        });
        zeroConfThread.start();
    }

    /**
     * @param wifi
     * @return InetAddress device
     */
    private InetAddress getDeviceIpAddress(WifiManager wifi) {
        InetAddress result = null;
        try {
            // fallback address
            result = InetAddress.getByName("10.0.0.2");

            // figure out our wifi address, otherwise bail
            WifiInfo wifiinfo = wifi.getConnectionInfo();
            int intaddr = wifiinfo.getIpAddress();
            // getIpAddress packs IPv4 with the first octet in the low byte, so the bytes are taken
            // from low to high. Example: 0x04030201 gives 1.2.3.4.
            byte[] byteaddr = new byte[]{(byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff),
                    (byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff)};
            result = InetAddress.getByAddress(byteaddr);
        } catch (UnknownHostException ex) {
            Log.w(TAG, String.format("getDeviceIpAddress Error: %s", ex.getMessage()));
        }

        return result;
    }

    /**
     * name devices scan in network
     */
    private String getNameDevices(String devices) {
        String nameDevices = "";
        try {

            // Keeps the text before the last space, trimmed. Example: "E-1 x" gives "E-1". With no
            // space, substring(0, -1) throws and an empty name is returned.
            nameDevices = devices.substring(0, devices.lastIndexOf(" "));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.w(TAG, "NAME ESCOPE DEVICES:" + nameDevices);
        return nameDevices.trim();
    }


    /**
     * @interface devices scan in network
     */
    public interface ScanEScopeDevicesListener {
        void onReceivedEScopeDevices(EScopeDevices devices);
    }
}
