/*
 * Event carrying a scroll view and the x and y offsets it was at, so subscribers can move to the
 * same position.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.ui.activities.reading.observableScrollView.ObservableScrollView;

public class UpdateScrollViewPositionEvent {

    private ObservableScrollView scrollView;

    /**
     * Horizontal and vertical offsets, in pixels as Android's scroll position reports them.
     */
    private int scrollX;

    private int scrollY;

    public UpdateScrollViewPositionEvent(ObservableScrollView scrollView, int scrollX, int scrollY) {
        this.scrollView = scrollView;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    public ObservableScrollView getScrollView() {
        return scrollView;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }
}
