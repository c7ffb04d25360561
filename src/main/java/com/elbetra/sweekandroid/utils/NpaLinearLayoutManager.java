package com.elbetra.sweekandroid.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager with no predictive item animations: these animations check the old and
 * new adapter positions and crash when a list is changed without exact notifications.
 */
public class NpaLinearLayoutManager extends LinearLayoutManager {

    public NpaLinearLayoutManager(Context context) {
        super(context);
    }

    public NpaLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public NpaLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * False makes RecyclerView skip the pre-layout pass for predictive animations. Changes then
     * animate simply, without matching old and new positions.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
