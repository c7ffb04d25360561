/*
 * A user file stored in the user_file table and read from JSON, identified for sharing by its
 * generated id and its device. Some fields exist only in JSON, such as access and bytesize, and
 * some only in the database, such as file_ref and isSynced. The type constants give the kinds of
 * file this record describes.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.UserFileItemRepository;

@DatabaseTable(tableName = "user_file")
public class UserFileItem extends ShareObject {

    public static final int STORY_COVER_FULL_RES_TYPE = 1;
    public static final int STORY_COVER_SMALL_TYPE = 2;
    public static final int PROFILE_PHOTO_TYPE = 3;

    /**
     * transient keeps it out of Java serialization and, by default, out of Gson, but ORMLite still
     * stores it as a column.
     */
    @DatabaseField(canBeNull = false, columnName = "file_ref", foreign = false)
    private transient int file_ref;
    /**
     * Exposed to JSON but has no column, so it is lost on a database round trip, like bytesize.
     */
    @Expose
    private int access;
    @Expose
    private long bytesize;
    @Expose
    @DatabaseField(columnName = "original_filename", canBeNull = false)
    private String original_filename;
    @DatabaseField(columnName = "create_time", canBeNull = false)
    @Expose
    private long create_time;
    /**
     * The column allows null, but the field is a primitive long, so a stored row always holds a
     * number and an unset value is 0.
     */
    @DatabaseField(columnName = "modified_time", canBeNull = true)
    @Expose
    private long modified_time;
    @DatabaseField(columnName = "device", canBeNull = false)
    @Expose
    private long device;
    @DatabaseField(columnName = "group_ref", canBeNull = false)
    @Expose
    private int group_ref;
    @DatabaseField(columnName = "user_ref", canBeNull = false)
    @Expose
    private Long user_ref;
    @DatabaseField(columnName = "filetype_ref", canBeNull = false)
    @Expose
    private int filetype_ref;
    @DatabaseField(columnName = "mime", canBeNull = false)
    @Expose
    private String mime;
    /**
     * Generated by ORMLite on insert and also exposed to JSON; getItemId and getShareObjectId both
     * return it.
     */
    @DatabaseField(allowGeneratedIdInsert = true, columnName = "_id", generatedId = true, canBeNull = false, index = true)
    @Expose
    private int id;
    /**
     * Local sync flag, 0 by default; being transient, it is left out of Java serialization and by
     * default out of Gson.
     */
    @DatabaseField(canBeNull = true, columnName = "is_synced")
    private transient int isSynced = 0;


    public int getFile_ref() {
        return file_ref;
    }

    public void setFile_ref(int file_ref) {
        this.file_ref = file_ref;
    }

    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    public long getBytesize() {
        return bytesize;
    }

    public void setBytesize(long bytesize) {
        this.bytesize = bytesize;
    }

    public String getOriginal_filename() {
        return original_filename;
    }

    public void setOriginal_filename(String original_filename) {
        this.original_filename = original_filename;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getModified_time() {
        return modified_time;
    }

    public void setModified_time(long modified_time) {
        this.modified_time = modified_time;
    }

    public long getDevice() {
        return device;
    }

    public void setDevice(long device) {
        this.device = device;
    }

    public int getGroup_ref() {
        return group_ref;
    }

    public void setGroup_ref(int group_ref) {
        this.group_ref = group_ref;
    }

    public Long getUser_ref() {
        return user_ref;
    }

    public void setUser_ref(Long user_ref) {
        this.user_ref = user_ref;
    }

    public int getFiletype_ref() {
        return filetype_ref;
    }

    public void setFiletype_ref(int filetype_ref) {
        this.filetype_ref = filetype_ref;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    @Override
    public int getItemId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(int isSynced) {
        this.isSynced = isSynced;
    }

    @Override
    public GenericItemRepository getItemRepository(DatabaseHelper databaseHelper) {
        return new UserFileItemRepository(databaseHelper);
    }

    @Override
    public Integer getShareObjectId() {
        return id;
    }

    @Override
    public Long getShareObjectDeviceId() {
        return device;
    }

}
