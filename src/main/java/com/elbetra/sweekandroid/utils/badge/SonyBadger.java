/*
 * Sets the badge with one broadcast that names the package and the activity class. The count is
 * sent as text, with a flag saying whether to show it. Two launcher package names are claimed.
 */
package com.elbetra.sweekandroid.utils.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

/**
 * Badger for the Sony home launchers: their UPDATE_BADGE broadcast.
 */
public class SonyBadger implements IBadger {

    private static final String INTENT_ACTION = "com.sonyericsson.home.action.UPDATE_BADGE";
    private static final String EXTRA_PACKAGE_NAME = "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME";
    private static final String EXTRA_ACTIVITY_NAME = "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME";
    private static final String EXTRA_MESSAGE = "com.sonyericsson.home.intent.extra.badge.MESSAGE";
    private static final String EXTRA_SHOW_MESSAGE = "com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE";

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) {
        Intent intent = new Intent(INTENT_ACTION);
        intent.putExtra(EXTRA_PACKAGE_NAME, componentName.getPackageName());
        intent.putExtra(EXTRA_ACTIVITY_NAME, componentName.getClassName());
        // The count goes out as a String, not an int: 3 is sent as "3".
        intent.putExtra(EXTRA_MESSAGE, String.valueOf(badgeCount));
        // A count of 0 or below sends false, so the badge is hidden rather than showing "0". For
        // example, 0 gives ("0", false) and 5 gives ("5", true).
        intent.putExtra(EXTRA_SHOW_MESSAGE, badgeCount > 0);
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.sonyericsson.home", "com.sonymobile.home");
    }
}
