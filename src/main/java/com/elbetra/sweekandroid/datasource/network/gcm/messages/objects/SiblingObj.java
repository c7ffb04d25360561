/*
 * Holds one chapter's id and device plus its previous and next link references from a message, and
 * turns them into a Chapter through createChapterObj. The link fields default to -1 when the
 * payload leaves them out.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.datamodels.Chapter;

public class SiblingObj {

    @Expose
    private Integer id;
    @Expose
    private Long device;
    /**
     * -1 and -1L stay in place when the key is absent, because field initialisers run before Gson
     * reads. A key sent with an explicit null replaces them with null.
     */
    @Expose
    @SerializedName("previous_chapter_idref")
    private Integer previousChapterId = -1;
    @Expose
    @SerializedName("previous_chapter_deviceref")
    private Long previousChapterDevice = -1L;
    /**
     * Initialised from the previous-link fields, which hold -1 and -1L at that point, so the next
     * links default to the same values.
     */
    @Expose
    @SerializedName("next_chapter_idref")
    private Integer nextChapterId = previousChapterId;
    @Expose
    @SerializedName("next_chapter_deviceref")
    private Long nextChapterDevice = previousChapterDevice;

    public Integer getId() {
        return id;
    }

    public Long getDevice() {
        return device;
    }

    public Integer getPreviousChapterId() {
        return previousChapterId;
    }

    public Long getPreviousChapterDevice() {
        return previousChapterDevice;
    }

    public Integer getNextChapterId() {
        return nextChapterId;
    }

    public Long getNextChapterDevice() {
        return nextChapterDevice;
    }

    /**
     * Builds a fresh Chapter from the six parsed values, copying nulls or -1 defaults unchanged.
     * No other Chapter fields are set here.
     */
    public Chapter createChapterObj() {
        Chapter chapter = new Chapter();
        chapter.setServerId(id);
        chapter.setDevice(device);
        chapter.setPreviousChapterIdRef(previousChapterId);
        chapter.setPreviousChapterDeviceRef(previousChapterDevice);
        chapter.setNextChapterIdRef(nextChapterId);
        chapter.setNextChapterDeviceRef(nextChapterDevice);
        return chapter;
    }
}
