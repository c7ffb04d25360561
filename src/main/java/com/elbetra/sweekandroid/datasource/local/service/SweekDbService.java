/*
 * A bound Android service that owns the ORMLite database helper and turns database operation
 * events from the EventBus into background tasks. onCreate subscribes the service and then
 * announces it with ServiceStarted. Each operation handler takes the payload and listener out of
 * its event and starts the matching AsyncTask with the shared helper from getHelper().
 * ClearTableEvent is handled directly in its handler instead of in a task. Clients that bind in
 * the same process reach the instance through SBinder, and onDestroy unsubscribes it.
 */
package com.elbetra.sweekandroid.datasource.local.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.j256.ormlite.table.TableUtils;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Cover;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.NotificationMessage;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datamodels.UserFileItem;
import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;
import com.elbetra.sweekandroid.datasource.local.service.async.DatabaseDeleteAsyncTask;
import com.elbetra.sweekandroid.datasource.local.service.async.DatabaseInsertAsyncTask;
import com.elbetra.sweekandroid.datasource.local.service.async.DatabaseQueryAsyncTask;
import com.elbetra.sweekandroid.datasource.local.service.async.DatabaseUpdateAsyncTask;
import com.elbetra.sweekandroid.eventbus.ClearTableEvent;
import com.elbetra.sweekandroid.eventbus.DbDeleteOperationEvent;
import com.elbetra.sweekandroid.eventbus.DbInsertOperationEvent;
import com.elbetra.sweekandroid.eventbus.DbQueryOperationEvent;
import com.elbetra.sweekandroid.eventbus.DbUpdateOperationEvent;
import com.elbetra.sweekandroid.eventbus.ServiceStarted;
import com.elbetra.sweekandroid.utils.logger.SLog;

import de.greenrobot.event.EventBus;

public class SweekDbService extends OrmLiteBaseService<DatabaseHelper> {

    /**
     * Log tag used when clearing tables fails.
     */
    private String TAG = SweekDbService.class.getSimpleName();

    // Binder given to clients
    private final IBinder mBinder = new SBinder();


    @Override
    public IBinder onBind(Intent intent) {
        // The same binder object is returned for every bind request.
        return mBinder;
    }

    public class SBinder extends Binder {
        /**
         * Hands back the outer service object itself, so this works only for clients running in
         * the same process.
         */
        public SweekDbService getService() {
            // Return this instance so clients can call public methods
            return SweekDbService.this;
        }
    }


    @Override
    public void onCreate() {
        // super.onCreate must run first because OrmLiteBaseService obtains the helper there, and
        // every handler below calls getHelper().
        super.onCreate();
        EventBus.getDefault().register(this);
        // Posted only after register, so anything reacting to ServiceStarted can send operation
        // events that this service will then receive.
        EventBus.getDefault().post(new ServiceStarted());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without unregistering, the default bus would keep a reference to the destroyed service
        // and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the thread that posted the event, and execute() must be called from the main thread,
     * so inserts should be requested from there. The listener taken from the event may be null.
     */
    public void onEvent(DbInsertOperationEvent dbInsertOperationEvent) {
        DbInsertObj dbInsertObj = dbInsertOperationEvent.getDbInsertObj();
        DatabaseInsertAsyncTask<DbObject> databaseInsertAsyncTask =
                new DatabaseInsertAsyncTask<>(dbInsertObj, getHelper(), dbInsertOperationEvent.getDbOperationListener());
        databaseInsertAsyncTask.execute();
    }

    /**
     * Same pattern as insert: the DbUpdateObj does the actual work inside the task, and the helper
     * is shared by all tasks.
     */
    public void onEvent(DbUpdateOperationEvent dbUpdateOperationEvent) {
        DbUpdateObj dbUpdateObj = dbUpdateOperationEvent.getDbUpdateObj();
        DatabaseUpdateAsyncTask<DbObject> databaseInsertAsyncTask =
                new DatabaseUpdateAsyncTask<>(dbUpdateObj, getHelper(), dbUpdateOperationEvent.getDbOperationListener());
        databaseInsertAsyncTask.execute();
    }



    /**
     * Only the QueryParam is passed on; the task resolves it into a concrete query object on its
     * background thread.
     */
    public void onEvent(DbQueryOperationEvent dbQueryOperationEvent) {
        QueryParam queryParam = dbQueryOperationEvent.getQueryParam();
        DatabaseQueryAsyncTask<DbObject> dbObjectDatabaseQueryAsyncTask =
                new DatabaseQueryAsyncTask<>(queryParam, getHelper(), dbQueryOperationEvent.getDbOperationListener());
        dbObjectDatabaseQueryAsyncTask.execute();
    }

    /**
     * The listener is passed through unchanged, and a null listener means the result is dropped.
     */
    public void onEvent(DbDeleteOperationEvent dbDeleteOperationEvent) {
        DbDeleteObj dbDeleteObj = dbDeleteOperationEvent.getDbDeleteObj();
        DatabaseDeleteAsyncTask<DbObject> databaseDeleteAsyncTask =
                new DatabaseDeleteAsyncTask<>(dbDeleteObj, getHelper(), dbDeleteOperationEvent.getDbOperationListener());
        databaseDeleteAsyncTask.execute();
    }

    /**
     * Deletes all rows from each listed table synchronously on the posting thread, not in a task.
     * The tables themselves are kept.
     */
    public void onEvent(ClearTableEvent clearTableEvent) {
        try {
            // Tables are cleared in this fixed order, and an exception stops at the failing table,
            // so tables later in the list keep their rows.
            TableUtils.clearTable(getHelper().getConnectionSource(), LibraryItem.class);
            TableUtils.clearTable(getHelper().getConnectionSource(), Story.class);
            TableUtils.clearTable(getHelper().getConnectionSource(), Profile.class);

            TableUtils.clearTable(getHelper().getConnectionSource(), Chapter.class);
            TableUtils.clearTable(getHelper().getConnectionSource(), Cover.class);
            TableUtils.clearTable(getHelper().getConnectionSource(), Statistic.class);

            TableUtils.clearTable(getHelper().getConnectionSource(), Cover.class);
            TableUtils.clearTable(getHelper().getConnectionSource(), StoryMetadata.class);
            TableUtils.clearTable(getHelper().getConnectionSource(), UserFileItem.class);
            TableUtils.clearTable(getHelper().getConnectionSource(), NotificationMessage.class);
        } catch (Exception e) {
            // The failure is only logged; no event or callback tells the sender that clearing
            // stopped.
            SLog.e(TAG, e.getMessage(), e);
        }

    }
}
