// Stand-in for the Fancy Buttons library's FancyButton (mehdi.sakout.fancybuttons): a clickable
// LinearLayout showing the android:text of its layout tag. No custom attributes. Own code.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's FancyButton, which styles itself from fb_ attributes such as fb_text, this
 * stub shows only a plain centered TextView.
 */
public class FancyButton extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final TextView textView;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        if (attrs != null) {
            int resId = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (resId != 0) {
                textView.setText(resId);
            } else {
                textView.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
