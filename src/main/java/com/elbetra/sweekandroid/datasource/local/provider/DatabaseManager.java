package com.elbetra.sweekandroid.datasource.local.provider;

import android.content.Context;

import org.koin.java.KoinJavaComponent;

/**
 * Hands out the app's one {@link DatabaseHelper}, the one Koin holds.
 */
public class DatabaseManager {

    /**
     * The context is not used. Every caller gets the same helper held by Koin.
     */
    public DatabaseHelper getHelper(Context context) {
        return KoinJavaComponent.get(DatabaseHelper.class);
    }
}
