/*
 * A story's summary record, stored as a row of the storymetadata table through ORMLite and read
 * from or written to JSON through Gson. Fields marked @Expose with @SerializedName map to JSON
 * keys, and fields with @DatabaseField map to columns; some fields carry only one of the two.
 * createStoryMetadataForStory builds an instance from a Story, and getCoverImageUrl and
 * getLastChangedTime derive values from the stored fields. getItemId and getItemRepository let the
 * generic DbObject code find this row's key and the repository that persists it.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.StoryMetadataItemRepository;
import com.elbetra.sweekandroid.datasource.network.di.RetrofitNetworkModuleKt;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "storymetadata")
public class StoryMetadata extends DbObject implements Serializable {

    private static final String TAG_DELIMITER = "§";
    private static final String STATISTIC = "statistic";

    /**
     * Starts at -1 rather than null, so a new instance has a numeric server id until one is set.
     */
    @Expose
    @DatabaseField(canBeNull = true, columnName = "server_id", index = true)
    @SerializedName("id")
    private Integer serverId = -1;
    @Expose
    @DatabaseField(canBeNull = false, columnName = "create_time")
    @SerializedName("create_time")
    private long createdTime;
    @Expose
    @DatabaseField(canBeNull = false, columnName = "modified_time")
    @SerializedName("modified_time")
    private long modifiedTime;
    @Expose
    @DatabaseField(canBeNull = true, columnName = "description")
    @SerializedName("description")
    private String description;
    @Expose
    @DatabaseField(canBeNull = true, columnName = "tags")
    @SerializedName("tags")
    private String tagsInline;
    private List<String> tagList;
    @Expose
    @DatabaseField(canBeNull = false, columnName = "nr_of_chapters")
    @SerializedName("nr_of_chapters")
    private int nrOfChapters;
    @Expose
    @DatabaseField(canBeNull = true, columnName = "category_ref")
    @SerializedName("category_ref")
    private Integer categoryRef;
    @Expose
    @DatabaseField(canBeNull = true, columnName = "cover_idref")
    @SerializedName("cover_idref")
    private Integer coverIdRef;
    @Expose
    @DatabaseField(canBeNull = true, columnName = "cover_deviceref")
    @SerializedName("cover_deviceref")
    private Long coverDeviceRef;
    @Expose
    @DatabaseField(canBeNull = true, index = true, columnName = "shook_stat_ref")
    @SerializedName("shook_stat_ref")
    private Integer shookStatRef;
    @Expose
    @DatabaseField(canBeNull = true, index = true, columnName = "chook_stat_ref")
    @SerializedName("chook_stat_ref")
    private Integer chookStatRef;
    @Expose
    @DatabaseField(canBeNull = false, columnName = "device")
    @SerializedName("device")
    private Long device;
    @Expose
    @DatabaseField(canBeNull = false, columnName = "title")
    @SerializedName("title")
    private String title;
    @Expose
    @DatabaseField(canBeNull = false, columnName = "rating")
    @SerializedName("rating")
    private String rating;
    /**
     * ORMLite stores only the referenced Statistic's id in statistic_idref, and foreignAutoRefresh
     * reloads the full Statistic row whenever this metadata is read.
     */
    @Expose
    @DatabaseField(columnName = "statistic_idref", foreign = true, foreignAutoRefresh = true)
    @SerializedName(STATISTIC)
    private Statistic statistics;
    @Expose
    @DatabaseField(columnName = "last_changed")
    @SerializedName("last_changed")
    private Long lastChangedTime;
    /**
     * Filled only from JSON because it has no column; locally the profile is kept through
     * profileIdRef and profileDevRef instead.
     */
    @Expose
    @SerializedName("profile")
    private Profile profile;

    /**
     * Stored but not exposed to JSON, so it keeps the profile link after a database round trip
     * where profile itself would be lost.
     */
    @DatabaseField(canBeNull = true, columnName = "profile_idref")
    private Integer profileIdRef;
    @DatabaseField(canBeNull = true, columnName = "profile_deviceref")
    private Long profileDevRef;
    @Expose
    @DatabaseField(columnName = "extra_category_ref")
    @SerializedName("extra_category_ref")
    private Integer categoryRef1;
    /**
     * JSON-only, like profile and limitedProfile: these values do not survive a save and reload.
     */
    @Expose
    @SerializedName("user_ref")
    private Long userRef;

    private static final String COVER_IMAGE_HOST = "https://api.storyhub.example/";
    /**
     * Format pattern with two %d slots, filled in getCoverImageUrl with coverIdRef and then
     * coverDeviceRef.
     */
    private static final String COVER_IMAGE_BASE_URL = "v2".replace("/" , "")
            + "/file/%d,%d";

    @Expose
    @SerializedName("limitedprofile")
    private Profile limitedProfile;

    /**
     * Generated by ORMLite on insert; allowGeneratedIdInsert also lets a row be created with an id
     * set beforehand.
     */
    @DatabaseField(allowGeneratedIdInsert = true, columnName = "_id", generatedId = true, canBeNull = false)
    private int _id;

    /**
     * Copies identity, cover, text, category, tag, profile and rating fields from the Story.
     * Times, chapter count, statistics and stat refs are not copied, so createdTime and
     * modifiedTime stay 0 and statistics stays null until set.
     */
    public static StoryMetadata createStoryMetadataForStory(Story story) {
        StoryMetadata storyMetadata = new StoryMetadata();
        storyMetadata.setServerId(story.getServerId());
        storyMetadata.setDevice(story.getDevice());
        storyMetadata.setCoverDeviceRef(story.getCoverDeviceRef());
        storyMetadata.setCoverIdRef(story.getCoverIdRef());
        storyMetadata.setTitle(story.getTitle());
        storyMetadata.setDescription(story.getDescription());
        storyMetadata.setCategoryRef(story.getCategoryRef());
        storyMetadata.setCategoryRef1(story.getCategoryRef1());
        storyMetadata.setTagsInline(story.getTagsInline());
        storyMetadata.setProfileIdRef(story.getProfileIdRef());
        storyMetadata.setProfileDevRef(story.getProfileDevRef());
        storyMetadata.setRating(story.getRating());
        return storyMetadata;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public Integer getServerId() {
        return serverId;
    }

    /**
     * Takes a primitive int, so the value passed in is unboxed before it is stored in the Integer
     * field.
     */
    public void setServerId(int serverId) {
        this.serverId = serverId;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTagsInline() {
        return tagsInline;
    }

    public void setTagsInline(String tagsInline) {
        this.tagsInline = tagsInline;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public int getNrOfChapters() {
        return nrOfChapters;
    }

    public void setNrOfChapters(int nrOfChapters) {
        this.nrOfChapters = nrOfChapters;
    }

    public Integer getCategoryRef() {
        return categoryRef;
    }

    public void setCategoryRef(Integer categoryRef) {
        this.categoryRef = categoryRef;
    }

    public Integer getCoverIdRef() {
        return coverIdRef;
    }

    public void setCoverIdRef(Integer coverIdRef) {
        this.coverIdRef = coverIdRef;
    }

    public Long getCoverDeviceRef() {
        return coverDeviceRef;
    }

    public void setCoverDeviceRef(Long coverDeviceRef) {
        this.coverDeviceRef = coverDeviceRef;
    }

    public Integer getShookStatRef() {
        return shookStatRef;
    }

    public void setShookStatRef(Integer shookStatRef) {
        this.shookStatRef = shookStatRef;
    }

    public Integer getChookStatRef() {
        return chookStatRef;
    }

    public void setChookStatRef(Integer chookStatRef) {
        this.chookStatRef = chookStatRef;
    }

    public Long getDevice() {
        return device;
    }

    public void setDevice(Long device) {
        this.device = device;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public Statistic getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistic statistics) {
        this.statistics = statistics;
    }

    @Override
    public int getItemId() {
        return _id;
    }

    /**
     * Returns a new repository on each call rather than a shared one.
     */
    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper databaseHelper) {
        return new StoryMetadataItemRepository(databaseHelper);
    }

    /**
     * Returns null unless both cover refs are non-null and non-zero. With coverIdRef 12 and
     * coverDeviceRef 34, the path built from COVER_IMAGE_BASE_URL ends in "/file/12,34". It is
     * appended to whatever apiUrl returns for the host.
     */
    public String getCoverImageUrl() {
        if (coverIdRef != null && coverDeviceRef != null && coverDeviceRef != 0 && coverIdRef != 0) {
            return String.format(RetrofitNetworkModuleKt.apiUrl(COVER_IMAGE_HOST) + COVER_IMAGE_BASE_URL, coverIdRef, coverDeviceRef);
        }

        return null;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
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

    public Integer getCategoryRef1() {
        return categoryRef1;
    }

    public void setCategoryRef1(Integer categoryRef1) {
        this.categoryRef1 = categoryRef1;
    }

    /**
     * Falls back to modifiedTime when last_changed was never set. For example, with
     * lastChangedTime null and modifiedTime 1500, it returns 1500.
     */
    public Long getLastChangedTime() {
        if (lastChangedTime != null) {
            return lastChangedTime;
        }

        return modifiedTime;
    }

    public Long getUserRef() {
        return userRef;
    }

    public void setUserRef(Long userRef) {
        this.userRef = userRef;
    }

    public Profile getLimitedProfile() {
        return limitedProfile;
    }

    public void setLimitedProfile(Profile limitedProfile) {
        this.limitedProfile = limitedProfile;
    }
}
