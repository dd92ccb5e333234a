// Stand-in for the L-Dialogs library's CustomDialog (uk.me.lewisdeane.ldialogs): only the Builder
// members that DDialogUtil.getBuilder calls; they keep the dialog's settings. Own code, not the library's.
package uk.me.lewisdeane.ldialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class CustomDialog {

    /**
     * Nothing in this stub reads the stored settings, and no dialog can be built or shown from
     * them, whereas the library's Builder produces a CustomDialog that applies them.
     */
    public static class Builder {
        final Context context;
        final String title;
        final String positiveText;
        String content;
        String negativeText;
        boolean darkTheme;
        boolean rightToLeft;
        int titleSize;
        int contentSize;
        int titleColor;
        int contentColor;
        int positiveColor;
        int negativeColor;
        Drawable positiveBackground;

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
    }
}
