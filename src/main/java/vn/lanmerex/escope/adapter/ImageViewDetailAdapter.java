/*
 * Shows one pager page per ImageDetail entry, choosing between a full image view and a video
 * thumbnail with a play button for each. instantiateItem inflates a page, wires the play button,
 * picks views and the Glide source from the entry's path, and adds the page to the container;
 * destroyItem removes that same view again. Tapping play reports the page position through
 * ImageViewListener. changeData only replaces the list reference, so the pager sees the new size
 * after the caller notifies it of the change.
 */
package vn.lanmerex.escope.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import vn.lanmerex.android.utils.FontViewUtil;
import vn.lanmerex.escope.R;
import vn.lanmerex.escope.models.ImageDetail;

public class ImageViewDetailAdapter extends PagerAdapter {

    Context context;

    private LayoutInflater inflater;
    private static final String TAG = ImageViewDetailAdapter.class
            .getSimpleName();
    ArrayList<ImageDetail> listImageFile;

    public void changeData(ArrayList<ImageDetail> listImageFile) {
        this.listImageFile = listImageFile;
    }

    public interface ImageViewListener {
        void positionImage(int position);
    }

    private ImageViewListener listener;

    public void setListener(ImageViewListener callBack) {
        this.listener = callBack;
    }

    public ImageViewDetailAdapter(Context context,
                                  ArrayList<ImageDetail> listImageFile) {
        this.context = context;
        this.listImageFile = listImageFile;
        Log.w(TAG, " " + listImageFile.size() + "-");
    }

    public int getCount() {
        return listImageFile.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        // The object is the root view returned by instantiateItem, so the root of
        // view_pager_image_item must be a FrameLayout or this cast throws.
        return view == ((FrameLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the page is added explicitly below; attaching here as well
        // would add it twice.
        final View rootView = inflater.inflate(R.layout.view_pager_image_item, container, false);
        final Holder holder = new Holder(rootView);
        addListener(holder, position);

        // A path counts as video if it contains ".mp4" anywhere; every other path is treated as a
        // still image.
        if (listImageFile.get(position).getPathFile().contains(".mp4")) {
            holder.touchImageView.setVisibility(View.GONE);
            holder.imgDisplayVideo.setVisibility(View.VISIBLE);
            holder.btnPlay.setVisibility(View.VISIBLE);
            // Remote videos (path containing "http") show their separate thumbnail path, while
            // local videos hand the file path itself to Glide.
            if (listImageFile.get(position).getPathFile().contains("http")) {
                Glide.with(context).load(listImageFile.get(position).getPathThumbnail())
                        .error(R.drawable.empty_photo).placeholder(R.drawable.empty_photo)
                        .into(holder.imgDisplayVideo);
            } else {
                Glide.with(context).load(listImageFile.get(position).getPathFile())
                        .placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo)
                        .into(holder.imgDisplayVideo);
            }
        } else {
            holder.imgDisplayVideo.setVisibility(View.GONE);
            holder.touchImageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(listImageFile.get(position).getPathFile())
                    .error(R.drawable.empty_photo).into(holder.touchImageView);
            holder.btnPlay.setVisibility(View.GONE);
        }

        container.addView(rootView);

        return rootView;
    }

    private void addListener(final Holder holder, final int position) {
        holder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(ImageViewDetailAdapter.class.getSimpleName(), "click image");
                // The position is fixed when the page is created; the listener must be set before
                // a tap or this call throws NullPointerException.
                listener.positionImage(position);
            }
        });
        holder.btnPlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.btnPlay.setTextColor(context.getResources()
                                .getColor(R.color.bg_text_wheel_disable));
                        break;
                    case MotionEvent.ACTION_UP:
                        holder.btnPlay.setTextColor(context.getResources()
                                .getColor(R.color.color_while));
                        break;
                }

                // Returning false leaves the event unconsumed, so the click listener still fires
                // after the colour change.
                return false;
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the rootView returned by instantiateItem, so this undoes its addView.
        container.removeView((View) object);
    }

    public class Holder {
        ImageView touchImageView;
        ImageView imgDisplayVideo;
        FontViewUtil btnPlay;

        public Holder(View v) {
            this.btnPlay = (FontViewUtil) v.findViewById(R.id.btn_play_video_record);
            this.touchImageView = (ImageView) v.findViewById(R.id.img_display);
            this.imgDisplayVideo = (ImageView) v
                    .findViewById(R.id.img_display_video);
        }
    }
}
