package vn.lanmerex.escope.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.LinkedHashMap;
import java.util.Set;

import vn.lanmerex.android.utils.AnimatorCustom;
import vn.lanmerex.android.utils.FileUtils;
import vn.lanmerex.android.utils.NumberUtils;
import vn.lanmerex.escope.R;
import vn.lanmerex.escope.controller.LoadImageController;
import vn.lanmerex.escope.models.ImageDetail;

/**
 * Each list position is either a section header or one row of up to numberOfChildrenInRow square
 * thumbnails. Sections follow the LinkedHashMap's insertion order. A section occupies 1 + rows
 * consecutive positions.
 */
public class SectionedGalleryAdapter extends BaseAdapter {
    final private static String TAG = "SectionedGridViewAdapter";

    public class ViewHolder {
        public View view;
        public ImageView imgThumbnail;
        public ImageButton btnPlay;
        public FrameLayout layoutClick;
        public CheckBox checkBox;

        public ViewHolder(View view) {
            this.view = view;
            imgThumbnail = (ImageView) view.findViewById(R.id.imgThumbnail);
            btnPlay = (ImageButton) view.findViewById(R.id.imgPlay_thumbnail_video);
            layoutClick = (FrameLayout) view
                    .findViewById(R.id.layout_activated_item);
            checkBox = (CheckBox) view.findViewById(R.id.cb_select_image);
        }
    }

    public class onImageLongClickListener implements View.OnLongClickListener {
        private int index;
        private ViewHolder holder;

        public onImageLongClickListener(int index, ViewHolder v) {
            this.index = index;
            this.holder = v;
        }

        @Override
        public boolean onLongClick(View v) {
            Log.w(TAG, "onLongClick");
            // Switches every row into checkbox mode and toggles this item's box. The toggle goes
            // through OnCheckedChangeListener, which updates the selection. Returning true stops a
            // click from following the long press.
            isShowCheckBox = true;
            notifyDataSetChanged();
            if (holder.checkBox.isChecked()) {
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setChecked(true);
            }
            listener.onImageLongClick(index);
            return true;
        }
    }

    public class OnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int index;
        private ViewHolder holder;

        public OnCheckedChangeListener(int index, ViewHolder v) {
            this.index = index;
            this.holder = v;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.isChecked()) {
                // Rebinding calls setChecked with the stored flag. This guard skips re-adding an
                // item that is already selected, but the listener is still notified.
                if (!hashMapImageDetail.get(index).getSelected()) {
                    hashMapImageDetail.get(index).setSelected(buttonView.isChecked());
                    hashMapFileSelected.put(index, hashMapImageDetail.get(index));
                }
            } else {
                hashMapImageDetail.get(index).setSelected(buttonView.isChecked());
                hashMapFileSelected.remove(index);
            }

