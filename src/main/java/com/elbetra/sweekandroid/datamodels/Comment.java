/*
 * Comment maps a story comment to ORMLite columns and to JSON through its exposed fields. It keeps
 * a local generated _id apart from a server id whose default is -1. Several references are stored
 * as pairs of id and device: the profile and the story. Replies arrive as a nested CommentList
 * under the JSON key "remarks" and are never persisted. Their count is stored separately in
 * nrReplies, which is written through setNrRemarks.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.CommentItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;

import java.io.Serializable;

/**
 * Object for representing a comment associated with a story.
 *
 */
public class Comment extends DbObject implements Serializable {


    /**
     * The local generated key is a primitive, so it reads 0 until the row is inserted. Both get_id
     * and getItemId return it.
     */
    @DatabaseField(columnName = "_id", generatedId = true, canBeNull = false,
            allowGeneratedIdInsert = true)
    private int _id;

    /**
     * -1 marks a comment with no server id. It stays -1 when the JSON has no "id", because the
     * field initializer runs in the no-argument constructor.
     */
    @DatabaseField(columnName = "server_id", index = true)
    @Expose
    @SerializedName("id")
    private int serverId = -1;

    @DatabaseField(columnName = "device", canBeNull = false)
    @Expose
    @SerializedName("device")
    private Long device;

    /**
     * The column allows null, but the field is a primitive long, so an unset time reads as 0.
     */
    @DatabaseField(columnName = "create_time", canBeNull = true)
    @Expose
    @SerializedName("create_time")
    private long createdTime;

    @DatabaseField(columnName = "modified_time", canBeNull = true)
    @Expose
    @SerializedName("modified_time")
    private long modifiedTime;

    /**
     * Together with profileDevRef, this identifies the author's profile as an id and device pair.
     */
    @DatabaseField(columnName = "profile_idref")
    @Expose
    @SerializedName("profile_idref")
    private Integer profileIdRef;

    @DatabaseField(columnName = "profile_deviceref")
    @Expose
    @SerializedName("profile_deviceref")
    private Long profileDevRef;

    @DatabaseField(columnName = "user_ref", canBeNull = true)
    @Expose
    @SerializedName("user_ref")
    private Long userRef;

    @DatabaseField(columnName = "story_idref")
    @Expose
    @SerializedName("story_idref")
    private Integer storyIdRef;

    @DatabaseField(columnName = "story_deviceref")
    @Expose
    @SerializedName("story_deviceref")
    private Long storyDeviceRef;

    /**
     * Unlike the other references, the client reference is held as a String.
     */
    @DatabaseField(columnName = "client_idref")
    @Expose
    @SerializedName("client_idref")
    private String clientIdRef;

    @DatabaseField(columnName = "comment", canBeNull = false)
    @Expose
    @SerializedName("comment")
    private String comment;

    @DatabaseField(columnName = "nrlikes")
    @Expose
    @SerializedName("nrlikes")
    private int nrLikes;

    /**
     * The JSON key and the column are both "nrremarks". The only setter is setNrRemarks.
     */
    @DatabaseField(columnName = "nrremarks")
    @Expose
    @SerializedName("nrremarks")
    private int nrReplies;

    @DatabaseField(columnName = "fullname")
    @Expose
    @SerializedName("fullname")
    private String userFullname;

    @Expose
    @SerializedName("remarks")
    private CommentList replies;

    public int get_id() {
        return _id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public Long getDevice() {
        return device;
    }

    public void setDevice(Long device) {
        this.device = device;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public Integer getProfileIdRef() {
        return profileIdRef;
    }

    public void setProfileIdRef(Integer profileIdRef) {
        this.profileIdRef = profileIdRef;
    }

    public Long getProfileDevRef() {
        return profileDevRef;
    }

    public void setProfileDevRef(Long profileDevRef) {
        this.profileDevRef = profileDevRef;
    }

    public Long getUserRef() {
        return userRef;
    }

    public void setUserRef(Long userRef) {
        this.userRef = userRef;
    }

    public Integer getStoryIdRef() {
        return storyIdRef;
    }

    public void setStoryIdRef(Integer storyIdRef) {
        this.storyIdRef = storyIdRef;
    }

    public Long getStoryDeviceRef() {
        return storyDeviceRef;
    }

    public void setStoryDeviceRef(Long storyDeviceRef) {
        this.storyDeviceRef = storyDeviceRef;
    }

    public String getClientIdRef() {
        return clientIdRef;
    }

    public void setClientIdRef(String clientIdRef) {
        this.clientIdRef = clientIdRef;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getNrLikes() {
        return nrLikes;
    }

    public void setNrLikes(int nrLikes) {
        this.nrLikes = nrLikes;
    }

    /**
     * Returns the stored count. Nothing here keeps it in step with the size of replies.
     */
    public int getNrReplies() {
        return nrReplies;
    }

    public String getUserFullname() {
        return userFullname;
    }

    public void setUserFullname(String userFullname) {
        this.userFullname = userFullname;
    }

    @Override
    public int getItemId() {
        return _id;
    }

    public CommentList getReplies() {
        return replies;
    }

    public void setReplies(CommentList replies) {
        this.replies = replies;
    }

    /**
     * Writes the nrReplies field, which maps to the "nrremarks" key.
     */
    public void setNrRemarks(int nrRemarks) {
        this.nrReplies = nrRemarks;
    }

    /**
     * Returns a new repository bound to the given helper on each call.
     */
    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper databaseHelper) {
        return new CommentItemRepository(databaseHelper);
    }
}
