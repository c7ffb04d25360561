/*
 * Pairs a QueryParam, stored via the DbQueryObj superclass, with sync data storage; getRepository
 * builds a SyncDataRepository on the DatabaseHelper the caller supplies.
 */
package com.elbetra.sweekandroid.datasource.local.repository.query;

import com.elbetra.sweekandroid.datasource.local.generic.DbQueryObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.SyncDataRepository;

import java.io.Serializable;

public class SyncDataRepositoryQueryObj extends DbQueryObj implements Serializable {

    public SyncDataRepositoryQueryObj(QueryParam queryParam) {
        super(queryParam);
    }

    /**
     * Each call makes its own SyncDataRepository tied to the given helper, so nothing is shared
     * across calls.
     */
    @Override
    public GenericItemRepository getRepository(DatabaseHelper databaseHelper) {
        return new SyncDataRepository(databaseHelper);
    }

}
