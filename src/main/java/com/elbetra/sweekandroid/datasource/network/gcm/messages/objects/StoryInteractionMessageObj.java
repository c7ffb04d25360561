/*
 * Holds a story interaction payload: an interaction type code, a direction, a Statistic, the
 * story's references, title and metadata, and excluded user ids. getStoryMetadata writes the story
 * references into the metadata, and storyTitle is the only field with a setter.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;

import java.util.List;

public class StoryInteractionMessageObj {
    @Expose
    private String storyTitle;
    @Expose
    private String direction;
    @Expose
    @SerializedName("na")
    private List<Long> notApplicableUserIds;
    @Expose
    @SerializedName("story_metadata")
    private StoryMetadata storyMetadata;
    /**
     * A primitive int, so a missing key reads as 0.
     */
    @Expose
    private int interaction_type;
    @Expose
    private Statistic statistic;
    @Expose
    private Integer story_idref;
    @Expose
    private Long story_deviceref;

    /**
     * When story_idref is present, overwrites the server id and device from story_idref and
     * story_deviceref. Returns null if no metadata arrived.
     */
    public StoryMetadata getStoryMetadata() {
        if (storyMetadata != null) {
            if (story_idref != null) {
                storyMetadata.setServerId(story_idref);
                storyMetadata.setDevice(story_deviceref);
            }
        }
        return storyMetadata;
    }

    public List<Long> getNotApplicableUserIds() {
        return notApplicableUserIds;
    }

    public Integer getStoryIdRef() {
        return story_idref;
    }

    public Long getStoryDeviceRef() {
        return story_deviceref;
    }

    public Statistic getStatistic() {
        return statistic;
    }

    public int getInteraction_type() {
        return interaction_type;
    }

    public String getDirection() {
        return direction;
    }

    public String getStoryTitle() {
        return storyTitle;
    }

    /**
     * Lets callers replace the title after parsing.
     */
    public void setStoryTitle(String storyTitle) {
        this.storyTitle = storyTitle;
    }
}
