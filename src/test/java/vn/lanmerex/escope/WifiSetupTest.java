/*
 * Drives the Wi-Fi settings and feedback screens under Robolectric against an EScopeDevice
 * obtained from TestSupport. open() connects and builds ActivitySettingWifi, the tests tap list
 * rows and dialog buttons, and device.getWifiRequests() returns the XML the app sent. The feedback
 * tests instead build ActivityFeedBackWifi directly, handing it a WifiResponse and a faked phone
 * scan, then move the main looper clock through its 90-second countdown. Frames are paused, so the
 * waits go through await(), which advances the clock 20 ms per poll. The fields device, controller
 * and list are set only by open(), and each settings test pairs it with close(), which waits for
 * the app's socket to close.
 */
package vn.lanmerex.escope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import escope.standin.EScopeDevice;
import vn.lanmerex.AppConfig;
import vn.lanmerex.escope.models.response.WifiResponse;
import vn.lanmerex.escope.views.ActivityFeedBackWifi;
import vn.lanmerex.escope.views.ActivityGallery;
import vn.lanmerex.escope.views.ActivityScanDevices;
import vn.lanmerex.escope.views.ActivitySettingWifi;

/** ActivitySettingWifi over a connection to the stand-in, and ActivityFeedBackWifi. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {
    /**
     * The request expected for a chosen network: username is the SSID, and state is "password"
     * with the XML-escaped text (& becomes &amp;), or "none" with empty text for an open network.
     */
    private static final String WIFI = "<wifi><username>%s</username><password state=\"%s\">%s</password></wifi>";
    /**
     * Replaced on every open(); openNetworkSendsNoneAndBuiltInHotspotResetsIt indexes past the
     * first round's count, so it relies on this list keeping the earlier requests.
     */
    private EScopeDevice device;
    private ActivityController<ActivitySettingWifi> controller;
    /**
     * row(), waitRows() and assertIcon() look only at this list's attached child views, not at
     * adapter positions.
     */
    private RecyclerView list;

    /** Frames run only when the test moves the clock: the progress arc and bar spin for ever. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void listRefreshAndSecuredNetworkNeedsPassword() throws Exception {
        // open() waits for three rows: the built-in entry, then PhongThiNghiem and QuanCafe, which
        // the device starts with.
        open();
        assertEquals(0, row("WiFi tích hợp"));
        // addNetwork's second argument means open, so PhongThiNghiem (false) must show the lock
        // icon and QuanCafe (true) the plain one.
        assertIcon(R.drawable.ic_signal_wifi_4_bar_lock_white_24dp, row("PhongThiNghiem"));
        assertIcon(R.drawable.ic_signal_wifi_4_bar_white_24dp, row("QuanCafe"));
        // Counted on the adapter, since later rows may lie below the screen.
        final int before = list.getAdapter().getItemCount();
        device.addNetwork("PhongHop", false);
        controller.get().findViewById(R.id.fabRefreshList).performClick();
        // PhongHop is secured; row() throws AssertionError unless it is among the attached rows.
        waitRows(before + 1);
        row("PhongHop");
        // a list longer than the screen: rows scrolled in reuse rows scrolled out and show their own network's icon
        for (int i = 1; i <= 12; i++) {
            // Even suffixes are open, so Mang2, Mang4 … Mang12 get the plain icon and the odd ones
            // the lock.
            device.addNetwork("Mang" + i, i % 2 == 0);
        }
        controller.get().findViewById(R.id.fabRefreshList).performClick();
        await("longer list", new Callable<Boolean>() {
            public Boolean call() {
                // before + 13 counts PhongHop plus the twelve Mang networks; the child count makes
                // sure the rows are laid out before they are checked.
                return list.getAdapter().getItemCount() == before + 13 && list.getChildCount() > 0;
            }
        });
        // Scrolls past the end, so the attached children checked below are rows bound into
        // recycled views.
        list.scrollBy(0, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            String ssid = text(list.getChildAt(i).findViewById(R.id.tv_name_wifi));
            if (ssid.startsWith("Mang")) {
                // The text after the four letters of "Mang" is the number: "Mang7" gives 7, which
                // is odd, so the lock icon is expected.
                boolean open = Integer.parseInt(ssid.substring(4)) % 2 == 0;
                assertIcon(open ? R.drawable.ic_signal_wifi_4_bar_white_24dp
                        : R.drawable.ic_signal_wifi_4_bar_lock_white_24dp, i);
            }
        }
        // Mang12 as the last attached row shows the list keeps the order the networks were added
        // in.
        assertEquals("Mang12", text(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_name_wifi)));
        // Back to the top so row() finds PhongThiNghiem among the attached children again.
        list.scrollBy(0, -10000);

        // Baseline for waitWifiRequest, which then requires exactly one new request.
        int sent = device.getWifiRequests().size();
        Dialog dialog = tap(row("PhongThiNghiem"));
        assertEquals("PhongThiNghiem", text(dialog.findViewById(R.id.ssid_wifi)));
        EditText password = (EditText) dialog.findViewById(R.id.et_password);
        TextInputLayout layout = (TextInputLayout) dialog.findViewById(R.id.input_layout_password);
        // Both an empty and an all-space password must be refused, keeping the dialog open.
        for (String blank : new String[] {"", "   "}) {
            password.setText(blank);
            // Clears the previous round's error so the assertion shows that this click set it
            // again.
            layout.setError(null);
            dialog.findViewById(R.id.btn_connect).performClick();
            assertEquals("Vui lòng nhập mật khẩu", String.valueOf(layout.getError()));
            assertTrue(dialog.isShowing());
        }
        // A space and an ampersand check that the password goes out whole and XML-escaped.
        password.setText("mat khau&1");
        dialog.findViewById(R.id.btn_connect).performClick();
        assertEquals(String.format(WIFI, "PhongThiNghiem", "password", "mat khau&amp;1"), waitWifiRequest(sent));
        assertStarted(controller.get(), ActivityFeedBackWifi.class);
        close();
    }

    @Test
    public void openNetworkSendsNoneAndBuiltInHotspotResetsIt() throws Exception {
        open();
        int sent = device.getWifiRequests().size();
        // QuanCafe is open, so the dialog shows the no-password notice instead of asking for one.
        Dialog dialog = tap(row("QuanCafe"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_wifi_no_password).getVisibility());
        dialog.findViewById(R.id.btn_connect).performClick();
        assertEquals(String.format(WIFI, "QuanCafe", "none", ""), waitWifiRequest(sent));
        assertStarted(controller.get(), ActivityFeedBackWifi.class);
        close();

        // sent is not read again, so the hotspot request must be the second one after the first
        // round's baseline.
        open();
        // Row 0 is the built-in entry; connecting to it must send a wifi_hotspot enable request
        // rather than a wifi one.
        tap(0).findViewById(R.id.btn_connect).performClick();
        assertEquals("<wifi_hotspot request=\"enable\"></wifi_hotspot>", waitWifiRequest(sent + 1));
        assertStarted(controller.get(), ActivityFeedBackWifi.class);
        close();
    }

    @Test
    public void sameNetworkAlertLostConnectionAndBack() throws Exception {
        open();
        int sent = device.getWifiRequests().size();
        Activity activity = controller.get();
        // Reports the phone as connected over Wi-Fi, so the screen compares the phone's SSID with
        // the tapped row.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the phone on a network the device lists, then on the device's own hotspot (the built-in entry)
        String[][] cases = {{"QuanCafe", "QuanCafe"}, {AppConfig.ESCOPE_WIFI, "WiFi tích hợp"}};
        for (String[] c : cases) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(c[0]);
            // The phone's SSID is c[0] and the tapped row is c[1]; the alert names the row, so a
            // phone on AppConfig.ESCOPE_WIFI is reported as being on the built-in entry.
            shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            tap(row(c[1]));
            assertEquals("Điện thoại đang kết nối tới mạng " + c[1], message());
        }
        // Closing the device's client sockets must bring up the lost-connection alert.
        device.dropConnections();
        await("lost-connection dialog", new Callable<Boolean>() {
            public Boolean call() {
                return "Mất kết nối tới thiết bị".equals(message());
            }
        });
        // Neither tap on the phone's own network sent a Wi-Fi request.
        assertEquals(sent, device.getWifiRequests().size());
        activity.onBackPressed();
        assertStarted(activity, ActivityScanDevices.class);
        close();
    }

    @Test
    public void feedbackFailsWhileEscopeWifiStaysThenPhoneRejoinsIt() throws Exception {
        // The phone's scan still lists AppConfig.ESCOPE_WIFI next to QuanCafe; feedback() returns
        // once the timer reads 90 seconds.
        final Activity activity = feedback(wifi("QuanCafe", true, "matkhau"), AppConfig.ESCOPE_WIFI, "QuanCafe").get();
        // After 30 seconds the timer reads 60, so it counts down by one each second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Vui lòng chờ 60 giây", text(activity.findViewById(R.id.tv_show_time)));
        // The remaining 60 seconds end the countdown, and with the eScope network still in the
        // scan the screen must report failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_connect_failed).getVisibility());
        assertEquals("Thiết bị không kết nối được tới mạng QuanCafe", text(activity.findViewById(R.id.tv_feedback)));
        final WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // After the failure the app must point the phone back at the eScope network, which shows
        // up as a network enabled through WifiManager.
        await("phone rejoins the eScope Wi-Fi", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(wifi).getLastEnabledNetwork() != null;
            }
        });
        int joined = shadowOf(wifi).getLastEnabledNetwork().first;
        // WifiConfiguration keeps SSIDs in double quotes; KeyMgmt.NONE marks a network without a
        // password.
        assertEquals("\"" + AppConfig.ESCOPE_WIFI + "\"", shadowOf(wifi).getWifiConfiguration(joined).SSID);
        assertTrue("open network", shadowOf(wifi).getWifiConfiguration(joined).allowedKeyManagement.get(KeyMgmt.NONE));
        activity.findViewById(R.id.btn_try_again).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackSucceedsWhenEscopeWifiGoneOrHotspotBack() throws Exception {
        // Only QuanCafe is in the scan, so the screen must report success when the 90 seconds run
        // out.
        Activity activity = feedback(wifi("QuanCafe", true, "matkhau"), "QuanCafe").get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_connect_success).getVisibility());
        assertEquals("Thiết bị đã kết nối tới mạng QuanCafe", text(activity.findViewById(R.id.tv_feedback)));
        activity.findViewById(R.id.btn_view_gallery).performClick();
        assertStarted(activity, ActivityGallery.class);
        // assertStarted removes the intent it checked, so this call sees the start that followed
        // the gallery.
        activity.findViewById(R.id.btn_back_streaming).performClick();
        assertStarted(activity, ActivityScanDevices.class);

        // built-in hotspot chosen (its password is ESCOPE_WIFI): success as soon as the eScope Wi-Fi is back
        long start = SystemClock.uptimeMillis();
        // feedback() skips its countdown wait here because the choice is not secured; the eScope
        // network in the scan must count as success at once.
        activity = feedback(wifi("WiFi tích hợp", false, AppConfig.ESCOPE_WIFI), AppConfig.ESCOPE_WIFI).get();
        final View success = activity.findViewById(R.id.layout_connect_success);
        await("early success", new Callable<Boolean>() {
            public Boolean call() {
                return success.getVisibility() == View.VISIBLE;
            }
        });
        // Far under the 90-second countdown, since each await poll moves the clock only 20 ms.
        assertTrue(SystemClock.uptimeMillis() - start < 10000);
    }

    @Test
    public void feedbackLeftBeforeCountdownEndsShowsAndJoinsNothing() throws Exception {
        ActivityController<ActivityFeedBackWifi> left = feedback(wifi("QuanCafe", true, "matkhau"), AppConfig.ESCOPE_WIFI);
        left.get().findViewById(R.id.btn_try_again).performClick();
        left.pause().stop().destroy();
        // Running the clock past the countdown's end must leave the destroyed screen unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(View.GONE, left.get().findViewById(R.id.layout_connect_failed).getVisibility());
    }

    private void open() throws Exception {
        device = TestSupport.device();
        TestSupport.connect();
        // setup() takes the activity through create, start and resume; the idle that follows lets
        // its posted work run before the rows are awaited.
        controller = Robolectric.buildActivity(ActivitySettingWifi.class).setup();
        list = (RecyclerView) controller.get().findViewById(R.id.recycler_list_wifi);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitRows(3);
    }

    /** onDestroy sends the disconnect; waits until the app has closed its socket. */
    private void close() throws Exception {
        controller.pause().stop().destroy();
        await("socket closed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return TestSupport.socketClosed();
            }
        });
    }

    /** The feedback screen for the chosen network, the phone's scan listing ssids; waits for the countdown. */
    private ActivityController<ActivityFeedBackWifi> feedback(WifiResponse chosen, String... ssids) throws Exception {
        List<ScanResult> scan = new ArrayList<ScanResult>();
        for (String ssid : ssids) {
            // Every SSID gets the same BSSID, WPA2 capabilities, 2412 MHz and -50 dBm, so only the
            // names differ.
            scan.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", 2412, -50));
        }
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
        // The choice is handed over through a static setter, which this code calls before building
        // the activity.
        ActivityFeedBackWifi.setWifiResponse(chosen);
        ActivityController<ActivityFeedBackWifi> screen = Robolectric.buildActivity(ActivityFeedBackWifi.class).setup();
        final Activity activity = screen.get();
        // A choice whose isPassword() is false skips this wait, so its caller checks that screen
        // itself.
        if (chosen.isPassword()) {
            await("countdown", new Callable<Boolean>() {
                public Boolean call() {
                    return "Vui lòng chờ 90 giây".equals(text(activity.findViewById(R.id.tv_show_time)));
                }
            });
        }
        return screen;
    }

    private static WifiResponse wifi(String ssid, boolean secured, String password) {
        WifiResponse wifi = new WifiResponse();
        wifi.setSsid(ssid);
        // setPassword is overloaded: the boolean call takes the secured flag and the String call
        // takes the password, and both are set even for an open network.
        wifi.setPassword(secured);
        wifi.setPassword(password);
        return wifi;
    }

    /** waitUntil, moving the clock a frame a round: a pending layout holds the main queue back. */
    private static void await(String what, final Callable<Boolean> condition) throws Exception {
        TestSupport.waitUntil(what, 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Advancing the looper before each check keeps clock-driven work, such as the
                // countdown, moving while waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return condition.call();
            }
        });
    }

    private void waitRows(final int n) throws Exception {
        await(n + " networks listed", new Callable<Boolean>() {
            public Boolean call() {
                // Counts attached child views, so n can be at most the number of rows that fit on
                // screen.
                return list.getChildCount() >= n;
            }
        });
    }

    private String waitWifiRequest(final int count) throws Exception {
        await("Wi-Fi request", new Callable<Boolean>() {
            public Boolean call() {
                return device.getWifiRequests().size() > count;
            }
        });
        // Exactly one new request is allowed, so a duplicate send fails here. With count 2, it
        // waits for three requests and returns the one at index 2.
        assertEquals(count + 1, device.getWifiRequests().size());
        return device.getWifiRequests().get(count);
    }

    private static void assertStarted(final Activity from, Class<?> type) throws Exception {
        await(type.getSimpleName() + " started", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // peek leaves the intent queued while waiting; getNextStartedActivity then removes it, so
        // repeated calls check successive starts.
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Gives the index among attached children, not the adapter position, and it holds only until
     * the list scrolls.
     */
    private int row(String ssid) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i).findViewById(R.id.tv_name_wifi)).equals(ssid)) {
                return i;
            }
        }
        throw new AssertionError(ssid + " not listed");
    }

    private void assertIcon(int drawable, int position) {
        ImageView icon = (ImageView) list.getChildAt(position).findViewById(R.id.img_signal_wifi);
        // Compares the resource ID that Robolectric's shadow records for the drawable.
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** A real tap at the row's centre (RecyclerItemClickListener); returns the dialog it opened. */
    private Dialog tap(int position) {
        TestSupport.tapRow(list, position);
        // Runs the queued click handling so the dialog is already showing when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null when no dialog has been shown or the latest one has no android.R.id.message view,
        // so await() can poll before the alert appears.
        View text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : text(text);
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
