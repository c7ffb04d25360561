/*
 * Holds a reply push payload: its own id and device, comment text, a full name and profile
 * references, the story comment's references, the story's references, metadata and title, and
 * excluded user ids. getStoryMetadata folds the story references into the metadata, and
 * getStoryTitle exposes the title field.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;

import java.util.List;

public class NewReplyMessageObj {
    /**
     * Three static, non-final key strings, each equal to its own name.
     */
    public static String NEW_REPLY_MESSAGING_KEY = "NEW_REPLY_MESSAGING_KEY";
    public static String NEW_REPLY_MAIN_COMM_ID_KEY = "NEW_REPLY_MAIN_COMM_ID_KEY";
    public static String NEW_REPLY_MAIN_COMM_DEVICE_KEY = "NEW_REPLY_MAIN_COMM_DEVICE_KEY";

    @Expose
    @SerializedName("na")
    private List<Long> notApplicableUserIds;
    @Expose
    private String comment;
    @Expose
    private Long device;
    @Expose
    private String fullname;
    @Expose
    private Integer id;
    @Expose
    private Integer profile_idref;
    @Expose
    private Long profile_deviceref;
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
     * A present story_idref overwrites the metadata's server id and device, then the same instance
     * is returned. Null metadata gives null.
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

    /**
     * id and device form the payload's own pair, separate from the story_, story_comment_ and
     * profile_ reference pairs.
     */
    public Integer getId() {
        return id;
    }

    public Long getDevice() {
        return device;
    }

    public Integer getStory_idref() {
        return story_idref;
    }

    public Long getStory_deviceref() {
        return story_deviceref;
    }

    public Integer getProfile_idref() {
        return profile_idref;
    }

    public Long getProfile_deviceref() {
        return profile_deviceref;
    }

    public String getComment() {
        return comment;
    }

    public String getFullname() {
        return fullname;
    }

    public Integer getStory_comment_idref() {
        return story_comment_idref;
    }

    public Long getStory_comment_deviceref() {
        return story_comment_deviceref;
    }

    /**
     * Reads the plain title field; only the getter's name differs from the field's.
     */
    public String getStoryTitle() {
        return title;
    }
}
