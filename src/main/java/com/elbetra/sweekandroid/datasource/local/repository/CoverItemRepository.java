/*
 * Persists Cover records through an ORMLite DAO and wraps each outcome in a DbOperationResult,
 * which may hold one object, a list, a count or a raw cursor depending on the call. Lookups go
 * through the DAO's id, single-field and multi-field equality queries. Writes are single creates
 * or updates, or loops that add up the per-row counts the DAO returns. Paged and filtered reads
 * build an ORMLite QueryBuilder from the optional limit, offset, ordering and where clause.
 */
package com.elbetra.sweekandroid.datasource.local.repository;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elbetra.sweekandroid.datamodels.Cover;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CoverItemRepository extends GenericItemRepository<Cover> {

    /**
     * Separate from the base class's private DAO, so every Cover-specific method here goes through
     * this field.
     */
    private Dao<Cover, Integer> coverDao;

    public CoverItemRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, Cover.class);

        // If the DAO cannot be obtained, the error is logged and construction still completes with
        // coverDao unset, so every later call on this repository fails.
        try {
            coverDao = databaseHelper.getDao(Cover.class);
        } catch (Exception e) {
            SLog.e(this.getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
        }
    }

    @Override
    public DbOperationResult<Cover> queryForId(int id) throws SQLException {
        // ORMLite returns null when no row has this primary key, so the wrapped result can hold
        // null.
        Cover coverObj = coverDao.queryForId(id);
        DbOperationResult<Cover> dbOperationResult = new DbOperationResult<Cover>(coverObj);
        return dbOperationResult;
    }

    @Override
    public DbOperationResult<Cover> queryForSingleParam(String fieldName, Object value) throws SQLException {
        // Matches rows whose column equals the value; when none match, the list is empty rather
        // than null.
        List<Cover> coverObjs = coverDao.queryForEq(fieldName, value);
        DbOperationResult<Cover> dbOperationResult = new DbOperationResult<Cover>(coverObjs);
        return dbOperationResult;
    }

    @Override
    public DbOperationResult<Cover> queryForMultipleParams(Map<String, Object> fieldValues) throws SQLException {
        // Every map entry becomes an equality condition joined with AND, and the values are passed
        // as query arguments rather than pasted into the SQL.
        List<Cover> coverObjs = coverDao.queryForFieldValuesArgs(fieldValues);
        DbOperationResult<Cover> dbOperationResult = new DbOperationResult<Cover>(coverObjs);
        return dbOperationResult;
    }

    @Override
    public DbOperationResult<Cover> insertItem(final Cover cover) throws SQLException {
        // createIfNotExists inserts only when no row shares the cover's id; otherwise it returns
        // the stored row unchanged. Either way the result carries the id of the row now in the
        // table.
        Cover storedCover = coverDao.createIfNotExists(cover);
        DbOperationResult<Cover> dbOperationResult = new DbOperationResult<Cover>(storedCover.getItemId());
        return dbOperationResult;
    }

    @Override
    public DbOperationResult<Cover> insertItems(final List<Cover> items) throws Exception {
        // callBatchTasks runs the whole loop as one batch. Each create returns 1 per inserted row,
        // so three covers give a count of 3.
        DbOperationResult<Cover> dbOperationResult = coverDao.callBatchTasks(new Callable<DbOperationResult<Cover>>() {
            @Override
            public DbOperationResult<Cover> call() throws Exception {
                int noItemsInserted = 0;
                for (Cover chapter : items) {
                    noItemsInserted += coverDao.create(chapter);
                }

                DbOperationResult<Cover> dbOperationResult = new DbOperationResult<Cover>(noItemsInserted);
                return dbOperationResult;
            }

        });
        return dbOperationResult;
    }

    @Override
    public DbOperationResult<Cover> updateItem(Cover cover) throws SQLException {
        int noItemsInserted;
        // Matches the row by the cover's id and rewrites every column; returns 0 when no row has
        // that id.
        noItemsInserted = coverDao.update(cover);
        DbOperationResult<Cover> dbOperationResult = new DbOperationResult<Cover>(noItemsInserted);
        return dbOperationResult;
    }

    @Override
    public DbOperationResult<Cover> updateItems(List<Cover> items) {
        int noItemsInserted = 0;
        try {
            // Updates run one by one. The first exception stops the loop, is logged and makes the
            // method return null, so the partial count is not reported.
            for (Cover chapter : items) {
                noItemsInserted += coverDao.update(chapter);
            }
            DbOperationResult<Cover> dbOperationResult = new DbOperationResult<Cover>(noItemsInserted);
            return dbOperationResult;
        } catch (Exception e) {
            SLog.e(this.getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public DbOperationResult<Cover> queryAllItems() throws SQLException {
        QueryBuilder<Cover, Integer> queryBuilder = coverDao.queryBuilder();
        // The cast only holds on the Android SQLite backend. The result carries the raw Cursor of
        // an unfiltered select instead of a list, and it is not closed here.
        AndroidDatabaseResults result = (AndroidDatabaseResults) coverDao.iterator(queryBuilder.prepare()).getRawResults();
        DbOperationResult<Cover> dbOperationResult = new DbOperationResult<Cover>(result.getRawCursor());
        return dbOperationResult;
    }

    @Override
    public DbOperationResult<Cover> getItems(Long limit, String orderBy, Long skip, CustomWhereClause<Cover> customWhereClause) {
        QueryBuilder<Cover, Integer> queryBuilder = coverDao.queryBuilder();

        try {

            // Passing false sorts descending. With limit 20 and skip 40, the query returns rows 41
            // to 60 of that order.
            if (orderBy != null)
                queryBuilder.orderBy(orderBy, false);
            if (limit != null)
                queryBuilder.limit(limit);
            if (skip != null)
                queryBuilder.offset(skip);

            // The OR clause wins whenever it is non-null and the AND clause is only a fallback.
            // When both are null, no filter is applied.
            if (customWhereClause != null) {
                if (customWhereClause.getOrWhereClause(queryBuilder) != null) {
                    queryBuilder.setWhere(customWhereClause.getOrWhereClause(queryBuilder));
                } else if (customWhereClause.getAndWhereClause(queryBuilder) != null) {
                    queryBuilder.setWhere(customWhereClause.getAndWhereClause(queryBuilder));
                }
            }

            PreparedQuery<Cover> preparedQuery = queryBuilder.prepare();
            DbOperationResult<Cover> dbOperationResult = new DbOperationResult<>(coverDao.query(preparedQuery));
            return dbOperationResult;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
