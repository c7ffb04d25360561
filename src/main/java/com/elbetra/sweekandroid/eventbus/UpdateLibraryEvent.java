/*
 * Wraps one LibraryItem given at construction; getLibraryItem returns that same reference, and
 * there is no setter.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datamodels.LibraryItem;

public class UpdateLibraryEvent {

    private LibraryItem libraryItem;

    public UpdateLibraryEvent(LibraryItem libraryItem) {
        this.libraryItem = libraryItem;
    }

    public LibraryItem getLibraryItem() {
        return libraryItem;
    }
}
