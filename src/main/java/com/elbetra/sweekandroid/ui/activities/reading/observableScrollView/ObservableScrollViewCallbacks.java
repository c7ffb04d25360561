package com.elbetra.sweekandroid.ui.activities.reading.observableScrollView;

/**
 * Callbacks of {@link ObservableScrollView}: those of android-observablescrollview
 * (onScrollChanged, onDownMotionEvent, onUpOrCancelMotionEvent with its ScrollState).
 */
public interface ObservableScrollViewCallbacks
        extends com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks {
}
