/*
 * Base for the local repositories. Each subclass supplies its own query, insert and update logic
 * for one DbObject type, while this class implements the deletes, counts and column updates
 * directly on a DAO obtained for that type. Every operation reports through DbOperationResult,
 * usually as a row count. Several methods catch their own exceptions and return null or -1 instead
 * of throwing, so callers must check for those values.
 */
package com.elbetra.sweekandroid.datasource.local.repository;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GenericItemRepository<T extends DbObject> implements Serializable {

    /**
     * Private to this class, so subclasses that need a DAO fetch their own, and only the concrete
     * methods here use this one.
     */
    private Dao<T, Integer> itemDao;

    public GenericItemRepository(DatabaseHelper databaseHelper, Class<T> objDaoClass) {
        try {
            // A SQLException is only printed, which leaves itemDao null and makes the concrete
            // methods below fail when called.
            this.itemDao = databaseHelper.getDao(objDaoClass);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public abstract DbOperationResult<T> queryForId(int id) throws SQLException;

    public abstract DbOperationResult<T> queryForSingleParam(String fieldName, Object value) throws SQLException;

    public abstract DbOperationResult<T> queryForMultipleParams(Map<String, Object> fieldValues) throws SQLException;

    public abstract DbOperationResult<T> insertItem(T item) throws SQLException;

    public abstract DbOperationResult<T> insertItems(final List<T> items) throws Exception;

    public abstract DbOperationResult<T> updateItem(T item) throws SQLException;

    public abstract DbOperationResult<T> updateItems(final List<T> items) throws SQLException;

    public DbOperationResult<T> deleteItem(T item) throws SQLException {
        // Deletes by the item's id; the count is 0 when that id is absent.
        int noItemsDeletedOrUpdated = itemDao.delete(item);
        DbOperationResult<T> dbOperationResult = new DbOperationResult<T>(noItemsDeletedOrUpdated);
        return dbOperationResult;
    }

    public DbOperationResult<T> deleteItems(List<T> items) throws SQLException {
        // Deletes every listed item by its id in one DAO call and returns the total number of rows
        // removed.
        DbOperationResult<T> dbOperationResult = new DbOperationResult<T>(itemDao.delete(items));
        return dbOperationResult;
    }

    public abstract DbOperationResult<T> queryAllItems() throws Exception;

    public DbOperationResult<T> deleteItemBy(String queryFieldOne, int queryFieldOneValue, String queryFieldTwo, long queryFieldTwoValue) throws SQLException {
        try {
            DeleteBuilder<T, Integer> deleteBuilder = itemDao.deleteBuilder();
            // Both conditions must hold: deleteItemBy("a", 3, "b", 7L) removes only rows where a =
            // 3 and b = 7.
            deleteBuilder.where().eq(queryFieldOne, queryFieldOneValue).and().eq(queryFieldTwo, queryFieldTwoValue);
            int noItemsDeletedOrUpdated = deleteBuilder.delete();
            DbOperationResult<T> dbOperationResult = new DbOperationResult<T>(noItemsDeletedOrUpdated);
            return dbOperationResult;
        } catch (Exception e) {
            SLog.e(this.getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
            return null;
        }
    }

    public DbOperationResult<T> updateItemBy(String queryFieldOne, int queryFieldOneValue, String queryFieldTwo, long queryFieldTwoValue, HashMap<String, Object> updateFieldValues) throws SQLException {
        int noItemsDeletedOrUpdated = 0;
        try {
            // A fresh UpdateBuilder and a separate UPDATE run for each map key, and each repeats
            // the same where clause. The counts add up per statement, so two fields on three
            // matching rows report 6. An empty map runs nothing and reports 0.
            for (String fieldKey : updateFieldValues.keySet()) {
                UpdateBuilder<T, Integer> updateBuilder = itemDao.updateBuilder();
                // set the criteria like you would a QueryBuilder

                updateBuilder.where().eq(queryFieldOne, queryFieldOneValue).and().eq(queryFieldTwo, queryFieldTwoValue);
                // update the value of your field(s)
                updateBuilder.updateColumnValue(fieldKey, updateFieldValues.get(fieldKey));
                noItemsDeletedOrUpdated += updateBuilder.update();
            }

            DbOperationResult<T> dbOperationResult = new DbOperationResult<T>(noItemsDeletedOrUpdated);
            return dbOperationResult;
        } catch (Exception e) {
            SLog.e(this.getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
            return null;
        }
    }


    public long getNumberOfItems() {
        QueryBuilder<T, Integer> queryBuilder = itemDao.queryBuilder();
        try {
            // Issues SELECT COUNT(*) over the whole table with no filter.
            long noOfItems = queryBuilder.countOf();
            return noOfItems;
        } catch (SQLException e) {
            // -1 marks a failed count, so it cannot be confused with an empty table, which returns
            // 0.
            return -1;
        }
    }

    public DbOperationResult<T> getItems(Long limit, String orderBy, Long skip, CustomWhereClause<T> customWhereClause) {
        QueryBuilder<T, Integer> queryBuilder = itemDao.queryBuilder();

        try {

            // Same paging as the subclasses: descending order, then limit, then offset, each
            // applied only when given.
            if (orderBy != null)
                queryBuilder.orderBy(orderBy, false);
            if (limit != null)
                queryBuilder.limit(limit);
            if (skip != null)
                queryBuilder.offset(skip);

            // The OR clause is tried first and the AND clause only if the OR clause is null.
            // Exactly one clause or none ends up on the query.
            if (customWhereClause != null) {
                if (customWhereClause.getOrWhereClause(queryBuilder) != null) {
                    queryBuilder.setWhere(customWhereClause.getOrWhereClause(queryBuilder));
                } else if (customWhereClause.getAndWhereClause(queryBuilder) != null) {
                    queryBuilder.setWhere(customWhereClause.getAndWhereClause(queryBuilder));
                }
            }

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            DbOperationResult<T> dbOperationResult = new DbOperationResult<>(itemDao.query(preparedQuery));
            return dbOperationResult;

        } catch (SQLException e) {
            e.printStackTrace();
            return null;        }
    }

    public DbOperationResult<T> updateSingleColumnValue(int colId, String colName, int colNewVal) {
        int noItemsDeletedOrUpdated = 0;
        try {

            UpdateBuilder<T, Integer> updateBuilder = itemDao.updateBuilder();
            // update the value of your field(s)
            updateBuilder.updateColumnValue(colName, colNewVal);
            updateBuilder.where().idEq(Integer.valueOf(colId));
            noItemsDeletedOrUpdated += updateBuilder.update();


            DbOperationResult<T> dbOperationResult = new DbOperationResult<T>(noItemsDeletedOrUpdated);
            return dbOperationResult;
        } catch (Exception e) {
            SLog.e(this.getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
            return null;
        }
    }

}
