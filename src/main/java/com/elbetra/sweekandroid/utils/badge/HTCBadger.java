/*
 * Sets the badge by sending two broadcasts in turn. The first names the component in its short
 * flattened form together with the count. The second names only the package together with the
 * count. Both carry the same badgeCount.
 */
package com.elbetra.sweekandroid.utils.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

/**
 * Badger for the HTC Sense launcher: its SET_NOTIFICATION and UPDATE_SHORTCUT broadcasts.
 */
public class HTCBadger implements IBadger {

    private static final String INTENT_SET_NOTIFICATION = "com.htc.launcher.action.SET_NOTIFICATION";
    private static final String INTENT_UPDATE_SHORTCUT = "com.htc.launcher.action.UPDATE_SHORTCUT";
    private static final String EXTRA_COMPONENT = "com.htc.launcher.extra.COMPONENT";
    private static final String EXTRA_COUNT = "com.htc.launcher.extra.COUNT";
    private static final String PACKAGENAME = "packagename";
    private static final String COUNT = "count";

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) {
        Intent notificationIntent = new Intent(INTENT_SET_NOTIFICATION);
        // flattenToShortString abbreviates the class when it starts with the package name. For
        // example, package com.example with class com.example.Main becomes "com.example/.Main".
        notificationIntent.putExtra(EXTRA_COMPONENT, componentName.flattenToShortString());
        notificationIntent.putExtra(EXTRA_COUNT, badgeCount);
        context.sendBroadcast(notificationIntent);

        // This second intent uses different extra keys and leaves out the class name.
        Intent shortcutIntent = new Intent(INTENT_UPDATE_SHORTCUT);
        shortcutIntent.putExtra(PACKAGENAME, componentName.getPackageName());
        shortcutIntent.putExtra(COUNT, badgeCount);
        context.sendBroadcast(shortcutIntent);
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Collections.singletonList("com.htc.launcher");
    }
}
