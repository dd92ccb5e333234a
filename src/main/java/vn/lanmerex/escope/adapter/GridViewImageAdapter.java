/*
 * A RecyclerView adapter that shows ImageDetail items as square thumbnails of imageWidth, loaded
 * with Glide, with a play icon for .mp4 paths and an optional selection checkbox. Selection state
 * is held both in each item's selected flag and in listFileSelected, keyed by adapter position;
 * the checkbox change listener keeps the two in step and reports the map to GridImageItemListener.
 * A long click turns on selection mode and toggles the checkbox, and a plain click reports the
 * position and also toggles while selection mode is on. setListener must be called before any
 * click or checkbox change, because the listeners call imageItemListener directly.
 */
package vn.lanmerex.escope.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import vn.lanmerex.escope.R;
import vn.lanmerex.escope.models.ImageDetail;

public class GridViewImageAdapter extends RecyclerView.Adapter<GridViewImageAdapter.Holder> {
    private Context context;
    /**
     * While false, every bind hides and unchecks the checkbox and clears the selection map; it
     * becomes true through setShowCheckBox or a long click.
     */
    private boolean isShowCheckBox = false;
    private ArrayList<ImageDetail> listLink;
    private int imageWidth;
    private GridImageItemListener imageItemListener;
    /**
     * Keyed by adapter position, so selecting the same position twice keeps a single entry.
     */
    private HashMap<Integer, ImageDetail> listFileSelected;
    String TAG = GridViewImageAdapter.class.getSimpleName();

    public GridViewImageAdapter(Context context, ArrayList<ImageDetail> listLinks, int imageWidth) {
        this.context = context;
        this.listLink = listLinks;
        this.imageWidth = imageWidth;
         listFileSelected= new HashMap<>();
    }
    
    public interface GridImageItemListener {
        public abstract void getPositionGridItem(int i);
        public abstract void onLongClick(int position);
        public abstract void onCheckBoxCount(HashMap<Integer, ImageDetail> mapFileSelected);
        
    }
    
    public void setListener(GridImageItemListener listener) {
        imageItemListener = listener;
    }
    /**
     * Only sets the flag; callers must rebind the rows before the checkboxes show or hide.
     */
    public void setShowCheckBox(boolean isShowCheckBox) {
        this.isShowCheckBox = isShowCheckBox;
    }
    /**
     * The live map is returned, so later checkbox changes show up in it.
     */
    public HashMap<Integer, ImageDetail>getListFileSelected(){
        Log.w(TAG, listFileSelected.size()+"size selected");
        return listFileSelected;
    }

    public class Holder extends RecyclerView.ViewHolder {

        public ImageView imgThumbnail;
        public ImageButton btnPlayCircle;
        public CheckBox checkBox;
        public FrameLayout layoutActivated;

        public Holder(final View imageItem) {
            super(imageItem);
            imgThumbnail = (ImageView) imageItem.findViewById(R.id.imgThumbnail);
            btnPlayCircle = (ImageButton) imageItem.findViewById(R.id.imgPlay_thumbnail_video);
            checkBox = (CheckBox) imageItem.findViewById(R.id.cb_select_image);
            layoutActivated = (FrameLayout) imageItem.findViewById(R.id.layout_activated_item);
            btnPlayCircle.clearFocus();
            // A placeholder drawable shows until binding loads the real thumbnail.
            imgThumbnail.setImageResource(R.drawable.abc_edit_text_material);
            // Both the thumbnail and its overlay layout are forced to imageWidth by imageWidth,
            // giving square cells.
            imgThumbnail.getLayoutParams().height = imageWidth;
            imgThumbnail.getLayoutParams().width = imageWidth;
            layoutActivated.getLayoutParams().height = imageWidth;
            layoutActivated.getLayoutParams().width = imageWidth;
        }


    }


