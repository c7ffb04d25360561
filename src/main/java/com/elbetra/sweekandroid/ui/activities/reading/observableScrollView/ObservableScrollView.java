/*
 * Installs one dispatcher through setScrollViewCallbacks when the view is constructed. It forwards
 * each scroll, down and up/cancel event from that dispatcher to every listener in its own list, in
 * the order they were added.
 */
package com.elbetra.sweekandroid.ui.activities.reading.observableScrollView;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading screens' scroll view: the ObservableScrollView of android-observablescrollview,
 * which reports scrolling and touch up/down, here to any number of callbacks added with
 * {@link #addScrollViewCallbacks}.
 */
public class ObservableScrollView extends com.github.ksoichiro.android.observablescrollview.ObservableScrollView {

    /**
     * Listeners in the order they were added, with no null entries and no duplicates.
     */
    private final List<com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks> callbacks = new ArrayList<>();

    public ObservableScrollView(Context context) {
        super(context);
        // Each constructor runs init, so the dispatcher is in place however the view is inflated
        // or built.
        init();
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScrollViewCallbacks(new com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // Iterates over a copy, so a listener that adds another during dispatch does not
                // cause a ConcurrentModificationException. A listener added this way is first
                // called on the next event.
                for (com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onScrollChanged(scrollY, firstScroll, dragging);
                }
            }

            @Override
            public void onDownMotionEvent() {
                for (com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onDownMotionEvent();
                }
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                for (com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onUpOrCancelMotionEvent(scrollState);
                }
            }
        });
    }

    public void addScrollViewCallbacks(com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks listener) {
        // Null and an already added listener are ignored, so adding the same listener twice does
        // not double the calls.
        if (listener != null && !callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }
}
