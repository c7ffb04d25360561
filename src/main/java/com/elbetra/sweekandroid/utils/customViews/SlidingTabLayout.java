/*
 * Holds a single horizontal row of TextView tabs inside a scroll view. The tabs are built from the
 * pager's adapter when setViewPager is called. A page listener moves the row's indicator and
 * scrolls so the current tab stays centred as pages are swiped. The selected state of each tab
 * follows the selected page.
 */
package com.elbetra.sweekandroid.utils.customViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable row of tabs for a ViewPager: one tab per page, titled from the adapter's page
 * titles, with a line under the selected tab that follows the pages as they are swiped.
 * Tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_PADDING_DP = 16;
    private static final int INDICATOR_HEIGHT_DP = 3;

    /**
     * This row is the scroll view's only child. Every tab is a TextView added to it, and the index
     * of each tab equals its page position.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * The default is 14sp converted to pixels. A null textColor leaves each tab with the TextView
     * default.
     */
    private float textSizePx;
    private ColorStateList textColor;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Colors of the line under the selected tab: one per tab position, repeated if fewer.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // A null or empty array is ignored, and the current colours stay.
        tabStrip.setIndicatorColors(colors);
    }

    /**
     * @param textSizePx the tab titles' text size, in pixels.
     */
    public void setTextSize(int textSizePx) {
        // The new size applies to tabs that already exist and, through the field, to tabs built
        // later by populateTabs.
        this.textSizePx = textSizePx;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        }
    }

    /**
     * @param textColor the tab titles' colors; the selected tab is in the selected state.
     */
    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(textColor);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are always removed, so passing null leaves the strip empty.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabs();
        }
    }

    private void populateTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        // Tabs are built only here. A pager with no adapter when setViewPager is called gets no
        // tabs, and a pager whose adapter is set later also gets none.
        if (adapter == null) {
            return;
        }
        int padding = dp(TAB_PADDING_DP);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            if (textColor != null) {
                tab.setTextColor(textColor);
            }
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            // The position is copied into a final local so each tab's click listener opens its own
            // page.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // This marks the current page's tab as selected and puts the indicator under it with no
        // swipe offset.
        selectTab(viewPager.getCurrentItem());
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // The scroll is posted so it runs after layout. Before that, the tab positions and
            // widths are 0 and the centring would be wrong.
            post(() -> scrollToTab(viewPager.getCurrentItem(), 0));
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, int positionOffsetPx) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // This centres the tab, shifted by the swipe offset. For example, a tab at left 300 with
        // width 100 in a 400-wide view gives 300 - 150 = 150. Early tabs would give a negative
        // value, which is clamped to 0, and HorizontalScrollView keeps the value within its scroll
        // range.
        int targetScrollX = tab.getLeft() + positionOffsetPx - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, targetScrollX), 0);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores pages that have no tab, for example when the pager has more pages than tabs
            // were built for.
            if (position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.onPageScrolled(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            // The offset fraction is turned into pixels of the current tab's width: 0.5 of a
            // 120-wide tab gives 60.
            int offset = tab != null ? (int) (positionOffset * tab.getWidth()) : 0;
            scrollToTab(position, offset);
        }

        @Override
        public void onPageSelected(int position) {
            // Only the selected state changes here. A ColorStateList given to setTextColor shows
            // it.
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The tabs' row, which draws the line under the selected (or swiped-to) tab.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        /**
         * This default colour is used until setSelectedIndicatorColors supplies others.
         */
        private int[] indicatorColors = {0xFF33B5E5};
        private int selectedPosition;
        /**
         * This is the swipe fraction from 0 to 1 toward the next tab, as passed in by
         * PageListener.
         */
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // Without this call, LinearLayout does not call onDraw when it has no background, and
            // the indicator would not appear.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_HEIGHT_DP,
                    getResources().getDisplayMetrics());
        }

        void setIndicatorColors(int... colors) {
            if (colors != null && colors.length > 0) {
                indicatorColors = colors;
                invalidate();
            }
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selectedTab = getChildAt(selectedPosition);
            if (selectedTab == null) {
                return;
            }
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            // Colours repeat across positions: with 3 colours, the tab at position 4 uses
            // colours[1].
            int color = indicatorColors[selectedPosition % indicatorColors.length];
            View nextTab = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && nextTab != null) {
                // The line slides between the current and the next tab. With an offset of 0.25, a
                // current left of 0 and a next left of 200, left becomes 50.
                left = (int) (selectionOffset * nextTab.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTab.getRight() + (1f - selectionOffset) * right);
            }
            indicatorPaint.setColor(color);
            // The indicator is drawn along the bottom edge of the strip, indicatorHeight pixels
            // tall.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
