/*
 * Wraps Android SharedPreferences: each method opens the named file with MODE_PRIVATE, using the
 * context in the weak reference, and reads or writes one key. Writes go through apply, which
 * updates memory at once and saves to disk in the background. A Bundle is stored by flattening it
 * into a Parcel and keeping the bytes as a Base64 string, and it is restored the reverse way.
 */
package com.elbetra.sweekandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import java.lang.ref.WeakReference;

/**
 * Reads and writes the app's settings: each setting lives in the preferences file that the caller names.
 * A setting that is grouped under a sub-name (e.g. the chapters read by the logged user) is stored as
 * "subName_key" in that file.
 */
public class SharedPreferencesManager {

    private static final SharedPreferencesManager INSTANCE = new SharedPreferencesManager();

    public static SharedPreferencesManager getInstance() {
        return INSTANCE;
    }

    /** The sub-name under which the chapters read by the logged user are kept. */
    public static String getChapterReadsPrefsName(Context context) {
        // A logged user id of 42, for example, gives chapter_reads_42.
        return "chapter_reads_" + AuthUtils.Companion.getInstance().getLoggedUserId(context);
    }

    /**
     * Reads the weak reference directly, so the context must still be alive whenever any method
     * here is called.
     */
    private static SharedPreferences prefs(WeakReference<Context> context, String prefName) {
        return context.get().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public String getStringSetting(WeakReference<Context> context, String prefName, String key) {
        // A missing key reads as null.
        return prefs(context, prefName).getString(key, null);
    }

    public void updateStringSetting(WeakReference<Context> context, String prefName, String key, String value) {
        prefs(context, prefName).edit().putString(key, value).apply();
    }

    /**
     * A missing key reads as -1 here, while the next method returns 0 for it.
     */
    public int getIntSetting(WeakReference<Context> context, String prefName, String key) {
        return prefs(context, prefName).getInt(key, -1);
    }

    public int getIntSettingDefaultValueZero(WeakReference<Context> context, String prefName, String key) {
        return prefs(context, prefName).getInt(key, 0);
    }

    public void updateIntSetting(WeakReference<Context> context, String prefName, String key, int value) {
        prefs(context, prefName).edit().putInt(key, value).apply();
    }

    public long getLongSetting(WeakReference<Context> context, String prefName, String key, long defaultValue) {
        return prefs(context, prefName).getLong(key, defaultValue);
    }

    public void updateLongSetting(WeakReference<Context> context, String prefName, String key, long value) {
        prefs(context, prefName).edit().putLong(key, value).apply();
    }

    public boolean getBooleanSetting(WeakReference<Context> context, String prefName, String key) {
        return getBooleanSetting(context, prefName, key, false);
    }

    public boolean getBooleanSetting(WeakReference<Context> context, String prefName, String key, boolean defaultValue) {
        return prefs(context, prefName).getBoolean(key, defaultValue);
    }

    /**
     * With subName chapter_reads_42 and key 7, this reads chapter_reads_42_7, and false if that
     * key is absent.
     */
    public boolean getBooleanSetting(WeakReference<Context> context, String prefName, String subName, String key) {
        return getBooleanSetting(context, prefName, subName + "_" + key, false);
    }

    public void updateBooleanSetting(WeakReference<Context> context, String prefName, String key, boolean value) {
        prefs(context, prefName).edit().putBoolean(key, value).apply();
    }

    /**
     * Takes the value before the key, unlike the plain overload, and builds the same subName_key
     * name as the matching reader.
     */
    public void updateBooleanSetting(WeakReference<Context> context, String prefName, String subName, boolean value, String key) {
        updateBooleanSetting(context, prefName, subName + "_" + key, value);
    }

    public void savePreferencesBundle(WeakReference<Context> context, String prefName, String key, Bundle bundle) {
        // Parcels come from a shared pool, so the finally block returns this one even when writing
        // fails.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            // NO_WRAP keeps the encoded bytes on a single line with no line breaks.
            updateStringSetting(context, prefName, key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
        } finally {
            parcel.recycle();
        }
    }

    public Bundle loadPreferencesBundle(WeakReference<Context> context, String prefName, String key) {
        String saved = getStringSetting(context, prefName, key);
        if (saved == null) {
            return null;
        }
        // Decoding must use the same NO_WRAP flag as savePreferencesBundle.
        byte[] bytes = Base64.decode(saved, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is rewound before
            // reading.
            parcel.setDataPosition(0);
            // The class loader lets Parcelable values inside the bundle be recreated.
            return parcel.readBundle(SharedPreferencesManager.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /** Removes a whole preferences file. */
    public void deletePref(WeakReference<Context> context, String prefName) {
        // Clears every key of the named file in one edit.
        prefs(context, prefName).edit().clear().apply();
    }

    public void deletePref(WeakReference<Context> context, String prefName, String key) {
        // Removes one key, so a later read returns that getter's default.
        prefs(context, prefName).edit().remove(key).apply();
    }
}
