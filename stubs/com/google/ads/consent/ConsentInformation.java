/*
 * Stand-in for the Google consent SDK's ConsentInformation (com.google.ads.consent), which is
 * not served: written from this app's calls, not the real library. There is no consent service
 * to ask, so every update request fails (reported on the main thread, as a network answer would
 * be), and whether the user is in the EEA stays unknown.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void reset() {
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onFailedToUpdateConsentInfo("Consent information is not available"));
    }

    /** Unknown here, which this method counts as possibly in the EEA. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
