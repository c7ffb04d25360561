/*
 * Event pairing a DbUpdateObj with a DbOperationListener, whose onSuccess and onFailed callbacks
 * report outcomes. Both are set once in the constructor and have no setters.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;

public class DbUpdateOperationEvent {
    private DbUpdateObj dbUpdateObj;
    private DbOperationListener dbOperationListener;

    public DbUpdateOperationEvent(DbUpdateObj dbUpdateObj, DbOperationListener dbOperationListener) {
        this.dbUpdateObj = dbUpdateObj;
        this.dbOperationListener = dbOperationListener;
    }

    public DbUpdateObj getDbUpdateObj() {
        return dbUpdateObj;
    }

    public DbOperationListener getDbOperationListener() {
        return dbOperationListener;
    }
}
