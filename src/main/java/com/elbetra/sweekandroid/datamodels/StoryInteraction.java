/*
 * Carries one server-reported interaction on a story, with its count, the profiles involved and
 * the server event time, all read from JSON. Both the item id and the share identity come from the
 * story refs, so an interaction is shared as the story it refers to.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;

import java.io.Serializable;

public class StoryInteraction extends ShareObject implements Serializable {

    @SerializedName("interaction_type")
    private Integer interactionType;
    @SerializedName("story_idref")
    @Expose
    private Integer storyIdRef;
    @SerializedName("story_deviceref")
    @Expose
    private Long storyDeviceRef;
    @Expose
    private Integer count;
    @Expose
    private ProfileList profiles;

    @SerializedName("server_event_time")
    @Expose
    private long serverEventTime;

    public Integer getInteractionType() {
        return interactionType;
    }

    public Integer getStoryIdRef() {
        return storyIdRef;
    }

    public Long getStoryDeviceRef() {
        return storyDeviceRef;
    }

    public Integer getCount() {
        return count;
    }

    public ProfileList getProfiles() {
        return profiles;
    }

    /**
     * The story server id serves as the item id.
     */
    @Override
    public int getItemId() {
        return storyIdRef;
    }

    @Override
    public Integer getShareObjectId() {
        return storyIdRef;
    }

    @Override
    public Long getShareObjectDeviceId() {
        return storyDeviceRef;
    }

    public long getServerEventTime() {
        return serverEventTime;
    }

    /**
     * Returns null because interactions have no local table or repository.
     */
    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper helper) {
        return null;
    }

}
