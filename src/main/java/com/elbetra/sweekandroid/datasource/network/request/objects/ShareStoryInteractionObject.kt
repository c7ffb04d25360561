/*
 * Records one interaction with a story, such as a read, like or follow, for sending through Gson:
 * the story's id and device references, the numeric code of the interaction type and the creation
 * time. The story references double as the ShareObject identity.
 */
package com.elbetra.sweekandroid.datasource.network.request.objects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.elbetra.sweekandroid.datamodels.ShareObject
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository

import java.io.Serializable
import java.util.Date

/**
 * Resides in network sub package.
 */
class ShareStoryInteractionObject(
        interactionType: StoryInteractionType,
        @field:Expose
        @field:SerializedName("story_idref")
        private val storyIdRef: Int?, @field:Expose
        @field:SerializedName("story_deviceref")
        private val storyDeviceRef: Long?) : ShareObject(), Serializable {
    @Expose
    @SerializedName("interaction_type")
    private val interactionType: Int? = interactionType.interactionType
    /**
     * Set from the system clock when the object is constructed, in epoch milliseconds.
     */
    @Expose
    @SerializedName("client_event_time")
    private val clientEventTime: Long? = Date().time

    override fun getShareObjectId(): Int? = storyIdRef

    override fun getShareObjectDeviceId(): Long? = storyDeviceRef

    /**
     * Throws NullPointerException when storyIdRef was passed as null.
     */
    override fun getItemId(): Int = storyIdRef!!

    override fun getItemRepository(databaseHelper: DatabaseHelper): GenericItemRepository<*>? {
        return null
    }

}
