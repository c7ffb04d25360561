/*
 * Serializable ArrayList of FlagItem; the list constructor copies the given elements into a new
 * list.
 */
package com.elbetra.sweekandroid.ui.fragments.flagging.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FlagItemList extends ArrayList<FlagItem> implements Serializable {

    public FlagItemList() {
    }

    public FlagItemList(List<FlagItem> flagItems) {
        super(flagItems);
    }
}
