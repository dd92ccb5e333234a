package vn.lanmerex.escope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vn.lanmerex.android.utils.USBTetheringUtil;

/** The USB card; this host has no usb/rndis interface, so the tethering settings open. */
@RunWith(RobolectricTestRunner.class)
public class UsbTetheringTest {

    @Test
    public void usbCardWithoutTetheringOpensTetherSettings() throws Exception {
        ActivityController<? extends Activity> controller = TestSupport.launch();
        try {
            Activity activity = controller.get();
            RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recycler_view);
            // A real down-and-up touch on row 1, the USB card, so the list's touch listener
            // handles it like a finger tap.
            TestSupport.tapRow(cards, 1);

            // Started for a result, so it is read from the queue of activities started for
            // results.
            Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertNotNull(started);
            // The settings component is compared in its short package/class form.
            assertEquals("com.android.settings/.TetherSettings",
                    started.getComponent().flattenToShortString());
            assertFalse("scan progress left open", ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Runs even when an assert fails, so the activity never outlives the test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void subnetScanFromPhoneAddressFindsOtherHost() throws Exception {
        final AtomicReference<String> found = new AtomicReference<>();
        USBTetheringUtil.getIpEScope("127.0.0.2", new USBTetheringUtil.OnConnectUSBTethering() {
            @Override
            public void ipResult(String ip) {
                found.set(ip);
            }
        });
        // Up to 20 seconds, running the main looper so that the result callback can be delivered.
        TestSupport.waitUntil("scan result", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return found.get() != null;
            }
        });
        assertEquals("127.0.0.1", found.get());
    }
}
