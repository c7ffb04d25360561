/*
 * Describes one update request and executes it against a DatabaseHelper through update. Four
 * constructors set four modes: a whole item, a list of items, one integer column of one item, or a
 * map of column values applied to the row matched by an id column and a device column.
 * getRepository resolves the repository for the mode, either from the item objects or, in the
 * parameter mode, from the RepositoryType enum. update then calls the matching repository method.
 * The object is Serializable, so the request can be kept and run later.
 */
package com.elbetra.sweekandroid.datasource.local.generic;

import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.CategoryItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.ChapterRepository;
import com.elbetra.sweekandroid.datasource.local.repository.CommentItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.CopyrightItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.LibraryItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.NotificationItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.StatisticsItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.StoryMetadataItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.StoryRepository;
import com.elbetra.sweekandroid.datasource.local.repository.SyncDataRepository;
import com.elbetra.sweekandroid.datasource.local.repository.UserFileItemRepository;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class DbUpdateObj<T extends DbObject> implements Serializable {

    /**
     * Mode codes held in type. update and getRepository both branch on this value, so a new mode
     * needs a case in each.
     */
    private static final int SINGLE_ITEM_UPDATE = 1;
    private static final int MULTIPLE_ITEMS_UPDATE = 2;
    private static final int SINGLE_COLUMN_UPDATE = 3;
    private static final int UPDATE_BY_PARAMS = 4;

    private T item;
    /**
     * The single-column mode carries an int value only.
     */
    private int itemValue;
    private List<T> items;
    private int type;
    private String columnName;

    /**
     * Fields for UPDATE_BY_PARAMS; they are unused in the other modes and left at null or 0.
     */
    private String idColumnName;
    private int id;
    private String deviceColumnName;
    private long deviceId;
    /**
     * Maps column name to new value and is passed to the repository as given.
     */
    private HashMap<String, Object> valuesToUpdate;

    private RepositoryType repositoryType;

    public DbUpdateObj(T itemToUpdate) {
        item = itemToUpdate;
        type = SINGLE_ITEM_UPDATE;
    }

    public DbUpdateObj(List<T> itemsToUpdate) {
        items = itemsToUpdate;
        type = MULTIPLE_ITEMS_UPDATE;
    }

    /**
     * Example: new DbUpdateObj(chapter, col, 3) later calls
     * updateSingleColumnValue(chapter.getItemId(), col, 3) on the chapter's own repository. The id
     * is read when update runs, not here.
     */
    public DbUpdateObj(T item, String columnName, int value) {
        this.item = item;
        this.columnName = columnName;
        itemValue = value;
        type = SINGLE_COLUMN_UPDATE;
    }

    public DbUpdateObj(String idColumnName, int id, String deviceColumnName, long deviceId, HashMap<String, Object> valuesToUpdate, RepositoryType repositoryType) {
        this.idColumnName = idColumnName;
        this.id = id;
        this.deviceColumnName = deviceColumnName;
        this.deviceId = deviceId;
        this.valuesToUpdate = valuesToUpdate;
        type = UPDATE_BY_PARAMS;
        this.repositoryType = repositoryType;
    }

    /**
     * Exceptions thrown by the repository propagate to the caller. The default null result cannot
     * be reached from the constructors.
     */
    public DbOperationResult<T> update(DatabaseHelper dbHelper) throws Exception {
        switch (type) {
            case SINGLE_ITEM_UPDATE:
                return getRepository(dbHelper).updateItem(item);
            case MULTIPLE_ITEMS_UPDATE:
                return getRepository(dbHelper).updateItems(items);
            case SINGLE_COLUMN_UPDATE:
                return getRepository(dbHelper).updateSingleColumnValue(item.getItemId(), columnName, itemValue);
            case UPDATE_BY_PARAMS:
                return getRepository(dbHelper).updateItemBy(idColumnName, id, deviceColumnName, deviceId, valuesToUpdate);
            default:
                return null;
        }
    }

    /**
     * The list mode uses the first element's repository for every element, so an empty list throws
     * IndexOutOfBoundsException.
     */
    private GenericItemRepository<T> getRepository(DatabaseHelper dbHelper){

        switch (type) {
            case SINGLE_ITEM_UPDATE:
                return item.getItemRepository(dbHelper);
            case MULTIPLE_ITEMS_UPDATE:
                return items.get(0).getItemRepository(dbHelper);
            case SINGLE_COLUMN_UPDATE:
                return item.getItemRepository(dbHelper);
            case UPDATE_BY_PARAMS:
                return getRepositoryByType(dbHelper);
            default:
                return null;
        }

    }

    /**
     * Builds a new repository on every call. A null repositoryType throws NullPointerException at
     * the switch. An unlisted value returns null, after which update's call on it throws
     * NullPointerException.
     */
    private GenericItemRepository getRepositoryByType(DatabaseHelper dbHelper) {
        switch (repositoryType) {
            case CHAPTER_REPOSITORY_TYPE:
                return new ChapterRepository(dbHelper);
            case STORY_REPOSITORY_TYPE:
                return new StoryRepository(dbHelper);
            case STORY_METADATA_TYPE:
                return new StoryMetadataItemRepository(dbHelper);
            case STORY_STATISTIC_TYPE:
                return new StatisticsItemRepository(dbHelper);
            case STORY_CATEGORIES_TYPE:
                return new CategoryItemRepository(dbHelper);
            case STORY_COPYRIGHT_TYPE:
                return new CopyrightItemRepository(dbHelper);
            case SYNC_DATA_TYPE:
                return new SyncDataRepository(dbHelper);
            case LIBRARY_ITEM_TYPE:
                return new LibraryItemRepository(dbHelper);
            case USER_FILE_TYPE:
                return new UserFileItemRepository(dbHelper);
            case NOTIFICATION_MESSAGE_TYPE:
                return new NotificationItemRepository(dbHelper);
            case COMMENTS_REPOSITORY_TYPE:
                return new CommentItemRepository(dbHelper);
            default:
                return null;
        }
    }
}
