/*
 * Describes a comment shared with the server: its own id and device, the story it belongs to, an
 * optional parent story comment and the comment text, each mapped to a JSON name and, for some
 * fields, an ORMLite column. The three constructors fill progressively more fields, and whatever a
 * constructor leaves out stays null. Every constructor sets serverId and device, so the -1 default
 * is overwritten at construction. The ShareObject overrides report serverId and device as this
 * object's identity.
 */
package com.elbetra.sweekandroid.datasource.network.request.objects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.elbetra.sweekandroid.datamodels.ShareObject
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository

import java.io.Serializable

class ShareCommentObject : ShareObject, Serializable {

    @Expose
    @SerializedName("id")
    @DatabaseField(canBeNull = true, columnName = "server_id", index = true)
    var serverId: Int = -1
        private set

    @Expose
    @SerializedName("device")
    @DatabaseField(canBeNull = false, columnName = "device")
    var device: Long? = null
        private set

    @Expose
    @SerializedName("story_idref")
    var storyIdRef: Int? = null
        private set
    @Expose
    @SerializedName("story_deviceref")
    var storyDeviceRef: Long? = null
        private set

    /**
     * Unlike the story references, this reference and its device value can be set from outside
     * after construction, and only the seven-argument constructor fills them.
     */
    @Expose
    @SerializedName("story_comment_idref")
    var storyCommentIdRef: Int? = null

    @Expose
    @SerializedName("story_comment_deviceref")
    var storyCommentDeviceRef: Long? = null

    @Expose
    @SerializedName("comment")
    @DatabaseField(canBeNull = false, columnName = "comment")
    var comment: String? = null
        private set

    override fun getShareObjectId(): Int? = serverId

    override fun getShareObjectDeviceId(): Long? = device

    /**
     * Item id and share-object id both return serverId, so a comment is identified the same way in
     * both roles.
     */
    override fun getItemId(): Int = serverId

    /**
     * Returns null, so this object has no local repository.
     */
    override fun getItemRepository(databaseHelper: DatabaseHelper): GenericItemRepository<*>? {
        return null
    }

    constructor(serverId: Int, device: Long?) {
        this.serverId = serverId
        this.device = device
    }

    constructor(serverId: Int, device: Long?, storyIdRef: Int?, storyDeviceRef: Long?, comment: String) {
        this.serverId = serverId
        this.device = device
        this.storyIdRef = storyIdRef
        this.storyDeviceRef = storyDeviceRef
        this.comment = comment
    }

    constructor(serverId: Int, device: Long?, storyIdRef: Int?, storyDeviceRef: Long?,
                storyCommentIdRef: Int?, storyCommentDeviceRef: Long?, comment: String) {
        this.serverId = serverId
        this.device = device
        this.storyIdRef = storyIdRef
        this.storyDeviceRef = storyDeviceRef
        this.storyCommentIdRef = storyCommentIdRef
        this.storyCommentDeviceRef = storyCommentDeviceRef
        this.comment = comment
    }
}
