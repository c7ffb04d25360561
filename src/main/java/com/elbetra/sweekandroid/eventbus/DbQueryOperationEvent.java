/*
 * Event pairing a QueryParam with a DbOperationListener, whose onSuccess and onFailed callbacks
 * report outcomes. Both are set once in the constructor and have no setters.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;

public class DbQueryOperationEvent {
    private QueryParam queryParam;
    private DbOperationListener dbOperationListener;

    public DbQueryOperationEvent(QueryParam queryParam, DbOperationListener dbOperationListener) {
        this.queryParam = queryParam;
        this.dbOperationListener = dbOperationListener;
    }

    public QueryParam getQueryParam() {
        return queryParam;
    }

    public DbOperationListener getDbOperationListener() {
        return dbOperationListener;
    }
}
