/*
 * Carries an optional category reference.
 */
package com.elbetra.sweekandroid.eventbus;

public class FilterChangedEvent {
    private Integer categoryRef;

    /**
     * The no-argument form leaves categoryRef null, so getCategoryRef returns null.
     */
    public FilterChangedEvent() {}

    public FilterChangedEvent(Integer categoryRef) {
        this.categoryRef = categoryRef;
    }

    public Integer getCategoryRef() {
        return categoryRef;
    }
}
