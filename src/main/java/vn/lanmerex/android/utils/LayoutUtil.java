/*
 * Builds a copy of an ImageView's RelativeLayout placement with both sides set to the capture-icon
 * dimension, for the caller to apply with setLayoutParams.
 */
package vn.lanmerex.android.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import vn.lanmerex.escope.R;

public class LayoutUtil {

    /**
     * A copy of the view's RelativeLayout params (rules and margins kept) sized to dimen_ic_capture.
     */
    public static RelativeLayout.LayoutParams getLayoutParamsChangeSizeImageView(Context context, ImageView imageView) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.dimen_ic_capture);
        // The cast requires the view to sit in a RelativeLayout; any other params type throws
        // ClassCastException.
        RelativeLayout.LayoutParams source = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) source);
        // The margin-params constructor copies size and margins but not rules, so every rule slot
        // is copied by index.
        int[] rules = source.getRules();
        for (int verb = 0; verb < rules.length; verb++) {
            params.addRule(verb, rules[verb]);
        }
        params.width = size;
        params.height = size;
        return params;
    }
}
