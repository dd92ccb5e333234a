// Stand-in for the RecyclerView-FlexibleDivider library's HorizontalDividerItemDecoration
// (com.yqritc.recyclerviewflexibledivider): a 1px grey line under each item. Own code.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int SIZE = 1;

    private final Paint paint = new Paint();

    private HorizontalDividerItemDecoration() {
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + SIZE, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, SIZE);
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * The library's default divider draws the theme's android:listDivider drawable; this stub
         * always paints a 1px light grey bar and ignores the Context.
         */
        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration();
        }
    }
}
