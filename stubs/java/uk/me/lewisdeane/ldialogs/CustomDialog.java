// Stand-in for the L-Dialogs library's CustomDialog (uk.me.lewisdeane.ldialogs): only the Builder
// members DDialogUtil.getBuilder calls, plus build(). Own code, not the library's.
package uk.me.lewisdeane.ldialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialog extends Dialog {

    private CustomDialog(final Builder b) {
        super(b.context, b.darkTheme ? android.R.style.Theme_DeviceDefault_Dialog
                : android.R.style.Theme_DeviceDefault_Light_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * b.context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(b.darkTheme ? Color.DKGRAY : Color.WHITE);
        int gravity = b.rightToLeft ? Gravity.RIGHT : Gravity.LEFT;
        root.addView(text(b.context, b.title, b.titleSize, b.titleColor, gravity));
        if (b.content != null) {
            root.addView(text(b.context, b.content, b.contentSize, b.contentColor, gravity));
        }
        LinearLayout buttons = new LinearLayout(b.context);
        buttons.setGravity(b.rightToLeft ? Gravity.LEFT : Gravity.RIGHT);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        Button positive = button(b.context, b.positiveText, b.positiveColor, close);
        if (b.positiveBackground != null) {
            positive.setBackground(b.positiveBackground);
        }
        if (b.negativeText != null) {
            Button negative = button(b.context, b.negativeText, b.negativeColor, close);
            buttons.addView(b.rightToLeft ? positive : negative);
            buttons.addView(b.rightToLeft ? negative : positive);
        } else {
            buttons.addView(positive);
        }
        root.addView(buttons);
        setContentView(root);
    }

    private static TextView text(Context c, String s, int size, int color, int gravity) {
        TextView t = new TextView(c);
        t.setText(s);
        t.setTextSize(size);
        t.setTextColor(color);
        t.setGravity(gravity);
        return t;
    }

    private static Button button(Context c, String s, int color, View.OnClickListener l) {
        Button bt = new Button(c);
        bt.setText(s);
        bt.setTextColor(color);
        bt.setBackgroundColor(Color.TRANSPARENT);
        bt.setOnClickListener(l);
        return bt;
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final String positiveText;
        private String content;
        private String negativeText;
        private boolean darkTheme;
        private boolean rightToLeft;
        private int titleSize = 20;
        private int contentSize = 15;
        private int titleColor = Color.BLACK;
        private int contentColor = Color.DKGRAY;
        private int positiveColor = Color.BLUE;
        private int negativeColor = Color.BLUE;
        private Drawable positiveBackground;

        public Builder(Context context, String title, String positiveText) {
            this.context = context;
            this.title = title;
            this.positiveText = positiveText;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder negativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder darkTheme(boolean darkTheme) {
            this.darkTheme = darkTheme;
            return this;
        }

        public Builder titleTextSize(int size) {
            this.titleSize = size;
            return this;
        }

        public Builder contentTextSize(int size) {
            this.contentSize = size;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder positiveBackground(Drawable background) {
            this.positiveBackground = background;
            return this;
        }

        public Builder rightToLeft(boolean rightToLeft) {
            this.rightToLeft = rightToLeft;
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
