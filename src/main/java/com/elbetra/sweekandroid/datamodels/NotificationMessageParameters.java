/*
 * Models one notification both as a JSON payload read through Gson and as a row of the ORMLite
 * notification table. Only fields carrying @DatabaseField are saved; username, profile,
 * storyMetadata and the extra id/device fields live only in the parsed object. Type and status are
 * kept as raw ints taken from the two nested enums. The profile and story metadata getters copy
 * the flat ids and the username onto those nested objects before returning them, and
 * getItemRepository hands saving to a NotificationItemRepository.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.NotificationItemRepository;

@DatabaseTable(tableName = "notification")
public class NotificationMessageParameters extends DbObject {

    /**
     * Local read state, whose statusId is the int written to notification_status; UNREAD's id 0
     * equals the int default, so a notification parsed from JSON, which has no status key, starts
     * unread.
     */
    public enum NotificationStatus {

        //This is the first local status of the notification
        UNREAD(0),
        READ(1);

        private int statusId;

        NotificationStatus(int statusId) {
            this.statusId = statusId;
        }

        public int getStatusId() {
            return statusId;
        }
    }


    /**
     * Each constant's id is the int held in type, in the notification_type column and in the JSON
     * key; getType returns that raw int, so compare it with getNotificationTypeId() rather than
     * with the enum.
     */
    public enum NotificationType {

        NEW_FOLLOWER(0),
        NEW_LIKE(1),
        NEW_STORY(2),
        NEW_CHAPTER(3),
        NEW_COMMENT(4),
        NEW_REPLY(5),
        NEW_PROFILE_FOLLOWER(6);

        private int notificationTypeId;

        NotificationType(int notificationTypeId) {
            this.notificationTypeId = notificationTypeId;
        }

        public int getNotificationTypeId() {
            return notificationTypeId;
        }

    }

    /**
     * Generated by the database on insert, so it stays 0 on an object never saved, and getItemId
     * then returns 0.
     */
    @DatabaseField(allowGeneratedIdInsert = true, canBeNull = false, generatedId = true, columnName = "_id", index = true)
    private int _id;

    /**
     * With useGetSet, ORMLite reads and writes this column through getType and setType instead of
     * the field; the other columns marked this way work the same.
     */
    @DatabaseField(canBeNull = false, columnName = "notification_type", useGetSet = true)
    @SerializedName("notification_type")
    @Expose
    private int type;

    /**
     * Not exposed to JSON, so it is only set locally: to UNREAD by the two argument constructors,
     * by setStatus, or when loaded from the database.
     */
    @DatabaseField(canBeNull = false, columnName = "notification_status", useGetSet = true)
    private int status;

    @DatabaseField(columnName = "notification_profile_id", useGetSet = true)
    private Integer profileId;

    @DatabaseField(columnName = "notification_profile_device", useGetSet = true)
    private Long profileDevice;

    @DatabaseField(columnName = "notification_story_id", useGetSet = true)
    @SerializedName("story_idref")
    @Expose
    private Integer storyId;

    @DatabaseField(columnName = "notification_story_device", useGetSet = true)
    @SerializedName("story_deviceref")
    @Expose
    private Long storyDevice;

    /**
     * Also absent from JSON; a parsed notification keeps 0 here until setReceivedDate is called,
     * and the column does not allow null.
     */
    @DatabaseField(canBeNull = false, columnName = "notification_timestamp", useGetSet = true)
    private long receivedDate;

    @DatabaseField(columnName = "notification_comment_id", useGetSet = true)
    @SerializedName("story_comment_idref")
    @Expose
    private Integer commentId;

    @DatabaseField(columnName = "notification_comment_device", useGetSet = true)
    @SerializedName("story_comment_deviceref")
    @Expose
    private Long commentDevice;

    /**
     * Not a column; getProfile and setProfile copy it onto the profile so the name from the
     * payload wins.
     */
    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("profile")
    @Expose
    private Profile profile;

    @SerializedName("story_metadata")
    @Expose
    private StoryMetadata storyMetadata;

    // Alternative story references, used when story_idref/story_deviceref are missing

    @SerializedName("story_id")
    @Expose
    private Integer newChStoryId;

    @SerializedName("story_device")
    @Expose
    private Long newChStoryDevice;

    /**
     * id and device form a second story id/device pair, which getStoryMetadata checks after
     * storyId/storyDevice and before newChStoryId/newChStoryDevice.
     */
    @SerializedName("device")
    @Expose
    private Long device;

    @SerializedName("id")
    @Expose
    private Integer id;



    // Constructor

    public NotificationMessageParameters() {
        // empty constructor
    }

    /**
     * storyMetadata must be non-null, since its server id and device are copied at once into the
     * saved story columns.
     */
    public NotificationMessageParameters(NotificationType type, StoryMetadata storyMetadata, long receivedDate) {
        this.type = type.getNotificationTypeId();
        this.storyMetadata = storyMetadata;
        this.storyId = storyMetadata.getServerId();
        this.storyDevice = storyMetadata.getDevice();
        this.receivedDate = receivedDate;
        this.status = NotificationStatus.UNREAD.getStatusId();
    }

    /**
     * profile must be non-null; its server id and device fill the saved profile columns, because
     * the Profile object itself is not stored.
     */
    public NotificationMessageParameters(NotificationType type, Profile profile, long receivedDate) {
        this.type = type.getNotificationTypeId();
        this.profile = profile;
        this.profileId = profile.getServerId();
        this.profileDevice = profile.getDevice();
        this.receivedDate = receivedDate;
        this.status = NotificationStatus.UNREAD.getStatusId();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public Integer getStoryId() {
        return storyId;
    }

    public void setStoryId(Integer storyId) {
        this.storyId = storyId;
    }

    public Long getStoryDevice() {
        return storyDevice;
    }

    public void setStoryDevice(Long storyDevice) {
        this.storyDevice = storyDevice;
    }

    public long getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(long receivedDate) {
        this.receivedDate = receivedDate;
    }

    @Override
    public int getItemId() {
        return _id;
    }

    public int get_id() {
        return _id;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    public Long getProfileDevice() {
        return profileDevice;
    }

    public void setProfileDevice(Long profileDevice) {
        this.profileDevice = profileDevice;
    }

    /**
     * instanceof is false for null, so this returns null when no profile was parsed or set;
     * otherwise a non-null username overwrites the profile's own username on every call, changing
     * the held object.
     */
    public Profile getProfile() {
        if (profile instanceof Profile) {
            Profile p = (Profile) profile;
            if (username != null && p != null) {
                p.setUsername(username);
            }
            return p;
        }
        return null;
    }

    /**
     * profile must be non-null, as its ids are read first; they go into the saved profile columns
     * so the row keeps the link even though profile is not a column.
     */
    public void setProfile(Profile profile) {
        this.profileId = profile.getServerId();
        this.profileDevice = profile.getDevice();
        if (username != null) {
            profile.setUsername(username);
        }
        this.profile = profile;
    }

    /**
     * Fills the held metadata from the first pair whose id and device are both non-null, in the
     * order storyId/storyDevice, id/device, newChStoryId/newChStoryDevice. For example, storyId 12
     * with storyDevice null, id 5 and device 7 gives server id 5 and device 7. If no pair is
     * complete the metadata is left as parsed, and null is returned when none was parsed or set.
     */
    public StoryMetadata getStoryMetadata() {
        if (storyMetadata != null) {
            if (storyId != null && storyDevice != null) {
                storyMetadata.setServerId(storyId);
                storyMetadata.setDevice(storyDevice);
            } else if (id != null && device != null) {
                storyMetadata.setServerId(id);
                storyMetadata.setDevice(device);
            } else if (newChStoryId != null && newChStoryDevice != null) {
                storyMetadata.setServerId(newChStoryId);
                storyMetadata.setDevice(newChStoryDevice);
            }
        }
        return storyMetadata;
    }

    public void setStoryMetadata(StoryMetadata storyMetadata) {
        this.storyMetadata = storyMetadata;
    }

    public Integer getCommentId() {
        return commentId;
    }

    public void setCommentId(Integer commentId) {
        this.commentId = commentId;
    }

    public Long getCommentDevice() {
        return commentDevice;
    }

    public void setCommentDevice(Long commentDevice) {
        this.commentDevice = commentDevice;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper helper) {
        return new NotificationItemRepository(helper);
    }
}
