/*
 * Stand-in for atleap's OrmLiteProvider, which is not served: written from this app's callers,
 * not the real library. A ContentProvider over the tables of an ORMLite helper, one model class
 * per URI path of its matcher.
 */
package com.blandware.android.atleap.provider.ormlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.table.DatabaseTableConfig;

public abstract class OrmLiteProvider extends ContentProvider {

    private OrmLiteSqliteOpenHelper helper;

    protected abstract OrmLiteSqliteOpenHelper createHelper();

    public abstract OrmLiteUriMatcher getUriMatcher();

    public abstract String getAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized OrmLiteSqliteOpenHelper getHelper() {
        if (helper == null) {
            helper = createHelper();
        }
        return helper;
    }

    private String table(Uri uri) {
        Class<?> clazz = getUriMatcher().getClass(uri);
        if (clazz == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return DatabaseTableConfig.extractTableName(clazz);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getHelper().getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + getAuthority() + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = getHelper().getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getHelper().getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getHelper().getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
