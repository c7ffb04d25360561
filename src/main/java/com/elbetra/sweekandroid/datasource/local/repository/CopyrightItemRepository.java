package com.elbetra.sweekandroid.datasource.local.repository;

import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elbetra.sweekandroid.datamodels.Copyright;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CopyrightItemRepository extends GenericItemRepository<Copyright> {


    /**
     * Set once in the constructor and used by every method below.
     */
    private Dao<Copyright, Integer> copyrightDao;


    public CopyrightItemRepository(DatabaseHelper dbHelper) {

        super(dbHelper, Copyright.class);
        // A failure is logged and not rethrown, so construction completes and the field stays
        // unset.
        try {
            copyrightDao = dbHelper.getDao(Copyright.class);
        } catch (Exception e) {

            SLog.e(getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
        }
    }

    @Override
    public DbOperationResult<Copyright> queryForId(int id) throws SQLException {

        return new DbOperationResult <Copyright>(copyrightDao.queryForId(id));
    }

    @Override
    public DbOperationResult<Copyright> queryForSingleParam(String colName,
                                                           Object param) throws SQLException {

        // Matches rows whose colName column equals param.
        return new DbOperationResult <Copyright>(copyrightDao.queryForEq(colName, param));
    }

    @Override
    public DbOperationResult<Copyright> queryForMultipleParams(Map <String, Object> fieldValues) throws
            SQLException {

        // Every map entry must match, since the conditions are joined with AND.
        return new DbOperationResult <Copyright>(copyrightDao.queryForFieldValuesArgs(fieldValues));
    }

    @Override
    public DbOperationResult<Copyright> insertItem(Copyright item) throws SQLException {

        // No check for an existing row is made here, unlike insertItems; the result wraps create's
        // row count.
        return new DbOperationResult <Copyright>(copyrightDao.create(item));
    }

    @Override
    public DbOperationResult<Copyright> insertItems(final List <Copyright> items) throws Exception {

        // The loop runs as one DAO batch call, and an exception from any item propagates out of
        // insertItems.
        return copyrightDao.callBatchTasks(new Callable <DbOperationResult <Copyright>>() {
            @Override
            public DbOperationResult <Copyright> call() throws Exception {

                int nr = 0;
                for (Copyright item : items) {

                    copyrightDao.createIfNotExists(item);
                    // The counter grows for each item whether or not it was already stored, so a
                    // list of 4 always reports 4.
                    nr++;
                }

                return new DbOperationResult <Copyright>(nr);
            }
        });
    }

    @Override
    public DbOperationResult<Copyright> updateItem(Copyright item) throws SQLException {

        int nr = 0;
        nr = copyrightDao.update(item);

        return new DbOperationResult <Copyright>(nr);
    }

    @Override
    public DbOperationResult<Copyright> updateItems(List <Copyright> items) {

        int nr = 0;
        try {
            for (Copyright item : items) {

                // Sums the update row counts; the first exception stops the loop and is logged,
                // and null is returned.
                nr += copyrightDao.update(item);
            }

            return new DbOperationResult <Copyright>(nr);
        } catch (Exception e) {

            SLog.e(getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public DbOperationResult<Copyright> queryAllItems() throws SQLException {
        QueryBuilder <Copyright, Integer> queryBuilder =
                copyrightDao.queryBuilder();
        // prepare our sql statement
        PreparedQuery <Copyright> preparedQuery = queryBuilder.prepare();

        // The iterator is not closed, so its Android cursor stays open for the reader of the
        // result.
        AndroidDatabaseResults result = (AndroidDatabaseResults)
                copyrightDao.iterator(preparedQuery).getRawResults();

        Cursor cursor = result.getRawCursor();

        return new DbOperationResult <Copyright>(cursor);
    }

    @Override
    public DbOperationResult<Copyright> getItems(Long limit, String sort, Long offset, CustomWhereClause <Copyright>
            where) {
        QueryBuilder <Copyright, Integer> queryBuilder =
                copyrightDao.queryBuilder();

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

                // An OR clause takes precedence, and the AND clause is used only when no OR clause
                // is built.
                if (where.getOrWhereClause(queryBuilder) != null) {

                    queryBuilder.setWhere(where.getOrWhereClause(queryBuilder));
                } else {

                    if (where.getAndWhereClause(queryBuilder) != null) {

                        queryBuilder.setWhere(where.getAndWhereClause(queryBuilder));
                    }
                }
            }

            PreparedQuery <Copyright> preparedQuery = queryBuilder.prepare();

            return new DbOperationResult <Copyright>(copyrightDao.query(preparedQuery));
        } catch (SQLException e) {

            // On SQLException the trace is printed and null is returned.
            e.printStackTrace();
        }

        return null;
    }


}
