/*
 * An ArrayList of NotificationMessage with an empty constructor and one that copies the elements
 * of a given list.
 */
package com.elbetra.sweekandroid.datamodels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationMessageList extends ArrayList<NotificationMessage> implements Serializable {

    public NotificationMessageList() {

    }

    public NotificationMessageList(List<NotificationMessage> notificationMessages) {
        super(notificationMessages);
    }
}
