/*
 * Robolectric tests of the gallery screen: files written to an external-storage folder, files
 * listed by the device over HTTP, the month-sectioned list, the detail pager, the video player
 * fragment, and deleting and downloading. Each test builds ActivityGallery through open() and runs
 * 50 ms of main-looper time with idle() after each click. Rows are found by the ImageDetail tagged
 * on each cell's checkbox, and the shown file is read from AppController's shared list at the
 * pager's index. Device tests pick the second spinner source, feed the scan screen's result back
 * with receiveResult, and poll with TestSupport.waitUntil for work done on other threads.
 */
package vn.lanmerex.escope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import vn.lanmerex.escope.models.AppController;
import vn.lanmerex.escope.models.EScopeDevices;
import vn.lanmerex.escope.models.ImageDetail;
import vn.lanmerex.escope.views.ActivityGallery;
import vn.lanmerex.escope.views.ActivityScanDevices;
import vn.lanmerex.escope.views.FragmentSlideImageDetail;
import vn.lanmerex.escope.views.FragmentViewVideoRecord;

/** The gallery of the phone's and the device's files, the detail screen and the video player. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * External-storage folder created before every test; jpeg and mp4 write the test files into
     * it.
     */
    private File folder;
    private ActivityController<ActivityGallery> controller;
    private ActivityGallery gallery;

    @Before
    public void setUp() {
        folder = new File(Environment.getExternalStorageDirectory(), "NHV-CAM");
        folder.mkdirs();
    }

    @After
    public void tearDown() {
        // JUnit makes a new instance for each test, so controller is set only when that test
        // called open().
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Month sections, tap opens the detail at that file, long-press selection deleted after confirmation. */
    @Test
    public void phoneFilesInMonthSections_tapOpensDetail_selectedFilesDeleted() throws Exception {
        // Three files across two months give two headers, and the order of the assertion shows the
        // newest month first.
        File march = jpeg("20240316-101010");
        jpeg("20240302-080000");
        File february = mp4("20240214-120000");
        open();
        assertEquals(Arrays.asList("Tháng 3", "Tháng 2"), headers());

        // The tap opens the detail at this file's index in the shared list, and focused reads that
        // index back through the pager.
        item("20240302-080000.jpg").performClick();
        idle();
        assertEquals("20240302-080000.jpg", focused(pager(detail())).getNameFile());
        gallery.onBackPressed();
        idle();
        // After back, no fragment is left in the grid container.
        assertNull(top());

        // A long press starts selection: every checkbox shows and the pressed item is checked. A
        // plain tap then adds the video to the selection.
        assertTrue(item("20240316-101010.jpg").performLongClick());
        idle();
        assertEquals(View.VISIBLE, checkBox("20240302-080000.jpg").getVisibility());
        assertTrue(((CheckBox) checkBox("20240316-101010.jpg")).isChecked());
        item("20240214-120000.mp4").performClick();
        idle();
        // Deleting both selected files empties the earlier month, so its header goes away, while
        // the unselected file stays.
        gallery.findViewById(R.id.btn_gallery_delete).performClick();
        confirm();
        assertFalse(march.exists());
        assertFalse(february.exists());
        assertEquals(Arrays.asList("Tháng 3"), headers());
        assertNotNull(item("20240302-080000.jpg"));
        assertNull(item("20240316-101010.jpg"));
    }

    /** Local file: swipe, info, share chooser, delete after confirmation, back to a refreshed gallery. */
    @Test
    public void localDetail_swipeInfoShareDeleteAndBack() throws Exception {
        jpeg("20240316-101010");
        jpeg("20240302-080000");
        File third = jpeg("20240214-120000");
        open();
        item("20240316-101010.jpg").performClick();
        idle();
        FragmentSlideImageDetail detail = detail();
        ViewPager pager = pager(detail);
        // Smooth scroll off moves straight to index 2, the third of the three files.
        pager.setCurrentItem(2, false);
        idle();
        assertEquals(third.getName(), focused(pager).getNameFile());

        click(detail, R.id.btn_infor);
        // The info button opens a dialog, and getLatestDialog returns it.
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(third.getName(), text(info, R.id.tv_filename));
        assertEquals(third.getAbsolutePath(), text(info, R.id.tv_path_file));
        assertEquals(ImageDetail.FILE_OF_DEVICE, text(info, R.id.tv_save_where));
        // Size and date are only required to be non-empty.
        assertFalse(text(info, R.id.tv_filesize).isEmpty() || text(info, R.id.tv_date).isEmpty());
        info.dismiss();

        click(detail, R.id.btn_share);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and its stream must be the file
        // URI.
        Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(third), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(detail, R.id.btn_delete);
        confirm();
        assertFalse(third.exists());
        // The pager stays open with one page fewer: 3 pages minus the deleted one gives 2.
        assertEquals(2, pager.getAdapter().getCount());

        click(detail, R.id.back_Activity);
        assertNull(top());
        assertEquals(Arrays.asList("Tháng 3"), headers());
        assertNull(item(third.getName()));
    }

    /** The play button opens the player on the video, back returns, deleting it takes the host back to its grid. */
    @Test
    public void videoPagePlays_backReturns_deleteTellsHost() throws Exception {
        jpeg("20240316-101010");
        File video = mp4("20240302-080000");
        open();
        item(video.getName()).performClick();
        idle();
        FragmentSlideImageDetail detail = detail();
        // playButton returns the first laid-out page whose play button is visible, which is only
        // the case on a video page.
        playButton(pager(detail)).performClick();
        idle();
        VideoView player = (VideoView) top().getView().findViewById(R.id.video_view_record);
        assertEquals(Uri.fromFile(video).toString(), shadowOf(player).getVideoURIString());
        // ShadowVideoView records start() as the START state, which shows that onCreateView
        // started playback.
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        click(top(), R.id.btn_video_back);
        // Back pops only the player, and the same detail instance is on top again.
        assertTrue(top() == detail);

        playButton(pager(detail)).performClick();
        idle();
        assertTrue(top() instanceof FragmentViewVideoRecord);
        // After the confirmed delete, the file is gone, nothing is left in the container, and the
        // grid no longer lists the video.
        click(top(), R.id.btn_video_delete);
        confirm();
        assertFalse(video.exists());
        assertNull(top());
        assertNull(item(video.getName()));
        assertNotNull(item("20240316-101010.jpg"));
    }

    /** The eScope source gets the address through the scan screen in gallery mode, lists the device's files, opens one. */
    @Test
    public void escopeSource_scanGivesAddress_deviceFilesInSections_detailOpens() throws Exception {
        // Files are added to the device before the gallery asks it for its list.
        TestSupport.device().addPicture("20981105-101500");
        TestSupport.device().addVideo("20981002-090000");
        TestSupport.phoneWifiOnLoopback();
        open();
        Intent scanIntent = chooseEscopeSource();
        // The extra marks a gallery-mode scan, in which the scan screen finishes with a result
        // instead of opening the live view.
        assertTrue(scanIntent.getBooleanExtra(ActivityScanDevices.KEY_UPDATE_GALLERY, false));
        ActivityController<ActivityScanDevices> scan = Robolectric.buildActivity(ActivityScanDevices.class, scanIntent).setup();
        // listDevices is static, so it is read with a null instance below.
        final Field found = ActivityScanDevices.class.getDeclaredField("listDevices");
        found.setAccessible(true);
        TestSupport.waitUntil("device found over mDNS", 15000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !((List<?>) found.get(null)).isEmpty();
            }
        });
        // the JmDNS thread posts the 2000 ms wait just after adding the device; the result comes 1000 ms later
        for (int i = 0; i < 40 && !scan.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        // The found addresses go into the failure message, so an extra device that caused a picker
        // can be seen.
        String seen = "";
        for (Object d : (List<?>) found.get(null)) {
            seen += " " + ((EScopeDevices) d).getIpAddress();
        }
        assertTrue("one device, no picker; found" + seen, scan.get().isFinishing());
        int result = shadowOf(scan.get()).getResultCode();
        assertEquals(ActivityScanDevices.CODE_RESULT_GET_IP_SUCCESS, result);
        // The scan screen stores the address in AppController, and the device file URLs below are
        // built from it.
        assertEquals(TestSupport.ADDRESS, AppController.shareInstance().getServerAddress());
        scan.pause().stop().destroy();

        // Robolectric does not deliver activity results, so the gallery is handed the scan result
        // by hand.
        shadowOf(gallery).receiveResult(scanIntent, result, null);
        waitForItem("20981002-090000.mp4");
        List<String> headers = headers();
        assertTrue(headers.toString(), headers.containsAll(Arrays.asList("Tháng 11", "Tháng 10")));
        item("20981105-101500.jpg").performClick();
        idle();
        ImageDetail shown = focused(pager(detail()));
        assertEquals("http://" + TestSupport.ADDRESS + "/20981105-101500.jpg", shown.getPathFile());
        assertEquals(View.VISIBLE, detail().getView().findViewById(R.id.btn_download_http).getVisibility());
    }

    /** Device file: info, download into NHV-CAM, delete of file and thumbnail on the device with the status toast. */
    @Test
    public void deviceFileDetail_infoDownloadAndDeleteOnDevice() throws Exception {
        final String name = "20981203-111111";
        TestSupport.device().addPicture(name);
        open();
        Intent scanIntent = chooseEscopeSource();
        AppController.shareInstance().setServerAddress(TestSupport.ADDRESS); // what the scan screen saves
        shadowOf(gallery).receiveResult(scanIntent, ActivityScanDevices.CODE_RESULT_GET_IP_SUCCESS, null);
        waitForItem(name + ".jpg");
        item(name + ".jpg").performClick();
        idle();
        FragmentSlideImageDetail detail = detail();

        click(detail, R.id.btn_infor_http);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(ImageDetail.FILE_OF_EDUSCOPE, text(info, R.id.tv_save_where));
        assertEquals("http://" + TestSupport.ADDRESS + "/" + name + ".jpg", text(info, R.id.tv_path_file));
        info.dismiss();

        click(detail, R.id.btn_download_http);
        // Completion is only signalled by the toast, so the test polls for it.
        waitForToast(gallery.getString(R.string.save_file_complete));
        assertTrue(new File(folder, name + ".jpg").length() > 0);

        final ListView list = (ListView) gallery.findViewById(R.id.lv_gallery);
        // The current adapter is kept so the test can tell when the list has been rebuilt after
        // the delete.
        final Object before = list.getAdapter();
        click(detail, R.id.btn_delete_http);
        confirm();
        waitForToast(gallery.getString(R.string.status_delete_success));
        // Both the picture and its _i file must be gone from target/escope-media.
        File media = new File("target/escope-media");
        assertFalse(new File(media, name + ".jpg").exists());
        assertFalse(new File(media, name + "_i.jpg").exists());
        TestSupport.waitUntil("gallery refreshed", 10000, new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return list.getAdapter() != before && item(name + ".jpg") == null;
            }
        });
    }

    /** A device list with an entry that lacks fields warns; a download still running when the detail is left ends quietly. */
    @Test
    public void deviceListLackingFieldsWarns_downloadOutlivingDetailEndsQuietly() throws Exception {
        final String name = "20981204-121212";
        TestSupport.device().addPicture(name);
        open();
        Intent scanIntent = chooseEscopeSource();
        AppController.shareInstance().setServerAddress(TestSupport.ADDRESS);
        String url = "http://" + TestSupport.ADDRESS + "/" + name;
        // The next list answer holds entries that carry only a url field, and the gallery must
        // respond with the load-error toast.
        TestSupport.device().listOnce("[{\"url\":\"" + url + ".jpg\"},{\"url\":\"" + url + "_i.jpg\"}]");
        shadowOf(gallery).receiveResult(scanIntent, ActivityScanDevices.CODE_RESULT_GET_IP_SUCCESS, null);
        waitForToast(gallery.getString(R.string.gallery_load_error));

        // The list is requested again, and this time the file must appear.
        shadowOf(gallery).receiveResult(scanIntent, ActivityScanDevices.CODE_RESULT_GET_IP_SUCCESS, null);
        waitForItem(name + ".jpg");
        item(name + ".jpg").performClick();
        idle();
        detail().getView().findViewById(R.id.btn_download_http).performClick();
        // The latest dialog after the download click is taken as the wait dialog.
        final Dialog wait = ShadowDialog.getLatestDialog();
        // The detail is popped at once, while the download is still running; the test then waits
        // for the wait dialog to close and checks that the file was written.
        gallery.getSupportFragmentManager().popBackStackImmediate();
        TestSupport.waitUntil("download ended", 10000, new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return !wait.isShowing();
            }
        });
        assertTrue(new File(folder, name + ".jpg").length() > 0);
    }

    private void open() {
        // setup() takes the gallery through create, start and resume, and idle() runs the work
        // posted meanwhile.
        controller = Robolectric.buildActivity(ActivityGallery.class).setup();
        gallery = controller.get();
        idle();
    }

    private Intent chooseEscopeSource() {
        ((Spinner) gallery.findViewById(R.id.spinner_gallery_source)).setSelection(1);
        idle();
        return shadowOf(gallery).getNextStartedActivityForResult().intent;
    }

    private static void idle() {
        // Runs the main-looper tasks that are due within the next 50 ms, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private File jpeg(String base) throws Exception {
        File file = new File(folder, base + ".jpg");
        // ImageIO writes a 16 by 12 RGB image as a valid JPEG file.
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private File mp4(String base) throws Exception {
        File file = new File(folder, base + ".mp4");
        FileOutputStream out = new FileOutputStream(file);
        // A fixed 24-byte header is written as the video's content.
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'});
        out.close();
        return file;
    }

    private Fragment top() {
        // Detail and player fragments are placed in the grid container, so null means only the
        // grid is showing.
        return gallery.getSupportFragmentManager().findFragmentById(R.id.container_fragment_grid_image);
    }

    private FragmentSlideImageDetail detail() {
        return (FragmentSlideImageDetail) top();
    }

    private static ViewPager pager(Fragment detail) {
        return (ViewPager) detail.getView().findViewById(R.id.view_pager);
    }

    private static ImageDetail focused(ViewPager pager) {
        // The pager index maps into AppController's shared list, so the shown file is read from
        // there rather than from the page view.
        return AppController.shareInstance().getArrayUrlLink().get(pager.getCurrentItem());
    }

    private static View playButton(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View play = pager.getChildAt(i).findViewById(R.id.btn_play_video_record);
            if (play.getVisibility() == View.VISIBLE) {
                return play;
            }
        }
        throw new AssertionError("no video page");
    }

    private static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    private static void confirm() {
        // Clicks confirm on the latest dialog, which is the confirmation the last click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void waitForToast(final String text) throws Exception {
        TestSupport.waitUntil("toast " + text, 10000, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void waitForItem(final String name) throws Exception {
        TestSupport.waitUntil(name + " listed", 10000, new Callable<Boolean>() {
            public Boolean call() {
                idle();
                return item(name) != null;
            }
        });
    }

    /** The month headers shown, top to bottom. */
    private List<String> headers() {
        ListView list = (ListView) gallery.findViewById(R.id.lv_gallery);
        List<String> months = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView month = (TextView) list.getChildAt(i).findViewById(R.id.tv_section_month);
            // Rows without a month TextView are item rows and are skipped.
            if (month != null) {
                months.add(month.getText().toString());
            }
        }
        return months;
    }

    private View checkBox(String name) {
        View item = item(name);
        return item == null ? null : item.findViewById(R.id.cb_select_image);
    }

    /** The clickable layer of the grid item showing the named file, or null. */
    private View item(String name) {
        ListView list = (ListView) gallery.findViewById(R.id.lv_gallery);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each list row holds a row of cells, and hidden cells are skipped by the visibility
            // check below.
            ViewGroup row = (ViewGroup) list.getChildAt(i).findViewById(R.id.row_item);
            for (int j = 0; row != null && j < row.getChildCount(); j++) {
                View cell = row.getChildAt(j);
                View box = cell.findViewById(R.id.cb_select_image);
                // The file is matched by the ImageDetail set as the checkbox's tag, not by any
                // visible text.
                if (box != null && cell.getVisibility() == View.VISIBLE && box.getTag() instanceof ImageDetail
                        && name.equals(((ImageDetail) box.getTag()).getNameFile())) {
                    return cell.findViewById(R.id.layout_activated_item);
                }
            }
        }
        return null;
    }
}
