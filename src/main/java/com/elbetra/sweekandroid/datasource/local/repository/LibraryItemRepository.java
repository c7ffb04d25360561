/*
 * Stores library entries and keeps each one tied to a Story row. An entry is identified by its
 * story id reference plus story device reference, not by its own primary key. Inserting first
 * checks for an entry with the same pair and turns into an update if one exists. Otherwise it
 * saves the Story through StoryRepository, reloads it by server_id and device, and only then
 * creates the entry. Reads do the reverse: every entry fetched by getItems is re-joined to its
 * Story by the same two references and flagged as added to the library.
 */
package com.elbetra.sweekandroid.datasource.local.repository;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LibraryItemRepository extends GenericItemRepository<LibraryItem> {
    /**
     * Used for every LibraryItem read and write here; the Story side goes through storyRepository.
     */
    private Dao<LibraryItem, Integer> libraryItemDao;
    private Dao<Story, Integer> storyItemDao;
    private StoryRepository storyRepository;
    private StoryMetadataItemRepository storyMetadataItemRepository;

    public LibraryItemRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, LibraryItem.class);
        // Assignments run in order inside one try, and libraryItemDao is set last, so any earlier
        // failure leaves it null as well and is only logged.
        try {
            storyItemDao = databaseHelper.getDao(Story.class);
            storyRepository = new StoryRepository(databaseHelper);
            storyMetadataItemRepository = new StoryMetadataItemRepository(databaseHelper);
            libraryItemDao = databaseHelper.getDao(LibraryItem.class);
        } catch (Exception e) {
            SLog.e(this.getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
        }
    }

    public DbOperationResult<LibraryItem> insertItem(LibraryItem libraryItem) throws SQLException {
        int noItemsInserted = 0;
        HashMap<String, Object> query = new HashMap<String, Object>();

        query.put("story_idref", libraryItem.getStoryIdRef());
        query.put("story_deviceref", libraryItem.getStoryDeviceRef());

        // Looks for an existing entry with the same story id reference and device reference. That
        // pair, not the primary key, decides between insert and update.
        DbOperationResult<LibraryItem> result = this.queryForMultipleParams(query);

        // && binds tighter than ||, so this reads: the result exists and either its list is
        // non-empty or its single result is set. In that case, the whole call becomes an update of
        // the existing entry.
        if (result != null &&
                (result.getResults() != null && !result.getResults().isEmpty() ||
                        result.getResult() != null)) {

            return this.updateItem(libraryItem);

        } else {
            // An entry with no attached Story is never inserted and the method reports 0.
            if (libraryItem.getStory() != null) {
                storyRepository.insertItem(libraryItem.getStory());

                HashMap<String, Object> storyQuery = new HashMap<String, Object>();
                storyQuery.put("server_id", libraryItem.getStoryIdRef());
                storyQuery.put("device", libraryItem.getStoryDeviceRef());

                // The story is re-read by server_id and device so the entry points at the row
                // actually stored, including its database id. If that lookup finds nothing, no
                // entry is created and the count stays 0.
                DbOperationResult<Story> resultStory = storyRepository.queryForMultipleParams(storyQuery);

                if (resultStory != null && resultStory.getResults() != null && !resultStory.getResults().isEmpty()) {
                    libraryItem.setStory(resultStory.getResults().get(0));
                    noItemsInserted = libraryItemDao.create(libraryItem);
                }
            }
        }
        DbOperationResult<LibraryItem> dbOperationResult = new DbOperationResult<LibraryItem>(noItemsInserted);
        return dbOperationResult;
    }

    public DbOperationResult<LibraryItem> insertItems(final List<LibraryItem> items) throws Exception {
        // All entries are processed inside one DAO batch; insertItem may in turn write stories
        // through storyRepository.
        DbOperationResult<LibraryItem> dbOperationResult = libraryItemDao.callBatchTasks(new Callable<DbOperationResult<LibraryItem>>() {
            @Override
            public DbOperationResult<LibraryItem> call() throws Exception {
                int noItemsInserted = 0;
                for (LibraryItem libraryItem : items) {
                    // A story that arrives without metadata gets metadata built from it, with the
                    // entry's profile copied in when present, before it is saved.
                    if (libraryItem.getStory() != null && libraryItem.getStory().getStoryMetadata() == null) {
                        StoryMetadata storyMetadata = StoryMetadata.createStoryMetadataForStory(libraryItem.getStory());
                        if (libraryItem.getProfile() != null) {
                            storyMetadata.setProfile(libraryItem.getProfile());
                        }
                        libraryItem.getStory().setStoryMetadata(storyMetadata);
                    }
                    // Because insertItem may become an update, this total counts both created and
                    // updated entries. An entry skipped for lacking a story adds 0.
                    noItemsInserted += insertItem(libraryItem).getIntResult();
                }
                DbOperationResult<LibraryItem> dbOperationResult = new DbOperationResult<LibraryItem>(noItemsInserted);
                return dbOperationResult;
            }

        });
        return dbOperationResult;
    }

    public DbOperationResult<LibraryItem> updateItem(LibraryItem libraryItem) throws SQLException {
        int noItemsDeletedOrUpdated = 0;

        HashMap<String, Object> query = new HashMap<String, Object>();
        query.put("story_idref", libraryItem.getStoryIdRef());
        query.put("story_deviceref", libraryItem.getStoryDeviceRef());

        // Finds the stored entry by its story reference pair. If there is none, nothing is written
        // and the result is 0.
        DbOperationResult<LibraryItem> libraryItemDbOperationResult = this.queryForMultipleParams(query);

        if (libraryItemDbOperationResult != null && libraryItemDbOperationResult.getResults() != null && !libraryItemDbOperationResult.getResults().isEmpty()) {
            LibraryItem existingLibObj = libraryItemDbOperationResult.getResults().get(0);
            // dao.update matches rows by id, so the stored entry's id is copied onto the incoming
            // object; without it the update would target whatever id the caller's object carried.
            libraryItem.set_id(existingLibObj.getItemId());

            Story storyObj = libraryItem.getStory();

            // An attached story is flagged as added to the library and saved through
            // storyRepository.insertItem. Without one, the stored story is looked up by the
            // reference pair and attached, so the update keeps its link.
            if (storyObj != null) {
                storyObj.setAddedToLib(true);
                storyRepository.insertItem(storyObj);
            } else {
                HashMap<String, Object> storyQuery = new HashMap<String, Object>();
                storyQuery.put("server_id", libraryItem.getStoryIdRef());
                storyQuery.put("device", libraryItem.getStoryDeviceRef());

                DbOperationResult<Story> resultStory = storyRepository.queryForMultipleParams(storyQuery);

                if (resultStory != null && resultStory.getResults() != null && !resultStory.getResults().isEmpty()) {
                    libraryItem.setStory(resultStory.getResults().get(0));
                }
            }
            // Rewrites the matched entry; this is the only write to the library table in this
            // method.
            noItemsDeletedOrUpdated = libraryItemDao.update(libraryItem);
        }

        DbOperationResult<LibraryItem> dbOperationResult = new DbOperationResult<LibraryItem>(noItemsDeletedOrUpdated);
        return dbOperationResult;
    }

    public DbOperationResult<LibraryItem> updateItems(List<LibraryItem> items) throws SQLException {
        int noItemsDeletedOrUpdated = 0;

        // No batch here: each entry goes through updateItem on its own, and unmatched entries add
        // 0 to the total.
        for (LibraryItem libraryItem : items) {
            DbOperationResult<LibraryItem> tempResult = updateItem(libraryItem);
            noItemsDeletedOrUpdated += tempResult.getIntResult();
        }
        DbOperationResult<LibraryItem> dbOperationResult = new DbOperationResult<LibraryItem>(noItemsDeletedOrUpdated);
        return dbOperationResult;
    }

    public DbOperationResult<LibraryItem> queryForId(int id) throws SQLException {
        LibraryItem itemObj = libraryItemDao.queryForId(id);
        DbOperationResult<LibraryItem> dbOperationResult = new DbOperationResult<LibraryItem>(itemObj);
        return dbOperationResult;
    }

    public DbOperationResult<LibraryItem> queryForSingleParam(String fieldName, Object value) throws SQLException {
        List<LibraryItem> itemObjs = libraryItemDao.queryForEq(fieldName, value);
        DbOperationResult<LibraryItem> dbOperationResult = new DbOperationResult<LibraryItem>(itemObjs);
        return dbOperationResult;
    }

    public DbOperationResult<LibraryItem> queryForMultipleParams(Map<String, Object> fieldValues) throws SQLException {
        List<LibraryItem> itemObjs = libraryItemDao.queryForFieldValuesArgs(fieldValues);
        DbOperationResult<LibraryItem> dbOperationResult = new DbOperationResult<LibraryItem>(itemObjs);
        return dbOperationResult;
    }

    public DbOperationResult<LibraryItem> queryAllItems() throws SQLException {
        QueryBuilder<LibraryItem, Integer> queryBuilder = libraryItemDao.queryBuilder();
        // Returns the raw Android Cursor of an unfiltered select, without the Story lookup that
        // getItems performs, and leaves the cursor open.
        AndroidDatabaseResults result = (AndroidDatabaseResults) libraryItemDao.iterator(queryBuilder.prepare()).getRawResults();
        DbOperationResult<LibraryItem> dbOperationResult = new DbOperationResult<LibraryItem>(result.getRawCursor());
        return dbOperationResult;
    }

    public DbOperationResult<LibraryItem> getItems(Long limit, String orderBy, Long skip, CustomWhereClause<LibraryItem> customWhereClause) {
        List<LibraryItem> new_items = new ArrayList<LibraryItem>();
        QueryBuilder<LibraryItem, Integer> queryBuilder = libraryItemDao.queryBuilder();

        try {

            if (orderBy != null)
                queryBuilder.orderBy(orderBy, false);
            if (limit != null)
                queryBuilder.limit(limit);
            if (skip != null)
                queryBuilder.offset(skip);

            if (customWhereClause != null)
                if (customWhereClause.getOrWhereClause(queryBuilder) != null) {
                    queryBuilder.setWhere(customWhereClause.getOrWhereClause(queryBuilder));
                } else if (customWhereClause.getAndWhereClause(queryBuilder) != null) {
                    queryBuilder.setWhere(customWhereClause.getAndWhereClause(queryBuilder));
                }

            // Rows are streamed through an iterator rather than loaded at once, so the finally
            // block below must close it.
            CloseableIterator<LibraryItem> iterator = libraryItemDao.iterator(queryBuilder.prepare());

            try {
                while (iterator.hasNext()) {
                    final LibraryItem libItem = iterator.next();

                    HashMap<String, Object> storyQuery = new HashMap<String, Object>();
                    storyQuery.put("server_id", libItem.getStoryIdRef());
                    storyQuery.put("device", libItem.getStoryDeviceRef());

                    // One extra story query runs per entry, matched on server_id and device. An
                    // entry with no matching story is still returned, keeping whatever story it
                    // was loaded with.
                    DbOperationResult<Story> resultStory = storyRepository.queryForMultipleParams(storyQuery);

                    if (resultStory != null && resultStory.getResults() != null && !resultStory.getResults().isEmpty()) {
                        Story story = resultStory.getResults().get(0);
                        // Each story that is found is flagged as added to the library in memory
                        // only; nothing is written back here.
                        story.setAddedToLib(true);
                        libItem.setStory(story);
                    }
                    new_items.add(libItem);
                }
                DbOperationResult<LibraryItem> dbOperationResult = new DbOperationResult<LibraryItem>(new_items);
                return dbOperationResult;
            } finally {
                // Runs on both the normal return and an exception. A failure to close is only
                // printed and does not change the returned result.
                try {
                    iterator.close();
                } catch (SQLException e2) {
                    e2.printStackTrace();
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

}
