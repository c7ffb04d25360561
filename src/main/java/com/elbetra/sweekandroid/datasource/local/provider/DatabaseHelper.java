/*
 * Opens the local SQLite database "sweek.db" through an OrmLite helper base class and gives it the
 * same SweekUriMatcher that SweekProvider obtains, under the same authority.
 */
package com.elbetra.sweekandroid.datasource.local.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.blandware.android.atleap.provider.ormlite.OrmLiteDatabaseHelper;
import com.blandware.android.atleap.provider.ormlite.OrmLiteUriMatcher;
import com.j256.ormlite.support.ConnectionSource;

public class DatabaseHelper extends OrmLiteDatabaseHelper {

  public static final String DATABASE_NAME = "sweek.db";

  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and here
   * onUpgrade only passes the call to the base class.
   */
  public static final int DATABASE_VERSION = 35;

  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, DATABASE_VERSION);
  }

  @Override
  public OrmLiteUriMatcher getUriMatcher() {
    return OrmLiteUriMatcher.getInstance(SweekUriMatcher.class, Contract.CONTENT_AUTHORITY);
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    super.onUpgrade(database, connectionSource, oldVersion, newVersion);
  }
}
