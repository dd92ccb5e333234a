/*
 * Shows media as a sectioned three-column grid loaded either from the phone through
 * LoadImageController or, once ActivityScanDevices reports success, from the device through
 * getListFileEscope. The source field records which list is shown; reload reads it, and every
 * delete or back callback from the detail fragments ends there. A long click starts selection
 * mode, in which a top bar shows the count and a delete button; a delete removes local files on
 * disk or calls HttpController.deleteTwoFile once per file and reloads after all replies. Tapping
 * an item outside selection opens the detail fragment over the grid with the status bar hidden.
 */
package vn.lanmerex.escope.views;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import vn.lanmerex.android.utils.DDialogUtil;
import vn.lanmerex.escope.R;
import vn.lanmerex.escope.adapter.GalleryDataSet;
import vn.lanmerex.escope.adapter.SectionedGalleryAdapter;
import vn.lanmerex.escope.adapter.SpinnerAdapter;
import vn.lanmerex.escope.controller.HttpController;
import vn.lanmerex.escope.controller.LoadImageController;
import vn.lanmerex.escope.models.AppController;
import vn.lanmerex.escope.models.ImageDetail;

/**
 * Sectioned grid of the phone's NHV-CAM files (source 0) or of the device's files (source 1),
 * with multi-selection delete and the detail screen in container_fragment_grid_image.
 */
