/*
 * Keeps Facebook login state in the USER_PREF preferences through SharedPreferencesManager. It
 * stores a flag marking a Facebook sign-in and the AccessToken turned into a JSON string by
 * AppUtils. The setters write these entries, isUserLoggedWithFacebook reads the flag, and
 * deleteFacebookData removes both.
 */
package com.elbetra.sweekandroid.utils;

import android.content.Context;

import com.facebook.AccessToken;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class FacebookUtils {

    private static final String IS_USER_LOGGED_WITH_FACEBOOK = "IS_USER_LOGGED_WITH_FACEBOOK";
    private static final String FACEBOOK_TOKEN_KEY = "FACEBOOK_TOKEN_KEY";

    private static String FB_PUBLIC_PROFILE_PERMISSION = "public_profile";
    private static String FB_EMAIL_PERMISSION = "email";

    /**
     * The token is stored as JSON text under FACEBOOK_TOKEN_KEY, replacing any earlier token.
     */
    public static void saveFbAccessToken(Context context, AccessToken token) {
        String json = AppUtils.convertObjToJsonString(token, AccessToken.class);
        SharedPreferencesManager.getInstance().updateStringSetting(new WeakReference<>(context), "USER_PREF", FACEBOOK_TOKEN_KEY, json);
    }

    public static void setUserLoggedWithFacebook(Context context){
        SharedPreferencesManager.getInstance().updateBooleanSetting(new WeakReference<>(context), "USER_PREF", IS_USER_LOGGED_WITH_FACEBOOK, true);
    }

    /**
     * Returns false when the flag was never written or when the read throws.
     */
    public static boolean isUserLoggedWithFacebook(Context context){
        try{
            return SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<>(context), "USER_PREF", IS_USER_LOGGED_WITH_FACEBOOK, false);
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns public_profile and email, in that order, as a fixed-size list.
     */
    public static List<String> getFacebookPermissionsList(){
        return Arrays.asList(FB_PUBLIC_PROFILE_PERMISSION, FB_EMAIL_PERMISSION);
    }

    /**
     * Package-private; clears both the flag and the stored token, so isUserLoggedWithFacebook
     * reads false afterwards.
     */
    static void deleteFacebookData(Context context){
        SharedPreferencesManager.getInstance().deletePref(new WeakReference<>(context), "USER_PREF", IS_USER_LOGGED_WITH_FACEBOOK);
        SharedPreferencesManager.getInstance().deletePref(new WeakReference<>(context), "USER_PREF", FACEBOOK_TOKEN_KEY);
    }
}
