/*
 * Stores and reads user file items through one ORMLite DAO with no related tables; inserts use
 * createIfNotExists and report the stored item's id, updates report row counts, and getItems
 * builds an optionally ordered, paged and filtered query.
 */
package com.elbetra.sweekandroid.datasource.local.repository;

import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elbetra.sweekandroid.datamodels.UserFileItem;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class UserFileItemRepository extends GenericItemRepository<UserFileItem> {

    private Dao<UserFileItem, Integer> userFileItemDao;

    public UserFileItemRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, UserFileItem.class);
        try {
            this.userFileItemDao = databaseHelper.getDao(UserFileItem.class);
        } catch (Exception e) {
            // If getDao fails the error is only logged and userFileItemDao stays null.
            SLog.e(getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
        }

    }

    @Override
    public DbOperationResult<UserFileItem> insertItem(UserFileItem item) throws SQLException {
        UserFileItem insertedObject = null;
        // createIfNotExists returns the stored row when the item's id already exists, so the
        // result carries the id of either the new row or the existing one.
        insertedObject = userFileItemDao.createIfNotExists(item);
        return new DbOperationResult<UserFileItem>(insertedObject.getItemId());

    }

    @Override
    public DbOperationResult<UserFileItem> insertItems(final List<UserFileItem> items) throws Exception {
        return userFileItemDao.callBatchTasks(new Callable<DbOperationResult<UserFileItem>>() {
            @Override
            public DbOperationResult<UserFileItem> call() throws Exception {
                for (UserFileItem userFileItem : items) {
                    insertItem(userFileItem);

                }
                // Per-item ids are not collected; the batch returns 0.
                return new DbOperationResult<UserFileItem>(0);
            }
        });
    }

    @Override
    public DbOperationResult<UserFileItem> updateItem(UserFileItem item) throws SQLException {
        int updateCount = 0;
        // Updates by the item's primary key; the count is 0 when no row has that id.
        updateCount = userFileItemDao.update(item);
        return new DbOperationResult<UserFileItem>(updateCount);
    }

    @Override
    public DbOperationResult<UserFileItem> updateItems(List<UserFileItem> items) throws SQLException {
        int updateCount = 0;
        for (UserFileItem userFileItem : items) {
            // Sums per-item update counts, so items with no stored row add 0.
            updateCount = updateCount + updateItem(userFileItem).getIntResult();
        }
        return new DbOperationResult<UserFileItem>(updateCount);
    }

    @Override
    public DbOperationResult<UserFileItem> queryForId(int id) throws SQLException {
        return new DbOperationResult<UserFileItem >(userFileItemDao.queryForId(id));
    }

    @Override
    public DbOperationResult<UserFileItem> queryForSingleParam(String param, Object value) throws SQLException {
        return new DbOperationResult<UserFileItem>(userFileItemDao.queryForEq(param, value));
    }

    @Override
    public DbOperationResult<UserFileItem> queryForMultipleParams(Map<String, Object> params) throws SQLException {
        // All map entries must match by column equality.
        return new DbOperationResult<>(userFileItemDao.queryForFieldValuesArgs(params));
    }

    @Override
    public DbOperationResult<UserFileItem> queryAllItems() throws SQLException {
        QueryBuilder<UserFileItem, Integer> items = userFileItemDao.queryBuilder();
        // Returns the raw Android cursor behind the iterator, left open for the caller to read.
        CloseableIterator<UserFileItem> iterator = userFileItemDao.iterator(items.prepare());
        AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
        Cursor cursor = results.getRawCursor();
        return new DbOperationResult<UserFileItem>(cursor);
    }

    @Override
    public DbOperationResult<UserFileItem> getItems(Long limit, String orderBy, Long offset, CustomWhereClause<UserFileItem> whereClause) {
        QueryBuilder<UserFileItem, Integer> userFileItemQb = userFileItemDao.queryBuilder();

        try {
            // The false argument makes the sort descending.
            if (orderBy != null)
                userFileItemQb.orderBy(orderBy, false);

            if (limit != null)
                userFileItemQb.limit(limit);

            if (offset != null)
                userFileItemQb.offset(offset);

            if (whereClause != null) {
                // The OR clause is preferred, and the AND clause is used only when the OR clause
                // is null.
                if (whereClause.getOrWhereClause(userFileItemQb) != null)
                    userFileItemQb.setWhere(whereClause.getOrWhereClause(userFileItemQb));
                else if (whereClause.getAndWhereClause(userFileItemQb) != null)
                    userFileItemQb.setWhere(whereClause.getAndWhereClause(userFileItemQb));
            }
            PreparedQuery<UserFileItem> preparedQuery = userFileItemQb.prepare();
            return new DbOperationResult<UserFileItem>(userFileItemDao.query(preparedQuery));
        } catch (SQLException e) {
            e.printStackTrace();
            // An SQLException is printed and returns null instead of a result.
            return null;
        }

    }
}
