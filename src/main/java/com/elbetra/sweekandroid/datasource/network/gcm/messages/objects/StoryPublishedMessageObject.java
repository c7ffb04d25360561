/*
 * Holds a story-published payload: a username, the story title and metadata, the story's id and
 * device, and a profile id and device. getStoryMetadata stamps the story's id and device onto the
 * metadata.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;

public class StoryPublishedMessageObject {
    @Expose
    private String username;
    @Expose
    @SerializedName("story_title")
    private String storyTitle;
    @Expose
    @SerializedName("story_metadata")
    private StoryMetadata storyMetadata;
    @Expose
    private Integer id;
    @Expose
    private Long device;
    @Expose
    @SerializedName("profile_id")
    private Integer profileId;
    @Expose
    @SerializedName("profile_device")
    private Long profileDevice;

    /**
     * Keyed on id rather than story_idref: a present id overwrites the metadata's server id and
     * device, then the same instance is returned. Null metadata gives null.
     */
    public StoryMetadata getStoryMetadata() {
        if (storyMetadata != null) {
            if (id != null) {
                storyMetadata.setServerId(id);
                storyMetadata.setDevice(device);
            }
        }
        return storyMetadata;
    }

    public Integer getId() {
        return id;
    }

    public Long getDevice() {
        return device;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public Long getProfileDevice() {
        return profileDevice;
    }

    public String getUsername() {
        return username;
    }

    public String getStoryTitle() {
        return storyTitle;
    }
}
