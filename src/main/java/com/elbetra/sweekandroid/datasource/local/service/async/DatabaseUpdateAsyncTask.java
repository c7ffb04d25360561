/*
 * Runs a single update off the main thread and reports the outcome to an optional listener.
 * doInBackground lets the DbUpdateObj apply its change through the shared helper. onPostExecute
 * runs on the main thread and turns a non-null result into onSuccess and null into onFailed.
 */
package com.elbetra.sweekandroid.datasource.local.service.async;

import android.os.AsyncTask;

import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;

public class DatabaseUpdateAsyncTask<T extends DbObject> extends AsyncTask<Void, Void, DbOperationResult<T>> {

    private DbUpdateObj<T> updateObject;
    private DatabaseHelper databaseHelper;
    private DbOperationListener dbOperationListener;


    public DatabaseUpdateAsyncTask(DbUpdateObj<T> updateObject,DatabaseHelper dbHelper, DbOperationListener dbOperationListener) {
        this.updateObject = updateObject;
        this.databaseHelper = dbHelper;
        this.dbOperationListener = dbOperationListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DbOperationResult<T> doInBackground(Void... params) {


        // A missing updateObject means nothing is written, and the null return is reported as a
        // failure.
        if (updateObject != null) {
            try {
                // Any exception from update is printed and swallowed, so the caller only sees
                // onFailed, never the cause.
                return updateObject.update(databaseHelper);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(DbOperationResult<T> dbRecord) {
        super.onPostExecute(dbRecord);
        // The listener may be null, in which case the update's outcome is not reported.
        if (dbOperationListener != null) {
            if (dbRecord != null) {
                dbOperationListener.onSuccess(dbRecord);
            } else {
                dbOperationListener.onFailed();
            }
        }
    }
}
