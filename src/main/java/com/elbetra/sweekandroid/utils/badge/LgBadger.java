/*
 * Reuses the shared BADGE_COUNT_UPDATE intent from DefaultBadger and claims two LG launcher
 * packages.
 */
package com.elbetra.sweekandroid.utils.badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Badger for the LG launchers, which take the BADGE_COUNT_UPDATE broadcast.
 */
public class LgBadger implements IBadger {

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) {
        context.sendBroadcast(DefaultBadger.createBadgeCountIntent(componentName, badgeCount));
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.lge.launcher", "com.lge.launcher2");
    }
}
