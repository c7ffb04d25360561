/*
 * Represents a library push payload of some kind, carrying story metadata, the story's id and
 * device references, and a username. getStoryMetadata copies those references and the username
 * into the metadata before returning it.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;

import java.util.List;

public class LibraryMessageObj {

    @SerializedName("story_metadata")
    private StoryMetadata storyMetadata;
    @Expose
    @SerializedName("na")
    private List<Long> notApplicableUserIds;
    @Expose
    private String kind;
    @Expose
    private Integer story_idref;
    @Expose
    private Long story_deviceref;
    @Expose
    private String username;

    /**
     * Mutates and returns the parsed metadata. When story_idref is present, it overwrites the
     * server id and device, and the device may be set to null. If a limited profile exists, its
     * username is replaced, even with null. Returns null when no metadata arrived.
     */
    public StoryMetadata getStoryMetadata() {
        if (storyMetadata != null) {
            if (story_idref != null) {
                storyMetadata.setServerId(story_idref);
                storyMetadata.setDevice(story_deviceref);
            }
            if (storyMetadata.getLimitedProfile() != null) {
                storyMetadata.getLimitedProfile().setUsername(username);
            }
        }
        return storyMetadata;
    }

    public List<Long> getNotApplicableUserIds() {
        return notApplicableUserIds;
    }

    public Integer getStory_idref() {
        return story_idref;
    }

    public Long getStory_deviceref() {
        return story_deviceref;
    }

    public String getKind() {
        return kind;
    }
}
