/*
 * Holds one story query's filter criteria as nullable fields. Gson serializes each under a key
 * that joins a field path with its comparison operator, such as "statistic.reading_time>=".
 * Callers set only the criteria they want, and a null field leaves that criterion out of the
 * output under Gson's default of skipping nulls. The two category-pair setters keep the "orc" and
 * "andc" lists mutually exclusive, each clearing the other, and the clear methods reset related
 * groups of bounds together.
 */
package com.elbetra.sweekandroid.ui.filtering;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FilterByObject {

    /**
     * Each key pairs a field path with its operator: "=" tests equality and "!=" excludes, as with
     * the excluded category refs below.
     */
    @SerializedName("category_ref=")
    @Expose
    private Integer category_ref;

    @SerializedName("category_ref!=")
    @Expose
    private Integer excluded_category_ref;

    @SerializedName("extra_category_ref=")
    @Expose
    private Integer extra_category_ref;

    @SerializedName("extra_category_ref!=")
    @Expose
    private Integer excluded_extra_category_ref;

    @SerializedName("story_language=")
    @Expose
    private String storyLanguage;

    @SerializedName("user_ref=")
    @Expose
    private Long userRef;

    /**
     * Set only by setOrConditionObject and cleared by setAndConditionObject, so after either
     * setter at most one of this list and andConditionObjects is non-null.
     */
    @SerializedName("orc")
    @Expose
    private List<OrComplexConditionObject> orComplexConditionObjects;

    @SerializedName("andc")
    @Expose
    private List<CategoryConditionObject> andConditionObjects;

    @SerializedName("profile.device=")
    @Expose
    private Long profileDevice;

    @SerializedName("profile.id=")
    @Expose
    private Integer profileId;

    @SerializedName("interaction_type=")
    @Expose
    private Integer interactionType;

    @SerializedName("story_idref=")
    @Expose
    private Integer storyId;

    @SerializedName("story_deviceref=")
    @Expose
    private Long storyDevice;

    @SerializedName("is_classic=")
    @Expose
    private Integer isClassic;

    @SerializedName("featured=")
    @Expose
    private Integer isFeatured;

    @SerializedName("profile.famous=")
    @Expose
    private Integer isFamousAuthor;

    @SerializedName("profiles.device=")
    @Expose
    private Long profilesDevice;

    @SerializedName("profiles.id=")
    @Expose
    private Integer profilesId;

    @SerializedName("tags=")
    @Expose
    private String tags;

    /**
     * Four independent reading-time bounds, inclusive and strict on each side; any combination may
     * be set, and clearTimeToReadSetting resets all four at once.
     */
    @SerializedName("statistic.reading_time>=")
    @Expose
    private Integer timeToReadLargerOrEqualThan;

    @SerializedName("statistic.reading_time<=")
    @Expose
    private Integer timeToReadSmallerOrEqualThan;

    @SerializedName("statistic.reading_time>")
    @Expose
    private Integer timeToReadLargerThan;

    @SerializedName("statistic.reading_time<")
    @Expose
    private Integer timeToReadSmallerThan;

    @SerializedName("is_finished=")
    @Expose
    private Integer isFinished;

    /**
     * A Boolean, unlike the Integer flags beside it, so it serializes as true or false rather than
     * as a number.
     */
    @SerializedName("is_published=")
    @Expose
    private Boolean isPublished;

    /**
     * Both last-changed bounds are inclusive and are reset together by clearLastChangedSetting.
     */
    @SerializedName("last_changed>=")
    @Expose
    private Long lastChangedLargerOrEqualThan;

    @SerializedName("last_changed<=")
    @Expose
    private Long lastChangedSmallerOrEqualThan;

    @SerializedName("rating=")
    @Expose
    private String rating;

    /**
     * Stays null until setHasNotification runs; after that it is always 1 or 0 and cannot be
     * returned to null.
     */
    @SerializedName("has_notification=")
    @Expose
    private Integer hasNotification;

    public Integer getCategory_ref() {
        return category_ref;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setIsFamousAuthor(Integer isFamousAuthor) {
        this.isFamousAuthor = isFamousAuthor;
    }

    public void setUserRef(Long userRef) {
        this.userRef = userRef;
    }

    public String getStoryLanguage() {
        return storyLanguage;
    }

    public void setStoryLanguage(String storyLanguage){
        this.storyLanguage = storyLanguage;
    }

    public void setProfileDevice(Long profileDevice) {
        this.profileDevice = profileDevice;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    public void setInteractionType(Integer interactionType) {
        this.interactionType = interactionType;
    }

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

    public void setIsClassic(Integer isClassic) {
        this.isClassic = isClassic;
    }

    public void setIsFeatured(Integer isFeatured) {
        this.isFeatured = isFeatured;
    }

    /**
     * If both ids are null, the or-list is dropped. Otherwise it always gets two entries built
     * from the same two ids, one with the flag true and one with it false, so (5, null) yields two
     * entries that each hold 5 and null. The and-list is cleared either way.
     */
    public void setOrConditionObject(Integer categoryOrOneId, Integer categoryOrTwoId) {
        if (categoryOrOneId == null && categoryOrTwoId == null) {
            orComplexConditionObjects = null;
        } else {
            orComplexConditionObjects = new ArrayList<>();
            OrComplexConditionObject orComplexConditionObjectsOne = new OrComplexConditionObject(categoryOrOneId, categoryOrTwoId, true);
            orComplexConditionObjects.add(orComplexConditionObjectsOne);
            OrComplexConditionObject orComplexConditionObjectsTwo = new OrComplexConditionObject(categoryOrOneId, categoryOrTwoId, false);
            orComplexConditionObjects.add(orComplexConditionObjectsTwo);
        }
        andConditionObjects = null;
    }

    /**
     * Replaces the and-list and drops the or-list. If either id is null the and-list becomes null,
     * so both lists end up null.
     */
    public void setAndConditionObject(Integer categoryOrOneId, Integer categoryOrTwoId) {
        andConditionObjects = getAndConditionObjectFrom(categoryOrOneId, categoryOrTwoId);
        orComplexConditionObjects = null;
    }

    /**
     * Builds both orderings of the pair, so (3, 8) gives [{category 3, extra 8}, {category 8,
     * extra 3}] and covers either assignment of the ids to the two keys. It also assigns
     * andConditionObjects itself, which the caller then overwrites with the same list; on a null
     * id it returns early without touching the field.
     */
    private List<CategoryConditionObject> getAndConditionObjectFrom(Integer categoryOrOneId, Integer categoryOrTwoId) {
        if (categoryOrOneId == null || categoryOrTwoId == null) {
            return null;
        }
        andConditionObjects = new ArrayList<>();
        CategoryConditionObject categoryConditionObjectOne = new CategoryConditionObject(categoryOrOneId, categoryOrTwoId);
        andConditionObjects.add(categoryConditionObjectOne);
        CategoryConditionObject categoryConditionObjectTwo = new CategoryConditionObject(categoryOrTwoId, categoryOrOneId);
        andConditionObjects.add(categoryConditionObjectTwo);
        return andConditionObjects;
    }

    public List<OrComplexConditionObject> getOrComplexConditionObjects() {
        return orComplexConditionObjects;
    }

    public List<CategoryConditionObject> getAndConditionObject() {
        return andConditionObjects;
    }

    public void setTimeToReadSmallerOrEqualThan(Integer timeToReadSmallerOrEqualThan) {
        this.timeToReadSmallerOrEqualThan = timeToReadSmallerOrEqualThan;
    }
    public void setTimeToReadLargerOrEqualThan(Integer timeToReadLargerOrEqualThan) {
        this.timeToReadLargerOrEqualThan = timeToReadLargerOrEqualThan;
    }

    public void setTimeToReadSmallerThan(Integer timeToReadSmallerThan) {
        this.timeToReadSmallerThan = timeToReadSmallerThan;
    }

    public void setTimeToReadLargerThan(Integer timeToReadLargerThan) {
        this.timeToReadLargerThan = timeToReadLargerThan;
    }

    public void clearTimeToReadSetting() {
        timeToReadSmallerOrEqualThan = null;
        timeToReadLargerOrEqualThan = null;
        timeToReadSmallerThan = null;
        timeToReadLargerThan = null;
    }

    public void setIsFinished(Integer isFinished) {
        this.isFinished = isFinished;
    }

    /**
     * Only the finished flag belongs to the status setting.
     */
    public void clearStatusSetting() {
        isFinished = null;
    }

    public void setLastChangedLargerOrEqualThan(Long lastChangedLargerOrEqualThan) {
        this.lastChangedLargerOrEqualThan = lastChangedLargerOrEqualThan;
    }

    public void setLastChangedSmallerOrEqualThan(Long lastChangedSmallerOrEqualThan) {
        this.lastChangedSmallerOrEqualThan = lastChangedSmallerOrEqualThan;
    }

    public void clearLastChangedSetting() {
        lastChangedLargerOrEqualThan = null;
        lastChangedSmallerOrEqualThan = null;
    }

    public void setRating(String rating) { this.rating = rating; }

    public void clearRatingSetting() {
        this.rating = null;
    }

    /**
     * Converts the boolean to 1 or 0 for the numeric key.
     */
    public void setHasNotification(boolean hasNotification) {
        this.hasNotification = hasNotification ? 1 : 0;
    }

    public void setProfilesId(Integer profilesId) {
        this.profilesId = profilesId;
    }

    public void setProfilesDevice(Long profilesDevice) {
        this.profilesDevice = profilesDevice;
    }

    public void setExcludedCategoryRef(Integer excluded_category_ref) {
        this.excluded_category_ref = excluded_category_ref;
    }

    public void setExcludedExtraCategoryRef(Integer excluded_extra_category_ref) {
        this.excluded_extra_category_ref = excluded_extra_category_ref;
    }

    /**
     * Returns null when no published filter was set.
     */
    public Boolean getPublished() {
        return isPublished;
    }

    public void setPublished(Boolean published) {
        isPublished = published;
    }
}
