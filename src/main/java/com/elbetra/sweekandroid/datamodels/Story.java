/*
 * Holds one story as a row of the ORMLite "story" table and as a Gson JSON object, with
 * annotations choosing which fields go to each. createDefaultStory builds an unsynced local draft
 * from the saved login state and fixed defaults. createStoryForUpload copies the stored fields
 * into a fresh object, cutting text to the limits and dropping chapters and metadata. Tags are
 * stored as one delimited string, and a list form is built from it on demand. Chapters come either
 * from the ORMLite foreign collection or from a raw JSON array, and both routes fill the same
 * chapterList.
 */
package com.elbetra.sweekandroid.datamodels;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.StoryRepository;
import com.elbetra.sweekandroid.datasource.network.di.RetrofitNetworkModuleKt;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.StoryUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.StringTokenizer;

@DatabaseTable(tableName = "story")
public class Story extends ShareObject implements Serializable, Comparable<Story> {

    private static final String COVER_IMAGE_HOST = "https://api.stories.example/";
    /**
     * The replace has no slash to remove, so the value is "v2/file/%d,%d", whose two placeholders
     * take the cover id and the cover device reference in that order.
     */
    private static final String COVER_IMAGE_BASE_URL = "v2".replace("/", "") + "/file/%d,%d";

    public static final String TAG_DELIMITER = "\u00A7"; // section sign
    /**
     * createStoryForUpload uses this limit to cut the title, and DESCRIPTION_CHAR_LIMIT below to
     * cut the description.
     */
    public static final int TITLE_CHAR_LIMIT = 80;
    public static final int DESCRIPTION_CHAR_LIMIT = 2000;

    @Expose
    private Statistic statistic;

    /**
     * Local key generated by ORMLite. It is separate from serverId and is not copied by
     * createStoryForUpload.
     */
    @DatabaseField(canBeNull = false, columnName = "_id", generatedId = true, index = true, allowGeneratedIdInsert = true)
    private Integer _id;

    @SuppressWarnings("FieldCanBeLocal")
    @DatabaseField(canBeNull = true, columnName = "server_id", index = true)
    @Expose
    @SerializedName("id")
    private int serverId = -1;

    @DatabaseField(canBeNull = false, columnName = "create_time")
    @Expose
    @SerializedName("create_time")
    private long createdTime;

    @DatabaseField(canBeNull = false, columnName = "modified_time")
    @Expose
    @SerializedName("modified_time")
    private long modifiedTime;

    @DatabaseField(canBeNull = false, columnName = "user_ref")
    @Expose
    @SerializedName("user_ref")
    private Long userRef;

    @DatabaseField(canBeNull = false, columnName = "profile_idref")
    @Expose
    @SerializedName("profile_idref")
    private Integer profileIdRef;

    @DatabaseField(canBeNull = false, columnName = "profile_deviceref")
    @Expose
    @SerializedName("profile_deviceref")
    private Long profileDevRef;

    @DatabaseField(canBeNull = false, columnName = "device")
    @Expose
    @SerializedName("device")
    private long device;

    @DatabaseField(canBeNull = true, columnName = "category_ref")
    @Expose
    @SerializedName("category_ref")
    private Integer categoryRef;

    @DatabaseField(canBeNull = true, columnName = "extra_category_ref")
    @Expose
    @SerializedName("extra_category_ref")
    private Integer categoryRef1;

    @DatabaseField(canBeNull = false, columnName = "title")
    @Expose
    @SerializedName("title")
    private String title;

    @DatabaseField(canBeNull = true, columnName = "description")
    @Expose
    @SerializedName("description")
    private String description;

    @DatabaseField(canBeNull = false, columnName = "rating")
    @Expose
    @SerializedName("rating")
    private String rating;

    @DatabaseField(canBeNull = true, columnName = "tags")
    @Expose
    @SerializedName("tags")
    private String tagsInline;

    private List<String> tagList;

    @DatabaseField(canBeNull = false, columnName = "story_language")
    @Expose
    @SerializedName("story_language")
    private String storyLanguage;

    @DatabaseField(canBeNull = false, columnName = "nr_of_chapters")
    @Expose
    @SerializedName("nr_of_chapters")
    private int nrOfChapters;

