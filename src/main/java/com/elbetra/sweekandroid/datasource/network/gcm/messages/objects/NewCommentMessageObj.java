/*
 * Holds a new-comment push payload: story metadata, the story's id and device references, a title,
 * and the comment's id and device references. getStoryMetadata stamps the story references onto
 * the metadata.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;

public class NewCommentMessageObj {
    /**
     * A static, non-final key string whose value equals its own name.
     */
    public static String NEW_COMMENT_MESSAGING_KEY = "NEW_COMMENT_MESSAGING_KEY";

    @Expose
    @SerializedName("story_metadata")
    private StoryMetadata storyMetadata;
    @Expose
    private Integer story_idref;
    @Expose
    private Long story_deviceref;

    @Expose
    private String title;

    @Expose
    private Integer story_comment_idref;
    @Expose
    private Long story_comment_deviceref;

    /**
     * When story_idref is present, each call overwrites the metadata's server id and device and
     * returns the same instance. Without metadata it returns null.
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

    public Integer getStory_idref() {
        return story_idref;
    }

    public Long getStory_deviceref() {
        return story_deviceref;
    }

    public String getTitle() {
        return title;
    }

    public Integer getStory_comment_idref() {
        return story_comment_idref;
    }

    public Long getStory_comment_deviceref() {
        return story_comment_deviceref;
    }
}
