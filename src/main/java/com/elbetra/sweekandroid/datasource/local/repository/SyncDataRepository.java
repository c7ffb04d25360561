/*
 * Keeps a table of sync records, each identified by an object id, the device that object belongs
 * to and an operation id. insertItem looks that triple up and either updates the matching row
 * through updateItem or creates a new one. updateItem repeats the same lookup to find the primary
 * key to update. The remaining query methods wrap the ORMLite DAO, and getItems builds an
 * optionally ordered, paged and filtered query whose rows are copied into a list.
 */
package com.elbetra.sweekandroid.datasource.local.repository;

import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elbetra.sweekandroid.datamodels.SyncObject;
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

public class SyncDataRepository extends GenericItemRepository<SyncObject> {
    private Dao<SyncObject, Integer> syncDataDao;

    public SyncDataRepository(DatabaseHelper databaseHelper) {
        super(databaseHelper, SyncObject.class);
        try {
            this.syncDataDao = databaseHelper.getDao(SyncObject.class);
        } catch (Exception e) {
            // If getDao fails the error is only logged and syncDataDao stays null.
            SLog.e(getClass().getName(), e.getMessage(), e);
            e.printStackTrace();
        }
    }


    @Override
    public DbOperationResult<SyncObject> insertItem(SyncObject item) throws SQLException {

        DbOperationResult<SyncObject> existingObject = null;
        Map<String, Object> queryArgs = new HashMap<>();
        // Without both an object id and a device id no lookup runs, and the item is created as a
        // new row.
        if (item.getObjectId() != null && item.getDeviceId() != null) {

            queryArgs.put("object_id", item.getObjectId());
            queryArgs.put("object_device_id", item.getDeviceId());
            // operation_id is part of the match, so the same object with a different operation
            // gets its own row.
            queryArgs.put("operation_id", item.getOperationId());
            existingObject = queryForMultipleParams(queryArgs);
        }

        // A match returns updateItem's update count; otherwise the row is created and 1 is
        // returned.
        if (existingObject != null && ((existingObject.getResults() != null && !existingObject.getResults().isEmpty()) ||
                existingObject.getResult() != null))
            return updateItem(item);
        else
            syncDataDao.create(item);

        return new DbOperationResult<>(1);
    }

    @Override
    public DbOperationResult<SyncObject> insertItems(final List<SyncObject> items) throws Exception {

        return syncDataDao.callBatchTasks(new Callable<DbOperationResult<SyncObject>>() {

            @Override
            public DbOperationResult<SyncObject> call() throws Exception {
                // Counts every item processed, whether it was created or turned into an update.
                int count = 0;

                for (SyncObject tempSyncObject : items) {
                    insertItem(tempSyncObject);
                    ++count;
                }
                return new DbOperationResult<>(count);
            }
        });
    }

    @Override
    public DbOperationResult<SyncObject> updateItem(SyncObject item) throws SQLException {
        // Holds the number of rows updated, staying 0 when no stored row matches.
        int itemId = 0;
        // With an object id the stored row is found by the same triple insertItem uses; with none,
        // the item is updated by the id it already carries.
        if (item.getObjectId() != null) {

            DbOperationResult<SyncObject> existingObject = null;
            Map<String, Object> queryArgs = new HashMap<>();
            queryArgs.put("object_id", item.getObjectId());
            queryArgs.put("object_device_id", item.getDeviceId());
            queryArgs.put("operation_id", item.getOperationId());
            existingObject = queryForMultipleParams(queryArgs);
            if (existingObject != null && (existingObject.getResults() != null && !existingObject.getResults().isEmpty())) {
                // Copying the matched row's id onto the item makes the DAO update target that row.
                item.set_id(existingObject.getResults().get(0).getItemId());
                itemId = syncDataDao.update(item);
            }
        } else {
            itemId = syncDataDao.update(item);
        }
        return new DbOperationResult<>(itemId);
    }

    @Override
    public DbOperationResult<SyncObject> updateItems(List<SyncObject> items) throws SQLException {
        int updateCount = 0;
        for (SyncObject syncObject : items) {
            updateCount = updateCount + updateItem(syncObject).getIntResult();
        }

        return new DbOperationResult<>(updateCount);
    }

    @Override
    public DbOperationResult<SyncObject> queryForId(int id) throws SQLException {
        return new DbOperationResult<>(syncDataDao.queryForId(id));
    }

    @Override
    public DbOperationResult<SyncObject> queryForSingleParam(String param, Object value) throws SQLException {
        return new DbOperationResult<>(syncDataDao.queryForEq(param, value));
    }

    @Override
    public DbOperationResult<SyncObject> queryForMultipleParams(Map<String, Object> params) throws SQLException {
        // All map entries must match by column equality.
        return new DbOperationResult<>(syncDataDao.queryForFieldValuesArgs(params));
    }

    @Override
    public DbOperationResult<SyncObject> queryAllItems() throws SQLException {
        QueryBuilder<SyncObject, Integer> items = syncDataDao.queryBuilder();
        // Returns the raw Android cursor behind the iterator; the cursor stays open for the
        // caller.
        CloseableIterator<SyncObject> iterator = syncDataDao.iterator(items.prepare());
        AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
        Cursor cursor = results.getRawCursor();
        return new DbOperationResult<SyncObject>(cursor);
    }

    @Override
    public DbOperationResult<SyncObject> getItems(Long limit, String orderBy, Long offset, CustomWhereClause<SyncObject> whereClause) {

        QueryBuilder<SyncObject, Integer> profileQb = syncDataDao.queryBuilder();
        CloseableIterator<SyncObject> itr = null;
        List<SyncObject> result = new ArrayList<>();
        try {
            if (orderBy != null)
                profileQb.orderBy(orderBy, false);

            if (limit != null)
                profileQb.limit(limit);

            if (offset != null)
                profileQb.offset(offset);

            if (whereClause != null) {
                // The OR clause is preferred, and the AND clause is used only when the OR clause
                // is null.
                if (whereClause.getOrWhereClause(profileQb) != null)
                    profileQb.setWhere(whereClause.getOrWhereClause(profileQb));
                else if (whereClause.getAndWhereClause(profileQb) != null)
                    profileQb.setWhere(whereClause.getAndWhereClause(profileQb));
            }
            PreparedQuery<SyncObject> preparedQuery = profileQb.prepare();
            // Rows are read through the iterator into a list; the finally block closes the
            // iterator after success and after failure.
            itr = syncDataDao.iterator(preparedQuery);
            while (itr.hasNext()) {
                result.add(itr.next());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // An SQLException returns null, not the rows read so far.
            return null;
        } finally {
            try {
                if (itr != null)
                    itr.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return new DbOperationResult<SyncObject>(result);
    }
}
