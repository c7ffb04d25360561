/*
 * Serializable ArrayList of UserFlag; the list constructor copies the given elements into a new
 * list.
 */
package com.elbetra.sweekandroid.ui.fragments.flagging.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserFlagList extends ArrayList<UserFlag> implements Serializable {

    public UserFlagList() {
    }

    public UserFlagList(List<UserFlag> userFlags) {
        super(userFlags);
    }
}
