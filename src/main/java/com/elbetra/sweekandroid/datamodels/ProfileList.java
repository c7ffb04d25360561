/*
 * A serializable ArrayList of Profile; the list constructor copies the given list's elements into
 * the new list.
 */
package com.elbetra.sweekandroid.datamodels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileList extends ArrayList<Profile> implements Serializable {

    public ProfileList (List<Profile> c) {
        super(c);
    }

    public ProfileList() {}
}
