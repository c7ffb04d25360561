/*
 * Grid layout manager whose layout pass catches and logs an IndexOutOfBoundsException from the
 * standard layout instead of letting it propagate.
 */
package com.elbetra.sweekandroid.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.sweekandroid.utils.logger.SLog;

/**
 * GridLayoutManager that survives the "Inconsistency detected" IndexOutOfBoundsException
 * RecyclerView throws when an adapter's list changes before it is notified.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WrapContentGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * This is the constructor with the attribute signature RecyclerView uses when a layout manager
     * is named in layout XML.
     */
    public WrapContentGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The catch covers only IndexOutOfBoundsException. It is logged and not rethrown, so this
        // layout pass ends early with whatever the superclass had placed before throwing. Any
        // other exception still propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            SLog.e("WrapContentGridLayoutManager", "Inconsistent adapter data while laying out", e);
        }
    }
}
