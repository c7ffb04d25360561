/*
 * Holds a QueryParam through the DbQueryObj superclass and maps it to notification storage, with
 * getRepository building a NotificationItemRepository on the DatabaseHelper the caller passes.
 */
package com.elbetra.sweekandroid.datasource.local.repository.query;

import com.elbetra.sweekandroid.datasource.local.generic.DbQueryObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.repository.GenericItemRepository;
import com.elbetra.sweekandroid.datasource.local.repository.NotificationItemRepository;

import java.io.Serializable;

public class NotificationMessageQueryObj extends DbQueryObj implements Serializable {

    public NotificationMessageQueryObj(QueryParam queryParam) {
        super(queryParam);
    }

    /**
     * A separate NotificationItemRepository is made on every call, tied to the given helper, and
     * none is cached on the query object.
     */
    @Override
    public GenericItemRepository getRepository(DatabaseHelper databaseHelper) {
        return new NotificationItemRepository(databaseHelper);
    }
}
