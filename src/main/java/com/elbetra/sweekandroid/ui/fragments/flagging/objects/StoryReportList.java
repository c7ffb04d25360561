/*
 * Serializable ArrayList of StoryReport; the list constructor copies the given elements into a new
 * list.
 */
package com.elbetra.sweekandroid.ui.fragments.flagging.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoryReportList extends ArrayList<StoryReport> implements Serializable {

    public StoryReportList() {
    }

    public StoryReportList(List<StoryReport> userFlags) {
        super(userFlags);
    }
}
