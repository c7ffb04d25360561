package com.elbetra.sweekandroid.datamodels;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.ProfileItemRepository;
import com.elbetra.sweekandroid.datasource.network.di.RetrofitNetworkModuleKt;
import com.elbetra.sweekandroid.utils.AuthUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Stored as a "profile" row. serverId plus device identify the profile on the server and double as
 * its share ids.
 */
@DatabaseTable(tableName = "profile")
public class Profile extends ShareObject implements Serializable {

    private static final String IMAGE_HOST = "https://api.stories.example/";
    /**
     * The two %d slots take the image id ref and then the device ref.
     */
    private static final String IMAGE_BASE_URL = "v2" + "/file" + "/%d,%d";

    @DatabaseField(allowGeneratedIdInsert = true, canBeNull = false, generatedId = true, columnName = "_id")
    private Integer _id;

    @DatabaseField(canBeNull = false, columnName = "device")
    @Expose
    private Long device;

    @DatabaseField(canBeNull = false, columnName = "server_id")
    @Expose
    @SerializedName("id")
    private Integer serverId;

    @DatabaseField(canBeNull = false, columnName = "create_time")
    @Expose
    @SerializedName("create_time")
    private long createdTime;

    @DatabaseField(canBeNull = false, columnName = "modified_time")
    @Expose
    @SerializedName("modified_time")
    private long modifiedTime;

    @DatabaseField(canBeNull = true, columnName = "fullname")
    @Expose
    @SerializedName("fullname")
    private String fullname;

    @DatabaseField(columnName = "username")
    @Expose
    @SerializedName("username")
    private String username;

    @DatabaseField(canBeNull = false, columnName = "verified")
    @Expose
    private int verified;

    @DatabaseField(canBeNull = false, columnName = "famous")
    @Expose
    private int famous;

    @DatabaseField(canBeNull = false, columnName = "keeper")
    @Expose
    private int keeper;

    @DatabaseField(columnName = "profileimage_idref")
    @Expose
    @SerializedName("profileimage_idref")
    private Integer profileImageIdRef;

    @DatabaseField(columnName = "profileimage_deviceref")
    @Expose
    @SerializedName("profileimage_deviceref")
    private Long profileImageDeviceRef;

    @DatabaseField(columnName = "about")
    @Expose
    @SerializedName("about")
    private String profileAbout;

    @DatabaseField(canBeNull = false, columnName = "user_ref")
    @Expose
    @SerializedName("user_ref")
    private String userRef;

    @DatabaseField(columnName = "nrfollowers")
    @Expose
    @SerializedName("nrfollowers")
    private Integer nrFollowers;

    @DatabaseField(columnName = "nrfollowing")
    @Expose
    @SerializedName("nrfollowing")
    private Integer nrFollowing;

    @DatabaseField(columnName = "doifollow")
    @Expose
    @SerializedName("doifollow")
    private Integer isProfileFollowed;

    @DatabaseField(columnName = "explicit_consent_1")
    @Expose
    @SerializedName("explicit_consent_1")
    private Integer adultContentPermitted;

    /**
     * Builds an unsaved profile with no server id. The device is set only when a device id is
     * stored, and createdTime is now in epoch milliseconds.
     */
    public static Profile createNewProfile(Context context, String fullname, String username) {
        Profile profile = new Profile();

        String parsedUsername = username == null ? null : username;
        String parsedFullname = fullname == null ? null : fullname;

        profile.setFullname(parsedFullname);
        profile.setUsername(parsedUsername);

        // -1 means no device id is stored yet
        if (AuthUtils.Companion.getInstance().getDeviceId(context) != -1L) {
            profile.setDevice(AuthUtils.Companion.getInstance().getDeviceId(context));
        }
        profile.setCreatedTime(new Date().getTime());

        return profile;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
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

    /**
     * Falls back to the raw username field, which may itself be null or empty.
     */
    public String getFullname() {
        if (fullname != null && !fullname.isEmpty()) {
            return fullname;
        }

        return this.username;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    /**
     * Never returns null or empty: it tries username, then fullname, then the literal "S".
     */
    public String getUsername() {
        if (username != null && !username.isEmpty()) {
            return this.username;
        }

        if (fullname != null && !fullname.isEmpty()) {
            return this.fullname;
        }

        return "S";
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Flags are stored as ints, and only 1 counts as true.
     */
    public boolean isVerified() {
        return verified == 1;
    }

    public boolean isFamous() {
        return famous == 1;
    }

    public boolean isSweekKeeper() {
        return keeper == 1;
    }

    public Integer getProfileImageIdRef() {
        return profileImageIdRef;
    }

    public void setProfileImageIdRef(Integer profileImageIdRef) {
        this.profileImageIdRef = profileImageIdRef;
    }

    public Long getProfileImageDeviceRef() {
        return profileImageDeviceRef;
    }

    public void setProfileImageDeviceRef(Long profileImageDeviceRef) {
        this.profileImageDeviceRef = profileImageDeviceRef;
    }

    public String getProfileImageUrl() {
        // Both image refs must be non-null and non-zero, otherwise the result is null. For
        // example, id 12 and device 34 give a URL ending in "v2/file/12,34".
        if (profileImageIdRef != null && profileImageDeviceRef != null && profileImageDeviceRef != 0L && profileImageIdRef != 0) {
            return String.format(RetrofitNetworkModuleKt.apiUrl(IMAGE_HOST) + IMAGE_BASE_URL, profileImageIdRef, profileImageDeviceRef);
        }
        return null;
    }

    public String getProfileAbout() {
        return profileAbout;
    }

    public void setProfileAbout(String profileAbout) {
        this.profileAbout = profileAbout;
    }

    /**
     * _id is unboxed here, so it must be set.
     */
    @Override
    public int getItemId() {
        return _id;
    }

    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper helper) {
        return new ProfileItemRepository(helper);
    }

    /**
     * Sharing uses the server id and device, not the local _id.
     */
    @Override
    public Integer getShareObjectId() {
        return serverId;
    }

    @Override
    public Long getShareObjectDeviceId() {
        return device;
    }

    public String getUserRef() {
        return userRef;
    }

    public void setUserRef(String userRef) {
        this.userRef = userRef;
    }

    public Integer getNrFollowers() {
        return nrFollowers;
    }

    public Integer getNrFollowing() {
        return nrFollowing;
    }

    /**
     * nrFollowers must already be set, because a null count throws when unboxed. Only the local
     * value changes.
     */
    public void increaseNrFollowers() {
        this.nrFollowers = this.nrFollowers + 1;
    }

    public void decreaseNrFollowers() {
        this.nrFollowers = this.nrFollowers - 1;
    }

    /**
     * A missing doifollow value counts as not followed.
     */
    public boolean isProfileFollowed() {
        return isProfileFollowed != null && isProfileFollowed == 1;
    }

    /**
     * Stored as 1 or 0 so the value round-trips through isProfileFollowed.
     */
    public void setProfileFollowed(boolean profileFollowed) {
        this.isProfileFollowed = profileFollowed ? 1 : 0;
    }

    /**
     * A missing consent value counts as not permitted.
     */
    public boolean isAdultContentPermitted() {
        return adultContentPermitted != null && adultContentPermitted == 1;
    }

    public void setAdultContentPermitted(boolean adultContentPermitted) {
        this.adultContentPermitted = adultContentPermitted ? 1 : 0;
    }
}
