/*
 * Launches the app through its launcher intent and checks the first screen. The card list must
 * hold exactly two rows, Wi-Fi first and then USB cable, and each row needs a title and a loaded
 * thumbnail.
 */
package vn.lanmerex.escope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;

/** The launcher shows the two ways to connect. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsWifiAndUsbCards() throws Exception {
        ActivityController<? extends Activity> controller = TestSupport.launch();
        Activity activity = controller.get();

        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // getChildCount counts only rows that have been laid out, so both cards must fit on the
        // Robolectric screen.
        assertEquals(2, cards.getChildCount());
        // The index into this array is the row position, so the order of the titles is part of
        // what the test checks.
        String[] titles = {"Wi-Fi", "Cáp USB"};
        for (int i = 0; i < titles.length; i++) {
            View card = cards.getChildAt(i);
            assertEquals(titles[i], ((TextView) card.findViewById(R.id.tvModel)).getText().toString());
            assertNotNull(((ImageView) card.findViewById(R.id.img_thumbnail)).getDrawable());
        }
        // Runs the activity through pause, stop and destroy so no live activity is left for the
        // next test.
        controller.pause().stop().destroy();
    }
}
