/*
 * Event pairing a DbInsertObj with a DbOperationListener, whose onSuccess and onFailed callbacks
 * report outcomes. Both are set once in the constructor and have no setters.
 */
package com.elbetra.sweekandroid.eventbus;

import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;

public class DbInsertOperationEvent {
    private DbInsertObj dbInsertObj;
    private DbOperationListener dbOperationListener;

    public DbInsertOperationEvent(DbInsertObj dbInsertObj, DbOperationListener dbOperationListener) {
        this.dbInsertObj = dbInsertObj;
        this.dbOperationListener = dbOperationListener;
    }

    public DbInsertObj getDbInsertObj() {
        return dbInsertObj;
    }

    public DbOperationListener getDbOperationListener() {
        return dbOperationListener;
    }
}
