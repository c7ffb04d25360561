/*
 * Wraps one LibraryItem passed at construction; getLibraryItem returns that same reference, not a
 * copy.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datamodels.LibraryItem;

public class RemoveLibraryItemEvent {
    private LibraryItem libraryItem;

    public RemoveLibraryItemEvent(LibraryItem libraryItem) {
        this.libraryItem = libraryItem;
    }

    public LibraryItem getLibraryItem() {
        return libraryItem;
    }
}
