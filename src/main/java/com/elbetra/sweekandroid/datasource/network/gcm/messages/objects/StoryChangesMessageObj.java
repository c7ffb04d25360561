/*
 * Holds a story's id and device together with its first-chapter references, as sent alongside
 * chapter deletions, and converts them into a Story.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.datamodels.Story;

public class StoryChangesMessageObj {
    @Expose
    private Integer id;
    @Expose
    private Long device;
    @Expose
    @SerializedName("first_chapter_idref")
    private Integer firstChapterId;
    @Expose
    @SerializedName("first_chapter_deviceref")
    private Long firstChapterDevice;

    public Integer getId() {
        return id;
    }

    public Long getDevice() {
        return device;
    }

    public Integer getFirstChapterId() {
        return firstChapterId;
    }

    public Long getFirstChapterDevice() {
        return firstChapterDevice;
    }

    public Story createStoryObj() {
        // A Story needs both id and device. If either is missing, no object is built and the
        // caller gets null.
        if ((id == null) || (device == null)) {
            return null;
        }

        Story story = new Story();
        story.setServerId(id);
        story.setDevice(device);
        // The first-chapter references are copied even when they are null.
        story.setFirstChapterIdRef(firstChapterId);
        story.setFirstChapterDeviceRef(firstChapterDevice);
        return story;
    }
}
