package vn.lanmerex.escope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import escope.standin.EScopeDevice;
import vn.lanmerex.AppConfig;
import vn.lanmerex.android.utils.GStreamerSurfaceView;
import vn.lanmerex.escope.controller.Response;
import vn.lanmerex.escope.controller.SocketManager;
import vn.lanmerex.escope.models.AppController;
import vn.lanmerex.escope.models.CameraConfigure;
import vn.lanmerex.escope.network.TCPSocketClient;
import vn.lanmerex.escope.views.ActivityGallery;
import vn.lanmerex.escope.views.ActivityLiveStreaming;
import vn.lanmerex.escope.views.ActivitySettingWifi;
import vn.lanmerex.escope.views.FragmentSlideImageDetail;

/** The live view and its buttons, against the device and native stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamingTest {
    /**
     * Shared across the whole run: TestSupport.device starts it once, so its logs keep growing
     * between tests and are only ever read from a mark.
     */
    private EScopeDevice device;
    /**
     * Kept so that leave() and individual tests can drive the activity's lifecycle.
     */
    private ActivityController<ActivityLiveStreaming> controller;
    private ActivityLiveStreaming activity;

    /** Connects as ActivityScanDevices does for a 16:9 device, then opens the live view until it plays. */
    @Before
    public void openLiveView() throws Exception {
        device = TestSupport.device();
        TestSupport.connect();
        GStreamerSurfaceView.mediaWidth = 1280;
        GStreamerSurfaceView.mediaHeight = 720;
        controller = Robolectric.buildActivity(ActivityLiveStreaming.class).setup();
        activity = controller.get();
        // progressBar1 turning GONE is taken as the sign that the stream is playing.
        await(R.id.progressBar1, View.GONE);
    }

    @After
    public void leave() throws Exception {
        // Some tests have already destroyed the activity themselves, and this check keeps the
        // lifecycle from being run a second time.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // The next test connects again, so it must not start while this test's socket is still
        // open.
        awaitClosed();
    }

    @Test
    public void liveViewShowsControlsAndLeavingDisconnects() throws Exception {
        assertEquals(View.VISIBLE, view(R.id.layout_capture_record).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_setting).getVisibility());
        // The mark skips every request made while connecting and starting the stream.
        int mark = device.getRequests().size();
        controller.pause().stop().destroy();
        awaitClosed();
        // Leaving the screen must send exactly one disconnect request and nothing else.
        assertEquals(Arrays.asList("<disconnect state=\"request\"/>"), since(device.getRequests(), mark));
    }

    @Test
    public void droppedConnectionShowsDialog() throws Exception {
        device.dropConnections();
        TestSupport.waitUntil("lost connection dialog", 5000, new Callable<Boolean>() {
            public Boolean call() {
                // getLatestDialog is null until some dialog has been shown, hence the null check
                // before isShowing.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.lost_connection_label), message.getText().toString());
    }

    @Test
    public void noKeepaliveFor35sClosesAndReportsLostConnectionOnce() throws Exception {
        // The client is a private field of SocketManager, so it is read by reflection.
        TCPSocketClient client = (TCPSocketClient) TestSupport.field(SocketManager.class, SocketManager.shareInstance(),
                "mTcpSocketClient");
        final AtomicInteger lost = new AtomicInteger();
        // Replaces the client's lost-connection listener with one that only counts calls.
        client.setOnLostConnectionListener(new Response.LostConnectionListener() {
            public void onLostConnection() {
                lost.incrementAndGet();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
        assertTrue(TestSupport.socketClosed());
        // the keepalive timer closed the socket and reported it; the reader then ends on the closed socket
        ((Thread) TestSupport.field(TCPSocketClient.class, client, "threadMainSocket")).join(5000);
        // Exactly one report, even though both the timer and the reader see the connection end.
        assertEquals(1, lost.get());
    }

    @Test
    public void captureDownloadsShowsAndDeletesOnDeviceOrWarns() throws Exception {
        // The app saves downloaded pictures in this folder.
        final File folder = new File(Environment.getExternalStorageDirectory(), "NHV-CAM");
        view(R.id.imv_capture).performClick();
        TestSupport.waitUntil("picture downloaded and shown", 10000, new Callable<Boolean>() {
            public Boolean call() {
                // All four must hold together: one saved file, the capture button enabled again,
                // and the thumbnail shown.
                return folder.list() != null && folder.list().length == 1 && view(R.id.imv_capture).isEnabled()
                        && view(R.id.img_gallery).getVisibility() == View.VISIBLE;
            }
        });
        TestSupport.awaitReply();
        final File onDevice = new File("target/escope-media", folder.list()[0]);
        // The name is a timestamp of the form 20240105-101010.jpg.
        assertTrue(onDevice.getName().matches("\\d{8}-\\d{6}\\.jpg") && onDevice.exists());
        // After 4.5 seconds of looper time the device copy still exists. A further 0.6 seconds
        // (5.1 in all) passes the deletion delay, and then the delete request goes over the
        // socket, which is why a wait follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertTrue(onDevice.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.waitUntil("device copy deleted", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return !onDevice.exists();
            }
        });

        // replyOnce overrides only the next capture reply; an error element must produce the
        // server-failure toast.
        device.replyOnce("capture", "<error>busy</error>");
        view(R.id.imv_capture).performClick();
        awaitToast(R.string.error_connect_server_failure);
        awaitCaptureAgain();
        // declined by the device, then a picture that cannot be downloaded: capture comes back each time
        device.replyOnce("capture", "<capture><imgName></imgName><success>0</success></capture>");
        view(R.id.imv_capture).performClick();
        awaitCaptureAgain();
        device.replyOnce("capture", "<capture><imgName>19990101-000000.jpg</imgName><success>1</success></capture>");
        view(R.id.imv_capture).performClick();
        awaitToast(R.string.label_download_iamge_failed);
        awaitCaptureAgain();
    }

    /** The spinner gone, the thumbnail and an enabled capture button shown again. */
    private void awaitCaptureAgain() throws Exception {
        // All three conditions together mean the capture cycle has fully ended, whether it
        // succeeded or failed.
        TestSupport.waitUntil("capture shown again", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.imv_capture).isEnabled() && view(R.id.img_gallery).getVisibility() == View.VISIBLE
                        && view(R.id.progressBar_load_image).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void recordWritesVideoRunsTimerAndShowsThumbnail() throws Exception {
        // The path is fixed here, unlike the capture test's folder, which is built from the
        // external storage directory.
        File folder = new File("/sdcard/NHV-CAM");
        // Names taken before recording, so files left by other tests are not counted as new.
        List<String> before = names(folder);
        // Switches to video mode; the capture button then starts and stops recording.
        view(R.id.imv_video).performClick();
        view(R.id.imv_capture).performClick();
        // the record clock reposts itself at once: run its turns one by one, never idle the looper here
        boolean disabledAtStart = !view(R.id.imv_capture).isEnabled();
        int timerShown = view(R.id.btShowTimeRecord).getVisibility();
        // Moves only the uptime clock 3 seconds ahead; no task runs until the loop below.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // The loop is capped at 50 tasks because the self-reposting clock would otherwise never
        // let the queue drain.
        for (int i = 0; i < 50 && !view(R.id.imv_capture).isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Read while still recording, before the stop click below hides the timer.
        String time = ((TextView) view(R.id.btShowTimeRecord)).getText().toString();
        boolean enabledAt3s = view(R.id.imv_capture).isEnabled();
        // Second click stops recording.
        view(R.id.imv_capture).performClick();
        List<String> added = names(folder);
        added.removeAll(before);
        // New recordings are removed when the JVM exits.
        for (String name : added) {
            new File(folder, name).deleteOnExit();
        }
        // The asserts come after the stop click, so the recording has ended even when one of them
        // fails.
        assertTrue(disabledAtStart);
        assertEquals(View.VISIBLE, timerShown);
        assertTrue(enabledAt3s);
        // Hours, minutes and zero-padded seconds: 3 seconds reads "0:0:03".
        assertEquals("0:0:03", time);
        assertEquals(1, added.size());
        assertTrue(added.get(0), added.get(0).matches("\\d{8}-\\d{6}\\.mp4"));
        assertEquals(View.GONE, view(R.id.btShowTimeRecord).getVisibility());
        await(R.id.img_gallery, View.VISIBLE);
        await(R.id.img_play_circle_streaming, View.VISIBLE);
    }

    @Test
    public void seekBarSettingsReadFromAndSendToDevice() throws Exception {
        // Parallel arrays indexed together: the button, the device config key, and the value that
        // the bar's progress 0 stands for.
        int[] buttons = {R.id.btn_brightness, R.id.btn_contrast, R.id.btn_sharpness, R.id.btn_iso};
        String[] keys = {"brightness", "contrast", "sharp", "iso"};
        int[] mins = {0, -100, -100, 0};
        final SeekBar bar = (SeekBar) view(R.id.includeSeekBar).findViewById(R.id.seekBarVertical);
        for (int i = 0; i < keys.length; i++) {
            final int old = device.getConfig(keys[i]);
            openSetting(buttons[i]);
            TestSupport.waitUntil(keys[i] + " seek bar shown", 5000, new Callable<Boolean>() {
                public Boolean call() {
                    // The height must be above zero before any touch, because the y position below
                    // is computed from it.
                    return bar.isShown() && bar.getHeight() > 0;
                }
            });
            // Lets the app read the reply to the config read that opening the bar caused.
            TestSupport.awaitReply();
            // The bar is offset by the minimum, so progress = value - min; for example, contrast
            // -20 shows as progress 80.
            assertEquals(keys[i], old - mins[i], bar.getProgress());
            // Moves 7 steps and wraps within the bar's range, so the new value always differs from
            // the old one. With max 200 and old - min = 195: (195 + 7) % 200 = 2, so the value is
            // min + 2.
            int value = mins[i] + (old - mins[i] + 7) % bar.getMax();
            // The bar runs bottom to top, so progress p lies (max - p + 0.5) / max of the height
            // from the top. With height 400, max 200 and p = 2: 400 * 198.5 / 200 = 397.
            float y = bar.getHeight() * (bar.getMax() - (value - mins[i]) + 0.5f) / bar.getMax();
            touch(bar, MotionEvent.ACTION_DOWN, y);
            touch(bar, MotionEvent.ACTION_UP, y);
            awaitConfig(keys[i], value);
            TestSupport.awaitReply();
            // A click on the main layout closes the open settings panel.
            view(R.id.main_layout).performClick();
            await(R.id.showSeekBar, View.GONE);
        }
    }

    @Test
    public void wheelSettingsReadFromAndSendToDevice() throws Exception {
        int[] buttons = {R.id.btn_awb, R.id.btn_ex};
        int[] wheels = {R.id.wheel_view_awb, R.id.wheel_view_ex};
        int[] panels = {R.id.showWheelViewAWB, R.id.showWheelViewEX};
        String[] keys = {"awb", "ex"};
        // The wheel wraps at the number of modes the app lists.
        int[] counts = {CameraConfigure.LIST_MODE_AWB.length, CameraConfigure.LIST_MODE_EX.length};
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            final int old = device.getConfig(key);
            openSetting(buttons[i]);
            final ViewGroup wheel = (ViewGroup) view(wheels[i]);
            TestSupport.waitUntil(key + " wheel at the device's value", 5000, new Callable<Boolean>() {
                public Boolean call() {
                    // The wheel sits at the device's value when scrollY equals (old + 1) row
                    // heights; for example, old 2 with 40-pixel rows gives 120.
                    return wheel.isShown() && rowHeight(wheel) > 0 && wheel.getScrollY() == (old + 1) * rowHeight(wheel);
                }
            });
            TestSupport.awaitReply();
            // Three entries on, wrapping at the mode count: with 5 modes and old 4, (4 + 3) % 5 =
            // 2.
            int value = (old + 3) % counts[i];
            // Only the first wheel (awb) also checks the failure path.
            if (i == 0) {
                device.replyOnce("config", "<config>fail</config>");
                pick(wheel, value);
                awaitToast(R.string.error_config_failure);
                TestSupport.awaitReply();
                // The refused value must leave the device's setting unchanged.
                assertEquals(old, (int) device.getConfig(key));
            }
            // The same pick again, now answered normally.
            pick(wheel, value);
            awaitConfig(key, value);
            TestSupport.awaitReply();
            view(R.id.main_layout).performClick();
            await(panels[i], View.GONE);
        }
    }

    @Test
    public void remotePadSendsKeysAndExitRestoresCapture() throws Exception {
        // Control commands are logged apart from requests, so they get their own mark.
        int mark = device.getControls().size();
        device.replyOnce("control", "<control>busy</control>");
        openSetting(R.id.btn_remote);
        awaitToast(R.string.remote_busy);
        TestSupport.awaitReply();
        // A busy reply keeps the remote pad closed.
        assertEquals(View.GONE, view(R.id.layout_remote).getVisibility());

        view(R.id.btn_remote).performClick();
        await(R.id.layout_remote, View.VISIBLE);
        TestSupport.awaitReply();
        // While the pad is shown, the capture and record buttons are hidden.
        assertEquals(View.GONE, view(R.id.layout_capture_record).getVisibility());
        // Clicked in the same order as the expected list below, where the enter key shows up as
        // "center".
        int[] keys = {R.id.tv_up, R.id.tv_down, R.id.tv_left, R.id.tv_right, R.id.img_enter};
        for (int key : keys) {
            view(key).performClick();
            // One reply read per key: the app holds one pending callback, so clicking too fast
            // could lose a key.
            TestSupport.awaitReply();
        }
        view(R.id.btn_back_seting).performClick();
        await(R.id.layout_remote, View.GONE);
        TestSupport.awaitReply();
        assertEquals(View.VISIBLE, view(R.id.layout_capture_record).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_setting).getVisibility());
        final int from = mark;
        // The log must open the pad, then show the five keys, then show exit, with nothing in
        // between.
        final List<String> expected = Arrays.asList("open", "up", "down", "left", "right", "center", "exit");
        TestSupport.waitUntil("keys on the device", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return since(device.getControls(), from).equals(expected);
            }
        });
    }

    @Test
    public void backOpensWifiSettingsOrWarnsInUsbMode() throws Exception {
        // USB mode only warns, and the activity stays open.
        AppController.shareInstance().setModeConnect(AppConfig.MODE_USB_TETHERING);
        openSetting(R.id.btn_back);
        awaitToast(R.string.app_use_mode_usb);

        AppController.shareInstance().setModeConnect(AppConfig.MODE_WIFI);
        openSetting(R.id.btn_back);
        shadowOf(Looper.getMainLooper()).idle();
        // In Wi-Fi mode the button starts the Wi-Fi settings and finishes this screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySettingWifi.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Unlike leaving the live view, this path keeps the socket open.
        assertFalse("the Wi-Fi settings keep the connection", TestSupport.socketClosed());
        // Closed here so that awaitClosed in leave() passes.
        SocketManager.shareInstance().closeSocketTCP();
    }

    @Test
    public void thumbnailOpensLocalDetailAndItsGalleryButtonDisconnects() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "NHV-CAM");
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, "20240105-101010.jpg"));
        out.write(new byte[]{1, 2, 3});
        out.close();
        int mark = device.getRequests().size();
        view(R.id.img_gallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail view is a fragment placed in the streaming screen's container, not a new
        // activity.
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.container_fragment_streaming);
        assertTrue(detail instanceof FragmentSlideImageDetail);
        View gallery = detail.getView().findViewById(R.id.back_gallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // One page, for the one file just written.
        assertEquals(1, ((android.support.v4.view.ViewPager) detail.getView().findViewById(R.id.view_pager)).getAdapter().getCount());
        gallery.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGallery.class.getName(), next.getComponent().getClassName());
        awaitClosed();
        // Opening the gallery from the detail must disconnect from the device, just as leaving the
        // live view does.
        assertEquals(Arrays.asList("<disconnect state=\"request\"/>"), since(device.getRequests(), mark));
    }

    /** Opens the settings panel with the settings button, then taps the option. */
    private void openSetting(int option) throws Exception {
        view(R.id.btn_setting).performClick();
        await(R.id.layoutSetting, View.VISIBLE);
        view(option).performClick();
    }

    /** Scrolls the wheel to the entry for value and lifts the finger there. */
    private static void pick(ViewGroup wheel, int value) {
        // Uses the same row arithmetic as the wait in the wheel test: entry value sits at (value +
        // 1) row heights.
        wheel.scrollTo(0, (value + 1) * rowHeight(wheel));
        // Lifting the finger makes the wheel settle on the entry and report it.
        touch(wheel, MotionEvent.ACTION_UP, 0);
        // 100 ms of looper time lets the wheel's posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int rowHeight(ViewGroup wheel) {
        // The first row of the wheel's inner list; its height is 0 until layout, which is why
        // callers check for a value above zero.
        return ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void await(final int id, final int visibility) throws Exception {
        // The resource entry name makes the timeout message readable.
        TestSupport.waitUntil(activity.getResources().getResourceEntryName(id) + " visibility " + visibility, 5000,
                new Callable<Boolean>() {
                    public Boolean call() {
                        return view(id).getVisibility() == visibility;
                    }
                });
    }

    private void awaitConfig(final String key, final int value) throws Exception {
        TestSupport.waitUntil(key + " set on the device", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return device.getConfig(key) == value;
            }
        });
    }

    private void awaitToast(final int text) throws Exception {
        TestSupport.waitUntil("toast " + activity.getString(text), 5000, new Callable<Boolean>() {
            public Boolean call() {
                // getTextOfLatestToast is null before any toast, and equals then returns false, so
                // the wait goes on.
                return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void touch(View view, int action, float y) {
        // A single-point event at x = 1 and the given y, with no meta keys, stamped with the
        // current uptime.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** What came after mark (the tests' device sends no keepalives, so no keepalive answers come in between). */
    private static List<String> since(List<String> all, int mark) {
        // subList returns a view of the log from the mark to its current end, and it is compared
        // right away.
        return all.subList(mark, all.size());
    }

    private static List<String> names(File folder) {
        String[] names = folder.list();
        // list() is null when the folder does not exist, and that gives an empty list; the copy is
        // mutable so callers can use removeAll.
        return new ArrayList<String>(Arrays.asList(names == null ? new String[0] : names));
    }

    private static void awaitClosed() throws Exception {
        TestSupport.waitUntil("socket closed", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return TestSupport.socketClosed();
            }
        });
    }

}
