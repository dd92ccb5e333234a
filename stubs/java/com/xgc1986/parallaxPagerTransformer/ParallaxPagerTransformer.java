// Stand-in for the ParallaxPagerTransformer library (com.xgc1986.parallaxPagerTransformer): moves
// the page's child with the given id against the swipe for a parallax effect. Own code.
package com.xgc1986.parallaxPagerTransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private static final float SPEED = 0.5f;

    private final int viewId;

    public ParallaxPagerTransformer(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public void transformPage(View page, float position) {
        View target = page.findViewById(viewId);
        if (target == null) {
            return;
        }
        if (position > -1 && position < 1) {
            target.setTranslationX(-position * page.getWidth() * SPEED);
        } else {
            target.setTranslationX(0);
        }
    }
}