    @Override
    public GridViewImageAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the row view from xml
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.grid_item_image, parent, false);
        return new GridViewImageAdapter.Holder(viewLayout);
    }

    @Override
    public void onBindViewHolder(GridViewImageAdapter.Holder holder,final int position) {
        // New listeners are attached before setChecked below, so any check-change fired during
        // this bind acts on this position and not on the one the recycled holder showed before.
        holder.layoutActivated.setOnLongClickListener(new onImageLongClickListener(position, holder));
        holder.layoutActivated.setOnClickListener(new OnImageClickListener(position,holder));
        holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener(position, holder));
        holder.checkBox.setTag(listLink.get(position));
        if (isShowCheckBox) {
            Log.w(TAG, "isShowCheckBox is checked");
            // If the item is already selected, the listener sees getSelected() true and does not
            // add a duplicate entry.
            holder.checkBox.setChecked(listLink.get(position).getSelected());
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        else {
            // The whole selection map is cleared, not just this item; unchecking a checked box
            // also fires the listener, which calls onCheckBoxCount with the map.
            listFileSelected.clear();
            listLink.get(position).setSelected(false);
            holder.checkBox.setChecked(false);    // Remove box check image
            holder.checkBox.setVisibility(View.GONE);
        }
 
        try {
            if (listLink.get(position)!= null) {
                    // A path containing "http" is remote. Its thumbnail is loaded only when
                    // getPathThumbnail contains "_i" or "_v"; otherwise the image view shows the
                    // empty photo.
                    if (listLink.get(position).getPathFile().contains("http")) {
                        if (listLink.get(position).getPathFile().contains(".mp4")) {
                            holder.btnPlayCircle.setVisibility(View.VISIBLE);
                        } else {
                            holder.btnPlayCircle.setVisibility(View.GONE);
                        }
                        // Remote items whose thumbnail path contains neither "_i" nor "_v" get no
                        // Glide load and show empty_photo.
                        if (listLink.get(position).getPathThumbnail().contains("_i") ||
                                listLink.get(position).getPathThumbnail().contains("_v")) {
                            Log.w(TAG,"Thumbnail  = "+listLink.get(position).getPathThumbnail()+" - position"+position);
                            // thumbnail(0.1f) first shows a copy at one tenth of the size, and
                            // override decodes to imageWidth square so full-size images are not
                            // kept in memory.
                            Glide.with(context)
                                    .load(listLink.get(position).getPathThumbnail())
                                    .asBitmap()
                                    .thumbnail(0.1f)
                                    .override(imageWidth, imageWidth)
                                    .placeholder(R.drawable.empty_photo)
                                    .error(R.drawable.empty_photo)
                                    .into(holder.imgThumbnail);
                        } else {
                            // Clearing cancels any earlier Glide request on this recycled view, so
                            // a late load cannot replace the empty photo.
                            Glide.clear(holder.imgThumbnail);
                            holder.imgThumbnail.setImageResource(R.drawable.empty_photo);
                        }
                    } else {
                        if (listLink.get(position).getPathFile().contains(".mp4")) {
                            holder.btnPlayCircle.setVisibility(View.VISIBLE);
                        } else {
                            holder.btnPlayCircle.setVisibility(View.GONE);
                        }
                        // Local paths are passed to Glide as they are, with no thumbnail-path
                        // check.
                        Glide.with(context)
                                .load(listLink.get(position).getPathFile())
                                .asBitmap()
                                .thumbnail(0.1f)
                                .override(imageWidth, imageWidth)
                                .error(R.drawable.empty_photo).
                                placeholder(R.drawable.empty_photo)
                                .into(holder.imgThumbnail);
                    }
                }

          }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow positions when items move.
        return  position;
    }

    @Override
    public int getItemCount() {
        return  listLink.size();
    }


    public class onImageLongClickListener implements View.OnLongClickListener {

        private int index;
        private Holder holder;

        public onImageLongClickListener(int index, Holder holder) {
            this.index = index;
            this.holder = holder;
        }

        @Override
        public boolean onLongClick(View v) {
            Log.w(TAG,"onLongClick");
            // Selection mode turns on without a rebind, so other rows keep their checkbox hidden
            // until they are bound again.
            isShowCheckBox = true;

            // Toggling fires OnCheckedChangeListener, which updates the item flag and the
            // selection map before onLongClick is reported.
            if (holder.checkBox.isChecked()) {
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setChecked(true);
            }

            imageItemListener.onLongClick(index);
         
            // Returning true consumes the long press, so the click listener does not also run.
            return true;
        }

    }

    public class OnImageClickListener implements View.OnClickListener {
        private int positions;
        private Holder holder;

        public OnImageClickListener(int index, Holder holder) {
            this.positions = index;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            Log.w(TAG, "onClick");
                // Both branches report the position; only selection mode also toggles the
                // checkbox, which in turn updates the selection through OnCheckedChangeListener.
                if (!isShowCheckBox ){
                    imageItemListener.getPositionGridItem(positions);
                }
                else {
                        imageItemListener.getPositionGridItem(positions);
                        if (holder.checkBox.isChecked()) {
                            holder.checkBox.setChecked(false);
                        } else {
                            holder.checkBox.setChecked(true);
                        }
                 }
        }
    }
    public class OnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int position;
        private Holder holder;

        public OnCheckedChangeListener(int position, Holder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.w(TAG, "checkbox is checked");
            // Checking adds the item only if it is not already flagged, so a re-check during a
            // bind does not call onCheckBoxCount again.
            if (buttonView.isChecked()) {
                if (!listLink.get(position).getSelected()) {
                    listLink.get(position).setSelected(buttonView.isChecked());
                    listFileSelected.put(position, listLink.get(position));
                    imageItemListener.onCheckBoxCount(listFileSelected);
                    Log.w(TAG, "list file save selected = " + listFileSelected.size());
                }
            } else {
                // Unchecking always clears the flag, removes the position and reports the map,
                // even when the position was not in it.
                listLink.get(position).setSelected(buttonView.isChecked());
                listFileSelected.remove(position);
                imageItemListener.onCheckBoxCount(listFileSelected);
                Log.w(TAG, "list file save selected = " + listFileSelected.size());
            }
        }

    }

}
