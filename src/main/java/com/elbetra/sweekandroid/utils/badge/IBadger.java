package com.elbetra.sweekandroid.utils.badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Interface for launcher shortcut badges providers.
 */
public interface IBadger {

    /**
     * Executes required actions to set shortcut badge.
     *
     * @param context       context.
     * @param componentName Main intent component name.
     * @param badgeCount    Badge number.
     */
    void executeBadge(Context context, ComponentName componentName, int badgeCount);

    /**
     * Getter for list of supported launcher package names.
     *
     * @return List of supported launcher package names.
     */
    List<String> getSupportLaunchers();



}
