package com.elbetra.sweekandroid.utils.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

/**
 * Badger for the Asus launcher: the BADGE_COUNT_UPDATE broadcast, with the "vip" count the launcher also reads.
 */
public class AsusBadger implements IBadger {

    private static final String INTENT_EXTRA_VIP_COUNT = "badge_vip_count";

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) {
        // This is the same broadcast DefaultBadger sends, with one extra added.
        Intent intent = DefaultBadger.createBadgeCountIntent(componentName, badgeCount);
        // The vip count is always sent as 0.
        intent.putExtra(INTENT_EXTRA_VIP_COUNT, 0);
        context.sendBroadcast(intent);
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Collections.singletonList("com.asus.launcher");
    }
}
