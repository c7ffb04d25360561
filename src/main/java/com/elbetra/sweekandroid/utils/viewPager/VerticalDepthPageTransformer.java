package com.elbetra.sweekandroid.utils.viewPager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.view.ViewHelper;

/**
 * Holds the page below the current one in place while it shrinks and fades, so the current page
 * appears to slide over it.
 */
public class VerticalDepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageHeight = view.getHeight();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen above.
            ViewHelper.setAlpha(view, 0);
            // Resets the offset so a page that leaves the visible range does not keep a stale
            // translation.
            ViewHelper.setTranslationY(view, 0);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the previous page
            ViewHelper.setAlpha(view, 1);
            ViewHelper.setTranslationY(view, 0);
            ViewHelper.setScaleX(view, 1);
            ViewHelper.setScaleY(view, 1);

        } else if (position <= 1) { // (0,1]
            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            // Counters the pager's own movement. For example, position 0.5 with height 800 moves
            // the page up 400 px and scales it to 0.875.
            ViewHelper.setTranslationY(view, -position * pageHeight);
            ViewHelper.setScaleX(view, scaleFactor);
            ViewHelper.setScaleY(view, scaleFactor);

            // Fade the page out.
            ViewHelper.setAlpha(view, 1 - position);

        } else { // (1,+Infinity]
            // This page is way off-screen below.
            ViewHelper.setAlpha(view, 0);
            ViewHelper.setTranslationY(view, 0);
        }
    }
}
