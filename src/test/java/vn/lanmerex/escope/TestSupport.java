package vn.lanmerex.escope;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import escope.standin.EScopeDevice;
import vn.lanmerex.escope.controller.Response;
import vn.lanmerex.escope.controller.SocketController;
import vn.lanmerex.escope.controller.SocketManager;
import vn.lanmerex.escope.models.AppController;
import vn.lanmerex.escope.network.TCPSocketClient;

/** Shared by the tests: the device stand-in on 127.0.0.1, the phone's Wi-Fi address, and waiting. */
public final class TestSupport {
    /** Only lo's own address: JmDNS on any other 127.x address would send its multicast out of another interface. */
    public static final String ADDRESS = "127.0.0.1";
    private static EScopeDevice device;
    private static final AtomicInteger repliesRead = new AtomicInteger();
    private static int requestsMark;
    private static int requestsAwaited;

    private TestSupport() {
    }

    /** The one device stand-in of the test run (16:9), started on first use on ADDRESS. */
    public static synchronized EScopeDevice device() throws Exception {
        if (device == null) {
            File media = new File("target/escope-media");
            deleteTree(media);
            device = new EScopeDevice(ADDRESS, media, "16:9");
            // a keepalive read together with a reply makes the app drop the reply: the tests run without
            device.setKeepAliveMillis(0);
            device.start();
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                public void run() {
                    device.stop();
                }
            }));
        }
        return device;
    }

    /** Gives the phone's Wi-Fi the address ADDRESS, where the device stand-in listens. */
    public static void phoneWifiOnLoopback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ADDRESS));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Starts the app as the phone does: its MAIN/LAUNCHER activity, through that intent. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("vn.lanmerex.escope");
        assertNotNull("no MAIN/LAUNCHER activity", launch);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(type, launch).setup();
    }

    /** A real tap (down, up) at the centre of the list's row, as RecyclerItemClickListener hears it. */
    public static void tapRow(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Opens the app's socket to the device stand-in as ActivityScanDevices does, waits for it, and from then on counts
     * the replies that the app's reader hands on to SocketManager (see awaitReply).
     */
    public static void connect() throws Exception {
        device();
        AppController.shareInstance().setServerAddress(ADDRESS);
        final boolean[] connected = {false};
        new SocketController().eScopeInitConnectServer(new Response.Listener() {
            public void onSuccess() {
                connected[0] = true;
            }

            public void onFailure() {
            }
        }, new Response.ErrorListener<String>() {
            public void onError(String error) {
            }
        });
        waitUntil("connection to " + ADDRESS, 10000, new Callable<Boolean>() {
            public Boolean call() {
                return connected[0];
            }
        });
        repliesRead.set(0);
        requestsMark = device.getRequests().size();
        requestsAwaited = 0;
        Object client = field(SocketManager.class, SocketManager.shareInstance(), "mTcpSocketClient");
        ((TCPSocketClient) client).setOnSocketReceivedListener(new Response.ResultListener<String>() {
            public void onResponse(String response) {
                SocketManager.shareInstance().onResponse(response);
                repliesRead.incrementAndGet();
            }
        });
    }

    /**
     * Waits until the device has had one more request since connect() than at the last call, and the app has read the
     * reply to each. The app keeps one pending callback and hands on one reply a read: a test may make it send the next
     * request only after this.
     */
    public static void awaitReply() throws Exception {
        final int expected = ++requestsAwaited;
        waitUntil("the app's read of reply " + expected, 5000, new Callable<Boolean>() {
            public Boolean call() {
                int requests = device.getRequests().size() - requestsMark;
                return requests >= expected && repliesRead.get() >= requests;
            }
        });
    }

    /** Whether the app has closed its socket to the device. */
    public static boolean socketClosed() throws Exception {
        Object client = field(SocketManager.class, SocketManager.shareInstance(), "mTcpSocketClient");
        return field(client.getClass(), client, "mSocket") == null;
    }

    public static Object field(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Runs the main looper's due tasks until the condition holds, or fails after ms. */
    public static void waitUntil(String what, long ms, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
