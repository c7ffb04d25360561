/*
 * An ArrayList of Story given its own type, for example as a Gson parse target.
 */
package com.elbetra.sweekandroid.datamodels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoryList extends ArrayList<Story> implements Serializable {

    public StoryList () {
        super();
    }

    /**
     * Copies the elements of the given list into a new list.
     */
    public StoryList(List<Story> list) {
        super(list);
    }
}
