/*
 * Sends the shared BADGE_COUNT_UPDATE intent from DefaultBadger and claims two Samsung launcher
 * packages.
 */
package com.elbetra.sweekandroid.utils.badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Badger for the Samsung TouchWiz launchers, which take the BADGE_COUNT_UPDATE broadcast.
 */
public class SamsungBadger implements IBadger {

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) {
        context.sendBroadcast(DefaultBadger.createBadgeCountIntent(componentName, badgeCount));
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.sec.android.app.launcher", "com.sec.android.app.twlauncher");
    }
}