    /**
     * May be null. getLastChangedTime then falls back to modifiedTime, so ordering still works for
     * rows that lack this value.
     */
    @DatabaseField(columnName = "last_changed")
    @Expose
    @SerializedName("last_changed")
    private Long lastChangedTime;

    /**
     * ORMLite fills this eagerly when the row is loaded. Being transient keeps it out of Java
     * serialization and Gson output, so chapterList is the form that can travel.
     */
    @ForeignCollectionField(columnName = "chapter", eager = true)
    private transient ForeignCollection<Chapter> chapters;

    private List<Chapter> chapterList;

    /**
     * isPublished, isFinished, isFeatured and isClassic hold 0 or 1 as ints; isFeatured() and
     * isClassic() treat only 1 as true.
     */
    @DatabaseField(canBeNull = false, columnName = "is_published")
    @Expose
    @SerializedName("is_published")
    private int isPublished;

    @DatabaseField(canBeNull = false, columnName = "is_finished")
    @Expose
    @SerializedName("is_finished")
    private int isFinished;

    @DatabaseField(canBeNull = true, columnName = "featured")
    @Expose
    @SerializedName("featured")
    private int isFeatured;

    @DatabaseField(canBeNull = true, columnName = "is_classic")
    @Expose
    @SerializedName("is_classic")
    private int isClassic;

    @DatabaseField(columnName = "cover_idref")
    @Expose
    @SerializedName("cover_idref")
    private Integer coverIdRef;

    @DatabaseField(columnName = "cover_deviceref")
    @Expose
    @SerializedName("cover_deviceref")
    private Long coverDeviceRef;

    @DatabaseField(columnName = "first_chapter_idref")
    @Expose
    @SerializedName("first_chapter_idref")
    private Integer firstChapterIdRef;

    @DatabaseField(columnName = "first_chapter_deviceref")
    @Expose
    @SerializedName("first_chapter_deviceref")
    private Long firstChapterDeviceRef;

    @Expose(serialize = false)
    @DatabaseField(columnName = "shook_stat_ref")
    @SerializedName("shook_stat_ref")
    private Integer shookStatRef;

    @Expose(serialize = false)
    @DatabaseField(columnName = "chook_stat_ref")
    @SerializedName("chook_stat_ref")
    private Integer chookStatRef;

    @DatabaseField(canBeNull = true, columnName = "copyright_ref")
    @Expose
    @SerializedName("copyright_ref")
    private Integer copyrightRef;

    /**
     * A value of 1 means in step with the server. createDefaultStory sets 0 for new local drafts,
     * and createStoryForUpload does not copy it, so the copy keeps 1.
     */
    @DatabaseField(columnName = "is_synced")
    private transient int isSynced = 1;

    /**
     * The raw chapter array as received. parseChaptersElementList turns it into Chapter objects
     * the first time getChapterList finds no list.
     */
    @Expose(serialize = false)
    @SerializedName("chapter")
    private JsonArray chaptersElement;

    private transient int coverImageId;

    /**
     * This field and the three after it have no database or JSON mapping, so callers must fill
     * them after loading.
     */
    private StoryMetadata storyMetadata;

    private List<Category> categories;

    private Copyright copyright;

    private boolean addedToLib;

    /**
     * The profile refs are set only when a saved profile exists, otherwise they stay null. The
     * chapter and cover refs use 0, which getCoverImageUrl treats as no cover.
     */
    public static Story createDefaultStory(String title, String description, Context context) {
        Story newStory = new Story();
        Profile currentProfile = AuthUtils.Companion.getInstance().getSavedUserProfile(context);
        if (currentProfile != null) {
            newStory.setProfileDevRef(currentProfile.getDevice());
            newStory.setProfileIdRef(currentProfile.getServerId());
        }
        newStory.setCreatedTime(new Date().getTime());
        newStory.setModifiedTime(new Date().getTime());
        newStory.setLastChangedTime(new Date().getTime());
        newStory.setUserRef(AuthUtils.Companion.getInstance().getLoggedUserId(context));
        newStory.setDevice(AuthUtils.Companion.getInstance().getDeviceId(context));
        newStory.setTitle(title);
        String formattedDescription = "";
        // A null description becomes an empty string, and every newline becomes "<br>"; for
        // example "a\nb" is stored as "a<br>b".
        if (description != null) {
            formattedDescription = description.replaceAll("\n", "<br>");
        }
        newStory.setDescription(formattedDescription);
        newStory.setRating("safe");
        newStory.setCategoryRef(0);
        newStory.setCategoryRef1(null);
        // tags
        newStory.setTags("");
        // Uses the three-letter ISO 639-2 code of the device locale, for example "eng" rather than
        // "en".
        newStory.setStoryLanguage(Locale.getDefault().getISO3Language());
        newStory.setNrOfChapters(0);
        newStory.setIsFinished(0);
        newStory.setIsPublished(0);
        newStory.setFirstChapterDeviceRef(0L);
        newStory.setFirstChapterIdRef(0);
        Map<Integer, Copyright> copyrights = AppUtils.getDefaultCopyrights();
        newStory.setCopyrightRef(copyrights.get(1).getId());

        newStory.setCoverDeviceRef(0L);
        newStory.setCoverIdRef(0);
        newStory.setIsSynced(0);

        return newStory;
    }

