/*
 * Stores chapters and keeps their parent stories in step, using a chapter DAO and a story DAO that
 * the constructor fetches from the DatabaseHelper. Both chapters and stories are matched to
 * existing rows by the pair of server_id and device columns, so the same server id from two
 * devices stays distinct. insertItem either hands a matched chapter to updateItem or creates it.
 * Before creating, it finds or creates the story; afterwards it updates the story's chapter count,
 * first-chapter reference, published flag and modified time. updateItem first reconciles an
 * incoming chapter that has no local id with its stored copy, then writes it.
 */
package com.elbetra.sweekandroid.datasource.local.repository;

import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ChapterRepository extends GenericItemRepository<Chapter> {

    private Dao<Chapter, Integer> chapterDao;
    /**
     * Used only by insertItem, to find, create and update the chapter's story.
     */
    private Dao<Story, Integer> storyDao;

    public ChapterRepository(DatabaseHelper dbHelper) {

        super(dbHelper, Chapter.class);
        // A failure is logged and not rethrown, which leaves any DAO not yet fetched unset.
        try {
            chapterDao = dbHelper.getDao(Chapter.class);
            storyDao = dbHelper.getDao(Story.class);
        } catch (Exception e) {

            SLog.e(getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
        }
    }

    @Override
    public DbOperationResult <Chapter> queryForId(int id) throws SQLException {

        return new DbOperationResult <Chapter>(chapterDao.queryForId(id));
    }

    @Override
    public DbOperationResult <Chapter> queryForSingleParam(String colName,
                                                           Object param) throws SQLException {

        return new DbOperationResult <Chapter>(chapterDao.queryForEq(colName, param));
    }

    @Override
    public DbOperationResult <Chapter> queryForMultipleParams(Map <String, Object> fieldValues) throws
            SQLException {

        return new DbOperationResult <Chapter>(chapterDao.queryForFieldValuesArgs(fieldValues));
    }

    @Override
    public DbOperationResult<Chapter> insertItem(Chapter item) throws SQLException {

        DbOperationResult <Chapter> chapterResult = null;

        // A server id of null or -1 means the chapter has no server identity, so no lookup is made
        // and the chapter is treated as new.
        if(item.getServerId() != null && item.getServerId() != -1) {
            Map<String, Object> fields = new HashMap<>();
            fields.put("server_id", item.getServerId());
            fields.put("device", item.getDevice());

            chapterResult = queryForMultipleParams(fields);
        }

        // A match is either a non-empty result list or a single result. In that case the stored
        // row is overwritten through updateItem's reconciliation instead of being inserted a
        // second time.
        if(chapterResult != null && (
                (chapterResult.getResults() != null && !chapterResult.getResults().isEmpty()) || chapterResult.getResult() != null)) {

            updateItem(item);

            // When the incoming chapter had no local id, the result reports the id of the first
            // matched row instead.
            if (item.getId() == null) {
                return new DbOperationResult <Chapter>(chapterResult.getResults().get(0).getId().intValue());
            }
            return new DbOperationResult <Chapter>(item.getId().intValue());
        } else {

            if(item.getStory() != null) {
                Story story = item.getStory();
                // A story with server id -1 is used as passed and is not looked up or created
                // here.
                if (story.getServerId() != -1) {

                    Map<String, Object> fields = new HashMap<>();
                    fields.put("server_id", story.getServerId());
                    fields.put("device", story.getDevice());

                    List<Story> stories = storyDao.queryForFieldValuesArgs(fields);

                    if (stories != null && !stories.isEmpty()) {

                        // Reusing the stored story's local id keeps the chapter pointing at that
                        // row instead of a duplicate story.
                        story.setId(stories.get(0).getId());
                    } else {
                        storyDao.create(story);
                    }
                    item.setStory(story);
                }

                // Chapters are created only inside this branch, that is, only when they carry a
                // story; create fills in the generated local id.
                chapterDao.create(item);

                // A chapter with no real server id (null, -1 or 0) takes its new local id as its
                // server id, so local id 42 gives server id 42. That value feeds the story's
                // first-chapter reference below.
                if(item.getServerId() == null || item.getServerId() == -1 || item.getServerId() == 0){
                    item.setServerId(item.getId());
                }

                if(story != null) {
                    // The story's chapter count rises by one for each chapter created here.
                    story.setNrOfChapters(story.getNrOfChapters() + 1);

                    // A story with no loaded chapters takes this chapter as its first one. If that
                    // chapter is published (isPublished 1), the story is marked published too; an
                    // unpublished chapter leaves the story's flag as it was.
                    if(story.getChapterList() == null || story.getChapterList().isEmpty()){
                        story.setFirstChapterIdRef(item.getServerId());
                        story.setFirstChapterDeviceRef(item.getDevice());

                        if(item.getIsPublished() == 1){
                            story.setIsPublished(1);
                        }
                    }

                    // The current time in milliseconds marks the story as changed before it is
                    // written back.
                    story.setModifiedTime(new Date().getTime());
                    storyDao.update(story);
                }
            }

            return new DbOperationResult <Chapter>(item.getId().intValue());
        }
    }

    @Override
    public DbOperationResult <Chapter> insertItems(final List <Chapter> items) throws Exception {

        // Plain create in one batch, with no check for existing rows; the count sums the row
        // counts that create returns.
        return chapterDao.callBatchTasks(new Callable <DbOperationResult <Chapter>>() {
            @Override
            public DbOperationResult <Chapter> call() throws Exception {

                int nr = 0;
                for (Chapter item : items) {

                    nr += chapterDao.create(item);
                }

                return new DbOperationResult <Chapter>(nr);
            }
        });
    }

    @Override
    public DbOperationResult <Chapter> updateItem(Chapter item) throws SQLException {

        int nr = 0;

        // Only a chapter that has no local id but carries a server id other than -1 is reconciled
        // with the stored row that matches its server_id and device. Every other chapter goes
        // straight to the plain update at the end.
        if (item.getId() == null && item.getServerId() != null && item.getServerId() != -1) {

            Map<String, Object> fields = new HashMap<>();
            fields.put("server_id", item.getServerId());
            fields.put("device", item.getDevice());

            DbOperationResult <Chapter> chapterResult = queryForMultipleParams(fields);

            if (chapterResult != null && chapterResult.getResults() != null && !chapterResult.getResults().isEmpty()) {

                // only the chapter links were sent: copy them onto the stored chapter
                if(item.getServerId() != null && item.getServerId() != -1 && item.getId() == null && item.getTitle() == null && item.getContent() == null && item.getStory() == null){

                    // A chapter with only link fields set (no id, title, content or story) updates
                    // just the next and previous references of the stored chapter and leaves its
                    // other columns untouched.
                    Chapter chapter = chapterResult.getResults().get(0);

                    chapter.setNextChapterIdRef(item.getNextChapterIdRef());
                    chapter.setNextChapterDeviceRef(item.getNextChapterDeviceRef());
                    chapter.setPreviousChapterIdRef(item.getPreviousChapterIdRef());
                    chapter.setPreviousChapterDeviceRef(item.getPreviousChapterDeviceRef());

                    nr = chapterDao.update(chapter);

                    return new DbOperationResult <Chapter>(nr);
                }else {

                    // A full copy replaces the stored row only if it is at least as new. An
                    // incoming modifiedTime of 1000 against a stored 900 takes the stored id and
                    // story and updates the row; 800 against 900 skips this block and reaches the
                    // plain update below.
                    if (item.getModifiedTime() >= chapterResult.getResults().get(0).getModifiedTime()) {

                        item.setId(chapterResult.getResults().get(0).getId());
                        // Copying the stored story keeps the stored story link in the row that
                        // gets written.
                        item.setStory(chapterResult.getResults().get(0).getStory());
                        nr = chapterDao.update(item);

                        return new DbOperationResult <Chapter>(nr);
                    }
                }
            }
        }

        nr = chapterDao.update(item);
        return new DbOperationResult <Chapter>(nr);
    }

    @Override
    public DbOperationResult <Chapter> updateItems(List <Chapter> items) {

        int nr = 0;
        try {
            for (Chapter item : items) {

                // Sums the row counts; the first exception stops the loop and is logged, and the
                // method returns null.
                nr += chapterDao.update(item);
            }

            return new DbOperationResult <Chapter>(nr);
        } catch (Exception e) {

            SLog.e(getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public DbOperationResult <Chapter> queryAllItems() throws SQLException {
        QueryBuilder <Chapter, Integer> queryBuilder =
                chapterDao.queryBuilder();
        // prepare our sql statement
        PreparedQuery <Chapter> preparedQuery = queryBuilder.prepare();

        // The iterator is not closed, so its Android cursor stays open for whoever reads the
        // result.
        AndroidDatabaseResults result = (AndroidDatabaseResults)
                chapterDao.iterator(preparedQuery).getRawResults();

        Cursor cursor = result.getRawCursor();

        return new DbOperationResult <Chapter>(cursor);
    }

    @Override
    public DbOperationResult <Chapter> getItems(Long limit, String sort, Long offset, CustomWhereClause <Chapter>
            where) {
        QueryBuilder <Chapter, Integer> queryBuilder =
                chapterDao.queryBuilder();

        try {
            if (sort != null) {
                // false sorts the named column in descending order.
                queryBuilder.orderBy(sort, false);
            }

            if (limit != null) {
                queryBuilder.limit(limit);
            }

            if (offset != null) {
                queryBuilder.offset(offset);
            }

            if (where != null) {

                // An OR clause takes precedence, and an AND clause is applied only when no OR
                // clause exists.
                if (where.getOrWhereClause(queryBuilder) != null) {

                    queryBuilder.setWhere(where.getOrWhereClause(queryBuilder));
                } else {

                    if (where.getAndWhereClause(queryBuilder) != null) {

                        queryBuilder.setWhere(where.getAndWhereClause(queryBuilder));
                    }
                }
            }

            PreparedQuery <Chapter> preparedQuery = queryBuilder.prepare();

            return new DbOperationResult <Chapter>(chapterDao.query(preparedQuery));
        } catch (SQLException e) {

            // On SQLException the trace is printed and null is returned.
            e.printStackTrace();
        }

        return null;
    }


}
