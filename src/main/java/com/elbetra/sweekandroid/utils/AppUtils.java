package com.elbetra.sweekandroid.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datamodels.Copyright;
import com.elbetra.sweekandroid.datamodels.DeviceInfo;
import com.elbetra.sweekandroid.datamodels.StoryRating;
import com.elbetra.sweekandroid.datamodels.StoryStatus;
import com.elbetra.sweekandroid.datasource.network.request.objects.FullySupportedLanguageList;
import com.elbetra.sweekandroid.datasource.network.request.objects.SupportedLanguage;
import com.elbetra.sweekandroid.eventbus.HideCreateStoryFooterEvent;
import com.elbetra.sweekandroid.eventbus.ResetMessagesNotificationsCounterEvent;
import com.elbetra.sweekandroid.eventbus.ResetNotificationsCounterEvent;
import com.elbetra.sweekandroid.utils.imageLoading.OnImageSavedListener;
import com.elbetra.sweekandroid.utils.imageLoading.OnImagesLoadedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Every member is static, so this state is shared by every caller in the process and lasts only as
 * long as the process does, apart from the values written to preferences or files.
 */
public class AppUtils {

    // region static final String
    private static final String APP_ICON_NOTIFICATIONS_COUNTER_SHARED_PREF_KEY = "APP_ICON_NOTIFICATIONS_COUNTER_SHARED_PREF_KEY_%s";
    /**
     * Keys containing %s are filled through String.format with the logged-in user id, so each
     * account keeps a separate counter; for example, user 42 gives
     * NOTIFICATIONS_COUNTER_SHARED_PREF_KEY_42.
     */
    private static final String NOTIFICATIONS_COUNTER_SHARED_PREF_KEY = "NOTIFICATIONS_COUNTER_SHARED_PREF_KEY_%s";
    private static final String MESSAGES_NOTIFICATIONS_COUNTER_SHARED_PREF_KEY = "MESSAGES_NOTIFICATIONS_COUNTER_SHARED_PREF_KEY_%s";
    private static final String WRITE_FOOTER_VISIBILITY_PREF_KEY = "WRITE_FOOTER_VISIBILITY_PREF_KEY";
    private static final String PROFILE_CREATION_IN_PROGRESS = "PROFILE_CREATION_IN_PROGRESS";
    private static final String POPULAR_TAB_SCROLL_POS_PREF_KEY = "POPULAR_TAB_SCROLL_POS_PREF_KEY";
    private static final String READING_LANGUAGE_POPUP_PREF_KEY = "READING_LANGUAGE_POPUP_PREF_KEY";
    private static final String APPLICATION_VISIBILITY_PREF_KEY = "APPLICATION_VISIBILITY_PREF_KEY%s";
    /**
     * Formatted with the other participant's user id, which gives one read or unread flag per
     * conversation.
     */
    private static final String USER_CONVERSATION_PREF_KEY = "CONVERSATION_PREF_KEY%s";
    /**
     * These keys take two placeholders, story id first and user id second, so one flag exists per
     * story, per user and per word-count threshold; for example, story 7 and user 3 give
     * ..._5000W_STORY_PREF_KEY_7_3.
     */
    private static final String USER_SELF_PUBLISHED_5000W_STORY_PREF_KEY = "USER_SELF_PUBLISHED_5000W_STORY_PREF_KEY_%s_%s";
    private static final String USER_SELF_PUBLISHED_20000W_STORY_PREF_KEY = "USER_SELF_PUBLISHED_20000W_STORY_PREF_KEY_%s_%s";
    private static final String USER_SELF_PUBLISHED_40000W_STORY_PREF_KEY = "USER_SELF_PUBLISHED_40000W_STORY_PREF_KEY_%s_%s";
    /**
     * Not formatted with a user id, so the explore landing count is shared by every account on the
     * device.
     */
    private static final String EXPLORE_PAGE_LANDING_TIMES_PREF_KEY = "EXPLORE_PAGE_LANDING_TIMES_PREF_KEY";
    // endregion

    private static final String COMMENT_SUGGESTION_LANDING_TIMES_PREF_KEY = "COMMENT_SUGGESTION_LANDING_TIMES_PREF_KEY";
    private static final String COMMENT_SUGGESTION_SHOWED_TIMES_PREF_KEY = "COMMENT_SUGGESTION_SHOWED_TIMES_PREF_KEY";
    /**
     * With both limits at 4, shouldShowCommentSuggestionDialog counts four landings, returns true
     * on the fifth call, and stops returning true after the dialog has been allowed four times,
     * which happens after twenty calls.
     */
    private static final Integer COMMENT_MAX_LANDING_TIMES = 4;
    private static final Integer COMMENT_MAX_SHOWING_TIMES = COMMENT_MAX_LANDING_TIMES;

    private static final String FOLLOW_SUGGESTION_LANDING_TIMES_PREF_KEY = "FOLLOW_SUGGESTION_LANDING_TIMES_PREF_KEY";
    private static final String FOLLOW_SUGGESTION_SHOWED_TIMES_PREF_KEY = "FOLLOW_SUGGESTION_SHOWED_TIMES_PREF_KEY";
    /**
     * The follow limits are chained to the comment limits, so changing COMMENT_MAX_LANDING_TIMES
     * changes all four values at once.
     */
    private static final Integer FOLLOW_MAX_LANDING_TIMES = COMMENT_MAX_SHOWING_TIMES;
    private static final Integer FOLLOW_MAX_SHOWING_TIMES = FOLLOW_MAX_LANDING_TIMES;


    public static final String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    /**
     * A relative path whose spaces are already percent-encoded as %20.
     */
    public static final String DEFAULT_COVER_IMAGE_URL = "uploads/Generic%20cover%20image%20large.png";
    public static final String SELF_PUBLISH_URL = "http://publish.storyapp.example/site/";

    /**
     * Static initializers run in textual order, and these lines call a static method that returns
     * a constant, so the four page URLs are ready before any method of the class runs.
     */
    private static String ABOUT_URL = getWebBaseUrl() + "about";
    private static String PRIVACY_POLICY_URL = getWebBaseUrl() + "privacy-policy";
    private static String TERMS_OF_USE_URL = getWebBaseUrl() + "terms-of-use";
    private static String FAQ_URL = getWebBaseUrl() + "faq";

