/*
 * Pairs a QueryParam, kept by the DbQueryObj superclass, with statistics storage; getRepository
 * hands back a StatisticsItemRepository created on the caller's DatabaseHelper.
 */
package com.elbetra.sweekandroid.datasource.local.repository.query;

import com.elbetra.sweekandroid.datasource.local.generic.DbQueryObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.StatisticsItemRepository;

import java.io.Serializable;

public class StatisticRepositoryQueryObj extends DbQueryObj implements Serializable {

    public StatisticRepositoryQueryObj(QueryParam queryParam) {
        super(queryParam);
    }

    /**
     * Nothing is reused: each call builds a fresh StatisticsItemRepository on the helper supplied.
     */
    @Override
    public GenericItemRepository getRepository(DatabaseHelper databaseHelper) {
        return new StatisticsItemRepository(databaseHelper);
    }
}
