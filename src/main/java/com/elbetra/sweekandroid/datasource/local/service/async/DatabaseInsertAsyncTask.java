/*
 * Runs a single insert off the main thread and reports the outcome to an optional listener.
 * doInBackground passes the helper to the DbInsertObj, whose createItem does the work.
 * onPostExecute runs on the main thread and maps a non-null result to onSuccess and null to
 * onFailed.
 */
package com.elbetra.sweekandroid.datasource.local.service.async;

import android.os.AsyncTask;

import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;

public class DatabaseInsertAsyncTask<T extends DbObject> extends AsyncTask<Void, Void, DbOperationResult<T>> {

    private DbInsertObj<T> insertObj;
    private DatabaseHelper databaseHelper;
    private DbOperationListener dbOperationListener;


    public DatabaseInsertAsyncTask(DbInsertObj<T> insertObj,DatabaseHelper dbHelper, DbOperationListener dbOperationListener) {
        this.insertObj = insertObj;
        this.databaseHelper = dbHelper;
        this.dbOperationListener = dbOperationListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DbOperationResult<T> doInBackground(Void... params) {

        // If insertObj is missing, the method returns null without touching the database. A thrown
        // exception is printed and also ends as null, so both cases surface as onFailed.
        if (insertObj != null) {
            try {
                return insertObj.createItem(databaseHelper);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(DbOperationResult<T> dbRecord) {
        super.onPostExecute(dbRecord);
        // The listener is optional. When it is null the insert still happens, but nobody is told
        // whether it worked.
        if (dbOperationListener != null) {
            if (dbRecord != null) {
                dbOperationListener.onSuccess(dbRecord);
            } else {
                dbOperationListener.onFailed();
            }
        }
    }
}
