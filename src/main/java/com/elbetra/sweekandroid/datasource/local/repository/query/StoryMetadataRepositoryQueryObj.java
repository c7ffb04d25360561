/*
 * Links a QueryParam, passed to the DbQueryObj superclass, to story metadata storage;
 * getRepository returns a StoryMetadataItemRepository built on whichever DatabaseHelper is given.
 */
package com.elbetra.sweekandroid.datasource.local.repository.query;

import com.elbetra.sweekandroid.datasource.local.generic.DbQueryObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.StoryMetadataItemRepository;

import java.io.Serializable;

public class StoryMetadataRepositoryQueryObj extends DbQueryObj implements Serializable {

    public StoryMetadataRepositoryQueryObj(QueryParam queryParam) {
        super(queryParam);
    }

    /**
     * A new StoryMetadataItemRepository is created per call, bound to the passed helper, and the
     * query object keeps no reference to it.
     */
    @Override
    public GenericItemRepository getRepository(DatabaseHelper databaseHelper) {
        return new StoryMetadataItemRepository(databaseHelper);
    }

}
