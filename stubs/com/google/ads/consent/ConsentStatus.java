/*
 * Stand-in for the Google consent SDK's ConsentStatus (com.google.ads.consent), which is not
 * served: written from this app's calls, not the real library.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    /**
     * Only UNKNOWN here; the consent SDK also has PERSONALIZED and NON_PERSONALIZED.
     */
    UNKNOWN
}
