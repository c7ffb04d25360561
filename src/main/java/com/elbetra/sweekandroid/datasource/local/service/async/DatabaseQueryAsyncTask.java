/*
 * Runs a query off the main thread and reports the outcome to an optional listener. The QueryParam
 * is turned into an executable query object by DbQueryFactory, which then runs against the helper
 * inside doInBackground. onPostExecute runs on the main thread and calls onSuccess for a non-null
 * result and onFailed otherwise.
 */
package com.elbetra.sweekandroid.datasource.local.service.async;

import android.os.AsyncTask;

import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbQueryFactory;
import com.elbetra.sweekandroid.datasource.local.generic.DbQueryObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.provider.DatabaseHelper;

public class DatabaseQueryAsyncTask<T extends DbObject> extends AsyncTask<Void, Void, DbOperationResult<T>> {

    private QueryParam queryParam;
    private DatabaseHelper databaseHelper;
    private DbOperationListener dbOperationListener;

    public DatabaseQueryAsyncTask(QueryParam queryParam,DatabaseHelper dbHelper, DbOperationListener dbOperationListener) {
        this.dbOperationListener = dbOperationListener;
        this.queryParam = queryParam;
        this.databaseHelper = dbHelper;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DbOperationResult<T> doInBackground(Void... params) {
        // The try covers both the factory lookup and the query, so a failure in either is printed
        // and yields null.
        try {
            // A null queryParam skips the query entirely and falls through to the null return,
            // which the listener sees as onFailed.
            if (queryParam != null) {

                DbQueryFactory dbQueryFactory = new DbQueryFactory();
                // If the factory returned null here, processQuery would throw a
                // NullPointerException; it is caught below like any other failure.
                DbQueryObj dbQueryObj = dbQueryFactory.getDbQuery(queryParam);

                return dbQueryObj.processQuery(databaseHelper);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(DbOperationResult<T> dbRecord) {
        super.onPostExecute(dbRecord);
        // Without a listener, the query result is simply dropped.
        if (dbOperationListener != null) {
            if (dbRecord != null) {
                dbOperationListener.onSuccess(dbRecord);
            } else {
                dbOperationListener.onFailed();
            }
        }
    }
}
