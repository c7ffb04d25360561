/*
 * Event pairing a DbDeleteObj with a DbOperationListener, whose onSuccess and onFailed callbacks
 * report outcomes. Both are set once in the constructor and have no setters.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;

public class DbDeleteOperationEvent {
    private DbDeleteObj dbDeleteObj;
    private DbOperationListener dbOperationListener;

    public DbDeleteOperationEvent(DbDeleteObj dbDeleteObj, DbOperationListener dbOperationListener) {
        this.dbDeleteObj = dbDeleteObj;
        this.dbOperationListener = dbOperationListener;
    }

    public DbDeleteObj getDbDeleteObj() {
        return dbDeleteObj;
    }

    public DbOperationListener getDbOperationListener() {
        return dbOperationListener;
    }
}
