/*
 * Chapter is both a row of the ORMLite "chapter" table and the JSON form that is exchanged through
 * the exposed fields. A chapter carries two ids: a local generated _id and a nullable serverId. It
 * is tied to its story twice, once through the foreign story field stored in the story_idref
 * column and once through the JSON-only storyIdRef. Neighbouring chapters are linked by pairs of
 * id and device reference, where a null or -1 id means there is no neighbour. createDefaultChapter
 * builds a new unpublished chapter for a story. createChapterForUpload copies the exposed data
 * into a fresh object with the links normalized. compareTo orders chapters by the in-memory
 * orderNo.
 */
package com.elbetra.sweekandroid.datamodels;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.ChapterRepository;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.utils.AuthUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Object for representing a Chapter.
 *
 */
@DatabaseTable(tableName = "chapter")
public class Chapter extends ShareObject implements Serializable, Comparable<Chapter>{

    /**
     * The local key is generated by the database, and allowGeneratedIdInsert also accepts an
     * explicitly set id. It stays null until the row is inserted, and getItemId throws
     * NullPointerException while it is null.
     */
    @DatabaseField(columnName = "_id", allowGeneratedIdInsert = true, generatedId = true, canBeNull = false, index = true)
    private Integer _id;

    /**
     * The JSON "id" is stored here, apart from the local _id. It may be null, and getShareObjectId
     * returns it unchanged.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id", index = true, canBeNull = true)
    private Integer serverId;

    /**
     * createDefaultChapter fills this with epoch milliseconds from Date.getTime, and the column is
     * non-null.
     */
    @Expose
    @SerializedName("create_time")
    @DatabaseField(columnName = "create_time", canBeNull = false)
    private Long createdTime;

    @Expose
    @SerializedName("modified_time")
    @DatabaseField(columnName = "modified_time", canBeNull = false)
    private Long modifiedTime;

    /**
     * createDefaultChapter sets this to the logged-in user id taken from AuthUtils.
     */
    @Expose
    @SerializedName("user_ref")
    @DatabaseField(columnName = "user_ref", canBeNull = false)
    private Long userRef;

    @Expose
    @SerializedName("device")
    @DatabaseField(columnName = "device", canBeNull = false)
    private Long device;

    /**
     * createDefaultChapter copies this from the owning story's device.
     */
    @Expose
    @SerializedName("story_deviceref")
    @DatabaseField(columnName = "story_deviceref", canBeNull = false)
    private Long storyDeviceRef;

    /**
     * The raw column may hold -1. getNextChapterIdRef and createChapterForUpload both treat -1 the
     * same as null, meaning there is no next chapter.
     */
    @Expose
    @SerializedName("next_chapter_idref")
    @DatabaseField(columnName = "next_chapter_idref", canBeNull = true)
    private Integer nextChapterIdRef;

    @Expose
    @SerializedName("next_chapter_deviceref")
    @DatabaseField(columnName = "next_chapter_deviceref", canBeNull = true)
    private Long nextChapterDeviceRef;

    @Expose
    @SerializedName("previous_chapter_idref")
    @DatabaseField(columnName = "previous_chapter_idref", canBeNull = true)
    private Integer previousChapterIdRef;

    @Expose
    @SerializedName("previous_chapter_deviceref")
    @DatabaseField(columnName = "previous_chapter_deviceref", canBeNull = true)
    private Long previousChapterDeviceRef;

    @Expose
    @SerializedName("title")
    @DatabaseField(columnName = "title", canBeNull = false)
    private String title;

    @Expose
    @SerializedName("text_content")
    @DatabaseField(columnName = "text_content", canBeNull = true)
    private String content;

    @Expose
    @SerializedName("is_published")
    @DatabaseField(columnName = "is_published", canBeNull = false)
    private int isPublished;

    @SerializedName("shook_stat_ref")
    @DatabaseField(columnName = "shook_stat_ref", canBeNull = true)
    private Integer shookStatRef;

    @SerializedName("chook_stat_ref")
    @DatabaseField(columnName = "chook_stat_ref", canBeNull = true)
    private Integer chookStatRef;

    @Expose
    @SerializedName("story_idref")
    private Integer storyIdRef;

