/*
 * Defines a library entry linking a user to a story, plus a saved chapter reference and position,
 * a modification time and a profile. The same class is mapped to the library_item table by ORMLite
 * and to JSON by Gson. Fields marked with both annotations are stored and sent. The generated _id
 * is only stored, and profile is only sent. As a ShareObject it reports the story's id and device
 * id for sharing, and supplies a LibraryItemRepository for database access.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.LibraryItemRepository;

import java.io.Serializable;

@DatabaseTable(tableName = "library_item")
public class LibraryItem extends ShareObject implements Serializable {

    @DatabaseField(columnName = "_id", canBeNull = false, allowGeneratedIdInsert = true, generatedId = true, index = true)
    private Integer _id;

    @DatabaseField(columnName = "user_ref", canBeNull = false)
    @Expose
    @SerializedName("user_ref")
    private Long userRef;

    @DatabaseField(columnName = "story_idref", canBeNull = false)
    @Expose
    @SerializedName("story_idref")
    private Integer storyIdRef;

    @DatabaseField(columnName = "story_deviceref", canBeNull = false)
    @Expose
    @SerializedName("story_deviceref")
    private Long storyDeviceRef;


    /**
     * Foreign reference to the story row. With foreignAutoCreate, ORMLite inserts the Story when
     * this item is saved and the story has no id yet. With foreignAutoRefresh, the story's fields
     * are loaded whenever this item is queried.
     */
    @DatabaseField(columnName = "story", canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    @Expose
    @SerializedName("story")
    private Story story;


    @DatabaseField(columnName = "rp_chapter_id", canBeNull = true)
    @Expose
    @SerializedName("rp_chapter_id")
    private Integer rpChapterId;

    @DatabaseField(columnName = "rp_chapter_device", canBeNull = true)
    @Expose
    @SerializedName("rp_chapter_device")
    private Long rpChapterDevice;

    @DatabaseField(columnName = "rp_chapter_position", canBeNull = true)
    @Expose
    @SerializedName("rp_chapter_position")
    private Integer rpChapterPosition;

    @DatabaseField(columnName = "modified_time")
    @Expose
    @SerializedName("modified_time")
    private Long modifiedTime;

    /**
     * Not annotated as a database field, so it only travels in JSON and is lost when the item is
     * read back from the table.
     */
    @Expose
    @SerializedName("profile")
    private Profile profile;


    /**
     * ORMLite builds objects from rows through this no-argument constructor, then fills the
     * annotated fields.
     */
    public LibraryItem() {

    }

    /**
     * Leaves _id, the chapter fields and modifiedTime null; the database assigns _id when the row
     * is created.
     */
    public LibraryItem(Long userRef, Integer storyIdRef, Long storyDeviceRef, Story story) {
        this.userRef = userRef;
        this.storyIdRef = storyIdRef;
        this.storyDeviceRef = storyDeviceRef;
        this.story = story;
    }

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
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

    public Story getStory() {
        return story;
    }

    public void setStory(Story story) {
        this.story = story;
    }


    /**
     * Shares the linked story rather than this library row, so this returns storyIdRef and not
     * _id.
     */
    @Override
    public Integer getShareObjectId() {
        return storyIdRef;
    }

    @Override
    public Long getShareObjectDeviceId() {
        return storyDeviceRef;
    }

    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper dbh) {
        return new LibraryItemRepository(dbh);
    }

    /**
     * The Integer _id is unboxed here, so this may only be called after the item has been stored
     * and given an id.
     */
    @Override
    public int getItemId() {
        return _id;
    }

    public Integer getRpChapterId() {
        return rpChapterId;
    }

    public void setRpChapterId(Integer chapterId) {
        this.rpChapterId = chapterId;
    }

    public Long getRpChapterDevice() {
        return rpChapterDevice;
    }

    public void setRpChapterDevice(Long chapterDevice) {
        this.rpChapterDevice = chapterDevice;
    }

    public Integer getRpChapterPosition() {
        return rpChapterPosition;
    }

    public void setRpChapterPosition(Integer chapterPosition) {
        this.rpChapterPosition = chapterPosition;
    }

    /**
     * A missing time reads as 0. The int literal is widened to long and boxed, so callers get 0
     * and not null.
     */
    public Long getModifiedTime() {
        return this.modifiedTime != null ? this.modifiedTime : 0;
    }

    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
