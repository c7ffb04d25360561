/*
 * Event class with no fields; posting an instance signals by type alone.
 */
package com.elbetra.sweekandroid.eventbus;

public class ClearTableEvent {
    public ClearTableEvent() {
    }
}
