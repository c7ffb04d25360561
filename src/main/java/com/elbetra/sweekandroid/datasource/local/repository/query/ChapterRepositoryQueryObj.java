/*
 * Ties a QueryParam, handed straight to the DbQueryObj superclass, to chapter storage;
 * getRepository answers with a ChapterRepository built on the caller's DatabaseHelper.
 */
package com.elbetra.sweekandroid.datasource.local.repository.query;

import com.elbetra.sweekandroid.datasource.local.generic.DbQueryObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.ChapterRepository;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;

import java.io.Serializable;

public class ChapterRepositoryQueryObj extends DbQueryObj implements Serializable {

    public ChapterRepositoryQueryObj(QueryParam queryParam) {
        super(queryParam);
    }

    /**
     * Nothing is cached here: each call constructs a new ChapterRepository on the helper passed
     * in.
     */
    @Override
    public GenericItemRepository getRepository(DatabaseHelper databaseHelper) {
        return new ChapterRepository(databaseHelper);
    }

}
