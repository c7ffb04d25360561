/*
 * Stores Comment rows through one ORMLite DAO that the constructor fetches from the
 * DatabaseHelper, and wraps each DAO answer in a DbOperationResult. Inserts go through
 * createIfNotExists, so a comment whose id is already stored is not written again. getItems builds
 * an optional descending sort, limit, offset and where clause, and clears the where clause when
 * none is given. updateItems and getItems return null on failure instead of throwing.
 */
package com.elbetra.sweekandroid.datasource.local.repository;

import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elbetra.sweekandroid.datamodels.Comment;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CommentItemRepository extends GenericItemRepository<Comment> {


    /**
     * Set once in the constructor and used by every method below.
     */
    private Dao<Comment, Integer> commentsDao;


    public CommentItemRepository(DatabaseHelper dbHelper) {

        super(dbHelper, Comment.class);
        // A failure is logged and not rethrown, so the field stays unset.
        try {
            commentsDao = dbHelper.getDao(Comment.class);
        } catch (Exception e) {

            SLog.e(getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
        }
    }

    @Override
    public DbOperationResult<Comment> queryForId(int id) throws SQLException {

        return new DbOperationResult <Comment>(commentsDao.queryForId(id));
    }

    @Override
    public DbOperationResult<Comment> queryForSingleParam(String colName,
                                                           Object param) throws SQLException {

        // Matches rows whose colName column equals param.
        return new DbOperationResult <Comment>(commentsDao.queryForEq(colName, param));
    }

    @Override
    public DbOperationResult<Comment> queryForMultipleParams(Map <String, Object> fieldValues) throws
            SQLException {

        // All map entries must match, since they are joined with AND.
        return new DbOperationResult <Comment>(commentsDao.queryForFieldValuesArgs(fieldValues));
    }

    @Override
    public DbOperationResult<Comment> insertItem(Comment item) throws SQLException {

        // createIfNotExists returns either the stored comment or the newly created one. A null
        // answer is reported as a count of 0 instead of an entity.
        Comment nr = commentsDao.createIfNotExists(item);

        if(nr != null)
            return new DbOperationResult <Comment>(nr);
        else return new DbOperationResult<>(0);
    }

    @Override
    public DbOperationResult<Comment> insertItems(final List <Comment> items) throws Exception {

        // All inserts run in one DAO batch call, and an exception from any item propagates out of
        // insertItems.
        return commentsDao.callBatchTasks(new Callable <DbOperationResult <Comment>>() {
            @Override
            public DbOperationResult <Comment> call() throws Exception {

                int nr = 0;
                for (Comment item : items) {

                    commentsDao.createIfNotExists(item);
                    // The counter grows for every item, including ones that already existed, so it
                    // equals the list size.
                    nr++;
                }

                return new DbOperationResult <Comment>(nr);
            }
        });
    }

    @Override
    public DbOperationResult<Comment> updateItem(Comment item) throws SQLException {

        int nr = 0;
        nr = commentsDao.update(item);

        return new DbOperationResult <Comment>(nr);
    }

    @Override
    public DbOperationResult<Comment> updateItems(List <Comment> items) {

        int nr = 0;
        try {
            for (Comment item : items) {

                // Sums the update row counts. The first exception stops the loop and is logged,
                // and the method then returns null.
                nr += commentsDao.update(item);
            }

            return new DbOperationResult <Comment>(nr);
        } catch (Exception e) {

            SLog.e(getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public DbOperationResult<Comment> queryAllItems() throws SQLException {
        QueryBuilder <Comment, Integer> queryBuilder =
                commentsDao.queryBuilder();
        // prepare our sql statement
        PreparedQuery <Comment> preparedQuery = queryBuilder.prepare();

        // The iterator stays open, so its Android cursor remains readable through the returned
        // result.
        AndroidDatabaseResults result = (AndroidDatabaseResults)
                commentsDao.iterator(preparedQuery).getRawResults();

        Cursor cursor = result.getRawCursor();

        return new DbOperationResult <Comment>(cursor);
    }

    @Override
    public DbOperationResult<Comment> getItems(Long limit, String sort, Long offset, CustomWhereClause <Comment>
            where) {
        QueryBuilder <Comment, Integer> queryBuilder =
                commentsDao.queryBuilder();

        try {
            if (sort != null) {
                // false means descending order on the named column.
                queryBuilder.orderBy(sort, false);
            }

            if (limit != null) {
                queryBuilder.limit(limit);
            }

            if (offset != null) {
                queryBuilder.offset(offset);
            }

            if (where != null) {

                // An OR clause wins over an AND clause; each builder method is called twice, once
                // to test and once to set.
                if (where.getOrWhereClause(queryBuilder) != null) {

                    queryBuilder.setWhere(where.getOrWhereClause(queryBuilder));
                } else {

                    if (where.getAndWhereClause(queryBuilder) != null) {

                        queryBuilder.setWhere(where.getAndWhereClause(queryBuilder));
                    }
                }
            }else {

                // With no clause given, the where clause is reset, so the query returns all
                // comments within any limit and offset.
                queryBuilder.setWhere(null);
            }

            PreparedQuery <Comment> preparedQuery = queryBuilder.prepare();

            List<Comment> comments = commentsDao.query(preparedQuery);

            return new DbOperationResult<Comment>(comments);
        } catch (SQLException e) {

            // On SQLException the trace is printed and the method returns null.
            e.printStackTrace();
        }

        return null;
    }


}
