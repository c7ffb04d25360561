/*
 * An ArrayList of StoryInteraction given its own type, for example as a Gson parse target.
 */
package com.elbetra.sweekandroid.datamodels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoryInteractionList extends ArrayList<StoryInteraction> implements Serializable {
    public StoryInteractionList () {
        super();
    }

    /**
     * Copies the elements of the given list into a new list.
     */
    public StoryInteractionList(List<StoryInteraction> list) {
        super(list);
    }
}
