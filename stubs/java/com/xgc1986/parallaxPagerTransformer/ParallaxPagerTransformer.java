// Stands in for com.xgc1986.android:parallaxpagertransformer 1.0.4 (the registry refuses it): the ViewPager page
// transformer that moves the view with the given id inside each page against the swipe (parallax), the pages beside
// the current one drawn smaller by the border (setBorder, in pixels).
package com.xgc1986.parallaxPagerTransformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private static final float SPEED = 0.2f;
    private final int id;
    private int border = 0;

    public ParallaxPagerTransformer(int id) {
        this.id = id;
    }

    public void setBorder(int px) {
        border = px;
    }

    @Override
    public void transformPage(View page, float position) {
        View parallax = page.findViewById(id);
        if (parallax == null || position <= -1 || position >= 1) return;
        parallax.setTranslationX(-position * parallax.getWidth() * SPEED);
        float scale = position == 0 || page.getWidth() == 0 ? 1f : (page.getWidth() - border) / (float) page.getWidth();
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
