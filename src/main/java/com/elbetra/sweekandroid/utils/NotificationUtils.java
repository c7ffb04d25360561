package com.elbetra.sweekandroid.utils;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Remembers whether the past notifications were already fetched from the server into the local
 * database, so the activity feed asks for them only once per login.
 */
public class NotificationUtils {

    private static final String USER_PREF = "USER_PREF";
    private static final String PAST_NOTIFICATIONS_LOADED_PREF_KEY = "PAST_NOTIFICATIONS_LOADED";

    private NotificationUtils() {
    }

    /**
     * Defaults to false when never stored, so the first check after install asks the server.
     */
    public static boolean getPastNotificationsLoaded(Context context) {
        return SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<>(context), USER_PREF,
                PAST_NOTIFICATIONS_LOADED_PREF_KEY, false);
    }

    public static void setPastNotificationsLoaded(Context context, boolean loaded) {
        SharedPreferencesManager.getInstance().updateBooleanSetting(new WeakReference<>(context), USER_PREF,
                PAST_NOTIFICATIONS_LOADED_PREF_KEY, loaded);
    }
}
