/*
 * Carries the ObservableScrollView passed to its constructor; getScrollView returns that same
 * instance rather than a copy.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.ui.activities.reading.observableScrollView.ObservableScrollView;

public class UIReadyEvent {

    private ObservableScrollView scrollView;

    public UIReadyEvent(ObservableScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public ObservableScrollView getScrollView() {
        return scrollView;
    }
}
