/*
 * Keeps sync running against the local database. The service first makes sure SweekDbService is
 * running, then starts a RoboSpice manager, builds a Synchronizer over it and asks it for all sync
 * data. Results reaching queryOpListener are sorted by SyncObject's natural order and handed back
 * to the same Synchronizer to sync. When the database service has to be started first, setup waits
 * until a ServiceStarted event reaches onEvent on the default bus. onDestroy stops the
 * synchronizer, then the spice manager, then the bus subscription.
 */
package com.elbetra.sweekandroid.datasync;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.octo.android.robospice.SpiceManager;
import com.elbetra.sweekandroid.datamodels.SyncObject;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.SweekDbService;
import com.elbetra.sweekandroid.datasource.network.service.RetrofitSpiceService;
import com.elbetra.sweekandroid.eventbus.ServiceStarted;
import com.elbetra.sweekandroid.utils.logger.SLog;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

public class SyncService extends Service {

    /**
     * Created in initializeComponents and null until then; each method that uses it checks for
     * null first, so calls made before setup are skipped without error.
     */
    private Synchronizer<SyncObject>    synchronizer;
    private SpiceManager                spiceManager = new SpiceManager(RetrofitSpiceService.class);


    /**
     * Passed to the Synchronizer when it is created. A non-empty result is cast to a list of
     * SyncObject, sorted in place and synced; null or empty results and failures stop here.
     */
    private DbOperationListener queryOpListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult dbOperationResult) {

            //we have results
            if (dbOperationResult.getResults() != null && !dbOperationResult.getResults().isEmpty()) {
                List<SyncObject> syncObjects = (List<SyncObject>)dbOperationResult.getResults();

                if (syncObjects != null) {

                    //sort objects in list by their natural order
                    Collections.sort(syncObjects);

                    syncData(syncObjects);
                }
            }
        }

        @Override
        public void onFailed() {
            SLog.d(getClass().getName(), "Query items op failed");
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // If the database service is not running yet, it is only started here, and setup is
        // deferred to onEvent(ServiceStarted).
        if (!isSweekDbServiceRunning()) {
            startService(new Intent(this, SweekDbService.class));
        } else {
            SLog.d(getClass().getName(), "SyncService onCreate");
            initializeComponents();
        }
    }

    private void initializeComponents() {
        // Both guards make this method repeatable: it can run from onCreate and again from onEvent
        // without a second bus registration or a second spice start.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }

        if (spiceManager != null) {
            synchronizer = Synchronizer.createPrepareSync(spiceManager, this, queryOpListener);
        }

        //get all data
        getAllDataForSync();
    }

    @Override
    public void onDestroy() {
        if (synchronizer != null) {
            synchronizer.stopSync();
        }
        if (spiceManager != null && spiceManager.isStarted()) {
            // The spice manager is stopped only if it was started, and only after the synchronizer
            // has been stopped.
            spiceManager.shouldStop();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        SLog.d(getClass().getName(), "SyncService stopped");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registration is needed here too because onCreate may return without calling
        // initializeComponents; without it the ServiceStarted event would never reach onEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        SLog.d(getClass().getName(), "SyncService started");

        // With START_NOT_STICKY, if the process is killed Android does not recreate the service
        // unless new start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * The de.greenrobot EventBus finds this subscriber method by its onEvent name. Each call
     * repeats the full setup, including a new Synchronizer and a new full data query.
     */
    public void onEvent(ServiceStarted event) {
        initializeComponents();
    }

    //get all items from db - Update local sync items with latest local data
    private void getAllDataForSync() {
        if (synchronizer != null) {
            synchronizer.getAllSyncData();
        }
    }

    //--------------sync methods---------------
    private void syncData(List<SyncObject> syncObjects) {
        if (synchronizer != null) {
            synchronizer.syncItems(syncObjects);
        }
    }

    //---------------Helpers------------------

    private boolean isSweekDbServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running services the system reports and matches SweekDbService by fully
        // qualified class name; Integer.MAX_VALUE lifts the limit on how many are returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SweekDbService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
