/*
 * Lists the installed apps that can take an ACTION_SEND share, keeping only those whose package is
 * in a fixed package-to-type table, and returns each as a SharingApp plus one clipboard entry,
 * sorted. Both getters follow the same path: build a fresh table, swap the stock messaging package
 * for the device's default SMS app, ask the package manager for matching activities, filter them
 * by the table, then sort. The text getter only differs in its smaller table, which lacks
 * Pinterest and Instagram.
 */
package com.elbetra.sweekandroid.utils.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SharingUtils {

    public static final String LINK_PROFILE_ID = "LINK_PROFILE_ID";
    public static final String LINK_PROFILE_DEVICE = "LINK_PROFILE_DEVICE";

    //Sharing types
    public static final int VIBER_APP = 0;
    public static final int FACEBOOK_APP = 1;
    public static final int FACEBOOK_MESSENGER = 2;
    public static final int WHATS_APP = 3;
    public static final int TWITTER = 4;
    public static final int GMAIL = 5;
    public static final int MESSAGES_PHONE = 6;
    public static final int PINTEREST = 7;
    public static final int TUMBLR = 8;
    public static final int GOOGLE_PLUS = 9;
    public static final int INSTAGRAM = 10;
    /**
     * This code has no package in either table; the getters add it by hand with a null
     * ResolveInfo.
     */
    public static final int COPY_TO_CLIPBOARD = 11;

    //Sharing apps id
    private static final String VIBER_ID = "com.viber.voip";
    /**
     * Package ids are compared for exact equality with activityInfo.packageName, so a different
     * package name for the same app is not offered.
     */
    private static final String FACEBOOK_APP_ID =  "com.facebook.katana";
    private static final String FACEBOOK_MESSENGER_ID =  "com.facebook.orca";
    private static final String WHATS_APP_ID =  "com.whatsapp";
    private static final String TWITTER_ID =  "com.twitter.android";
    private static final String GMAIL_ID =  "com.google.android.gm";
    private static final String MESSAGES_PHONE_ID = "com.google.android.apps.messaging";
    private static final String PINTEREST_ID = "com.pinterest";
    private static final String TUMBLR_ID = "com.tumblr";
    private static final String GOOGLE_PLUS_ID = "com.google.android.apps.plus";
    private static final String INSTAGRAM_ID = "com.instagram.android";

    /**
     * A new map is built on every call, so the SMS swap made by a getter never carries over to the
     * next call.
     */
    private static HashMap<String, Integer> getDefaultSharingPackageNames() {
        HashMap<String, Integer> sharingPackageNamesMap = new HashMap<>();
        sharingPackageNamesMap.put(VIBER_ID, VIBER_APP);
        sharingPackageNamesMap.put(FACEBOOK_APP_ID, FACEBOOK_APP);
        sharingPackageNamesMap.put(FACEBOOK_MESSENGER_ID, FACEBOOK_MESSENGER);
        sharingPackageNamesMap.put(WHATS_APP_ID, WHATS_APP);
        sharingPackageNamesMap.put(TWITTER_ID, TWITTER);
        sharingPackageNamesMap.put(GMAIL_ID, GMAIL);
        sharingPackageNamesMap.put(MESSAGES_PHONE_ID, MESSAGES_PHONE);
        sharingPackageNamesMap.put(PINTEREST_ID, PINTEREST);
        sharingPackageNamesMap.put(TUMBLR_ID, TUMBLR);
        sharingPackageNamesMap.put(GOOGLE_PLUS_ID, GOOGLE_PLUS);
        sharingPackageNamesMap.put(INSTAGRAM_ID, INSTAGRAM);
        return sharingPackageNamesMap;
    }

    /**
     * Same table as getDefaultSharingPackageNames minus Pinterest and Instagram, so those two
     * never appear among text sharing targets.
     */
    private static HashMap<String, Integer> getDefaultTextSharingPackageNames() {
        HashMap<String, Integer> sharingPackageNamesMap = new HashMap<>();
        sharingPackageNamesMap.put(VIBER_ID, VIBER_APP);
        sharingPackageNamesMap.put(FACEBOOK_APP_ID, FACEBOOK_APP);
        sharingPackageNamesMap.put(FACEBOOK_MESSENGER_ID, FACEBOOK_MESSENGER);
        sharingPackageNamesMap.put(WHATS_APP_ID, WHATS_APP);
        sharingPackageNamesMap.put(TWITTER_ID, TWITTER);
        sharingPackageNamesMap.put(GMAIL_ID, GMAIL);
        sharingPackageNamesMap.put(MESSAGES_PHONE_ID, MESSAGES_PHONE);
        sharingPackageNamesMap.put(TUMBLR_ID, TUMBLR);
        sharingPackageNamesMap.put(GOOGLE_PLUS_ID, GOOGLE_PLUS);
        return sharingPackageNamesMap;
    }

    public static List<SharingApp> getSharingApps(Context context) {
        List<SharingApp> apps = new ArrayList<>();

        final Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("*/*");
        HashMap<String, Integer> sharingPackageNamesMap = getDefaultSharingPackageNames();
        // Telephony.Sms.getDefaultSmsPackage exists only from API 19, so older devices keep the
        // fixed messaging package id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            if (defaultSmsPackageName != null) {
                // Removing first keeps a single package mapped to MESSAGES_PHONE. If the default
                // SMS app is another package, the stock messaging app stops being offered even
                // when installed. If it is the stock package itself, the table ends up unchanged.
                sharingPackageNamesMap.remove(MESSAGES_PHONE_ID);
                sharingPackageNamesMap.put(defaultSmsPackageName, MESSAGES_PHONE);
            }
        }
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(sharingIntent, 0);

        // Keyed by package name, so an app with several send activities yields one entry, holding
        // the last ResolveInfo seen for it.
        HashMap<String, SharingApp> map = new HashMap<>();
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Set<String> defaultAppsSet = sharingPackageNamesMap.keySet();

            for (String packageKey : defaultAppsSet) {
                if (packageKey.equals(packageName)) {
                    // The stored type code comes from the table, so the swapped-in SMS package is
                    // tagged MESSAGES_PHONE.
                    map.put(packageName, new SharingApp(sharingPackageNamesMap.get(packageKey), resolveInfo));
                }
            }
        }
        // The clipboard entry is added only when at least one listed app was found; with none, the
        // returned list is empty.
        if (!map.isEmpty()) {
            apps.addAll(map.values());
            SharingApp copyToClipboardApp = new SharingApp(COPY_TO_CLIPBOARD, null);
            apps.add(copyToClipboardApp);
            // Order comes from SharingApp's own comparison, which also decides where the clipboard
            // entry lands.
            Collections.sort(apps);
        }
        return apps;
    }

    public static List<SharingApp> getTextSharingApps(Context context) {
        List<SharingApp> apps = new ArrayList<>();

        final Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("*/*");
        HashMap<String, Integer> sharingPackageNamesMap = getDefaultTextSharingPackageNames();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            if (defaultSmsPackageName != null) {
                sharingPackageNamesMap.remove(MESSAGES_PHONE_ID);
                sharingPackageNamesMap.put(defaultSmsPackageName, MESSAGES_PHONE);
            }
        }
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(sharingIntent, 0);

        HashMap<String, SharingApp> map = new HashMap<>();
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Set<String> defaultAppsSet = sharingPackageNamesMap.keySet();

            for (String packageKey : defaultAppsSet) {
                if(packageKey.equals(packageName)) {
                    map.put(packageName, new SharingApp(sharingPackageNamesMap.get(packageKey), resolveInfo));
                }
            }
        }
        if (!map.isEmpty()) {
            apps.addAll(map.values());
            SharingApp copyToClipboardApp = new SharingApp(COPY_TO_CLIPBOARD, null);
            apps.add(copyToClipboardApp);
            Collections.sort(apps);
        }
        return apps;
    }

}
