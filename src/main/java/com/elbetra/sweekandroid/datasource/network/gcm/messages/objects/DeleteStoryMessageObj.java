/*
 * Holds a story-deletion payload: the story's server id and device, plus user ids the message
 * excludes.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeleteStoryMessageObj {

    // SERVER SIDE ID
    @Expose
    private int id;

    /**
     * id and device are primitives, so a missing key leaves them at 0 rather than null.
     */
    @Expose
    private long device;

    @Expose
    @SerializedName("na")
    private List<Long> notApplicableUserIds;

    public List<Long> getNotApplicableUserIds() {
        return notApplicableUserIds;
    }

    public int getId() {
        return id;
    }

    public long getDevice() {
        return device;
    }

}
