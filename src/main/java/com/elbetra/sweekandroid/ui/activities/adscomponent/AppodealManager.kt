package com.elbetra.sweekandroid.ui.activities.adscomponent

import android.app.Activity
import android.content.Context
import com.appodeal.ads.Appodeal
import com.elbetra.sweekandroid.utils.SharedPreferencesManager
import java.lang.ref.WeakReference

/**
 * Appodeal set-up and the rules for the ads: the user's GDPR answer (asked once on
 * AppodealGDPRActivity), initialising Appodeal for native and interstitial ads with that answer,
 * and an interstitial after every few chapters read.
 */
class AppodealManager {

    companion object {
        private const val APPODEAL_APP_KEY = "YOUR_APPODEAL_APP_KEY"
        private const val ADS_PREF = "ADS_PREF"
        private const val CONSENT_SHOWN_PREF_KEY = "GDPR_CONSENT_SHOWN"
        private const val CONSENT_RESULT_PREF_KEY = "GDPR_CONSENT_RESULT"
        private const val READ_CHAPTERS_PREF_KEY = "AD_READ_CHAPTER_INDEX"

        /** An interstitial is shown when this many chapters were read since the last one. */
        private const val CHAPTERS_BETWEEN_INTERSTITIALS = 3

        /**
         * With a null activity nothing is initialised, so showInterstitialAd stays a no-op.
         */
        fun initAppodeal(activity: Activity?) {
            if (activity == null) {
                return
            }
            // The ad types are bit flags combined with or. The consent value is the saved answer,
            // which is false while none is saved.
            Appodeal.initialize(
                activity,
                APPODEAL_APP_KEY,
                Appodeal.NATIVE or Appodeal.INTERSTITIAL,
                getResultGDPR(activity)
            )
        }

        /**
         * False for a null context and until saveResultGDPR has run once.
         */
        fun wasConsentShown(context: Context?): Boolean {
            return context != null && SharedPreferencesManager.getInstance()
                .getBooleanSetting(WeakReference(context), ADS_PREF, CONSENT_SHOWN_PREF_KEY, false)
        }

        /** Saves the user's GDPR answer; the consent question is then not asked again. */
        fun saveResultGDPR(context: Context?, hasConsent: Boolean) {
            if (context == null) {
                return
            }
            // The result is written before the shown flag. If the process dies in between, the
            // question is asked again rather than "shown" being true with no answer.
            SharedPreferencesManager.getInstance()
                .updateBooleanSetting(WeakReference(context), ADS_PREF, CONSENT_RESULT_PREF_KEY, hasConsent)
            SharedPreferencesManager.getInstance()
                .updateBooleanSetting(WeakReference(context), ADS_PREF, CONSENT_SHOWN_PREF_KEY, true)
        }

        /**
         * With no saved answer this defaults to false, i.e. no consent.
         */
        private fun getResultGDPR(context: Context): Boolean {
            return SharedPreferencesManager.getInstance()
                .getBooleanSetting(WeakReference(context), ADS_PREF, CONSENT_RESULT_PREF_KEY, false)
        }

        /** Counts one more chapter read and tells whether an interstitial is due. */
        fun shouldShowReadChapterAd(context: Context?): Boolean {
            if (context == null) {
                return false
            }
            // The count is stored on every call and never reset here; the caller must call
            // resetAdReadChapterIndex. Example: stored 0 gives false, false, then true on the
            // third call. Without a reset, the fourth call (4 >= 3) is true again.
            val readChapters = SharedPreferencesManager.getInstance()
                .getIntSettingDefaultValueZero(WeakReference(context), ADS_PREF, READ_CHAPTERS_PREF_KEY) + 1
            SharedPreferencesManager.getInstance()
                .updateIntSetting(WeakReference(context), ADS_PREF, READ_CHAPTERS_PREF_KEY, readChapters)
            return readChapters >= CHAPTERS_BETWEEN_INTERSTITIALS
        }

        fun showInterstitialAd(activity: Activity?) {
            // Does nothing until Appodeal has been initialised for interstitials, e.g. before
            // initAppodeal has run.
            if (activity != null && Appodeal.isInitialized(Appodeal.INTERSTITIAL)) {
                Appodeal.show(activity, Appodeal.INTERSTITIAL)
            }
        }

        fun resetAdReadChapterIndex(context: Context?) {
            if (context == null) {
                return
            }
            // After the reset the next interstitial is due after three more chapters.
            SharedPreferencesManager.getInstance()
                .updateIntSetting(WeakReference(context), ADS_PREF, READ_CHAPTERS_PREF_KEY, 0)
        }
    }
}
