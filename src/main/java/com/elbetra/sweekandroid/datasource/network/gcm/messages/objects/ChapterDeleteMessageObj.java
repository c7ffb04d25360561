/*
 * Carries a chapter-deletion payload parsed by Gson: the composite key of the removed chapter, the
 * story's first-chapter references, the current links of neighbouring chapters, and user ids the
 * message does not apply to. Only getters are provided, and nothing is validated here.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;

import java.util.List;

public class ChapterDeleteMessageObj {

    // this one is the latests state of the siblings
    @Expose
    private List<SiblingObj> siblings;

    @Expose
    private StoryChangesMessageObj story;

    @Expose
    private ObjectCompositeKey delete;

    /**
     * Read from the short key na; Gson leaves the list null when the payload omits that key.
     */
    @Expose
    @SerializedName("na")
    private List<Long> notApplicableUserIds;

    public List<Long> getNotApplicableUserIds() {
        return notApplicableUserIds;
    }

    public ObjectCompositeKey getDeleteCompositeKey() {
        return delete;
    }

    public List<SiblingObj> getSiblings() {
        return siblings;
    }

    public StoryChangesMessageObj getStory() {
        return story;
    }
}
