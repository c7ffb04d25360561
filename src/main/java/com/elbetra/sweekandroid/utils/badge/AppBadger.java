package com.elbetra.sweekandroid.utils.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.LinkedList;
import java.util.List;

/**
 * Picks a launcher-specific badger once per process and reuses it. The chosen badger and the app's
 * launch component are cached in static fields.
 */
public class AppBadger {

    private static final String LOG_TAG = "AppBadger";

    private static IBadger appBadger;
    private static ComponentName sComponentName;

    private AppBadger() {

    }

    /**
     * Probed in this order. The first class whose supported launchers include the current home
     * package wins.
     */
    private static final List<Class<? extends IBadger>> BADGERS = new LinkedList<>();

    static {
        BADGERS.add(AsusBadger.class);
        BADGERS.add(HTCBadger.class);
        BADGERS.add(HuaweiBadger.class);
        BADGERS.add(LgBadger.class);
        BADGERS.add(SamsungBadger.class);
        BADGERS.add(SonyBadger.class);
    }


    /**
     * Try to execute custom badge for notification.
     *
     * @param context The context for create badge.
     * @param count   The count badge display on notification.
     * @return True if no exception was thrown while applying the badge.
     */
    public static boolean applyCount(Context context, int count) {
        try {
            applyCountOrThrow(context, count);
            return true;
        } catch (final Exception e) {
            SLog.e(LOG_TAG, "Unable to execute badge", e);
            return false;
        }
    }

    /**
     * Try to execute custom badge for notification. Errors raised by the
     * badger itself are ignored.
     *
     * @param context The context for create badge.
     * @param count   The count badge display on notification.
     */
    public static void applyCountOrThrow(final Context context, final int count) throws Exception {
        // Chosen lazily. initBadger runs again on every call while no badger has been chosen, for
        // example when no single home activity resolves.
        if (appBadger == null) {
            initBadger(context);
        }

        try {
            appBadger.executeBadge(context, sComponentName, count);
        } catch (final Exception e) {
            // Ignore
        }
    }

    public static boolean removeCount(final Context context) {
        return applyCount(context, 0);
    }

    /**
     * Try to remove badge from notification.
     *
     * @param context The context for remove badge.
     */
    public static void removeCountOrThrow(final Context context) throws Exception {
        applyCountOrThrow(context, 0);
    }

    /**
     * Init current badger or find a new one for current device.
     *
     * @param context The context for init badge.
     * @return True if a home launcher was resolved and a badger was chosen.
     */
    private static boolean initBadger(final Context context) {
        // Throws if the package has no launch intent, and applyCount then returns false.
        sComponentName = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent();

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With several home apps and no default, the system chooser resolves instead of a
        // launcher, so no badger is picked.
        if (resolveInfo == null || resolveInfo.activityInfo.name.toLowerCase().contains("resolver")) {
            return false;
        }

        final String currentHomePackage = resolveInfo.activityInfo.packageName;
        for (final Class<? extends IBadger> badge : BADGERS) {
            IBadger shortcutBadger = null;
            try {
                // Needs a public no-argument constructor. Classes that fail to instantiate are
                // skipped.
                shortcutBadger = badge.newInstance();
            } catch (final Exception e) {
                // Ignore
            }

            if (shortcutBadger != null && shortcutBadger.getSupportLaunchers().contains(currentHomePackage)) {
                appBadger = shortcutBadger;
                break;
            }
        }

        if (appBadger == null) {
            // Fallback when the home package matches none of the listed badgers.
            appBadger = new DefaultBadger();
        }
        return true;
    }
}
