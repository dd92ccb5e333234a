/*
 * Builds a column of fixed-height TextViews inside a ScrollView, padding the caller's items with
 * offset blank rows at each end so the first and last items can reach the middle row, and measures
 * itself to exactly 2 * offset + 1 rows. Scrolling recolours the middle row; after the finger
 * lifts, scrollerTask polls the scroll position until it stops, snaps to the nearest row and
 * reports it. setOffset has to come before setItems, since the padding is built from it.
 */
package vn.lanmerex.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.lanmerex.escope.R;

/**
 * A vertical wheel picker: offset rows are shown above and below the selected one. The listener is
 * told, with the index into the items given to setItems, when a scroll started by a touch settles.
 */
public class WheelView extends ScrollView {

    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private static final int ITEM_HEIGHT_DP = 40;
    private static final int CHECK_DELAY = 50;
    private LinearLayout views;
    /**
     * Padded copy of the caller's list; an index here is the caller's index plus offset.
     */
    private List<String> items = new ArrayList<String>();
    private int offset = 1;
    private int selectedIndex = 1;
    private int itemHeight;
    /**
     * Scroll position last sampled by scrollerTask; two equal samples in a row mean the scroll has
     * stopped.
     */
    private int initialY;
    private OnWheelViewListener onWheelViewListener;
    private Runnable scrollerTask;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        // E.g. density 2.0 gives 80 px rows.
        itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        scrollerTask = new Runnable() {
            @Override
            public void run() {
                int newY = getScrollY();
                if (initialY != newY) {
                    initialY = newY;
                    // Still moving: sample again after CHECK_DELAY ms.
                    postDelayed(scrollerTask, CHECK_DELAY);
                    return;
                }
                // Row at the top of the view, which is the caller's index of the middle row:
                // scrollY 130 with 80 px rows rounds to 2.
                int row = Math.round((float) newY / itemHeight);
                // Clamped to the caller's last index: 5 items with offset 1 make 7 entries, so row
                // 4 at most.
                row = Math.max(0, Math.min(items.size() - 2 * offset - 1, row));
                smoothScrollTo(0, row * itemHeight);
                selectedIndex = row + offset;
                refreshItemView(selectedIndex);
                if (onWheelViewListener != null) {
                    // Reports the caller's index with the text taken from the padded list.
                    onWheelViewListener.onSelected(row, items.get(selectedIndex));
                }
            }
        };
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setSingleLine(true);
            tv.setText(item);
            views.addView(tv);
        }
        // Selection returns to the caller's first item.
        selectedIndex = offset;
        refreshItemView(selectedIndex);
        requestLayout();
    }

    public void setSelection(int position) {
        final int row = position;
        // position is the caller's index; colours change at once while the scroll is posted to run
        // later, and the listener is not called.
        selectedIndex = position + offset;
        refreshItemView(selectedIndex);
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, row * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    private void refreshItemView(int position) {
        int selected = getResources().getColor(R.color.color_while);
        int unselected = getResources().getColor(R.color.bg_text_wheel_disable);
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == position ? selected : unselected);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Recolours on every scroll step, so the highlight follows the finger before the snap.
        refreshItemView(Math.round((float) t / itemHeight) + offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Offset 1 with 80 px rows forces a 240 px height, whatever the parent offers.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            initialY = getScrollY();
            // Removing any pending check first keeps a single polling loop running.
            removeCallbacks(scrollerTask);
            postDelayed(scrollerTask, CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }
}
