/*
 * Reads and writes stored Category rows through one ORMLite DAO that the constructor fetches from
 * the DatabaseHelper. Every method wraps the DAO's answer in a DbOperationResult, whether that
 * answer is an entity, a list, a row count or a raw cursor. The single-call methods let
 * SQLException reach the caller, while updateItems and getItems catch failures and return null
 * instead. getItems adds an optional sort, limit, offset and where clause to a QueryBuilder before
 * preparing and running it.
 */
package com.elbetra.sweekandroid.datasource.local.repository;

import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.query.CustomWhereClause;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CategoryItemRepository extends GenericItemRepository<Category> {


    /**
     * Set once in the constructor and used by every method below.
     */
    private Dao<Category, Integer> categoryDao;


    public CategoryItemRepository(DatabaseHelper dbHelper) {

        super(dbHelper, Category.class);
        // A failure to get the DAO is logged and not rethrown, so construction completes and the
        // field stays unset.
        try {
            categoryDao = dbHelper.getDao(Category.class);
        } catch (Exception e) {

            SLog.e(getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
        }
    }

    @Override
    public DbOperationResult<Category> queryForId(int id) throws SQLException {

        return new DbOperationResult <Category>(categoryDao.queryForId(id));
    }

    @Override
    public DbOperationResult<Category> queryForSingleParam(String colName,
                                                        Object param) throws SQLException {

        // Matches rows whose colName column equals param; the result wraps the list of matches.
        return new DbOperationResult <Category>(categoryDao.queryForEq(colName, param));
    }

    @Override
    public DbOperationResult<Category> queryForMultipleParams(Map <String, Object> fieldValues) throws
            SQLException {

        // Every map entry must match, since the conditions are joined with AND, and the values are
        // passed as query arguments.
        return new DbOperationResult <Category>(categoryDao.queryForFieldValuesArgs(fieldValues));
    }

    @Override
    public DbOperationResult<Category> insertItem(Category category) throws SQLException {


        // Wraps the row count that create returns.
        return new DbOperationResult <Category>(categoryDao.create(category));
    }

    @Override
    public DbOperationResult<Category> insertItems(final List <Category> items) throws Exception {


        // All inserts run inside one DAO batch call, and an exception from any item stops the loop
        // and propagates out of insertItems.
        return categoryDao.callBatchTasks(new Callable<DbOperationResult <Category>>() {
            @Override
            public DbOperationResult <Category> call() throws Exception {

                int nr = 0;
                for(Category category : items){

                    categoryDao.createIfNotExists(category);
                    // createIfNotExists skips an item whose id is already stored, but the counter
                    // still grows, so the count is the number of items processed: a list of 5
                    // gives 5 even if 2 already existed.
                    nr++;
                }

                return new DbOperationResult <Category>(nr);
            }
        });
    }

    @Override
    public DbOperationResult<Category> updateItem(Category category) throws SQLException {


        int nr = categoryDao.update(category);
        return new DbOperationResult <Category>(nr);
    }

    @Override
    public DbOperationResult<Category> updateItems(List <Category> items) {

        int nr = 0;
        try {
            for(Category category : items) {

                // Sums each update's row count. The first exception stops the loop and is logged,
                // and the method then returns null rather than a partial count.
                nr += categoryDao.update(category);
            }

            return new DbOperationResult <Category>(nr);
        } catch (Exception e) {

            SLog.e(getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public DbOperationResult<Category> queryAllItems() throws SQLException {
        QueryBuilder <Category, Integer> queryBuilder =
                categoryDao.queryBuilder();
        // prepare our sql statement
        PreparedQuery <Category> preparedQuery = queryBuilder.prepare();

        // The iterator is not closed here, so its Android cursor stays open for whoever reads the
        // result; the cast relies on the Android ORMLite backend.
        AndroidDatabaseResults result = (AndroidDatabaseResults)
                categoryDao.iterator(preparedQuery).getRawResults();

        Cursor cursor = result.getRawCursor();

        return new DbOperationResult <Category>(cursor);
    }

    @Override
    public DbOperationResult<Category> getItems(Long limit, String sort, Long offset, CustomWhereClause <Category>
            where) {
        QueryBuilder <Category, Integer> queryBuilder =
                categoryDao.queryBuilder();

        try {
            if (sort != null) {
                // The second argument, false, sorts the named column in descending order.
                queryBuilder.orderBy(sort, false);
            }

            if (limit != null) {
                queryBuilder.limit(limit);
            }

            if (offset != null) {
                queryBuilder.offset(offset);
            }

            if (where != null) {

                // When the CustomWhereClause builds an OR clause, that clause wins and any AND
                // clause is ignored. Each builder method is called once to test the clause and
                // again to set it.
                if (where.getOrWhereClause(queryBuilder) != null) {

                    queryBuilder.setWhere(where.getOrWhereClause(queryBuilder));
                } else {

                    if (where.getAndWhereClause(queryBuilder) != null) {

                        queryBuilder.setWhere(where.getAndWhereClause(queryBuilder));
                    }
                }
            }

            PreparedQuery <Category> preparedQuery = queryBuilder.prepare();

            return new DbOperationResult <Category>(categoryDao.query(preparedQuery));
        } catch (SQLException e) {

            // On SQLException the stack trace is printed and the method falls through to return
            // null.
            e.printStackTrace();
        }

        return null;
    }


}