    /**
     * ORMLite stores the referenced story's id in the story_idref column, and foreignAutoRefresh
     * loads the whole Story whenever a chapter is queried.
     */
    @DatabaseField(columnName = "story_idref", canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Story story;

    /**
     * orderNo exists only in memory: it is neither persisted nor exposed. It defaults to 0, and
     * compareTo sorts by it.
     */
    private Integer orderNo = 0;

    /**
     * The story must not be null. The two timestamps come from separate Date objects, so they can
     * differ by a millisecond. No _id or serverId is set, so the chapter has no item id until it
     * is saved.
     */
    public static Chapter createDefaultChapter(Story story, Context context) {
        Chapter chapter = new Chapter();
        chapter.setCreatedTime(new Date().getTime());
        chapter.setModifiedTime(new Date().getTime());
        chapter.setUserRef(AuthUtils.Companion.getInstance().getLoggedUserId(context));
        chapter.setDevice(AuthUtils.Companion.getInstance().getDeviceId(context));
        chapter.setStoryDeviceRef(story.getDevice());
        chapter.setStoryIdRef(story.getServerId());
        chapter.setTitle(context.getString(R.string.untitled_chapter));
        chapter.setContent(context.getString(R.string.no_content));
        chapter.setIsPublished(0);
        chapter.setStory(story);
        return chapter;
    }

    /**
     * Returns null for null input. Otherwise it copies the exposed fields into a new object and
     * leaves out _id, story, the stat refs and the next and previous links as stored. For an
     * absent link it clears the device reference together with the id. For example, a next id of
     * -1 with a device of 42 becomes null and null, so a half pair is never sent.
     */
    public static Chapter createChapterForUpload(Chapter chapter) {
        if(chapter != null) {
            Chapter chapterToUpload = new Chapter();
            chapterToUpload.setServerId(chapter.getServerId());
            chapterToUpload.setCreatedTime(chapter.getCreatedTime());
            chapterToUpload.setModifiedTime(chapter.getModifiedTime());
            chapterToUpload.setUserRef(chapter.getUserRef());
            chapterToUpload.setDevice(chapter.getDevice());
            chapterToUpload.setStoryDeviceRef(chapter.getStoryDeviceRef());
            chapterToUpload.setTitle(chapter.getTitle());
            chapterToUpload.setContent(chapter.getContent());
            chapterToUpload.setStoryIdRef(chapter.getStoryIdRef());
            chapterToUpload.setIsPublished(chapter.getIsPublished());
            if (chapter.getNextChapterIdRef() == null || chapter.getNextChapterIdRef() == -1) {
                chapterToUpload.setNextChapterIdRef(null);
                chapterToUpload.setNextChapterDeviceRef(null);
            } else {
                chapterToUpload.setNextChapterIdRef(chapter.getNextChapterIdRef());
                chapterToUpload.setNextChapterDeviceRef(chapter.getNextChapterDeviceRef());
            }
            if (chapter.getPreviousChapterIdRef() == null || chapter.getPreviousChapterIdRef() == -1) {
                chapterToUpload.setPreviousChapterIdRef(null);
                chapterToUpload.setPreviousChapterDeviceRef(null);
            } else {
                chapterToUpload.setPreviousChapterIdRef(chapter.getPreviousChapterIdRef());
                chapterToUpload.setPreviousChapterDeviceRef(chapter.getPreviousChapterDeviceRef());
            }
            // With orderNo set to null, compareTo on the upload copy always returns 0.
            chapterToUpload.setOrderNo(null);
            return chapterToUpload;
        }
        return null;
    }

    public Chapter() {
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    public Integer getId() {
        return _id;
    }

    public void setId(Integer _id) {
        this._id = _id;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public Long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public Long getUserRef() {
        return userRef;
    }

    public void setUserRef(Long userRef) {
        this.userRef = userRef;
    }

    public Long getDevice() {
        return device;
    }

    public void setDevice(Long device) {
        this.device = device;
    }

    public Long getStoryDeviceRef() {
        return storyDeviceRef;
    }

    public void setStoryDeviceRef(Long storyDeviceRef) {
        this.storyDeviceRef = storyDeviceRef;
    }

    /**
     * Maps the -1 sentinel to null so that callers check only for null. The comparison unboxes the
     * field only after the null check has passed.
     */
    public Integer getNextChapterIdRef() {
        if(nextChapterIdRef == null || nextChapterIdRef == -1) {
            return null;
        }
        return nextChapterIdRef;
    }

    public void setNextChapterIdRef(Integer nextChapterIdRef) {
        this.nextChapterIdRef = nextChapterIdRef;
    }

    public Long getNextChapterDeviceRef() {
        return nextChapterDeviceRef;
    }

    public void setNextChapterDeviceRef(Long nextChapterDeviceRef) {
        this.nextChapterDeviceRef = nextChapterDeviceRef;
    }

    /**
     * Applies the same -1-to-null mapping for the previous link.
     */
    public Integer getPreviousChapterIdRef() {
        if(previousChapterIdRef == null || previousChapterIdRef == -1) {
            return null;
        }
        return previousChapterIdRef;
    }

    public void setPreviousChapterIdRef(Integer previousChapterIdRef) {
        this.previousChapterIdRef = previousChapterIdRef;
    }

    public Long getPreviousChapterDeviceRef() {
        return previousChapterDeviceRef;
    }

    public void setPreviousChapterDeviceRef(Long previousChapterDeviceRef) {
        this.previousChapterDeviceRef = previousChapterDeviceRef;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(int isPublished) {
        this.isPublished = isPublished;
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

    public Story getStory() {
        return story;
    }

    public void setStory(Story story) {
        this.story = story;
    }

    public Integer getStoryIdRef() {
        return storyIdRef;
    }

    public void setStoryIdRef(Integer storyIdRef) {
        this.storyIdRef = storyIdRef;
    }

    /**
     * Unboxes _id, so it throws NullPointerException for a chapter that has not been saved yet.
     */
    @Override
    public int getItemId() {
        return _id;
    }


    public Integer getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper databaseHelper) {
        return new ChapterRepository(databaseHelper);
    }

    /**
     * Sharing identifies a chapter by its server id paired with its device, not by the local _id.
     */
    @Override
    public Integer getShareObjectId() {
        return serverId;
    }

    @Override
    public Long getShareObjectDeviceId() {
        return device;
    }

    /**
     * Orders chapters by ascending orderNo, for example 2 before 5. It returns 0 when this
     * chapter's orderNo is null, but throws NullPointerException when only the other chapter's
     * orderNo is null.
     */
    @Override
    public int compareTo(Chapter chapter) {
        if(getOrderNo() != null) {
            return getOrderNo().compareTo(chapter.getOrderNo());
        } else {
            return 0;
        }
    }
}
