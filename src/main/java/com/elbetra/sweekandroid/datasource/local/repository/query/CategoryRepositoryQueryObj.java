/*
 * Pairs a QueryParam, passed unchanged to the DbQueryObj superclass, with the category repository:
 * getRepository builds a CategoryItemRepository on whatever DatabaseHelper the caller supplies.
 */
package com.elbetra.sweekandroid.datasource.local.repository.query;

import com.elbetra.sweekandroid.datasource.local.generic.DbQueryObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.CategoryItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;

import java.io.Serializable;

public class CategoryRepositoryQueryObj extends DbQueryObj implements Serializable {


    public CategoryRepositoryQueryObj(QueryParam queryParam) {
        super(queryParam);
    }

    /**
     * A fresh repository is built on each call and none is kept, so every caller gets its own
     * instance bound to its helper.
     */
    @Override
    public GenericItemRepository getRepository(DatabaseHelper databaseHelper) {
        return new CategoryItemRepository(databaseHelper);
    }
}
