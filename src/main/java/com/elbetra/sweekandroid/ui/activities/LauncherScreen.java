/*
 * Splash activity that decides where the app goes at launch. It reads a deep link from the
 * starting intent and starts loading welcome images for logged-out users. After a short delay it
 * fetches the supported languages and validates the saved login. Logged-in users get a missing
 * access token renewed (through the Facebook SDK login or the app's token request), get their
 * account profile loaded or created, and then reach MainActivity; logged-out users go to
 * WelcomeScreenActivity unless a parsed story or profile link sends them to MainActivity.
 * Saved-data validation and welcome-image loading run on their own and meet through the
 * goToWelcomeScreen and welcomeImgsLoaded flags, so whichever finishes last opens the welcome
 * screen.
 */
package com.elbetra.sweekandroid.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import bolts.AppLinks;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Language;
import com.elbetra.sweekandroid.datamodels.LoginWithFbObject;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.TokenResponseObj;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datasource.network.listeners.GetFullySupportedLangRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetProfileRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetUserRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.TokenRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.FullySupportedLanguageList;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileActivity;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActivity;
import com.elbetra.sweekandroid.ui.activities.profileutility.ProfileConfigurator;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.LoginStepExecutionListener;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.FacebookUtils;
import com.elbetra.sweekandroid.utils.badge.AppBadger;
import com.elbetra.sweekandroid.utils.imageLoading.OnImagesLoadedListener;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LauncherScreen extends BaseActivity implements OnImagesLoadedListener {

  /**
   * Delay in milliseconds between the first onPostResume and the language fetch that begins
   * validation.
   */
  private static final int VALIDATE_DATA_START_TIME_INTERVAL = 500;

  /**
   * Web story link: the whole string must end in read/<digits>/<digits>, optionally followed by
   * /<digits>/<digits>, which is matched but ignored; for a URI ending in read/12/34, group 2
   * gives story id 12 and group 3 gives device 34.
   */
  private static final Pattern WEB_STORY_LINK_PATTERN =
      Pattern.compile(".*?(read\\/)(\\d*)\\/(\\d*)(\\/(\\d*)\\/(\\d*))?");

  /**
   * Shared story link with three segments after s/; because the groups may contain slashes, group
   * 2 is everything after s/ up to the last two slash-separated segments, and only group 2 is
   * decoded.
   */
  private static final Pattern WEB_SHARE_STORY_LINK_PATTERN =
      Pattern.compile(".*?(s\\/)(\\w*\\S*)\\/(\\w*\\S*)\\/(\\w*\\S*)");

  /**
   * App story link: everything after story/ becomes group 2 and is passed to decoding.
   */
  private static final Pattern MOBILE_STORY_LINK_PATTERN =
      Pattern.compile(".*?(story\\/)(\\w*\\S*)");

  /**
   * Web profile link ending in profile/<digits>/<digits>: group 2 is the profile id and group 3 is
   * the device.
   */
  private static final Pattern WEB_PROFILE_LINK_PATTERN =
      Pattern.compile(".*?(profile\\/)(\\d*)\\/(\\d*)");

  /**
   * App profile link: everything after profile/, slashes included, so it also matches web profile
   * links; parseProfileLinks must therefore try WEB_PROFILE_LINK_PATTERN first.
   */
  private static final Pattern MOBILE_PROFILE_LINK_PATTERN =
      Pattern.compile(".*?(profile\\/)(\\w*\\S*)");

  private Unbinder unbinder;
  @BindView(R.id.background) ImageView background;
  /**
   * Set on the first onPostResume so later resumes of this instance do not start validation again.
   */
  private boolean validatedSavedData;
  /**
   * Profile link target; it counts only when both the id and the device are set.
   */
  private Integer linkProfileId;
  private Long linkProfileDevice;
  /**
   * Story link target; it counts only when both fields are set, and openMainActivity forwards a
   * story before a profile.
   */
  private Integer linkStoryId;
  private Long linkStoryDevice;
  private ProfileConfigurator profileConfigurator;
  private CallbackManager callbackManager;
  /**
   * Set when validation chose the welcome screen before its images were ready; the image-loading
   * callbacks then do the navigation.
   */
  private boolean goToWelcomeScreen;
  /**
   * Set once the welcome images have loaded, letting openWelcomeActivity navigate at once.
   */
  private boolean welcomeImgsLoaded;
  /**
   * Limits the read-storage permission request in onImagesLoadedError to a single attempt.
   */
  private boolean askedPermissions;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // Window features must be requested before any content is set, so this comes before
    // super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Only logged-out users will see the welcome screen, so its images are prepared here; without
    // storage permission the permission is requested first and onRequestPermissionsResult starts
    // the image creation.
    if (!AuthUtils.Companion.getInstance().isUserLoggedIn(this)) {
      if (AppUtils.verifyStoragePermissions(this)) {
        AppUtils.createWelcomeScreensImages(this, this);
      } else {
        AppUtils.requestPermissions(this);
      }
    }

    // The theme is applied before super.onCreate so that views created later use it.
    setTheme(android.R.style.Theme_DeviceDefault);

    // The app-link target is only logged; routing uses the intent data below.
    Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
    if (targetUrl != null) {
      Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
    }

    // Deep-link data fills the link id fields that openWelcomeActivity and openMainActivity check
    // later.
    if (getIntent() != null && getIntent().getData() != null) {
      parseIntentData(getIntent().getData());
    }

    if (getIntent() != null && getIntent().getExtras() != null) {
      parseNotificationMessage();
    }

    // On API 21 and above the window draws the status bar itself in semitransparent black instead
    // of leaving it translucent.
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor(getResources().getColor(R.color.semitransparent_black_color));
    }

    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash_screen);
    // Binds background through LauncherScreen_ViewBinding; the returned Unbinder is released in
    // onDestroy.
    unbinder = ButterKnife.bind(this);

    // Receives the login results forwarded by onActivityResult and dispatches them to
    // loginCallback.
    callbackManager = CallbackManager.Factory.create();

    LoginManager.getInstance().registerCallback(callbackManager, loginCallback);

    // With no saved reading language, the system locale's language is used if it is among the
    // default languages; otherwise the entry keyed by the not_translatable_eng string is used, and
    // the chosen ISO code is saved.
    if (AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(this) == null) {
      Language systemLanguage =
          new Language(Locale.getDefault().getDisplayLanguage(), Locale.getDefault().getISO3Language());
      Language readingLanguage =
          Language.getDefaultLanguages(this).get(systemLanguage.getLanguageIsoCode()) != null
              ?
              Language.getDefaultLanguages(this).get(systemLanguage.getLanguageIsoCode())
              :
              Language.getDefaultLanguages(this).get(getString(R.string.not_translatable_eng));
      AuthUtils.Companion.getInstance()
          .saveUserReadLanguage(this, readingLanguage.getLanguageIsoCode());
    }

    // Clears the app icon badge count each time this screen is created.
    AppBadger.removeCount(this);
  }

  private void parseNotificationMessage() {
    Bundle bundle = getIntent().getExtras();
    Map<String, String> notificationData = new HashMap<>();

    if (bundle.getString("type") != null) {
      notificationData.put("type", bundle.getString("type"));
    }

    if (bundle.getString("parameters") != null) {
      notificationData.put("parameters", bundle.getString("parameters"));
    }
  }

  private void parseIntentData(Uri intentData) {
    if (intentData != null) {
      String intentParams = intentData.toString();
      parseIntentParams(intentParams);
    }
  }

  /**
   * Tries the story patterns, then the profile patterns; a URI matching neither is opened in
   * WebViewActivity. Exceptions from parsing, such as a non-numeric id, are caught and printed, so
   * they do not escape onCreate.
   */
  private void parseIntentParams(String intentParams) {
    try {

      if (parseStoryLinks(intentParams)) {
        return;
      }

      if (parseProfileLinks(intentParams)) {
        return;
      }

      openUrlInBrowser(intentParams);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns true once a story id and device have been stored; a null decoded value, or one with
   * fewer than two underscore-separated parts, leaves both fields unset and ends in false.
   */
  private boolean parseStoryLinks(String intentParams) {
    Matcher webStoryMatcher = WEB_STORY_LINK_PATTERN.matcher(intentParams);
    Matcher webShareStoryMatcher = WEB_SHARE_STORY_LINK_PATTERN.matcher(intentParams);
    Matcher mobileStoryMatcher = MOBILE_STORY_LINK_PATTERN.matcher(intentParams);

    // Web read links carry plain numbers, so no decoding is needed.
    if (webStoryMatcher.matches()) {
      linkStoryId = Integer.parseInt(webStoryMatcher.group(2));
      linkStoryDevice = Long.parseLong(webStoryMatcher.group(3));

      return true;
    } else if (webShareStoryMatcher.matches()) {
      // The segment is decoded into an underscore-separated string: part 0 is the story id, part 1
      // the device, part 2 the share-target code. For example, a decoded "12_34_11" gives story
      // 12, device 34 and an OPEN_COPY_TO_CLIPBOARD event synced through the remote repository.
      String ids = AppUtils.getDecryptedString(webShareStoryMatcher.group(2));
      if (ids != null) {
        List<String> components = Arrays.asList(ids.split("_"));
        if (components.size() > 1) {
          linkStoryId = Integer.parseInt(components.get(0));
          linkStoryDevice = Long.parseLong(components.get(1));
          AppEventType eventType = getAppType(Integer.parseInt(components.get(2)));
          EventFactory eventFactory = new EventFactory(this, eventType);
          eventFactory.syncEvent(getRetrofitRemoteDataRepository());

          return true;
        }
      }
    } else if (mobileStoryMatcher.matches()) {
      // App story links are decoded the same way as shared web links and also sync the share
      // event.
      String ids = AppUtils.getDecryptedString(mobileStoryMatcher.group(2));
      if (ids != null) {
        List<String> components = Arrays.asList(ids.split("_"));
        if (components.size() > 1) {
          linkStoryId = Integer.parseInt(components.get(0));
          linkStoryDevice = Long.parseLong(components.get(1));
          AppEventType eventType = getAppType(Integer.parseInt(components.get(2)));
          EventFactory eventFactory = new EventFactory(this, eventType);
          eventFactory.syncEvent(getRetrofitRemoteDataRepository());

          return true;
        }
      }
    }

    return false;
  }

  /**
   * Mirrors parseStoryLinks for profiles: app profile links decode to id_device, and no event is
   * synced.
   */
  private boolean parseProfileLinks(String intentParams) {
    Matcher webProfileMatcher = WEB_PROFILE_LINK_PATTERN.matcher(intentParams);
    Matcher mobileProfileMatcher = MOBILE_PROFILE_LINK_PATTERN.matcher(intentParams);

    // Checked first because the app profile pattern would also match this form.
    if (webProfileMatcher.matches()) {
      linkProfileId = Integer.parseInt(webProfileMatcher.group(2));
      linkProfileDevice = Long.parseLong(webProfileMatcher.group(3));

      return true;
    } else if (mobileProfileMatcher.matches()) {
      String ids = AppUtils.getDecryptedString(mobileProfileMatcher.group(2));
      if (ids != null) {
        List<String> components = Arrays.asList(ids.split("_"));
        if (components.size() > 1) {
          linkProfileId = Integer.parseInt(components.get(0));
          linkProfileDevice = Long.parseLong(components.get(1));

          return true;
        }
      }
    }

    return false;
  }

  /**
   * The URI is shown inside WebViewActivity under the WEB_PAGE_URL_KEY extra, while this screen
   * keeps running its own startup flow.
   */
  private void openUrlInBrowser(String intentParams) {
    Intent webActivityIntent = new Intent(this, WebViewActivity.class);
    webActivityIntent.putExtra("WEB_PAGE_URL_KEY", intentParams);
    startActivity(webActivityIntent);
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();


    // onPostResume can run many times, and the flag makes the delayed start happen once per
    // activity instance.
    if (!validatedSavedData) {
      validatedSavedData = true;
      // The Handler is created on the main thread here, so the fetch starts there 500 ms later.
      new Handler().postDelayed(() -> getFullySupportedLanguages(), VALIDATE_DATA_START_TIME_INTERVAL);
    }
  }

  /**
   * Both outcomes continue to validateSavedData, so a failed language fetch only skips saving the
   * list and never blocks startup.
   */
  private void getFullySupportedLanguages() {
    getRetrofitRemoteDataRepository().getFullySupportedLanguages(new GetFullySupportedLangRequestListener() {
      @Override public void onRequestFailed(Throwable throwable) {
        throwable.printStackTrace();
        validateSavedData();
      }

      @Override public void onRequestSuccess(FullySupportedLanguageList languageList) {

        AppUtils.saveFullySupportedLanguages(languageList);
        validateSavedData();
      }
    });
  }

  /**
   * Branch point of the startup flow: logged-in users go on to the token check, and others head
   * toward the welcome screen.
   */
  private void validateSavedData() {
    if (AuthUtils.Companion.getInstance().isUserLoggedIn(this)) {
      checkAccessTokenValid();
    } else {
      openWelcomeActivity();

    }
  }

  /**
   * Loads the account with the stored token. With no profiles, createProfile runs; otherwise the
   * first profile is saved as the user's profile. A failed request still opens MainActivity.
   * Without a token, the session is cleared and the user is sent toward the welcome screen.
   */
  private void requestUserData() {
    if (getToken() != null) {

      getRetrofitRemoteDataRepository().getUser(getToken(), new GetUserRequestListener() {
        @Override
        public void onRequestFailed(Throwable throwable) {
          throwable.printStackTrace();
          DialogUtils.getInstance().hideProgressDialog();
          openMainActivity();
        }

        @Override
        public void onRequestSuccess(User user) {
          if (user.getProfiles() == null || user.getProfiles().isEmpty()) {
            createProfile();
          } else {
            AuthUtils.Companion.getInstance().saveUserProfile(LauncherScreen.this, user.getProfiles().get(0));
            openMainActivity();
          }
        }
      });

    } else {
      AuthUtils.Companion.getInstance().logout(new WeakReference<Context>(LauncherScreen.this));
      openWelcomeActivity();
    }
  }

  /**
   * Both success and failure of profile creation open MainActivity, so startup continues either
   * way.
   */
  private void createProfile() {
    profileConfigurator =
        new ProfileConfigurator(this, getRetrofitRemoteDataRepository(), getLocalDataRepository(),
            getToken());
    profileConfigurator.setCallback(new LoginStepExecutionListener() {
      @Override public void onSuccess(Object object) {
        openMainActivity();
      }

      @Override public void onFail(Object failObject) {
        openMainActivity();
      }
    });
    profileConfigurator.createProfile();
  }

  /**
   * A pending deep link bypasses the welcome screen and goes to MainActivity even for a logged-out
   * user.
   */
  private void openWelcomeActivity() {
    if ((linkStoryId != null && linkStoryDevice != null) || (linkProfileId != null && linkProfileDevice != null)) {
      openMainActivity();
    } else {
      // If the images are not ready, navigation is deferred through goToWelcomeScreen to
      // onImagesLoadedSuccess or onImagesLoadedError.
      if (welcomeImgsLoaded) {
        Intent intent = new Intent(this, WelcomeScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
      } else {
        goToWelcomeScreen = true;
      }
    }
  }

  /**
   * The progress dialog from the Facebook re-login is hidden first. NEW_TASK together with
   * CLEAR_TASK makes MainActivity the root of a fresh task, so back does not return to this
   * screen; setFlags replaces any earlier flags before the additions.
   */
  private void openMainActivity() {
    DialogUtils.getInstance().hideProgressDialog();
    Intent intent = new Intent(this, MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // Only one link is forwarded, story first.
    if (linkStoryId != null && linkStoryDevice != null) {
      openSharedStory(intent);
    } else if (linkProfileId != null && linkProfileDevice != null) {
      openSharedProfile();
    }

    startActivity(intent);
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    finish();
  }

  /** MainActivity opens the story of the link it was started with. */
  private void openSharedStory(Intent mainActivityIntent) {
    mainActivityIntent.putExtra("LINK_STORY_ID_KEY", linkStoryId);
    mainActivityIntent.putExtra("LINK_STORY_DEV_KEY", linkStoryDevice);
  }

  /**
   * Runs while this activity is finishing, so the application context is captured. The profile
   * response launches ViewProfileActivity from that context, which needs FLAG_ACTIVITY_NEW_TASK. A
   * failed request is only printed, and MainActivity stays on screen.
   */
  private void openSharedProfile() {
    Context appContext = getApplicationContext();
    getRetrofitRemoteDataRepository().getProfile(getToken(), linkProfileId, linkProfileDevice, new GetProfileRequestListener() {
      @Override public void onRequestFailed(Throwable throwable) {
        throwable.printStackTrace();
      }

      @Override public void onRequestSuccess(Profile profile) {
        Intent openCellIntent = new Intent(appContext, ViewProfileActivity.class);
        openCellIntent.putExtra(ViewProfileActivity.PROFILE_KEY, profile);
        openCellIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(openCellIntent);
      }
    });
  }

  private void checkIfProfileIsSaved() {
    requestUserData();
  }

  /**
   * Re-authentication happens only with a network connection, no stored token response and a
   * logged-in user; in every other case the flow goes straight to loading user data with whatever
   * token is stored.
   */
  private void checkAccessTokenValid() {
    if (AppUtils.haveNetworkConnection(this)
        && AuthUtils.Companion.getInstance().getTokenResponse(this) == null
        && AuthUtils.Companion.getInstance().isUserLoggedIn(this)) {

      // Facebook users are logged out of the SDK and logged in again; the result arrives through
      // onActivityResult and loginCallback, which resumes the flow.
      if (FacebookUtils.isUserLoggedWithFacebook(this)) {

        LoginManager.getInstance().logOut();
        LoginManager.getInstance()
            .logInWithReadPermissions(this, FacebookUtils.getFacebookPermissionsList());
      } else {
        AuthUtils.Companion.getInstance()
            .requestAccessToken(this, getRetrofitRemoteDataRepository(),
                new TokenRequestListener() {
                  // Either failure form tries the refresh token when one exists; without one, the
                  // session is cleared and the screen closes without starting another activity.
                  @Override public void onRequestFailed(String errorCode) {
                    if (AuthUtils.Companion.getInstance().hasRefreshToken(LauncherScreen.this)) {
                      requestNewAccessToken();
                    } else {
                      AuthUtils.Companion.getInstance().logout(new WeakReference<Context>(LauncherScreen.this));
                      finish();
                    }
                  }

                  @Override public void onRequestFailed(int errorCode) {
                    if (AuthUtils.Companion.getInstance().hasRefreshToken(LauncherScreen.this)) {
                      requestNewAccessToken();
                    } else {
                      AuthUtils.Companion.getInstance().logout(new WeakReference<Context>(LauncherScreen.this));
                      finish();
                    }
                  }

                  @Override public void onRequestSuccess(TokenResponseObj response) {
                    AuthUtils.Companion.getInstance().saveAccessToken(LauncherScreen.this, response);
                    checkIfProfileIsSaved();
                  }
                });
      }
    } else {
      checkIfProfileIsSaved();
    }
  }

  private void requestNewAccessToken() {
    AuthUtils.Companion.getInstance()
        .requestNewAccessToken(this, getRetrofitRemoteDataRepository(), refreshTokenListener);
  }

  /**
   * Every outcome of the refresh continues to loading user data; on failure the stored token is
   * left as it was.
   */
  private TokenRequestListener refreshTokenListener = new TokenRequestListener() {
    @Override public void onRequestSuccess(TokenResponseObj response) {
      AuthUtils.Companion.getInstance().saveAccessToken(LauncherScreen.this, response);
      checkIfProfileIsSaved();
    }

    @Override public void onRequestFailed(String errorMsg) {
      checkIfProfileIsSaved();
    }

    @Override public void onRequestFailed(int errorMsgId) {
      checkIfProfileIsSaved();
    }
  };

  /**
   * Maps the share-target code of a decoded link to its event type, for example 11 to
   * OPEN_COPY_TO_CLIPBOARD; codes outside 0 to 11 give null, which is passed on to EventFactory
   * unchanged.
   */
  public AppEventType getAppType(int typeItem) {
    switch (typeItem) {
      case 0:
        return AppEventType.OPEN_VIBER;
      case 1:
        return AppEventType.OPEN_FACEBOOK;
      case 2:
        return AppEventType.OPEN_MESSENGER;
      case 3:
        return AppEventType.OPEN_WHATSAPP;
      case 4:
        return AppEventType.OPEN_TWITTER;
      case 5:
        return AppEventType.OPEN_GMAIL;
      case 6:
        return AppEventType.OPEN_MESSAGES_PHONE;
      case 7:
        return AppEventType.OPEN_PINTEREST;
      case 8:
        return AppEventType.OPEN_TUMBLR;
      case 9:
        return AppEventType.OPEN_GPLUS;
      case 10:
        return AppEventType.OPEN_INSTAGRAM;
      case 11:
        return AppEventType.OPEN_COPY_TO_CLIPBOARD;
      default:
        return null;
    }
  }

  /**
   * Receives the result of the re-login started in checkAccessTokenValid. On success the SDK token
   * is saved and exchanged through loginWithFb for the app's own token, and then the normal flow
   * resumes. A failed exchange, cancel or error clears the session, hides the progress dialog and
   * closes the screen.
   */
  private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
    @Override public void onSuccess(LoginResult result) {
      DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(LauncherScreen.this));

      AccessToken fbAccessToken = result.getAccessToken();
      if (fbAccessToken != null) {
        FacebookUtils.saveFbAccessToken(LauncherScreen.this, fbAccessToken);

        getRetrofitRemoteDataRepository().loginWithFb(
            new LoginWithFbObject(LauncherScreen.this, fbAccessToken.getToken()),
            new TokenRequestListener() {
              @Override public void onRequestSuccess(TokenResponseObj response) {
                AuthUtils.Companion.getInstance().saveAccessToken(LauncherScreen.this, response);
                checkIfProfileIsSaved();
              }

              @Override public void onRequestFailed(String errorCode) {
                SLog.d(getClass().getName(), errorCode);
                AuthUtils.Companion.getInstance().logout(new WeakReference<Context>(LauncherScreen.this));
                DialogUtils.getInstance().hideProgressDialog();
                finish();
              }

              @Override public void onRequestFailed(int errorCode) {
                SLog.d(getClass().getName(), getString(errorCode));
                AuthUtils.Companion.getInstance().logout(new WeakReference<Context>(LauncherScreen.this));
                DialogUtils.getInstance().hideProgressDialog();
                finish();
              }
            });
      }
    }

    @Override public void onCancel() {
      DialogUtils.getInstance().hideProgressDialog();
      AuthUtils.Companion.getInstance().logout(new WeakReference<Context>(LauncherScreen.this));
      finish();
    }

    @Override public void onError(FacebookException error) {
      DialogUtils.getInstance().hideProgressDialog();
      error.printStackTrace();
      AuthUtils.Companion.getInstance().logout(new WeakReference<Context>(LauncherScreen.this));
      finish();
    }
  };

  /**
   * Marks the images as ready; if validation already asked for the welcome screen, it opens now.
   */
  @Override public void onImagesLoadedSuccess() {
    welcomeImgsLoaded = true;
    if (goToWelcomeScreen) {
      Intent intent = new Intent(this, WelcomeScreenActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      finish();
    }
  }

  /**
   * Acts only while validation is waiting. The first failure without read permission asks for it,
   * and onRequestPermissionsResult then reloads the images; any later failure opens the welcome
   * screen without them.
   */
  @Override public void onImagesLoadedError() {
    if (goToWelcomeScreen) {
      if (!AppUtils.verifyReadStoragePermissions(this) && !askedPermissions) {
        AppUtils.requestReadStoragePermissions(this);
        askedPermissions = true;
      } else {
        Intent intent = new Intent(this, WelcomeScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
      }
    }
  }

  /**
   * Images are recreated whatever the request code or grant result.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    AppUtils.createWelcomeScreensImages(this, this);
  }

  /**
   * Forwarding to the callback manager is what delivers Facebook login results to loginCallback.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Releases the background view binding made in onCreate.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    unbinder.unbind();
  }
}
