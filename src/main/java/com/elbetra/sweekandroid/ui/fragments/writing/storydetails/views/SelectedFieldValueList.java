/*
 * Named, serializable ArrayList of SelectedFieldValue. The second constructor copies the given
 * list's elements into a new list.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectedFieldValueList extends ArrayList<SelectedFieldValue> implements Serializable {

    public SelectedFieldValueList(){

    }

    public SelectedFieldValueList(List<SelectedFieldValue> selectedFieldValueList){
        super(selectedFieldValueList);
    }

}