public class ActivityGallery extends AppCompatActivity implements SectionedGalleryAdapter.OnGridItemClickListener,
        FragmentSlideImageDetail.OnDeleteItemGridView, FragmentSlideImageDetail.OnBackGalleryListener,
        FragmentViewVideoRecord.OnDeleteItemViewPager {

    /**
     * These match the spinner positions, since its adapter lists FILE_OF_DEVICE first and
     * FILE_OF_EDUSCOPE second, so a position compares directly with source.
     */
    private static final int SOURCE_DEVICE = 0;
    private static final int SOURCE_ESCOPE = 1;
    private static final int REQUEST_SCAN_DEVICES = 1;

    private View topBar;
    private Spinner spinnerSource;
    private TextView tvSelected, tvNoFile;
    private Button btnDelete;
    private ListView listView;
    private SectionedGalleryAdapter adapter;
    private LoadImageController loadImageController;
    /**
     * Replaced rather than cleared when the grid is rebuilt or selection ends, and swapped for the
     * adapter's own map on long click and check box changes.
     */
    private LinkedHashMap<Integer, ImageDetail> selectedMap = new LinkedHashMap<Integer, ImageDetail>();
    private int source = SOURCE_DEVICE;
    private boolean isSelecting = false;
    /**
     * Kept in a field so the load callbacks can dismiss it.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        topBar = findViewById(R.id.layout_gallery_top_bar);
        spinnerSource = (Spinner) findViewById(R.id.spinner_gallery_source);
        tvSelected = (TextView) findViewById(R.id.tv_gallery_selected);
        tvNoFile = (TextView) findViewById(R.id.tv_gallery_no_file);
        btnDelete = (Button) findViewById(R.id.btn_gallery_delete);
        listView = (ListView) findViewById(R.id.lv_gallery);
        loadImageController = new LoadImageController(this);

        spinnerSource.setAdapter(new SpinnerAdapter(this, R.layout.spinner_item_gallery,
                Arrays.asList(ImageDetail.FILE_OF_DEVICE, ImageDetail.FILE_OF_EDUSCOPE)));
        spinnerSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This early return also absorbs the spinner's first callback at position 0 and
                // the reset to 0 after a cancelled scan, as source is still SOURCE_DEVICE in both
                // cases.
                if (position == source) {
                    return;
                }
                if (position == SOURCE_DEVICE) {
                    source = SOURCE_DEVICE;
                    loadDeviceFiles();
                } else {
                    // source is not changed here; it becomes SOURCE_ESCOPE only when the scan
                    // screen returns success.
                    Intent intent = new Intent(ActivityGallery.this, ActivityScanDevices.class);
                    intent.putExtra(ActivityScanDevices.KEY_UPDATE_GALLERY, true);
                    startActivityForResult(intent, REQUEST_SCAN_DEVICES);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteSelected();
            }
        });
        // Loaded directly because the spinner's first selection callback returns early.
        loadDeviceFiles();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN_DEVICES) {
            return;
        }
        if (resultCode == ActivityScanDevices.CODE_RESULT_GET_IP_SUCCESS) {
            source = SOURCE_ESCOPE;
            loadEscopeFiles();
        } else {
            // Any other result moves the spinner back to the phone entry without a reload, since
            // onItemSelected sees source unchanged.
            spinnerSource.setSelection(SOURCE_DEVICE);
        }
    }

    private void reload() {
        if (source == SOURCE_ESCOPE) {
            loadEscopeFiles();
        } else {
            loadDeviceFiles();
        }
    }

    private void loadDeviceFiles() {
        ArrayList<ImageDetail> list = loadImageController.getListFileLocal();
        showGrid(list, loadImageController.getSectionImage(list));
    }

    private void loadEscopeFiles() {
        progressDialog = DDialogUtil.createProgressDialog(this, null, getString(R.string.gallery_loading), false, true, null);
        progressDialog.show();
        // Only the two-argument onComplete is used: a file list and a map whose entries each
        // become one grid section.
        new LoadImageController(this).getListFileEscope(new HttpController.RequestResult() {
            @Override
            public void onComplete(Object object) {
            }

            @Override
            public void onComplete(Object listObject, Object mapObject) {
                progressDialog.dismiss();
                ArrayList<ImageDetail> list = (ArrayList<ImageDetail>) listObject;
                // The list is also stored in AppController before the grid is rebuilt.
                AppController.shareInstance().setArrayUrlLink(list);
                showGrid(list, (LinkedHashMap<String, ArrayList<ImageDetail>>) mapObject);
            }

            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                Toast.makeText(ActivityGallery.this, getString(R.string.gallery_load_error), Toast.LENGTH_LONG).show();
                // source is SOURCE_ESCOPE here, so moving the spinner to 0 makes onItemSelected
                // switch back and load the phone files.
                spinnerSource.setSelection(SOURCE_DEVICE);
            }
        });
    }

    private void showGrid(ArrayList<ImageDetail> list, LinkedHashMap<String, ArrayList<ImageDetail>> sections) {
        // A new adapter is built on every load, which also drops any selection; list serves only
        // the empty check.
        GalleryDataSet dataSet = new GalleryDataSet();
        for (Map.Entry<String, ArrayList<ImageDetail>> entry : sections.entrySet()) {
            dataSet.addSection(entry.getKey(), entry.getValue());
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int rowWidth = metrics.widthPixels;
        // The gap is 4 dp but at least 2 px: a 1080 px row at density 3 gives 12 px, so items are
        // (1080 - 24) / 3 = 352 px.
        int gap = Math.max(2, (int) (4 * metrics.density));
        // Three square items with two gaps; the remainder of the row stays as spacing.
        int itemSize = (rowWidth - 2 * gap) / 3;
        adapter = new SectionedGalleryAdapter(this, dataSet.getSectionCursorMap(), rowWidth, metrics.heightPixels, itemSize);
        adapter.setListener(this);
        isSelecting = false;
        selectedMap = new LinkedHashMap<Integer, ImageDetail>();
        listView.setAdapter(adapter);
        tvNoFile.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        updateSelectionBar();
    }

    private void updateSelectionBar() {
        // The spinner and the count label share the bar and are shown in turn.
        spinnerSource.setVisibility(isSelecting ? View.GONE : View.VISIBLE);
        tvSelected.setVisibility(isSelecting ? View.VISIBLE : View.GONE);
        tvSelected.setText(getString(R.string.gallery_selected_count, selectedMap.size()));
        // Delete appears only while selecting with at least one file chosen.
        btnDelete.setVisibility(isSelecting && !selectedMap.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void leaveSelection() {
        isSelecting = false;
        // Clears the flag on every item in LoadImageController's shared static map, not only the
        // selected ones.
        for (ImageDetail detail : LoadImageController.listMapObjectImage.values()) {
            detail.setSelected(false);
        }
        selectedMap = new LinkedHashMap<Integer, ImageDetail>();
        adapter.setShowCheckBox(false);
        updateSelectionBar();
    }

    private void confirmDeleteSelected() {
        // Copied before the dialog opens, so later changes to the selection map don't alter what
        // is deleted.
        final ArrayList<ImageDetail> files = new ArrayList<ImageDetail>(selectedMap.values());
        DDialogUtil.dialogDeleteImage(getString(R.string.gallery_delete_title),
                getString(R.string.gallery_delete_message, files.size()), this, new DDialogUtil.onDialogListenerClick() {
                    @Override
                    public void onClickConfirm() {
                        if (source == SOURCE_ESCOPE) {
                            deleteEscopeFiles(files);
                        } else {
                            for (ImageDetail detail : files) {
                                new File(detail.getPathFile()).delete();
                            }
                            // The grid is then rebuilt from the files left on disk.
                            leaveSelection();
                            loadDeviceFiles();
                        }
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
    }

    private void deleteEscopeFiles(ArrayList<ImageDetail> files) {
        leaveSelection();
        // One-element array so the callback can count down; each success or error counts once and
        // only the last reply reloads. With three files the reload follows the third reply in
        // whatever order they come; with none, nothing is sent and nothing reloads.
        final int[] pending = {files.size()};
        HttpController.RequestResult result = new HttpController.RequestResult() {
            @Override
            public void onComplete(Object object) {
                done();
            }

            @Override
            public void onComplete(Object listObject, Object mapObject) {
            }

            @Override
            public void onError(String error) {
                Toast.makeText(ActivityGallery.this, error, Toast.LENGTH_LONG).show();
                done();
            }

            private void done() {
                if (--pending[0] == 0) {
                    loadEscopeFiles();
                }
            }
        };
        for (ImageDetail detail : files) {
            new HttpController().deleteTwoFile(detail, result);
        }
    }

    /**
     * Hiding sets FLAG_FULLSCREEN and hides the top bar; showing also resets the system UI
     * visibility flags.
     */
    public void showStatusBar(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            topBar.setVisibility(View.VISIBLE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            topBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImageClick(int index) {
        if (isSelecting) {
            return;
        }
        Fragment fragment = new FragmentSlideImageDetail();
        Bundle args = new Bundle();
        // The grid index is mapped through AppController to the value the detail fragment reads as
        // "position".
        args.putInt("position", AppController.shareInstance().getPosition(index));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container_fragment_grid_image, fragment)
                .addToBackStack(null).commit();
        // Restored by showStatusBar(true) when the last back stack entry is popped.
        showStatusBar(false);
    }

    @Override
    public void onImageLongClick(int index) {
        isSelecting = true;
        // From here taps are ignored and check box changes come in through onCheckBoxSaveSelected.
        selectedMap = adapter.getListFileSelected();
        updateSelectionBar();
    }

    @Override
    public void onCheckBoxSaveSelected(LinkedHashMap<Integer, ImageDetail> hashMapFileSelected) {
        selectedMap = hashMapFileSelected;
        updateSelectionBar();
    }

    @Override
    public void delete(boolean isDeleted, int position) {
        // This and the fragment callbacks below reload the current source only when their flag is
        // true.
        if (isDeleted) {
            reload();
        }
    }

    @Override
    public void refreshGridView(boolean isRemoved) {
        if (isRemoved) {
            reload();
        }
    }

    @Override
    public void onBackGallery(boolean isBack) {
        if (isBack) {
            reload();
        }
    }

    @Override
    public void deletePage(boolean isDelete, int pos) {
        if (isDelete) {
            // The detail under the video still lists the deleted file: go back to the grid.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // With the whole back stack gone the grid is on screen again, so the status bar
            // returns.
            showStatusBar(true);
            reload();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            fm.popBackStack();
            // The status bar comes back only when the entry popped was the last, so the grid shows
            // again.
            if (count == 1) {
                showStatusBar(true);
            }
        } else if (isSelecting) {
            // Back ends selection mode before it can close the activity.
            leaveSelection();
        } else {
            super.onBackPressed();
        }
    }
}
