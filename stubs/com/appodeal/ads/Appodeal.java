/*
 * Stand-in for the Appodeal ads SDK (com.appodeal.ads.Appodeal), which is not served: written
 * from this app's calls, not the real library. Ads are not rebuilt: initialising only records
 * that it was done, there are never native ads, and nothing is shown.
 */
package com.appodeal.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {

    /** Ad type of interstitials (the app asks onResume for 515 = NATIVE | INTERSTITIAL). */
    public static final int INTERSTITIAL = 3;
    /** Ad type of native ads (the app checks isInitialized(512)). */
    public static final int NATIVE = 512;

    private static int initializedAdTypes;

    private Appodeal() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean hasConsent) {
        // Bits only accumulate; unlike the real SDK, no ads start loading.
        initializedAdTypes |= adTypes;
    }

    public static boolean isInitialized(int adTypes) {
        return (initializedAdTypes & adTypes) == adTypes;
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    /** No ad is ever available here, so nothing is shown. */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static int getAvailableNativeAdsCount() {
        return 0;
    }

    public static List<NativeAd> getNativeAds(int count) {
        return new ArrayList<>();
    }
}
