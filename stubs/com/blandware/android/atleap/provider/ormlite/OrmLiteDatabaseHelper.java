/*
 * Stand-in for atleap's OrmLiteDatabaseHelper, which is not served: written from this app's callers,
 * not the real library. An ORMLite open helper that creates a table for each class of its URI matcher
 * and rebuilds them on upgrade.
 */
package com.blandware.android.atleap.provider.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public abstract class OrmLiteDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public OrmLiteDatabaseHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    public abstract OrmLiteUriMatcher getUriMatcher();

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> clazz : getUriMatcher().getClasses()) {
                TableUtils.createTableIfNotExists(connectionSource, clazz);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot create tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> clazz : getUriMatcher().getClasses()) {
                TableUtils.dropTable(connectionSource, clazz, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot drop tables", e);
        }
        onCreate(database, connectionSource);
    }
}
