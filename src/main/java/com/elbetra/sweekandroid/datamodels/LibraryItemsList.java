/*
 * An ArrayList of LibraryItem with an empty constructor and one that copies the elements of a
 * given list.
 */
package com.elbetra.sweekandroid.datamodels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LibraryItemsList extends ArrayList<LibraryItem> implements Serializable  {

    public LibraryItemsList() {

    }

    public LibraryItemsList(List<LibraryItem> libraryItems) {
        super(libraryItems);
    }
}
