/*
 * Runs a single delete off the main thread and reports the outcome to an optional listener.
 * doInBackground hands the helper to the DbDeleteObj, which performs the delete. onPostExecute
 * runs back on the main thread and turns a non-null result into onSuccess and a null result into
 * onFailed.
 */
package com.elbetra.sweekandroid.datasource.local.service.async;

import android.os.AsyncTask;

import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;

public class DatabaseDeleteAsyncTask<T extends DbObject> extends AsyncTask<Void, Void, DbOperationResult<T>> {

    private DbDeleteObj<T> deleteObj;
    private DatabaseHelper databaseHelper;
    private DbOperationListener listener;


    public DatabaseDeleteAsyncTask(DbDeleteObj<T> deleteObj,DatabaseHelper dbHelper, DbOperationListener listener) {
        this.deleteObj = deleteObj;
        this.databaseHelper = dbHelper;
        this.listener = listener;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DbOperationResult<T> doInBackground(Void... params) {

        // A null deleteObj and an exception thrown by deleteItem both end in a null return, so the
        // listener cannot tell these cases apart; both lead to onFailed.
        if (deleteObj != null) {
            try {
                return deleteObj.deleteItem(databaseHelper);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(DbOperationResult<T> dbRecord) {
        super.onPostExecute(dbRecord);
        // With no listener, the result is discarded after the delete has already happened.
        if (listener != null) {
            if (dbRecord != null) {
                listener.onSuccess(dbRecord);
            } else {
                listener.onFailed();
            }
        }
    }
}
