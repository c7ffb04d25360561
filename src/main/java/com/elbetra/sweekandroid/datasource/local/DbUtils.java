/*
 * Static entry points for database work that never touch the database themselves. Each method
 * wraps its argument and an optional listener in an operation event and posts it on the default
 * EventBus, where a subscriber such as SweekDbService turns it into a background task. The calls
 * return at once, and any result reaches the listener later. Nothing runs unless a subscriber for
 * that event type is registered on the default bus.
 */
package com.elbetra.sweekandroid.datasource.local;

import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.eventbus.DbDeleteOperationEvent;
import com.elbetra.sweekandroid.eventbus.DbInsertOperationEvent;
import com.elbetra.sweekandroid.eventbus.DbQueryOperationEvent;
import com.elbetra.sweekandroid.eventbus.DbUpdateOperationEvent;

import de.greenrobot.event.EventBus;

public class DbUtils {

    /**
     * With plain onEvent handlers, greenrobot EventBus delivers on the posting thread, so the
     * receiving handler creates and executes its AsyncTask from whatever thread calls this method.
     */
    public static void makeDbQuery(QueryParam queryParam, DbOperationListener dbOperationListener) {
        EventBus.getDefault().post(new DbQueryOperationEvent(queryParam, dbOperationListener));
    }

    /**
     * The listener gets onSuccess with the task's result, or onFailed when the update yields null
     * or throws.
     */
    public static void makeDbUpdate(DbUpdateObj updateItem, DbOperationListener dbOperationListener) {
        EventBus.getDefault().post(new DbUpdateOperationEvent(updateItem, dbOperationListener));
    }

    public static void makeDbInsert(DbInsertObj insertObj, DbOperationListener dbOperationListener) {
        EventBus.getDefault().post(new DbInsertOperationEvent(insertObj, dbOperationListener));
    }

    public static void makeDbDelete(DbDeleteObj deleteObj, DbOperationListener dbOperationListener) {
        EventBus.getDefault().post(new DbDeleteOperationEvent(deleteObj, dbOperationListener));
    }

    //No listener section operations
    public static void makeDbQuery(QueryParam queryParam) {
        // These overloads pass a null listener, so the task still runs but its outcome, success or
        // failure, is reported to no one.
        EventBus.getDefault().post(new DbQueryOperationEvent(queryParam, null));
    }

    public static void makeDbUpdate(DbUpdateObj updateItem) {
        EventBus.getDefault().post(new DbUpdateOperationEvent(updateItem, null));
    }

    public static void makeDbInsert(DbInsertObj insertObj) {
        EventBus.getDefault().post(new DbInsertOperationEvent(insertObj, null));
    }

    public static void makeDbDelete(DbDeleteObj deleteObj) {
        EventBus.getDefault().post(new DbDeleteOperationEvent(deleteObj, null));
    }

}
