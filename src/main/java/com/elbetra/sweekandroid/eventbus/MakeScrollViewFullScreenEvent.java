/*
 * Holds the ObservableScrollView passed to the constructor.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.ui.activities.reading.observableScrollView.ObservableScrollView;

public class MakeScrollViewFullScreenEvent {

    private ObservableScrollView observableScrollView;

    public MakeScrollViewFullScreenEvent(ObservableScrollView observableScrollView) {
        this.observableScrollView = observableScrollView;
    }

    /**
     * Named getScrollView although the field is observableScrollView; it returns the same
     * reference that was passed in.
     */
    public ObservableScrollView getScrollView() {
        return observableScrollView;
    }
}