    public static final Pattern URL_PATTERN = Pattern.compile("(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * Used as the request code for all three permission requests in this class, so the
     * permission-result callback receives 1 whichever request produced it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * requestPermissions asks for all four of these, while verifyStoragePermissions checks only
     * three of them: write storage and both location permissions.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static String[] PERMISSIONS_READ_WRITE_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Custom permission names for a launcher badge provider, checked and requested by the badge
     * methods below.
     */
    private static String[] PERMISSIONS_SAMSUNG_BADGE = {
            "com.sec.android.provider.badge.permission.READ",
            "com.sec.android.provider.badge.permission.WRITE"
    };

    /**
     * Resolved once when the class loads, from the shared external storage root. Every user,
     * cover, profile and database path is built under it, and deleteUserData removes the whole
     * tree.
     */
    private static final String MAIN_STORAGE_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Sweek" + File.separator;
    public static final String DB_STORAGE_FOLDER_PATH = MAIN_STORAGE_FOLDER_PATH + "Database" + File.separator;
    private static final String FILES_STORAGE_FOLDER_PATH = MAIN_STORAGE_FOLDER_PATH + "User Files" + File.separator;
    /**
     * The %s is replaced by the logged-in user id in getStorageDeviceUserFile; for example, user
     * 42 gives <root>/User Files/42/.
     */
    private static final String USER_FILES_STORAGE_FOLDER_PATH = FILES_STORAGE_FOLDER_PATH + "%s" + File.separator;
    /**
     * Starts with a separator because it is appended to a File's string form, which carries no
     * trailing separator.
     */
    private static final String COVERS_STORAGE_FOLDER_PATH = File.separator + "Covers" + File.separator;
    private static final String PROFILE_IMAGES_STORAGE_FOLDER_PATH = File.separator + "Profile" + File.separator;

    /**
     * Filled by saveFullySupportedLanguages. Entries are only added, never removed, so a language
     * stays marked as supported until the process ends.
     */
    private static HashMap<String, Boolean> fullySupportedLanguages = new HashMap<>();
    /**
     * Null until createAppDefaults runs. The getters return these same map instances, so a caller
     * that modifies one changes the shared defaults.
     */
    private static HashMap<Integer, Category> defaultCategories = null;
    private static HashMap<Integer, Copyright> defaultCopyrights = null;
    private static HashMap<Integer, StoryStatus> defaultStoryStatuses = null;
    private static HashMap<String, StoryRating> defaultStoryRatings = null;
    private static HashMap<String, Typeface> defaultFonts = null;
    /**
     * Selection state held only in memory; it resets to these values when the process restarts.
     */
    private static Integer selectedCategorySpinnerPosition = 0;
    private static Integer selectedExplorePageIndex = 0;
    private static Integer selectedCategoryId = null;

    /**
     * Chosen on the first call to getMyRandomProfileDrawable and then reused, so the current
     * user's placeholder avatar stays the same for the life of the process.
     */
    private static Integer randomProfileIconNr = null;
    private static Random random = new Random();

    /**
     * Calling this again rebuilds every map from the given context's resources, replacing the
     * earlier instances that callers may still hold.
     */
    public static void createAppDefaults(Context context){
        defaultCategories = Category.getDefaultCategories(context);
        defaultCopyrights = Copyright.getDefaultCopyrights(context);
        defaultStoryStatuses = StoryStatus.getDefaultStoryStatuses(context);
        defaultStoryRatings = StoryRating.getDefaultStoryRatings(context);
        defaultFonts = createDefaultTypefaces(context);
    }

    /**
     * nextInt(16) yields 0 to 15, so the resource names random_profile_0 through random_profile_15
     * are looked up. When getIdentifier returns 0 because no such drawable exists,
     * random_profile_9 is used instead. A null context returns null, but the number is still fixed
     * for later calls.
     */
    public static Drawable getMyRandomProfileDrawable(Context context){
        Drawable randomProfile = null;

        if(randomProfileIconNr == null) {
            randomProfileIconNr = random.nextInt(16);
        }

        if(context != null) {

            int profileIdentifier = context.getResources().getIdentifier("random_profile_" + randomProfileIconNr, "drawable", context.getPackageName());

            if(profileIdentifier != 0) {
                randomProfile = context.getResources().getDrawable(profileIdentifier);
            }else {
                randomProfile = context.getResources().getDrawable(R.drawable.random_profile_9);
            }

        }

        return randomProfile;
    }

    public static String getAboutPageUrl() {
        return ABOUT_URL;
    }

    public static String getFAQPageUrl() {
        return FAQ_URL;
    }

    public static String getTermsPageUrl() {
        return TERMS_OF_USE_URL;
    }

    public static String getPrivacyPageUrl() {
        return PRIVACY_POLICY_URL;
    }

    /**
     * Unlike getMyRandomProfileDrawable, this draws a new number on every call, so repeated calls
     * can return different avatars.
     */
    public static Drawable getRandomProfileDrawable(Context context){
        Drawable randomProfile = null;

        if(context != null) {
            int randomIconNumber = random.nextInt(16);

            int profileIdentifier = context.getResources().getIdentifier("random_profile_" + randomIconNumber, "drawable", context.getPackageName());

            if(profileIdentifier != 0) {
                randomProfile = context.getResources().getDrawable(profileIdentifier);
            }else {
                randomProfile = context.getResources().getDrawable(R.drawable.random_profile_9);
            }
        }

        return randomProfile;
    }

    /**
     * Each font loads in its own try block, so a missing or broken asset drops only that entry.
     * The map is keyed by untranslatable string resources, and those strings are the names
     * getTypeface expects. A font that failed to load is absent, so getTypeface returns null for
     * its name.
     */
    private static HashMap<String, Typeface> createDefaultTypefaces(Context context) {
        HashMap<String, Typeface> fonts = new HashMap<>();

        try{
            Typeface font = FontsManager.getInstance(context).getFont("robotoregular.ttf");
            if(font != null){
                fonts.put(context.getString(R.string.not_translatable_roboto_font_face), font);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            Typeface font = FontsManager.getInstance(context).getFont("ralewayregular.ttf");
            if(font != null){
                fonts.put(context.getString(R.string.not_translatable_raleway_font_face), font);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            Typeface font = FontsManager.getInstance(context).getFont("notoserifregular.ttf");
            if(font != null){
                fonts.put(context.getString(R.string.not_translatable_noto_serif_font_face), font);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            Typeface font = FontsManager.getInstance(context).getFont("opendyslexicregular.otf");
            if(font != null){
                fonts.put(context.getString(R.string.not_translatable_dyslexic_font_face), font);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            Typeface font = FontsManager.getInstance(context).getFont("opensanslight.ttf");
            if(font != null){
                fonts.put(context.getString(R.string.not_translatable_light_font_face), font);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return fonts;
    }

    /**
     * Throws NullPointerException if createAppDefaults has not run yet; an unknown name returns
     * null.
     */
    public static Typeface getTypeface(String fontName){
        return defaultFonts.get(fontName);
    }

    public static HashMap<Integer, Category> getDefaultCategories() {
        return defaultCategories;
    }

    /**
     * Copies the shared defaults into a new map so the removal leaves them unchanged, and boxes
     * the id as Integer to match the key type. Fails if createAppDefaults has not run, because
     * putAll receives null.
     */
    public static HashMap<Integer, Category> getDefaultCategoriesWithout(Category categoryWithout) {
        HashMap<Integer, Category> toRet = new HashMap<>();

        toRet.putAll(defaultCategories);
        toRet.remove(Integer.valueOf(categoryWithout.getId()));

        return toRet;
    }

    public static HashMap<Integer, Copyright> getDefaultCopyrights() {
        return defaultCopyrights;
    }

    public static HashMap<Integer, StoryStatus> getDefaultStoryStatuses() {
        return defaultStoryStatuses;
    }

    public static HashMap<String, StoryRating> getDefaultStoryRatings() {
        return defaultStoryRatings;
    }

    public static Integer getSelectedCategorySpinnerPosition() {
        return selectedCategorySpinnerPosition;
    }

    public static void setSelectedCategorySpinnerPosition(Integer selectedCategorySpinnerPosition) {
        AppUtils.selectedCategorySpinnerPosition = selectedCategorySpinnerPosition;
    }

    public static Integer getSelectedCategoryId() {
        return selectedCategoryId;
    }

    public static void setSelectedCategoryId(Integer selectedCategoryId) {
        AppUtils.selectedCategoryId = selectedCategoryId;
    }

    /**
     * Records each language code with the value true. A null or empty list leaves the map as it
     * was, and codes from earlier lists are kept.
     */
    public static void saveFullySupportedLanguages(FullySupportedLanguageList fullySupportedLanguageList) {
        if (fullySupportedLanguageList != null && !fullySupportedLanguageList.isEmpty()) {

            for(SupportedLanguage language: fullySupportedLanguageList) {
                fullySupportedLanguages.put(language.getLang(), true);
            }
        }
    }

    /**
     * Takes the logged-in user's reading language and looks it up. The separate null check on the
     * map value avoids unboxing null, so a language that was never saved returns false instead of
     * throwing.
     */
    public static boolean isReadingLangugeFullySupported(Context context) {
        String currentReadingLanguage = AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(context);

        return currentReadingLanguage != null && fullySupportedLanguages.get(currentReadingLanguage) != null
                && fullySupportedLanguages.get(currentReadingLanguage);
    }

    public static String convertObjToJsonString(Object obj, Class objType) {
        return (new GsonBuilder()).disableHtmlEscaping().create().toJson(obj, objType);
    }

    /**
     * Uses the same Gson configuration as the serializer. Nothing is caught here, so malformed
     * JSON propagates Gson's exception to the caller.
     */
    public static Object convertJsonToObjString(String jsonStr, Class objType) {
        return (new GsonBuilder()).disableHtmlEscaping().create().fromJson(jsonStr, objType);
    }

    /**
     * Serializes the device information to JSON, then passes it to StringXORer.encode with the
     * server project id from AuthUtils as the key. getDecryptedString applies StringXORer.decode
     * with that same key.
     */
    public static String getCryptedDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        String jsonString = AppUtils.convertObjToJsonString(deviceInfo, DeviceInfo.class);

        if(jsonString != null) {
            return StringXORer.encode(jsonString, AuthUtils.Companion.getInstance().getServerProjectId());
        }else {
            return null;
        }
    }

    public static String getCryptedString(String str) {
        if(str != null) {
            return StringXORer.encode(str, AuthUtils.Companion.getInstance().getServerProjectId());
        }else {
            return null;
        }
    }

    public static String getDecryptedString(String encodedStr){
        if(encodedStr != null) {
            return StringXORer.decode(encodedStr, AuthUtils.Companion.getInstance().getServerProjectId());
        }else {
            return null;
        }
    }

    /**
     * Unlike convertJsonToObjString, a parse failure is caught and returns null. Pretty printing
     * affects only output, so it has no effect on this parse.
     */
    public static Object getObjectFromJson(JsonElement jsonElement, Class objType){
        Object toRet;

        try {
            toRet = (new GsonBuilder()).disableHtmlEscaping().setPrettyPrinting().create().fromJson(jsonElement, objType);
        }catch (Exception e){
            toRet = null;
            e.printStackTrace();
        }

        return toRet;
    }

    /**
     * Returns true only when write storage and both location permissions are granted; read storage
     * is not part of this check.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        int permissionWriteStorage = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionFineLocation = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCoarseLocation = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);

        return (permissionFineLocation == PackageManager.PERMISSION_GRANTED && permissionCoarseLocation == PackageManager.PERMISSION_GRANTED && permissionWriteStorage == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The grant result arrives asynchronously in the activity's permission-result callback, so the
     * return of this call says nothing about whether permission was granted.
     */
    public static void requestPermissions(Activity activity) {

        ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
        );
    }

    /**
     * Both badge permissions are checked by their literal names and must be granted for the method
     * to return true.
     */
    public static boolean verifySamsungBadgePermissions(Context context) {
        int permissionRead = ActivityCompat.checkSelfPermission(context, "com.sec.android.provider.badge.permission.READ");
        int permissionWrite = ActivityCompat.checkSelfPermission(context, "com.sec.android.provider.badge.permission.WRITE");

        return (permissionRead == PackageManager.PERMISSION_GRANTED && permissionWrite == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Reuses request code 1, the same code the storage requests use.
     */
    public static void requestSamsungBadgePermissions(Activity activity) {

        ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_SAMSUNG_BADGE,
                REQUEST_EXTERNAL_STORAGE
        );
    }

    /**
     * Checks the same pair that requestReadStoragePermissions asks for.
     */
    public static boolean verifyReadStoragePermissions(Activity activity) {
        // Check if we have read and write permission
        int readPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);


        return (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestReadStoragePermissions(Activity activity) {

        ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_READ_WRITE_STORAGE,
                REQUEST_EXTERNAL_STORAGE
        );
    }

    /**
     * Builds the folder for the logged-in user's id from AuthUtils and creates it, along with any
     * parent folders, on first use. A null context returns null.
     */
    public static File getStorageDeviceUserFile(Context context) {
        File folder = null;
        if(context != null) {
            folder = new File(String.format(USER_FILES_STORAGE_FOLDER_PATH, AuthUtils.Companion.getInstance().getLoggedUserId(context)));
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        return folder;
    }

    /**
     * Resolves to <root>/User Files/<userId>/Covers and, through getStorageDeviceUserFile, also
     * creates the user folder if it is missing.
     */
    public static File getStorageDeviceCoversFolder(Context context) {
        File folder = null;
        if(context != null) {
            folder = new File(getStorageDeviceUserFile(context) + COVERS_STORAGE_FOLDER_PATH);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        return folder;
    }

    public static File getStorageDeviceProfileImagesFolder(Context context) {
        File folder = null;
        if(context != null) {
            folder = new File(getStorageDeviceUserFile(context) + PROFILE_IMAGES_STORAGE_FOLDER_PATH);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        return folder;
    }

    /**
     * The file name is the hashCode of the string "catId_storyId"; for example, catId 3 and
     * storyId 15 hash "3_15". The method never creates anything. It returns null when the
     * reference is null or cleared, or when no file with that name exists.
     */
    public static File getCoverImageFile(int catId, long storyId, WeakReference<Context> context) {
        File toRet;
        if(context != null && context.get() != null) {
            int hash = (catId + "_" + storyId).hashCode();
            File customFile = new File(getStorageDeviceUserFile(context.get()) + COVERS_STORAGE_FOLDER_PATH + hash);

            if(!customFile.exists()){
                toRet = null;
            }else{
                toRet = customFile;
            }
        }else {
            toRet = null;
        }

        return toRet;
    }

    /**
     * Uses the same hash scheme as getCoverImageFile but looks in the profile folder. Unlike the
     * cover lookup, it creates the user and profile folders if they are missing.
     */
    public static File getProfileImageFile(int catId, long storyId, Context context) {
        File toRet;
        if(context != null) {
            int hash = (catId + "_" + storyId).hashCode();
            File customFile = new File(getStorageDeviceProfileImagesFolder(context) + File.separator + hash);

            if(!customFile.exists()){
                toRet = null;
            }else{
                toRet = customFile;
            }
        }else {
            toRet = null;
        }

        return toRet;
    }

    /**
     * On API 21 and later this walks getAllNetworks; earlier versions use getAllNetworkInfo. A
     * network counts only if its type name is WIFI or MOBILE, ignoring case, and it is connected,
     * so other network types alone give false. A null context or a missing service also gives
     * false.
     */
    public static boolean haveNetworkConnection(Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        if(context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Network[] networks = cm.getAllNetworks();

                    if(networks != null) {
                        for (Network net : networks) {
                            NetworkInfo ni = cm.getNetworkInfo(net);

                            if(ni != null && ni.getTypeName() != null) {
                                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                                    if (ni.isConnected())
                                        haveConnectedWifi = true;
                                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                                    if (ni.isConnected())
                                        haveConnectedMobile = true;
                            }
                        }
                    }
                } else {
                    NetworkInfo[] netInfo = cm.getAllNetworkInfo();

                if (netInfo != null && netInfo.length > 0) {

                    for (NetworkInfo ni : netInfo) {

                        if(ni != null && ni.getTypeName() != null) {
                            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                                if (ni.isConnected())
                                    haveConnectedWifi = true;
                            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                                if (ni.isConnected())
                                    haveConnectedMobile = true;
                        }
                    }
                }

                }
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Each call starts a new thread. Success is posted to the main looper, while the failure
     * callbacks run on that worker thread.
     */
    public static void saveBitmap(final Context context, final Bitmap bitmap, final String fileName,final OnImageSavedListener onImageSavedListener,final boolean isCoverImage) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                FileOutputStream fileOutputStream = null;
                try {

                    File folder;

                    if(isCoverImage) {
                        folder = getStorageDeviceCoversFolder(context);
                    }else {
                        folder = getStorageDeviceProfileImagesFolder(context);
                    }

                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    // folder.getPath() has no trailing separator, so fileName has to begin with
                    // one, such as "/12345", for the file to land inside the folder and match the
                    // names the lookup methods build.
                    final File imageFile = new File(folder.getPath() + fileName);
                    if (!imageFile.exists()) {
                        imageFile.createNewFile();

                    }

                    fileOutputStream = new FileOutputStream(imageFile);
                    // Writes JPEG at quality 100, the maximum. The finally block flushes and
                    // closes the stream even if compression throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);


                    if(imageFile.exists()){
                        // The listener is called through a main-looper Handler so it can update
                        // views directly.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onImageSavedListener.onImageSavedSuccess(imageFile.getAbsolutePath());
                            }
                        });
                    }else {
                        onImageSavedListener.onImageSavedFailed();
                    }

                } catch (Exception e) {
                    onImageSavedListener.onImageSavedFailed();
                    e.printStackTrace();
                }finally {
                    if(fileOutputStream != null){
                        try {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        });
        thread.start();
    }

    /**
     * Empties each child folder recursively before deleting it, because File.delete removes only
     * empty directories. A path that is not a directory, or whose list() returns null, is left
     * untouched.
     */
    private static void deleteDirectory(File folder) {
        if (folder.isDirectory()) {
            String[] children = folder.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    File temp = new File(folder, children[i]);
                    if (temp.isDirectory()) {
                        deleteDirectory(temp);
                        temp.delete();
                    } else {
                        temp.delete();
                    }
                }
                folder.delete();
            }
        }
    }

    /**
     * With no focused view there is no window token to pass, so the keyboard is left as it is.
     */
    public static void hideKeyboard(Activity activity) {
        if(activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            if(view != null && imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Null or empty input is rejected before the platform's email pattern is applied.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Throws if editText is null. Text made only of spaces counts as valid, because only emptiness
     * is tested.
     */
    public static boolean isEditTextValid(EditText editText) {
        return !TextUtils.isEmpty(editText.getText().toString());
    }

    /**
     * isShowing describes the current state: true means the password is visible now, so this masks
     * it; false unmasks it by switching to HideReturnsTransformationMethod.
     */
    public static void showPass(EditText passField, boolean isShowing) {
        if (isShowing) {
            passField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    public static boolean isWriteStoryFooterHidden(Context context){
        // A single key for the whole device, not formatted per user.
        return SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<>(context), "USER_PREF", WRITE_FOOTER_VISIBILITY_PREF_KEY);
    }

    public static void setIsWriteStoryFooterHidden(Context context, boolean shouldHide){
        SharedPreferencesManager.getInstance().updateBooleanSetting(new WeakReference<>(context), "USER_PREF", WRITE_FOOTER_VISIBILITY_PREF_KEY, shouldHide);

        // HideCreateStoryFooterEvent is posted after saving for both true and false, so
        // subscribers re-read the flag themselves.
        EventBus.getDefault().post(new HideCreateStoryFooterEvent());
    }

    public static void setProfileCreationInProgress(Context context, boolean isProfileCreationInProgress){
        SharedPreferencesManager.getInstance().updateBooleanSetting(new WeakReference<>(context), "USER_PREF", PROFILE_CREATION_IN_PROGRESS, isProfileCreationInProgress);
    }

    public static boolean isProfileCreationInProgress(Context context){
        return SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<>(context), "USER_PREF", PROFILE_CREATION_IN_PROGRESS);
    }

    public static int getPopularTabScrollPosition(Context context){
        return SharedPreferencesManager.getInstance().getIntSetting(new WeakReference<>(context), "USER_PREF", POPULAR_TAB_SCROLL_POS_PREF_KEY);
    }

    public static void setPopularTabScrollPosition(Context context, int newScrollPosition){
        SharedPreferencesManager.getInstance().updateIntSetting(new WeakReference<>(context), "USER_PREF", POPULAR_TAB_SCROLL_POS_PREF_KEY, newScrollPosition);
    }

    public static Integer getSelectedExplorePageIndex() {
        return selectedExplorePageIndex;
    }

    public static void setSelectedExplorePageIndex(Integer selectedExplorePageIndex) {
        AppUtils.selectedExplorePageIndex = selectedExplorePageIndex;
    }

    /**
     * Only 5000, 20000 and 40000 are recognized, and any other word count writes nothing. The key
     * takes storyId first and userId second.
     */
    public static void shownSelfPublishedDialogForStory(Context context, int storyId, long userId, int self_gen_word_count){

        switch (self_gen_word_count){
            case 5000:
                SharedPreferencesManager.getInstance()
                        .updateBooleanSetting(new WeakReference<>(context), "USER_PREF", String.format(USER_SELF_PUBLISHED_5000W_STORY_PREF_KEY, storyId, userId), true);
                break;
            case 20000:
                SharedPreferencesManager.getInstance()
                        .updateBooleanSetting(new WeakReference<>(context), "USER_PREF", String.format(USER_SELF_PUBLISHED_20000W_STORY_PREF_KEY, storyId, userId), true);
                break;
            case 40000:
                SharedPreferencesManager.getInstance()
                        .updateBooleanSetting(new WeakReference<>(context), "USER_PREF", String.format(USER_SELF_PUBLISHED_40000W_STORY_PREF_KEY, storyId, userId), true);
                break;
        }
    }

    /**
     * Mirrors the setter. An unrecognized word count, or a read that throws, returns false.
     */
    public static boolean wasSelfPublishedDialogShownForStory(Context context, int storyId, long userId, int self_gen_word_count){
        boolean hasShownSelfPublished = false;

        switch (self_gen_word_count){
            case 5000:
                try {
                    hasShownSelfPublished = SharedPreferencesManager.getInstance()
                            .getBooleanSetting(new WeakReference<>(context), "USER_PREF", String.format(USER_SELF_PUBLISHED_5000W_STORY_PREF_KEY, storyId, userId));
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 20000:
                try {
                    hasShownSelfPublished = SharedPreferencesManager.getInstance()
                            .getBooleanSetting(new WeakReference<>(context), "USER_PREF", String.format(USER_SELF_PUBLISHED_20000W_STORY_PREF_KEY, storyId, userId));
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 40000:
                try {
                    hasShownSelfPublished = SharedPreferencesManager.getInstance()
                            .getBooleanSetting(new WeakReference<>(context), "USER_PREF", String.format(USER_SELF_PUBLISHED_40000W_STORY_PREF_KEY, storyId, userId));
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }

        return hasShownSelfPublished;
    }

    /**
     * Set by LoadImageTask on its background thread. They are null until loading finishes and
     * again after destroyWelcomeImageObjects.
     */
    private static Bitmap welcome1;
    private static Bitmap welcome2;
    private static Bitmap welcome3;

    /**
     * Returns immediately. The listener is called on the main thread once all three images are
     * decoded, or after the first failure.
     */
    public static void createWelcomeScreensImages(Context context, OnImagesLoadedListener listener){
        LoadImageTask loadImageTask = new LoadImageTask(context, listener);
        loadImageTask.execute();
    }

    public static Bitmap getWelcome1Img() {
        return welcome1;
    }

    public static Bitmap getWelcome2Img() {
        return welcome2;
    }

    public static Bitmap getWelcome3Img() {
        return welcome3;
    }

    /**
     * Drops the references so the bitmaps can be garbage collected. All three are cleared only
     * when welcome1 is set.
     */
    public static void destroyWelcomeImageObjects(){
        if(welcome1 != null){
            welcome1 = null;
            welcome2 = null;
            welcome3 = null;
        }
    }

    /**
     * After clearing the preference entries, this deletes the whole external storage tree under
     * MAIN_STORAGE_FOLDER_PATH, including every user's files and the database folder.
     */
    public static void deleteUserData(Context context) {
        SharedPreferencesManager.getInstance().deletePref(new WeakReference<>(context), "USER_PREF", USER_SELF_PUBLISHED_5000W_STORY_PREF_KEY);
        SharedPreferencesManager.getInstance().deletePref(new WeakReference<>(context), "USER_PREF", USER_SELF_PUBLISHED_20000W_STORY_PREF_KEY);
        SharedPreferencesManager.getInstance().deletePref(new WeakReference<>(context), "USER_PREF", USER_SELF_PUBLISHED_40000W_STORY_PREF_KEY);
        deleteDirectory(new File (MAIN_STORAGE_FOLDER_PATH));
    }

    /**
     * Inflates the drawer icon layout and shows the sum of notification and message counts, hiding
     * the badge panel when the sum is 0. It then measures the view, lays it out and snapshots it
     * into a bitmap; for example, 3 notifications and 2 messages show 5.
     */
    public static Drawable buildCounterDrawable(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.counter_drawer_icon, null);

        //Get unread notifications count
        int unreadNotificationsCount = AppUtils.getNewNotificationsCount(context) + AppUtils.getMessagesNotificationsCount(context);

        if(unreadNotificationsCount <= 0) {
            view.findViewById(R.id.counterValuePanel).setVisibility(View.GONE);
        }else {
            ((TextView) view.findViewById(R.id.count)).setText(String.valueOf(unreadNotificationsCount));
        }

        //measureSpecification
        int measureSpecification = View.MeasureSpec.makeMeasureSpec(context.getResources().getDimensionPixelSize(R.dimen.activity_42_margin), View.MeasureSpec.EXACTLY);
        // The same EXACTLY spec is used for both dimensions, so the icon is a square whose side is
        // that dimension's pixel size.
        view.measure(measureSpecification, measureSpecification);

        //layout
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // createBitmap copies the drawing cache, so the bitmap stays valid after the cache is
        // disabled on the next line.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        //returns the BitmapDrawable
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Resets this user's counter to 0 and posts ResetNotificationsCounterEvent so badges on screen
     * can refresh.
     */
    public static void resetNotificationsCounter(Context context) {
        SharedPreferencesManager.getInstance()
                .updateIntSetting(new WeakReference<>(context), "USER_PREF", String.format(NOTIFICATIONS_COUNTER_SHARED_PREF_KEY, AuthUtils.Companion.getInstance().getLoggedUserId(context)), 0);
        EventBus.getDefault().post(new ResetNotificationsCounterEvent());
    }

    /**
     * Reads, increments and writes back the value. A stored value below 1 restarts at 1, so 0
     * becomes 1 and 4 becomes 5.
     */
    public static void increaseNewNotificationsCounter(Context context) {
        int currentValue = SharedPreferencesManager.getInstance()
                .getIntSetting(new WeakReference<>(context), "USER_PREF", String.format(NOTIFICATIONS_COUNTER_SHARED_PREF_KEY, AuthUtils.Companion.getInstance().getLoggedUserId(context)));
        if(currentValue < 1){
            currentValue = 1;
        }else {
            currentValue = currentValue + 1;
        }

        SharedPreferencesManager.getInstance()
                .updateIntSetting(new WeakReference<>(context), "USER_PREF", String.format(NOTIFICATIONS_COUNTER_SHARED_PREF_KEY, AuthUtils.Companion.getInstance().getLoggedUserId(context)), currentValue);
    }

    /**
     * Stored values below 1 read as 0, so callers such as buildCounterDrawable never add a
     * negative count.
     */
    public static int getNewNotificationsCount(Context context) {
        int currentValue = SharedPreferencesManager.getInstance()
                .getIntSetting(new WeakReference<>(context), "USER_PREF", String.format(NOTIFICATIONS_COUNTER_SHARED_PREF_KEY, AuthUtils.Companion.getInstance().getLoggedUserId(context)));
        if(currentValue < 1){
            currentValue = 0;
        }

        return currentValue;
    }

    /**
     * Posts the same ResetNotificationsCounterEvent that resetNotificationsCounter posts.
     */
    public static void resetAppIconNotificationsCounter(Context context) {
        SharedPreferencesManager.getInstance()
                .updateIntSetting(new WeakReference<>(context), "USER_PREF", String.format(APP_ICON_NOTIFICATIONS_COUNTER_SHARED_PREF_KEY, AuthUtils.Companion.getInstance().getLoggedUserId(context)), 0);
        EventBus.getDefault().post(new ResetNotificationsCounterEvent());
    }

    /**
     * Uses the same clamp-then-increment pattern as increaseNewNotificationsCounter, but on the
     * app icon key.
     */
    public static void increaseAppIconNotificationsCounter(Context context) {
        int currentValue = SharedPreferencesManager.getInstance()
                .getIntSetting(new WeakReference<>(context), "USER_PREF", String.format(APP_ICON_NOTIFICATIONS_COUNTER_SHARED_PREF_KEY, AuthUtils.Companion.getInstance().getLoggedUserId(context)));
        if(currentValue < 1){
            currentValue = 1;
        }else {
            currentValue = currentValue + 1;
        }

        SharedPreferencesManager.getInstance()
                .updateIntSetting(new WeakReference<>(context), "USER_PREF", String.format(APP_ICON_NOTIFICATIONS_COUNTER_SHARED_PREF_KEY, AuthUtils.Companion.getInstance().getLoggedUserId(context)), currentValue);
    }

    /**
     * The message counter follows the same pattern, and buildCounterDrawable adds it to the
     * notification count.
     */
    public static void increaseMessagesNotificationsCounter(Context context) {
        int currentValue = SharedPreferencesManager.getInstance()
                .getIntSetting(new WeakReference<>(context), "USER_PREF", String.format(MESSAGES_NOTIFICATIONS_COUNTER_SHARED_PREF_KEY, AuthUtils.Companion.getInstance().getLoggedUserId(context)));
        if(currentValue < 1){
            currentValue = 1;
        }else {
            currentValue = currentValue + 1;
        }

        SharedPreferencesManager.getInstance()
                .updateIntSetting(new WeakReference<>(context), "USER_PREF", String.format(MESSAGES_NOTIFICATIONS_COUNTER_SHARED_PREF_KEY, AuthUtils.Companion.getInstance().getLoggedUserId(context)), currentValue);
    }

    public static int getMessagesNotificationsCount(Context context) {
        int currentValue = SharedPreferencesManager.getInstance()
                .getIntSetting(new WeakReference<>(context), "USER_PREF", String.format(MESSAGES_NOTIFICATIONS_COUNTER_SHARED_PREF_KEY, AuthUtils.Companion.getInstance().getLoggedUserId(context)));
        if(currentValue < 1){
            currentValue = 0;
        }

        return currentValue;
    }

    /**
     * Posts ResetMessagesNotificationsCounterEvent, which is separate from the event the other
     * counters post.
     */
    public static void resetMessagesNotificationsCounter(Context context) {
        SharedPreferencesManager.getInstance()
                .updateIntSetting(new WeakReference<>(context), "USER_PREF", String.format(MESSAGES_NOTIFICATIONS_COUNTER_SHARED_PREF_KEY, AuthUtils.Companion.getInstance().getLoggedUserId(context)), 0);
        EventBus.getDefault().post(new ResetMessagesNotificationsCounterEvent());
    }

    public static int getAppIconNotificationsCount(Context context) {
        int currentValue = SharedPreferencesManager.getInstance()
                .getIntSetting(new WeakReference<>(context), "USER_PREF", String.format(APP_ICON_NOTIFICATIONS_COUNTER_SHARED_PREF_KEY, AuthUtils.Companion.getInstance().getLoggedUserId(context)));
        if(currentValue < 1){
            currentValue = 0;
        }

        return currentValue;
    }

    public static void setApplicationIsVisible(Context context, boolean isVisible) {
        // The setter and getter use the same key, so isApplicationVisible returns whatever value
        // was written last.
        SharedPreferencesManager.getInstance()
                .updateBooleanSetting(new WeakReference<>(context), "USER_PREF", APPLICATION_VISIBILITY_PREF_KEY, isVisible);
    }

    public static boolean isApplicationVisible(Context context) {
        return SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<>(context), "USER_PREF", APPLICATION_VISIBILITY_PREF_KEY);
    }

    /**
     * Takes a WeakReference directly, unlike most setters here, and passes it straight through.
     */
    public static void setShownReadingLangPopup(WeakReference<Context> context) {
        SharedPreferencesManager.getInstance()
                .updateBooleanSetting(context, "USER_PREF", READING_LANGUAGE_POPUP_PREF_KEY, true);
    }

    public static boolean wasReadingLangPopupShown(WeakReference<Context> context) {
        return SharedPreferencesManager.getInstance().getBooleanSetting(context, "USER_PREF", READING_LANGUAGE_POPUP_PREF_KEY);
    }

    /**
     * Uses the same clamp-then-increment pattern as the notification counters, on a device-wide
     * key.
     */
    public static void increaseExploreLandingCount(Context context) {
        int currentValue = SharedPreferencesManager.getInstance()
                .getIntSetting(new WeakReference<>(context), "USER_PREF", EXPLORE_PAGE_LANDING_TIMES_PREF_KEY);
        if(currentValue < 1){
            currentValue = 1;
        }else {
            currentValue = currentValue + 1;
        }

        SharedPreferencesManager.getInstance()
                .updateIntSetting(new WeakReference<>(context), "USER_PREF", EXPLORE_PAGE_LANDING_TIMES_PREF_KEY, currentValue);
    }

    /**
     * Returns the stored value without clamping it to 0.
     */
    public static int getExploreLandingTimesCount(WeakReference<Context> context) {
        return SharedPreferencesManager.getInstance().getIntSetting(context, "USER_PREF", EXPLORE_PAGE_LANDING_TIMES_PREF_KEY);
    }

    /**
     * Falls back to the literal text "android_id" when SERIAL is null or empty; this is the string
     * itself, not a value read from system settings.
     */
    public static String getDeviceSerialNumber() {
        String deviceId = "android_id";

        if(android.os.Build.SERIAL != null && !android.os.Build.SERIAL.isEmpty()) {
            deviceId = android.os.Build.SERIAL;
        }

        return deviceId;
    }

    public static void setConversationWithUserRead(Context context, String userId) {
        SharedPreferencesManager.getInstance()
                .updateBooleanSetting(new WeakReference<>(context), "USER_PREF", String.format(USER_CONVERSATION_PREF_KEY, userId), true);
    }

    public static void setConversationWithUserUnread(Context context, String userId) {
        SharedPreferencesManager.getInstance()
                .updateBooleanSetting(new WeakReference<>(context), "USER_PREF", String.format(USER_CONVERSATION_PREF_KEY, userId), false);
    }

    /**
     * Passes false as the default, so a conversation that was never marked counts as unread.
     */
    public static boolean isConversationWithUserRead(Context context, String userId) {
        return SharedPreferencesManager.getInstance()
                .getBooleanSetting(new WeakReference<>(context), "USER_PREF", String.format(USER_CONVERSATION_PREF_KEY, userId), false);
    }

    /**
     * Trim trailing whitespace, as defined by {@link Character#isWhitespace(char)}.
     *
     * @param s CharSequence to trim
     * @return String without trailing whitespace
     */
    public static String trimTrailingWhitespace(CharSequence s) {
        // A null input returns an empty string rather than throwing.
        if (s == null) {
            return "";
        }

        int l = s.length();

        // Moves l back from the last index past trailing whitespace. For "ab  ", l stops at 1 and
        // "ab" is returned; for an all-whitespace string, l reaches -1 and the result is "".
        while (--l >= 0 && Character.isWhitespace(s.charAt(l))) {
        }

        return s.subSequence(0, l + 1).toString();
    }

    /**
     * Each call counts one landing and returns true only when the landing count has already
     * reached the limit. Then it resets the landing count to 0 and adds one to the times shown.
     * Once the times shown reach the limit, it always returns false. Trace with both limits at 4:
     * calls 1 to 4 store landings 1 to 4, and call 5 returns true with landings 0 and shown 1.
     */
    public static boolean shouldShowCommentSuggestionDialog(Context context) {
        boolean toRet = false;

        int landingTimes = SharedPreferencesManager.getInstance()
                .getIntSettingDefaultValueZero(new WeakReference<Context>(context), "USER_PREF", COMMENT_SUGGESTION_LANDING_TIMES_PREF_KEY);
        int showedTimes = SharedPreferencesManager.getInstance()
                .getIntSettingDefaultValueZero(new WeakReference<Context>(context), "USER_PREF", COMMENT_SUGGESTION_SHOWED_TIMES_PREF_KEY);

        // Integer constants are unboxed for these comparisons; == on the unboxed int compares
        // values, not references.
        if(showedTimes < COMMENT_MAX_SHOWING_TIMES) {
            if(landingTimes < COMMENT_MAX_LANDING_TIMES) {
                landingTimes = landingTimes +1;
                SharedPreferencesManager.getInstance()
                        .updateIntSetting(new WeakReference<Context>(context), "USER_PREF", COMMENT_SUGGESTION_LANDING_TIMES_PREF_KEY, landingTimes);
            }else if(landingTimes == COMMENT_MAX_LANDING_TIMES){
                landingTimes = 0;
                showedTimes = showedTimes +1;

                SharedPreferencesManager.getInstance()
                        .updateIntSetting(new WeakReference<Context>(context), "USER_PREF", COMMENT_SUGGESTION_LANDING_TIMES_PREF_KEY, landingTimes);
                SharedPreferencesManager.getInstance()
                        .updateIntSetting(new WeakReference<Context>(context), "USER_PREF", COMMENT_SUGGESTION_SHOWED_TIMES_PREF_KEY, showedTimes);

                toRet = true;
            }
        }

        return toRet;
    }

    /**
     * Follows the same rhythm as the comment suggestion but uses its own keys, so the two dialogs
     * count independently.
     */
    public static boolean shouldShowFollowSuggestionDialog(Context context) {
        boolean toRet = false;

        int landingTimes = SharedPreferencesManager.getInstance()
                .getIntSettingDefaultValueZero(new WeakReference<Context>(context), "USER_PREF", FOLLOW_SUGGESTION_LANDING_TIMES_PREF_KEY);
        int showedTimes = SharedPreferencesManager.getInstance()
                .getIntSettingDefaultValueZero(new WeakReference<Context>(context), "USER_PREF", FOLLOW_SUGGESTION_SHOWED_TIMES_PREF_KEY);

        if(showedTimes < FOLLOW_MAX_SHOWING_TIMES) {
            if(landingTimes < FOLLOW_MAX_LANDING_TIMES) {
                landingTimes = landingTimes +1;
                SharedPreferencesManager.getInstance()
                        .updateIntSetting(new WeakReference<Context>(context), "USER_PREF", FOLLOW_SUGGESTION_LANDING_TIMES_PREF_KEY, landingTimes);
            }else if(landingTimes == FOLLOW_MAX_LANDING_TIMES){
                landingTimes = 0;
                showedTimes = showedTimes +1;

                SharedPreferencesManager.getInstance()
                        .updateIntSetting(new WeakReference<Context>(context), "USER_PREF", FOLLOW_SUGGESTION_LANDING_TIMES_PREF_KEY, landingTimes);
                SharedPreferencesManager.getInstance()
                        .updateIntSetting(new WeakReference<Context>(context), "USER_PREF", FOLLOW_SUGGESTION_SHOWED_TIMES_PREF_KEY, showedTimes);

                toRet = true;
            }
        }

        return toRet;
    }

    public static String getSubscriptionBase() {
        String subscriptionBase = "/topics/com%sweek";

        return subscriptionBase;
    }

    /**
     * The static URL fields call this while the class loads, so it must not depend on a context or
     * other state.
     */
    public static String getWebBaseUrl() {
        return "https://web.storyapp.example/";
    }

    /**
     * Holds a strong Context reference for as long as the task lives. doInBackground decodes the
     * images off the main thread, and onPostExecute reports the result on it.
     */
    private static class LoadImageTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;
        private OnImagesLoadedListener onImagesLoadedListener;

        public LoadImageTask(Context context, OnImagesLoadedListener onImagesLoadedListener) {
            this.context = context;
            this.onImagesLoadedListener = onImagesLoadedListener;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean toRet;
            try{
                Uri welcomeScreen1Url = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + R.raw.welcome_one);
                Uri welcomeScreen2Url = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + R.raw.welcome_two);
                Uri welcomeScreen3Url = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + R.raw.welcome_three);

                // Any exception stops the sequence, so fields assigned earlier keep their new
                // bitmaps while later ones keep their previous values, and the result becomes
                // false.
                AppUtils.welcome1 = (new HomePictureGalleryLoader(welcomeScreen1Url, context.getContentResolver())).getBitmap(false);
                AppUtils.welcome2 = (new HomePictureGalleryLoader(welcomeScreen2Url, context.getContentResolver())).getBitmap(false);
                AppUtils.welcome3 = (new HomePictureGalleryLoader(welcomeScreen3Url, context.getContentResolver())).getBitmap(false);

                toRet = true;
            }catch (Exception e){
                toRet = false;
                e.printStackTrace();
            }

            return toRet;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // doInBackground always returns a boxed primitive, so aBoolean is never null here.
            if(aBoolean){
                onImagesLoadedListener.onImagesLoadedSuccess();
            }else {
                onImagesLoadedListener.onImagesLoadedError();
            }
        }
    };
}
