/*
 * Stands a SeekBar upright by swapping width and height when measuring and sizing, and by rotating
 * the canvas before the base class draws. Touch handling is replaced so the finger's Y position
 * sets the progress.
 */
package vn.lanmerex.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged bottom (0) to top (max). Its listener is told only of touches,
 * with fromUser true; setProgress from code does not call it.
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * Held here instead of in the base class, so only this class's touch code calls it.
     */
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands the base class the rotated size, so it lays out its horizontal track along this
        // view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured with the specs swapped, then the result is swapped back into a vertical shape.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating -90 degrees and shifting by the height sends a point (x, y) drawn by the base
        // class to (y, height - x), so the track's left end lands at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Repeats the size step so the base class places the thumb for the new value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                // Falls into the CANCEL case, so pressed state clears and onStopTrackingTouch
                // fires for either ending.
                trackTouch(event);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void trackTouch(MotionEvent event) {
        int height = getHeight();
        if (height <= 0) {
            return;
        }
        // Y grows downward, so it is inverted: with max 100 and height 400, a touch at y = 100
        // gives 100 - 25 = 75; the clamp keeps drags past either end within 0..max.
        int progress = getMax() - (int) (getMax() * event.getY() / height);
        progress = Math.max(0, Math.min(getMax(), progress));
        if (progress != getProgress()) {
            setProgress(progress);
            if (mListener != null) {
                mListener.onProgressChanged(this, progress, true);
            }
        }
    }
}
