/*
 * Sizes a SurfaceView to the aspect ratio in the static mediaWidth and mediaHeight, which every
 * instance shares and any code can set; while either is not positive it measures like a plain
 * SurfaceView, and new values apply at the next measure pass.
 */
package vn.lanmerex.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The video surface; it keeps the aspect ratio of mediaWidth x mediaHeight inside the space given.
 */
public class GStreamerSurfaceView extends SurfaceView {
    public static int mediaWidth = 0;
    public static int mediaHeight = 0;

    public GStreamerSurfaceView(Context context) {
        super(context);
    }

    public GStreamerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GStreamerSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mediaWidth <= 0 || mediaHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With no limit on either side the view takes the media's own pixel size.
        if (wMode == MeasureSpec.UNSPECIFIED && hMode == MeasureSpec.UNSPECIFIED) {
            width = mediaWidth;
            height = mediaHeight;
        } else if (hMode == MeasureSpec.UNSPECIFIED
                || (wMode != MeasureSpec.UNSPECIFIED && (long) width * mediaHeight <= (long) height * mediaWidth)) {
            // Fit to width when the box is relatively taller than the media; longs keep the
            // products from overflowing. E.g. a 1080x1920 box and 1280x720 media: 1080*720 <=
            // 1920*1280, so height = 1080*720/1280 = 607.
            height = (int) ((long) width * mediaHeight / mediaWidth);
        } else {
            // Otherwise fit to height: a 1920x600 box with the same media gives width =
            // 600*1280/720 = 1066.
            width = (int) ((long) height * mediaWidth / mediaHeight);
        }
        setMeasuredDimension(width, height);
    }
}
