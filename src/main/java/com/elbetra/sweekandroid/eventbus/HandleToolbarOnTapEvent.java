/*
 * Carries a reference to an ObservableScrollView set at construction; the getter returns that same
 * instance, not a copy, so receivers act on the live view.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.ui.activities.reading.observableScrollView.ObservableScrollView;

public class HandleToolbarOnTapEvent {
    private ObservableScrollView scrollView;

    public HandleToolbarOnTapEvent(ObservableScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public ObservableScrollView getScrollView() {
        return scrollView;
    }
}