    public static Story createStoryForUpload(Story source) {
        Story storyForUpload = new Story();

        storyForUpload.setServerId(source.getServerId());
        storyForUpload.setCreatedTime(source.getCreatedTime());
        storyForUpload.setModifiedTime(source.getModifiedTime());
        storyForUpload.setLastChangedTime(source.getLastChangedTime());
        storyForUpload.setUserRef(source.getUserRef());
        storyForUpload.setDevice(source.getDevice());

        // A null title is copied as null. A title of 95 characters is cut to its first 80.
        if (source.getTitle() != null && source.getTitle().length() > TITLE_CHAR_LIMIT) {
            storyForUpload.setTitle(source.getTitle().substring(0, TITLE_CHAR_LIMIT));
        } else {
            storyForUpload.setTitle(source.getTitle());
        }
        if (source.getDescription() != null) {
            if (source.getDescription().length() > DESCRIPTION_CHAR_LIMIT) {
                // The cut happens before newlines are replaced, so each kept newline adds three
                // characters; 2000 characters holding 10 newlines give 2030. A null description
                // stays null.
                storyForUpload.setDescription(source.getDescription().substring(0, DESCRIPTION_CHAR_LIMIT).replaceAll("\n", "<br>"));
            } else {
                storyForUpload.setDescription(source.getDescription().replaceAll("\n", "<br>"));
            }
        }
        storyForUpload.setRating(source.getRating());
        storyForUpload.setCategoryRef(source.getCategoryRef());
        storyForUpload.setCategoryRef1(source.getCategoryRef1());
        storyForUpload.setTags(source.getTagsInline());
        storyForUpload.setStoryLanguage(source.getStoryLanguage());
        storyForUpload.setNrOfChapters(source.getNrOfChapters());
        storyForUpload.setIsFinished(source.getIsFinished());
        storyForUpload.setIsPublished(source.getIsPublished());
        storyForUpload.setFirstChapterDeviceRef(source.getFirstChapterDeviceRef());
        storyForUpload.setFirstChapterIdRef(source.getFirstChapterIdRef());
        storyForUpload.setCopyrightRef(source.getCopyrightRef());

        storyForUpload.setCoverDeviceRef(source.getCoverDeviceRef());
        storyForUpload.setCoverIdRef(source.getCoverIdRef());

        storyForUpload.setProfileIdRef(source.getProfileIdRef());
        storyForUpload.setProfileDevRef(source.getProfileDevRef());

        // Clears chapterList and the raw chapter JSON so the upload object carries no chapter
        // data, whatever the source held.
        storyForUpload.setChapters(null);
        storyForUpload.setChaptersElement(null);
        storyForUpload.setStoryMetadata(null);

        return storyForUpload;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public long getDevice() {
        return device;
    }

    public void setDevice(long device) {
        this.device = device;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public Integer getCategoryRef() {
        return categoryRef;
    }

    public void setCategoryRef(Integer categoryRef) {
        this.categoryRef = categoryRef;
    }

    public Integer getCategoryRef1() {
        return categoryRef1;
    }

    public void setCategoryRef1(Integer categoryRef1) {
        this.categoryRef1 = categoryRef1;
    }

    /**
     * Builds the list once, only while it is null and tagsInline is set, and then returns the
     * cached list. A later setTags or setTagsInline call does not rebuild it. StringTokenizer
     * skips empty pieces, so "a§§b" gives [a, b] and "" gives an empty list. If tagsInline is null
     * and no list was set, the result is null.
     */
    public List<String> getTags() {
        if (tagsInline != null && tagList == null) {
            tagList = new ArrayList<>();
            StringTokenizer tokenizer = new StringTokenizer(tagsInline, TAG_DELIMITER);
            while (tokenizer.hasMoreTokens()) {
                String tok = tokenizer.nextToken();
                tagList.add(tok);
            }
        }
        return tagList;
    }

    public void setTags(String tags) {
        this.tagsInline = tags;
    }

    /**
     * Joins the tags with TAG_DELIMITER and no trailing delimiter, so [x, y] becomes "x§y" and an
     * empty list becomes "". The given list itself is kept as tagList.
     */
    public void setTagList(List<String> tags) {
        tagList = tags;
        tagsInline = "";
        for (int i = 0; i < tags.size(); i++) {
            tagsInline += tags.get(i);
            if (i != tags.size() - 1) {
                tagsInline += TAG_DELIMITER;
            }
        }
    }

    public String getTagsInline() {
        return tagsInline;
    }

    public void setTagsInline(String tagsInline) {
        this.tagsInline = tagsInline;
    }

    public String getStoryLanguage() {
        return storyLanguage;
    }

    public void setStoryLanguage(String storyLanguage) {
        this.storyLanguage = storyLanguage;
    }

    public int getNrOfChapters() {
        return nrOfChapters;
    }

    public void setNrOfChapters(int nrOfChapters) {
        this.nrOfChapters = nrOfChapters;
    }

    public int getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(int isPublished) {
        this.isPublished = isPublished;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    /**
     * Any stored value other than 1, including 2, counts as false.
     */
    public boolean isFeatured() {
        return isFeatured == 1;
    }

    public boolean isClassic() {
        return isClassic == 1;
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

    /**
     * Returns null when either ref is null, 0 or -1. Otherwise the two refs fill the path
     * placeholders after the host returned by apiUrl; ids 12 and 34 give a path ending
     * "v2/file/12,34".
     */
    public String getCoverImageUrl() {
        if (coverIdRef != null && coverDeviceRef != null && coverDeviceRef != 0 && coverIdRef != 0 && coverDeviceRef != -1 && coverIdRef != -1) {
            return String.format(RetrofitNetworkModuleKt.apiUrl(COVER_IMAGE_HOST) + COVER_IMAGE_BASE_URL, coverIdRef, coverDeviceRef);
        } else {
            return null;
        }
    }

    public Integer getFirstChapterIdRef() {
        return firstChapterIdRef;
    }

    public void setFirstChapterIdRef(Integer firstChapterIdRef) {
        this.firstChapterIdRef = firstChapterIdRef;
    }

    public Long getFirstChapterDeviceRef() {
        return firstChapterDeviceRef;
    }

    public void setFirstChapterDeviceRef(Long firstChapterDeviceRef) {
        this.firstChapterDeviceRef = firstChapterDeviceRef;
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

    /**
     * Returns the same field as getCopyrightRef, but unboxed to int.
     */
    public int getCopyright_ref() {
        return copyrightRef;
    }

    public Integer getId() {
        return _id;
    }

    public void setId(Integer _id) {
        this._id = _id;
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

    public Long getUserRef() {
        return userRef;
    }

    public void setUserRef(Long userRef) {
        this.userRef = userRef;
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

    public Integer getCopyrightRef() {
        return copyrightRef;
    }

    public void setCopyrightRef(Integer copyrightRef) {
        this.copyrightRef = copyrightRef;
    }

    /**
     * Sets only the in-memory chapterList; the ORMLite collection is left as it was.
     */
    public void setChapters(List<Chapter> chapterList) {
        this.chapterList = chapterList;
    }

    /**
     * When chapterList is null or empty, it first copies every chapter from the foreign collection
     * into chapterList. It then returns the collection itself, which may be null.
     */
    public ForeignCollection<Chapter> getForeignCollectionOfChapters() {
        if (this.chapterList == null || this.chapterList.isEmpty()) {
            if (this.chapters != null) {
                Iterator<Chapter> iterator = this.chapters.iterator();
                if (this.chapterList == null) {
                    this.chapterList = new ArrayList<>();
                }
                while (iterator.hasNext()) {
                    Chapter ch = iterator.next();
                    this.chapterList.add(ch);
                }
            }
        }
        return this.chapters;
    }

    /**
     * Unlike getForeignCollectionOfChapters, this replaces chapterList with a new list instead of
     * appending to the one already there. Nothing changes while chapterList already holds
     * chapters.
     */
    public void refreshChapterList() {
        if (this.chapterList == null || this.chapterList.isEmpty()) {
            if (this.chapters != null) {
                this.chapterList = new ArrayList<>();
                for (Chapter ch : chapters) {
                    this.chapterList.add(ch);
                }
            }
        }
    }

    /**
     * Only a null list triggers parsing. An empty list is returned as it is, and the result is
     * null when there is also no raw JSON array.
     */
    public List<Chapter> getChapterList() {
        if (chapterList == null) {
            parseChaptersElementList();
        }
        return chapterList;
    }

    public void setChaptersElement(JsonArray chaptersElement) {
        this.chaptersElement = chaptersElement;
    }

    /**
     * An existing chapterList is cleared and refilled, so callers holding that list see the new
     * contents. Nothing happens when the raw array is null.
     */
    public void parseChaptersElementList() {
        if (chaptersElement != null && chaptersElement.isJsonArray()) {
            if (chapterList != null) {
                chapterList.clear();
            } else {
                chapterList = new ArrayList<>();
            }
            for (JsonElement jsonElement : chaptersElement) {
                // Each array element is converted through AppUtils on its own and added in array
                // order.
                Chapter chapter = (Chapter) AppUtils.getObjectFromJson(jsonElement, Chapter.class);
                chapterList.add(chapter);
            }
            // the raw JSON is parsed only once
            chaptersElement = null;
        }
    }

    public int getCoverImageId() {
        return coverImageId;
    }

    public void setCoverImageId(int coverImageId) {
        this.coverImageId = coverImageId;
    }

    public StoryMetadata getStoryMetadata() {
        return storyMetadata;
    }

    public void setStoryMetadata(StoryMetadata storyMetadata) {
        this.storyMetadata = storyMetadata;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public Copyright getCopyright() {
        return copyright;
    }

    public void setCopyright(Copyright copyright) {
        this.copyright = copyright;
    }

    /**
     * The local _id serves as the item id, while the share identity below uses serverId and device
     * instead.
     */
    @Override
    public int getItemId() {
        return _id;
    }

    public int getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(int isSynced) {
        this.isSynced = isSynced;
    }

    public boolean getAddedToLib() {
        return addedToLib;
    }

    public void setAddedToLib(boolean addedToLib) {
        this.addedToLib = addedToLib;
    }

    /**
     * Likes are keyed by serverId and device, not by the local _id, so a story without a server id
     * uses -1 as its key.
     */
    public boolean isLiked(Context context) {
        return StoryUtils.isStoryLiked(context, serverId, device);
    }

    public void likeStory(Context context, boolean toLike) {
        StoryUtils.likeStory(context, serverId, device, toLike);
    }

    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper helper) {
        return new StoryRepository(helper);
    }

    @Override
    public Integer getShareObjectId() {
        return serverId;
    }

    @Override
    public Long getShareObjectDeviceId() {
        return device;
    }

    public Statistic getStatistic() {
        return statistic;
    }

    public void setStatistic(Statistic statistic) {
        this.statistic = statistic;
    }

    public Long getLastChangedTime() {
        // For example, a stored null with modifiedTime 500 returns 500.
        return lastChangedTime != null ? lastChangedTime : modifiedTime;
    }

    public void setLastChangedTime(Long lastChangedTime) {
        this.lastChangedTime = lastChangedTime;
    }

    // newest first
    @Override
    public int compareTo(Story story) {
        // Orders by the getLastChangedTime values. A story with 200 compared to one with 100
        // returns -1, so the story with 200 sorts first; equal times give 0.
        if (this.getLastChangedTime() > story.getLastChangedTime()) {
            return -1;
        } else if (this.getLastChangedTime() < story.getLastChangedTime()) {
            return 1;
        }
        return 0;
    }
}
