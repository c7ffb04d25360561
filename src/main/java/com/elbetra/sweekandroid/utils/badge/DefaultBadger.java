/*
 * Sends one broadcast carrying the badge count and the app's package and activity class. The
 * intent is built by a package-private helper that other badgers in this package reuse, so the
 * action and extra keys below are shared with them.
 */
package com.elbetra.sweekandroid.utils.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Badger used when the home launcher is none of the known ones: sends the common
 * BADGE_COUNT_UPDATE broadcast that several launchers listen to.
 */
public class DefaultBadger implements IBadger {

    static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    /**
     * The keys are package-private so the intent built by createBadgeCountIntent stays the one
     * format for every badger that reuses it.
     */
    static final String INTENT_EXTRA_BADGE_COUNT = "badge_count";
    static final String INTENT_EXTRA_PACKAGENAME = "badge_count_package_name";
    static final String INTENT_EXTRA_ACTIVITY_NAME = "badge_count_class_name";

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) {
        context.sendBroadcast(createBadgeCountIntent(componentName, badgeCount));
    }

    /**
     * The count is put in as an int extra. Package and class are both read from componentName, so
     * it must be non-null.
     */
    static Intent createBadgeCountIntent(ComponentName componentName, int badgeCount) {
        Intent intent = new Intent(INTENT_ACTION);
        intent.putExtra(INTENT_EXTRA_BADGE_COUNT, badgeCount);
        intent.putExtra(INTENT_EXTRA_PACKAGENAME, componentName.getPackageName());
        intent.putExtra(INTENT_EXTRA_ACTIVITY_NAME, componentName.getClassName());
        return intent;
    }

    @Override
    public List<String> getSupportLaunchers() {
        // A fresh empty list: this badger names no launcher package of its own.
        return new ArrayList<>();
    }
}
