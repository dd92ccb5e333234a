/*
 * Drives the scan screen's mDNS discovery and TCP connect under Robolectric, with the phone's
 * Wi-Fi placed on the loopback address and TestSupport.device() answering there. The main looper
 * is advanced by hand with idleFor while JmDNS and the socket work on their own threads, so each
 * step polls with TestSupport.waitUntil instead of asserting at once. Progress is observed through
 * fields read by reflection, such as the static listDevices, the scanner's mJmDNS and
 * SocketManager's mTcpSocketClient. Each test destroys its activities in finally, and the
 * connected socket is closed through SocketManager before the assertions run.
 */
package vn.lanmerex.escope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import escope.standin.EScopeDevice;

import vn.lanmerex.android.utils.GStreamerSurfaceView;
import vn.lanmerex.escope.controller.ScanDevicesController;
import vn.lanmerex.escope.controller.SocketManager;
import vn.lanmerex.escope.network.TCPSocketClient;
import vn.lanmerex.escope.views.ActivityActionMain;
import vn.lanmerex.escope.views.ActivityLiveStreaming;
import vn.lanmerex.escope.views.ActivityScanDevices;

/** Connect over Wi-Fi, from the launcher's Wi-Fi card through mDNS discovery to the live view. */
@RunWith(RobolectricTestRunner.class)
public class ConnectWifiTest {

