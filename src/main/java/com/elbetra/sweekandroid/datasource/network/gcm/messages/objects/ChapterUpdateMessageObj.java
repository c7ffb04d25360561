/*
 * Describes a chapter-update push payload: an operation string, the updated chapter's composite
 * key, the owning story's id and device, optional attributes and story metadata, plus excluded
 * user ids. getOperationType maps the raw operation string onto OperationType, so callers can
 * branch on an enum instead of comparing strings.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;

import java.util.List;

public class ChapterUpdateMessageObj {
    // this one has only the changes that happen to the Chapter object
    public enum OperationType {
        ATTRIBUTES("attributes"),
        REFETCH("refetch"),
        FETCH("fetch"),
        REMOVE("remove");

        /**
         * Wire value that is matched exactly, and case-sensitively, against the payload's
         * operation string.
         */
        private String operationName;

        OperationType(String operationName) {
            this.operationName = operationName;
        }
    }

    @Expose
    private String operation;
    @Expose
    @SerializedName("na")
    private List<Long> notApplicableUserIds;
    @Expose
    private AttributesMessageObject attributes;
    @Expose
    private ObjectCompositeKey update;
    @Expose
    private Integer story_id;
    @Expose
    private Long story_device;
    /**
     * Carries an explicit wire name, story_metadata, because the Java field name differs from the
     * key.
     */
    @SerializedName("story_metadata")
    @Expose
    private StoryMetadata storyMetadata;

    public StoryMetadata getStoryMetadata() {
        return storyMetadata;
    }

    public List<Long> getNotApplicableUserIds() {
        return notApplicableUserIds;
    }

    public ObjectCompositeKey getUpdateCompositeKey() {
        return update;
    }

    /**
     * Compares operation with each constant's wire name in turn: "fetch" gives FETCH, but a
     * missing field or an unlisted value such as "Fetch" or "delete" falls through to null, so
     * callers must handle null.
     */
    public OperationType getOperationType() {
        if (operation != null) {
            if (operation.equals(OperationType.ATTRIBUTES.operationName)) {
                return OperationType.ATTRIBUTES;
            } else if (operation.equals(OperationType.FETCH.operationName)) {
                return OperationType.FETCH;
            } else if (operation.equals(OperationType.REFETCH.operationName)) {
                return OperationType.REFETCH;
            } else if (operation.equals(OperationType.REMOVE.operationName)) {
                return OperationType.REMOVE;
            }
        }
        return null;
    }

    public AttributesMessageObject getAttributes() {
        return attributes;
    }

    public Integer getStory_id() {
        return story_id;
    }

    public Long getStory_device() {
        return story_device;
    }
}
