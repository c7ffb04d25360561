/*
 * Sets the badge with one ContentResolver.call on a launcher provider URI, passing method
 * "change_badge" and a Bundle that holds the package, the activity class and the count.
 */
package com.elbetra.sweekandroid.utils.badge;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

/**
 * Badger for the Huawei launcher: the "change_badge" call on its settings provider.
 */
public class HuaweiBadger implements IBadger {

    private static final Uri BADGE_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) {
        Bundle extra = new Bundle();
        // The package comes from the calling context, not from componentName. Only the class is
        // taken from the component, so the component is expected to belong to this app.
        extra.putString("package", context.getPackageName());
        extra.putString("class", componentName.getClassName());
        extra.putInt("badgenumber", badgeCount);
        context.getContentResolver().call(BADGE_URI, "change_badge", null, extra);
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Collections.singletonList("com.huawei.android.launcher");
    }
}