    @Test
    public void wifiCardFindsDeviceConnectsAndOpensLiveView() throws Exception {
        // The device and the Wi-Fi are prepared before any activity is built, because setup() runs
        // the create, start and resume steps at once.
        TestSupport.device();
        TestSupport.phoneWifiOnLoopback();
        ActivityController<ActivityActionMain> main = Robolectric.buildActivity(ActivityActionMain.class).setup();
        ActivityController<ActivityScanDevices> scan = null;
        try {
            RecyclerView cards = (RecyclerView) main.get().findViewById(R.id.recycler_view);
            // Row 0 of the launcher's card list is the Wi-Fi card. Robolectric only records the
            // started intent, so the scan screen is built from that intent by hand.
            TestSupport.tapRow(cards, 0);
            Intent scanIntent = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(ActivityScanDevices.class.getName(), scanIntent.getComponent().getClassName());

            scan = Robolectric.buildActivity(ActivityScanDevices.class, scanIntent).setup();
            final ActivityScanDevices screen = scan.get();
            // the clock stays in the first scan round (3000 ms) until the device is found
            TestSupport.waitUntil("device found by mDNS", 20000, new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // listDevices is read as a static field, hence the null instance.
                    return !((List<?>) TestSupport.field(ActivityScanDevices.class, null, "listDevices")).isEmpty();
                }
            });
            // found: the round timer is cancelled; the clock runs on through the 2000 ms auto-connect delay.
            // The reply's callback starts the live view, then finishes this screen, on the socket's thread.
            TestSupport.waitUntil("live view started and scan finishing", 10000, new Callable<Boolean>() {
                public Boolean call() {
                    // Each poll advances the main looper by 100 ms, so about 20 polls pass the
                    // 2000 ms auto-connect delay.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    return shadowOf(screen).peekNextStartedActivity() != null && screen.isFinishing();
                }
            });
            // Closed before the assertions so that a failing assert does not leave the connection
            // open.
            SocketManager.shareInstance().closeSocketTCP();
            assertEquals(ActivityLiveStreaming.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // The device's recorded requests must include the connect request that was sent.
            assertTrue(TestSupport.device().getRequests().contains("<connect state=\"request\"/>"));
            // The reply is expected to leave a 1280 by 720 stream size in GStreamerSurfaceView's
            // static fields.
            assertEquals(1280, GStreamerSurfaceView.mediaWidth);
            assertEquals(720, GStreamerSurfaceView.mediaHeight);
        } finally {
            if (scan != null) {
                scan.pause().stop().destroy();
            }
            main.pause().stop().destroy();
        }
    }

    @Test
    public void noDeviceAfterThreeRoundsToastsAndCloses() throws Exception {
        TestSupport.phoneWifiOnLoopback();
        // With discovery off, nothing is found, so all three rounds run out; finally turns
        // discovery back on for later tests.
        TestSupport.device().setDiscoverable(false);
        ActivityController<ActivityScanDevices> scan = Robolectric.buildActivity(ActivityScanDevices.class).setup();
        try {
            final Object scanner = TestSupport.field(ActivityScanDevices.class, scan.get(), "mScanDevices");
            Object previous = null;
            // Three rounds of 3000 ms, 9000 ms of main-looper time in all, must pass before the
            // screen gives up.
            for (int round = 0; round < 3; round++) {
                final Object before = previous;
                // each round stops and restarts JmDNS on background threads: let the new scan start first
                TestSupport.waitUntil("scan " + round + " started", 10000, new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        Object dns = TestSupport.field(scanner.getClass(), scanner, "mJmDNS");
                        // A new non-null instance, compared by reference with the last round's,
                        // shows that this round's restart has finished.
                        return dns != null && dns != before;
                    }
                });
                previous = TestSupport.field(scanner.getClass(), scanner, "mJmDNS");
                // Advances one full round, which fires that round's timer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            }
            final String expected = scan.get().getString(R.string.no_detected_devices);
            TestSupport.waitUntil("toast no_detected_devices", 5000, new Callable<Boolean>() {
                public Boolean call() {
                    return expected.equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // After the toast, the screen must also be finishing.
            assertTrue(scan.get().isFinishing());
        } finally {
            scan.pause().stop().destroy();
            TestSupport.device().setDiscoverable(true);
        }
    }

    @Test
    public void pickerDropsRefusingDeviceThenConnectsOther() throws Exception {
        EScopeDevice device = TestSupport.device();
        TestSupport.phoneWifiOnLoopback();
        // a second eScope announced on lo: only ADDRESS is on lo, so it shares the stand-in's address and TCP port
        JmDNS second = JmDNS.create(InetAddress.getByName(TestSupport.ADDRESS), "NHV-CAM-E-B");
        // The test relies on the scanner listing this service as a second device next to the first
        // one.
        second.registerService(ServiceInfo.create("_workstation._tcp.local.", "NHV-CAM-E [B]", 6000, ""));
        ActivityController<ActivityScanDevices> scan = Robolectric.buildActivity(ActivityScanDevices.class).setup();
        Object refused = null;
        try {
            final ActivityScanDevices screen = scan.get();
            TestSupport.waitUntil("two devices found", 20000, new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return ((List<?>) TestSupport.field(ActivityScanDevices.class, null, "listDevices")).size() == 2;
                }
            });
            // A one-element array lets the anonymous Callable in waitForRows hand the found
            // ListView back to the test.
            final ListView[] list = new ListView[1];
            waitForRows("picker with two rows", list, 2);
            // Only the next connect is answered with a refusal; tapping row 1 triggers it, and the
            // picker should then shrink to one row.
            device.replyOnce("connect", "<connect>refuse</connect>");
            list[0].getChildAt(1).performClick();
            waitForRows("refusing device dropped", list, 1);
            // The client left from the refused attempt is kept, so the test can check that the
            // next connect closed its socket and so finally can destroy it.
            refused = TestSupport.field(SocketManager.class, SocketManager.shareInstance(), "mTcpSocketClient");
            list[0].getChildAt(0).performClick();
            TestSupport.waitUntil("live view started", 10000, new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(screen).peekNextStartedActivity() != null;
                }
            });
            SocketManager.shareInstance().closeSocketTCP();
            assertEquals(ActivityLiveStreaming.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertEquals(1280, GStreamerSurfaceView.mediaWidth);
            assertEquals(720, GStreamerSurfaceView.mediaHeight);
            // mSocket is null once the later connect has closed the refused client.
            assertNull("refused device's socket closed on the next connect",
                    TestSupport.field(TCPSocketClient.class, refused, "mSocket"));
        } finally {
            scan.pause().stop().destroy();
            if (refused != null) {
                ((TCPSocketClient) refused).destroyTCPClient();
            }
            // The second announcer is unregistered and closed, so it does not show up in later
            // scans.
            second.unregisterAllServices();
            second.close();
        }
    }

    @Test
    public void pauseStopsScanResumeScansAgainBackBeforeAutoConnectConnectsNothing() throws Exception {
        EScopeDevice device = TestSupport.device();
        TestSupport.phoneWifiOnLoopback();
        // a stop right after a start, mostly before the start's thread has opened the scan: nothing is left open
        Application app = RuntimeEnvironment.getApplication();
        final ScanDevicesController quick = new ScanDevicesController(app);
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        quick.startScanDevices();
        quick.stopScanDevices();
        // The sleep gives the start's background thread time to run, so the check below also
        // catches a scan that opened after the stop.
        Thread.sleep(1000);
        TestSupport.waitUntil("no multicast lock held, no JmDNS left", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A held multicast lock or a remaining JmDNS would both mean that the stop lost
                // the race with the start.
                return shadowOf(wifi).getActiveLockCount() == 0
                        && TestSupport.field(ScanDevicesController.class, quick, "mJmDNS") == null;
            }
        });

        ActivityController<ActivityScanDevices> scan = Robolectric.buildActivity(ActivityScanDevices.class).setup();
        try {
            final ActivityScanDevices screen = scan.get();
            // Pause stops the scan and resume starts it again; the device must still be found
            // afterwards.
            scan.pause().resume();
            TestSupport.waitUntil("device found after resume", 20000, new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return !((List<?>) TestSupport.field(ActivityScanDevices.class, null, "listDevices")).isEmpty();
                }
            });
            // Requests are counted from this mark, so only those sent after back is pressed count.
            int mark = device.getRequests().size();
            screen.onBackPressed();
            // 2500 ms of main-looper time passes the 2000 ms auto-connect delay, and the sleep
            // lets any socket thread run before counting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            Thread.sleep(1000);
            assertEquals(0, device.getRequests().size() - mark);
            assertNull(shadowOf(screen).peekNextStartedActivity());
        } finally {
            scan.pause().stop().destroy();
        }
    }

    /** Runs the clock in small steps until the picker dialog shows that many rows. */
    private static void waitForRows(String what, final ListView[] list, final int rows) throws Exception {
        // Each poll advances 100 ms and reads the latest dialog again, and list[0] hands its
        // ListView to the caller.
        TestSupport.waitUntil(what, 10000, new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Dialog dialog = ShadowDialog.getLatestDialog();
                // While no dialog is shown, list[0] is null and the poll returns false.
                list[0] = dialog == null ? null : (ListView) dialog.findViewById(R.id.mainListView);
                return list[0] != null && list[0].getChildCount() == rows;
            }
        });
    }
}