            listener.onCheckBoxSaveSelected(hashMapFileSelected);
        }
    }

    public class OnImageClickListener implements View.OnClickListener {

        private int index;
        private ViewHolder holder;

        public OnImageClickListener(int index, ViewHolder v) {

            this.index = index;
            this.holder = v;
        }

        @Override
        public void onClick(View v) {
            Log.w(TAG, "onClick " + hashMapImageDetail.get(index).getNameFile() + " - id = " + hashMapImageDetail.get(index).getIndex());
            // In checkbox mode a tap toggles selection. onImageClick is reported in both modes.
            if (isShowCheckBox) {
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                }
            }
            listener.onImageClick(index);
        }
    }

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ROW = 1;
    public static final int MIN_SPACING = 0;
    private SparseBooleanArray idAnimations = new SparseBooleanArray();
    /**
     * Width of Activity contain the grid view;
     */
    private int listItemRowWidth = -1;
    /**
     * Size of grid item as square. E.g. 100x100 (width x height).
     */
    private int gridItemSize = -1;
    /**
     * Height of grid view.
     */
    private int listViewHeight = -1;
    /**
     * Number of children which can hold a row of grid view. E.g if listItemRowWidth = 320
     * and gridItemSize = 100, number of children will be 3 with gap of 10dp.
     * ---CHILD--10dp--- ---CHILD---  ---CHILD---
     */
    private int numberOfChildrenInRow = -1;
    private int[] childrenSpacing = null;
    private int childSpacing = -1;
    /**
     * Map of section name to the cursor for iterating the media in that section.
     */
    private LinkedHashMap<String, Cursor> sectionCursors = null;

    /**
     * Map store numbers of rows in each section
     */
    private LinkedHashMap<String, Integer> sectionRowsCount = new LinkedHashMap<String, Integer>();
    /**
     * LinkedHashMap<id, ImageDetail>
     */
    private LinkedHashMap<Integer, ImageDetail> hashMapImageDetail = null;
    /**
     * LinkedHashMap<id, ImageDetail>
     */
    private LinkedHashMap<Integer, ImageDetail> hashMapFileSelected = null;
    private Context mContext = null;
    private LoadImageController loadImageController = null;
    private boolean isShowCheckBox = false;
    private OnGridItemClickListener listener = null;

    public SectionedGalleryAdapter(Context context,
                                   LinkedHashMap<String, Cursor> sectionCursors, int listItemRowSize,
                                   int listViewHeight, int gridItemSquareSize) {
        this.sectionCursors = sectionCursors;
        this.listItemRowWidth = listItemRowSize;
        this.gridItemSize = gridItemSquareSize;
        this.listViewHeight = listViewHeight;

        // Items must fit in the row. A gridItemSize of 0 makes the division below throw
        // ArithmeticException.
        if (gridItemSize > listItemRowWidth) {
            throw new IllegalArgumentException(
                    "Grid item size cannot be greater that list item row size");
        }

        // Compute number of children
        this.numberOfChildrenInRow = listItemRowWidth / gridItemSize;
        // If there is no remainder, indicate that there must be spacing between
        // items.
        int remainderWidth = listItemRowWidth % gridItemSize;
        // Reduce elements by one
        int numberOfChildrenLocal = 0;
        // An exact fit would leave no gap, so one child is dropped and its width becomes spare
        // space. Example: 300/100 gives 2 children and a single 100 px gap.
        if (remainderWidth == 0) {
            --numberOfChildrenInRow;
            remainderWidth = gridItemSize;
        }

        // Keep reducing number of children in row until space between children
        // in row is obtained
        int overReduction = 0;
        // The loop must go in this way to ensure there is space between children.
        while (childSpacing < 0) {
            // childSpacing starts at -1 to enter the loop. With positive sizes the first pass
            // already gives a value >= 0, so the body runs once. At least two children per row are
            // needed: 150/100 leaves one child, and dividing by 0 throws ArithmeticException.
            numberOfChildrenInRow -= overReduction;
            remainderWidth += overReduction * gridItemSize;
            numberOfChildrenLocal = numberOfChildrenInRow - 1;
            childSpacing = remainderWidth / numberOfChildrenLocal;
            ++overReduction;
        }
        // Worked example: width 331, item 100 gives 3 children and 31 px spare over 2 gaps. That
        // is 15 px each, plus 1 px added to the first gap, so childrenSpacing = [16, 15] and the
        // total is 331.
        int spacingRemainder = remainderWidth % numberOfChildrenLocal;
        childrenSpacing = new int[numberOfChildrenLocal];
        // Fill the list with right space distribution among children. So
        // children can fit as much as possible to the left size of
        // layui
        for (int i = 0; i < numberOfChildrenLocal; i++) {
            childrenSpacing[i] = childSpacing;
        }
        // Add the precision remainder to the list starting from the left.
        // We need to do this to maximize the possibility that each list item
        // row fits as much as possible the container width.
        for (int i = 0; i < spacingRemainder; i++) {
            childrenSpacing[i] += 1;
        }
        this.mContext = context;
        loadImageController = new LoadImageController(mContext);
        hashMapFileSelected = new LinkedHashMap<Integer, ImageDetail>();
        // This shares the map held in LoadImageController's static field, so selection flags set
        // here change the same ImageDetail objects. refreshDataItem re-reads the field after it is
        // reassigned.
        hashMapImageDetail = LoadImageController.listMapObjectImage;

        Log.w(TAG, "numberOfChildrenInRow = " + numberOfChildrenInRow);
    }

    public void setShowCheckBox(boolean flag) {
        this.isShowCheckBox = flag;
        notifyDataSetChanged();
    }

    public LinkedHashMap<Integer, ImageDetail> getListFileSelected() {
        Log.w(TAG, hashMapFileSelected.size() + "size selected");
        // Returns the live map, not a copy.
        return hashMapFileSelected;
    }

    public void refreshDataItem(){
        hashMapImageDetail = LoadImageController.listMapObjectImage;
    }

    @Override
    public int getCount() {
        // sectionRowsCount is rebuilt on every call, and the position helpers below read it.
        // getCount must therefore run before them. Example: sections of 7 and 3 items at 3 per row
        // give 3 and 1 rows, so count = 2 headers + 4 rows = 6.
        sectionRowsCount.clear();
        int sectionCount = sectionCursors.size();
        int count = sectionCount;
        for (String section : sectionCursors.keySet()) {
            Cursor c = sectionCursors.get(section);
            int rows = c.getCount() / numberOfChildrenInRow;
            int modulo = c.getCount() % numberOfChildrenInRow;
            if (modulo != 0) {
                ++rows;
            }
            sectionRowsCount.put(section, rows);
            count += rows;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = null;
        boolean headerView = isSectionHeader(position);
        String key = null;

        // Recycled views are reused without checking their type. This relies on getItemViewType
        // keeping headers and rows apart.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (headerView) {
                row = inflater.inflate(R.layout.section_header_gallery,
                        null);
            } else {
                // New row inflate.
                row = inflater.inflate(
                        R.layout.list_row_container_item_gallery, null);
                LinearLayout rowContainer = (LinearLayout) row;
                // Each child will inflate by:
                LinearLayout rowPanel = (LinearLayout) rowContainer
                        .findViewById(R.id.row_item);

                // Children sit at even indexes and separators at odd ones, 2n-1 views in all. The
                // bind loop below depends on this layout.
                for (int i = 0; i < numberOfChildrenInRow; i++) {
                    View child = inflater.inflate(
                            R.layout.data_item_gallery, null);
                    rowPanel.addView(child, new LinearLayout.LayoutParams(
                            gridItemSize, gridItemSize));
                    if (i < numberOfChildrenInRow - 1) {
                        View sep = new View(mContext);
                        rowPanel.addView(sep,
                                new LinearLayout.LayoutParams(childrenSpacing[i], rowPanel.getHeight()));
                    }
                }
            }
        } else {
            row = convertView;
        }

        // Now, row is a row that can contain headers, list of items or any kind
        // of View combination.
        key = whichSection(position);
        if (headerView) {
            TextView tvSectionMonth = (TextView) row.findViewById(R.id.tv_section_month);
            TextView tvSectionYear = (TextView) row.findViewById(R.id.tv_section_year);
            int month = NumberUtils.getInteger(FileUtils.getMonthOfImage(key));
            tvSectionMonth.setText(NumberUtils.getMonthString(month, mContext));
            tvSectionYear.setText(getYearSection(key));
            if (tvSectionYear.getText().toString().compareTo("") == 0) {
                tvSectionYear.setVisibility(View.GONE);
            } else {
                tvSectionYear.setVisibility(View.VISIBLE);
            }
            // The first header never shows the year.
            if (position == 0) {
                tvSectionYear.setVisibility(View.GONE);
            }
        } else {
            LinearLayout rowContainer = (LinearLayout) row;
            LinearLayout rowPanel = (LinearLayout) rowContainer
                    .findViewById(R.id.row_item);
            boolean isLastRowInSection = isLastRowInSection(position);
            int positionInSection = positionInSection(position);
            Cursor cursor = sectionCursors.get(key);
            // E.g. there are 3 items per row
            // Sample position | Mapped position to cursor
            // 0 -> 0
            // 1 -> 3
            // 2 -> 6
            int startAt = positionInSection * numberOfChildrenInRow;
            // <numberOfChildrenInRow> items and the separators between them
            // will be set.
            for (int i = 0; i < numberOfChildrenInRow * 2 - 1; i++) {
                View rowItem = rowPanel.getChildAt(i);
                // Recycled rows are made visible first, because the last-row block below may have
                // hidden some of them.
                rowItem.setVisibility(View.VISIBLE);

                // These are the views row separators.
                if (i % 2 != 0) {
                    continue;
                }

                String imgId = "";
                int position_tag = 0;
                ImageDetail imageDetail = null;
                // Column 0 is the id string and column 1 the key into hashMapImageDetail. Past the
                // end of the cursor, or without a matching detail, the slot is skipped.
                if (cursor.moveToPosition(startAt)) {
                    imgId = cursor.getString(GalleryDataSet.GET_DATA_IMG);
                    position_tag = cursor.getInt(GalleryDataSet.GET_INDEX_IMG);

                    imageDetail = loadImageController
                            .getObjectImageDetail(position_tag);
                }

                if (imageDetail == null) {
                    startAt++;
                    continue;
                }
                ViewHolder holder = new ViewHolder(rowItem);
                holder.layoutClick.setOnLongClickListener(new onImageLongClickListener(position_tag, holder));
                holder.layoutClick.setOnClickListener(new OnImageClickListener(position_tag, holder));
                // Listeners are attached before setChecked is called below. A change of checked
                // state therefore fires OnCheckedChangeListener, which updates hashMapFileSelected
                // and notifies the listener.
                holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener(position_tag, holder));
                holder.checkBox.setTag(hashMapImageDetail.get(position_tag));
                if (isShowCheckBox) {
                    holder.checkBox.setChecked(hashMapImageDetail.get(position_tag).getSelected());
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    // With checkboxes hidden, binding any row clears the whole selection, the
                    // flags of the selected items (on screen or not) and this item's flag.
                    for (ImageDetail selected : hashMapFileSelected.values()) {
                        selected.setSelected(false);
                    }
                    hashMapFileSelected.clear();
                    hashMapImageDetail.get(position_tag).setSelected(false);
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setVisibility(View.GONE);
                }

                if (imgId.compareTo("") != 0) {
                    Glide.with(mContext)
                            .load(imageDetail.getPathThumbnail())
                            .asBitmap()
                            .thumbnail(0.1f)
                            .placeholder(R.drawable.empty_photo)
                            .animate(AnimatorCustom.getAnimator())
                            .override(gridItemSize, gridItemSize)
                            .into(holder.imgThumbnail);
                    // Non-image items get the play overlay.
                    if (!imageDetail.isImage()) {
                        holder.btnPlay.setVisibility(View.VISIBLE);
                    } else {
                        holder.btnPlay.setVisibility(View.GONE);
                    }
                }
                startAt++;
            }
            /**
             * If this is the latest row of a section, and if it is not full, put
             * in the empty space invisible thumbnail.
             */
            if (isLastRowInSection) {
                // We must calculate how many children to hide in the last row in
                // case we have a section to
                // complete reminaing space.
                Cursor c = sectionCursors.get(key);
                int count = c.getCount();
                // Example: 7 items at 3 per row leaves 1 item in the last row, so separatorStartAt
                // = 1 and views 1 to 4 are hidden. INVISIBLE keeps their space, so the remaining
                // item keeps its size and left position.
                int childrenInLastRow = count % numberOfChildrenInRow;
                if (childrenInLastRow > 0) {
                    int separatorStartAt = childrenInLastRow + (childrenInLastRow - 1);
                    for (int i = separatorStartAt; i < rowPanel.getChildCount(); i++) {
                        View v = rowPanel.getChildAt(i);
                        v.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        return row;
    }

    /**
     * Keys of length 7 or more give the prefix plus everything from index 7. At exactly 7 that is
     * the prefix alone, which is non-empty, so the year stays visible. Shorter keys give "" and
     * the year is hidden.
     */
    private String getYearSection(String key) {
        String strYear = "";
        try {
            if (key.length() >= 7) {
                strYear = "Năm " + key.substring(7, key.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strYear;
    }

    /**
     * With sections of 3 and 1 rows, positions 3 and 5 are last rows (headers at 0 and 4).
     */
    private boolean isLastRowInSection(int position) {
        Set<String> keys = sectionCursors.keySet();
        for (String key : keys) {
            int size = sectionRowsCount.get(key) + 1;

            if (position == size - 1) {
                return true;
            } else if (position < size) {
                return false;
            }

            position -= size;
        }
        return false;
    }

    /**
     * True for the first position of each section block, e.g. 0 and 4 with sections of 3 and 1
     * rows.
     */
    private boolean isSectionHeader(int position) {
        Set<String> keys = sectionCursors.keySet();
        for (String key : keys) {
            int size = sectionRowsCount.get(key) + 1;

            if (position == 0) {
                return true;
            } else if (position < size) {
                return false;
            }

            position -= size;
        }

        return false;
    }

    /**
     * Returns the section which pos belongs to. Returns null if pos is not
     * included in any section.
     */
    private String whichSection(int position) {
        Set<String> keys = sectionCursors.keySet();
        for (String key : keys) {
            int size = sectionRowsCount.get(key) + 1;
            if (position < size) {
                return key;
            } else {
                position -= size;
            }
        }

        return null;
    }

    /**
     * Having pos which is the position in whole grid, this function will return
     * the position of that element in list. E.g if the grid contains 3 total
     * elements and 2 elements in a row, and pos = 2, this function will return
     * 1.
     *
     * @return Will return position of element in list. -1 if not found.
     */
    private int positionInSection(int position) {
        Set<String> keys = sectionCursors.keySet();
        for (String key : keys) {
            // For a row this gives its row index within the section, e.g. position 5 above gives
            // 0. For a header it gives -1.
            int size = sectionRowsCount.get(key) + 1; // +1 for header itself

            if (position < size) {
                return position - 1;
            } else {
                position -= size;
            }
        }

        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_ROW;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions are never clickable as list items. Taps are handled by the listeners on each
        // thumbnail's layoutClick.
        return false;
    }

    /**
     * Return the fixed spacing between children obtained dividing the the free
     * space by number of spaces between children.
     */
    public int gapBetweenChildrenInRow() {
        // Base gap only. The leftmost separators may be 1 px wider (see childrenSpacing).
        return childSpacing;
    }

    public void setListener(OnGridItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnGridItemClickListener {
        void onImageClick(int position);

        void onImageLongClick(int position);

        void onCheckBoxSaveSelected(
                LinkedHashMap<Integer, ImageDetail> hashMapFileSelected);
    }
}
