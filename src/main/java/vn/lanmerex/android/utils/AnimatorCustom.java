/*
 * Supplies a Glide view animator that fades a freshly loaded view in, taking its alpha from 0 to 1
 * over 700 ms.
 */
package vn.lanmerex.android.utils;

import android.animation.ObjectAnimator;
import android.view.View;

import com.bumptech.glide.request.animation.ViewPropertyAnimation;

public class AnimatorCustom {

    public static ViewPropertyAnimation.Animator getAnimator(){
        return new ViewPropertyAnimation.Animator() {
            @Override
            public void animate(View view) {
                // Alpha is zeroed first so the view does not flash at full opacity before the
                // animator starts.
                view.setAlpha( 0f);
                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat( view, "alpha", 0f, 1f );
                fadeAnim.setDuration( 700 );
                fadeAnim.start();
            }
        };
    }
}
