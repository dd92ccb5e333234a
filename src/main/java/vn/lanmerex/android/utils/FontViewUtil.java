package vn.lanmerex.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view used as the play button and the remote pad's arrows.
 */
public class FontViewUtil extends TextView {

    public FontViewUtil(Context context) {
        super(context);
    }

    public FontViewUtil(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontViewUtil(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
