/*
 * Describes one delete request and runs it later against a DatabaseHelper. A constructor fixes the
 * mode: one item, a list of items, or a match on an id column plus a device column. deleteItem
 * then picks a repository through getRepository and calls the repository method for that mode. In
 * the two item modes the repository comes from the items themselves, while the parameter mode
 * builds one from the RepositoryType enum. Being Serializable, the request can be stored or passed
 * along before it is executed.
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
import java.util.List;

public class DbDeleteObj<T extends DbObject> implements Serializable{

    /**
     * Mode codes stored in type. Each constructor sets exactly one, and both switches below branch
     * on it.
     */
    private static final int SINGLE_ITEM_DELETE = 1;
    private static final int MULTIPLE_ITEMS_DELETE = 2;
    private static final int DELETE_BY_PARAMS = 3;

    private T item;
    private List<T> items;
    private int type;

    /**
     * Used only in the DELETE_BY_PARAMS mode; in the other modes they stay at their defaults of
     * null and 0.
     */
    private String idColumnName;
    private int id;
    private String deviceColumnName;
    private long deviceId;

    private RepositoryType repositoryType;

    public DbDeleteObj(T itemToDelete) {
        item = itemToDelete;
        type = SINGLE_ITEM_DELETE;
    }

    public DbDeleteObj(List<T> itemsToDelete) {
        items = itemsToDelete;
        type = MULTIPLE_ITEMS_DELETE;
    }

    public DbDeleteObj(String idColumnName, int id, String deviceColumnName, long deviceId, RepositoryType repositoryType) {
        this.idColumnName = idColumnName;
        this.id = id;
        this.deviceColumnName = deviceColumnName;
        this.deviceId = deviceId;
        type = DELETE_BY_PARAMS;
        this.repositoryType = repositoryType;
    }

    /**
     * Returns whatever the repository reports, and exceptions from the repository propagate to the
     * caller. The default branch cannot be reached through the constructors, since each of the
     * three sets one of the three modes.
     */
    public DbOperationResult<T> deleteItem(DatabaseHelper dbHelper) throws Exception {
        switch (type) {
            case SINGLE_ITEM_DELETE:
                return getRepository(dbHelper).deleteItem(item);
            case MULTIPLE_ITEMS_DELETE:
                return getRepository(dbHelper).deleteItems(items);
            case DELETE_BY_PARAMS:
                return getRepository(dbHelper).deleteItemBy(idColumnName, id, deviceColumnName, deviceId);
            default:
                return null;
        }
    }

    /**
     * The list mode takes the repository from the first element. The list must therefore be
     * non-empty, because an empty list throws IndexOutOfBoundsException, and every element is
     * deleted through that first element's repository.
     */
    private GenericItemRepository<T> getRepository(DatabaseHelper dbHelper){

        switch (type) {
            case SINGLE_ITEM_DELETE:
                return item.getItemRepository(dbHelper);
            case MULTIPLE_ITEMS_DELETE:
                return items.get(0).getItemRepository(dbHelper);
            case DELETE_BY_PARAMS:
                return getRepositoryByType(dbHelper);
            default:
                return null;
        }

    }

    /**
     * Creates a fresh repository for the enum value on each call. A null repositoryType throws
     * NullPointerException at the switch, and a value not listed here yields null.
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
