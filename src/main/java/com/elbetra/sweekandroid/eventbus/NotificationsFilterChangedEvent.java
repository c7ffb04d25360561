/*
 * Turns a filter label string into a FilterNotificationsType by comparing it with localized string
 * resources. The constructor resolves the label once, so the Context is used only during
 * construction and is not stored. Receivers read the result through getNotificationType.
 */
package com.elbetra.sweekandroid.eventbus;

import android.content.Context;

import com.elbetra.sweekandroid.R;

public class NotificationsFilterChangedEvent {

    private FilterNotificationsType filterByNotificationType;

    /**
     * @param context Used to resolve the localized filter names.
     */
    public NotificationsFilterChangedEvent(Context context, String notificationsFilter) {
        // A null label skips resolution and leaves the type null, unlike an unmatched label, which
        // becomes ALL.
        if (notificationsFilter != null)
            filterByNotificationType = getFilterByNotificationType(context, notificationsFilter);
    }

    private FilterNotificationsType getFilterByNotificationType(Context context, String notificationsFilter) {

        // Uses exact, case-sensitive equals against each resource in turn, and the first match
        // wins.
        if (notificationsFilter.equals(context.getString(R.string.all_notifications)))
            return FilterNotificationsType.ALL;
        else if (notificationsFilter.equals(context.getString(R.string.you_notifications)))
            return FilterNotificationsType.YOU;
        else if (notificationsFilter.equals(context.getString(R.string.following_notifications)))
            return FilterNotificationsType.FOLLOWING;
        else if (notificationsFilter.equals(context.getString(R.string.on_sweek_notifications)))
            return FilterNotificationsType.ON_SWEEK;

        // A label that matches none of the four resources falls back to ALL, for example a label
        // that differs from a resource only in letter case.
        return FilterNotificationsType.ALL;
    }

    public FilterNotificationsType getNotificationType() {
        return filterByNotificationType;
    }

    public enum FilterNotificationsType {
        ALL,
        YOU,
        FOLLOWING,
        ON_SWEEK
    }
}
