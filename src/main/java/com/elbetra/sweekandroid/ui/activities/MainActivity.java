/*
 * Serves as the app's main screen. It hosts the navigation drawer, swaps the chosen section
 * fragment into the container, and shows a category spinner in the toolbar while Explore is
 * active. It also routes launch and notification intents to story, comment, follower or
 * profile-list screens, and handles Facebook share requests that arrive as EventBus events.
 * onNavigationItemSelected sets the shared fields titleBarSpinnerVisible, selectedSpinnerPos,
 * previousNavigationDrawerPos, height and the spinner adapters. restoreActionBar and setupToolbar
 * later read them when the options menu is built. EventBus registration in onCreate and
 * unregistration in onDestroy bound the lifetime of all @Subscribe handlers. The
 * device-registration receiver is registered in onResume and unregistered in onDestroy.
 */
package com.elbetra.sweekandroid.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datamodels.DeviceRegistration;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datamodels.UserPostResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.network.gcm.RegistrationIntentService;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.NewProfileFollowerMessage;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.objects.NewCommentMessageObj;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.objects.NewReplyMessageObj;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryCommentsRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryMetadataRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.PostUserRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.RegisterDeviceRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.GetCommentsResponseObject;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.datasource.network.request.objects.StoryInteractionType;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.eventbus.CreateProfileEvent;
import com.elbetra.sweekandroid.eventbus.DismissDialogEvent;
import com.elbetra.sweekandroid.eventbus.FilterChangedEvent;
import com.elbetra.sweekandroid.eventbus.LoggedInEvent;
import com.elbetra.sweekandroid.eventbus.LoggedOutEvent;
import com.elbetra.sweekandroid.eventbus.ShareOnFacebookEvent;
import com.elbetra.sweekandroid.eventbus.ShareOnFacebookMessengerEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.activities.adscomponent.AppodealGDPRActivity;
import com.elbetra.sweekandroid.ui.activities.adscomponent.AppodealManager;
import com.elbetra.sweekandroid.ui.activities.generic.BaseMainActivty;
import com.elbetra.sweekandroid.ui.activities.login.SetupEmailActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ProfileListActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileFollowersActivity;
import com.elbetra.sweekandroid.ui.activities.profileutility.ProfileConfigurator;
import com.elbetra.sweekandroid.ui.activities.writing.ChooseCategoryActivity;
import com.elbetra.sweekandroid.ui.adapter.CategoriesSpinnerAdapter;
import com.elbetra.sweekandroid.ui.adapter.TitleSpinnerAdapter;
import com.elbetra.sweekandroid.ui.drawer.NavigationDrawerCallback;
import com.elbetra.sweekandroid.ui.drawer.NavigationDrawerFragment;
import com.elbetra.sweekandroid.ui.drawer.NavigationItem;
import com.elbetra.sweekandroid.ui.filtering.FilterUtils;
import com.elbetra.sweekandroid.ui.fragments.explore.ExploreFragment;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseNavigationFragment;
import com.elbetra.sweekandroid.ui.fragments.invitefriends.InviteFriendsFragment;
import com.elbetra.sweekandroid.ui.fragments.library.MyLibraryFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.comments.CommentsFragment;
import com.elbetra.sweekandroid.ui.fragments.settings.HelpAndFeedbackFragment;
import com.elbetra.sweekandroid.ui.fragments.settings.SettingsFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.MyWorksFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.GenericTextDialogFragment;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;
import com.elbetra.sweekandroid.utils.reading.ReadingUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The drawer fragment reports the user's picks back through onNavigationItemSelected because this
 * class implements NavigationDrawerCallback.
 */
public class MainActivity extends BaseMainActivty implements NavigationDrawerCallback {


    private static final String TAG = "MainActivity";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState; the
     * spinner-related ones are only written while the title spinner is visible.
     */
    public static final String SELECTED_SPINNER_POS_KEY = "SELECTED_SPINNER_POS_KEY";
    public static final String STORY_COVER_VISIBLE_KEY = "STORY_COVER_VISIBLE_KEY";
    private static final String FOOTER_IS_HIDDEN_KEY = "FOOTER_IS_HIDDEN";
    private static final String POPULAR_TAB_SCROLL_INDEX_KEY = "POPULAR_TAB_SCROLL_INDEX_KEY";
    private static final String SELECTED_DRAWER_POS_KEY = "SELECTED_DRAWER_POS_KEY";
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    private ProfileConfigurator profileConfigurator;
    /**
     * Boolean launch extra; when it is true, onCreate opens SetupEmailActivity. An absent key
     * reads as false, so nothing opens.
     */
    public static final String REQUEST_EMAIL_KEY = "REQUEST_EMAIL_KEY";

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private Toolbar toolbar;
    /**
     * -1 means there is no drawer item to preselect; onCreate calls selectNavigationItem only when
     * this holds another value.
     */
    private int navDrawerSelectedPos = -1;
    /**
     * Zero-based index of the last section shown: 0 Explore, 1 library, 2 works, 3 invite, 4
     * settings, 5 help. It is saved across recreation, and setupToolbar uses it to choose which
     * adapter to attach to an empty spinner.
     */
    private int previousNavigationDrawerPos;
    private CategoriesSpinnerAdapter categoriesSpinnerAdapter;
    private Spinner spinner;
    /**
     * Index of the category currently selected in the toolbar spinner. Explore sets it from the
     * stored position, the spinner listener updates it, and it is saved while the spinner is
     * visible.
     */
    private int selectedSpinnerPos;
    /**
     * True while the Explore spinner replaces the toolbar title. restoreActionBar and
     * onSaveInstanceState branch on it.
     */
    private boolean titleBarSpinnerVisible;
    /**
     * Height in pixels for the spinner's dropdown popup, applied by reflection in setupToolbar.
     * Explore sets it to three quarters of the screen height, and both 0 and WRAP_CONTENT make the
     * popup wrap its content.
     */
    private int height;
    /**
     * Screen height in pixels, read once in onCreate and used only to derive the dropdown height.
     */
    private int screenHeight;
    private TitleSpinnerAdapter titleSpinnerAdapter;
    private ExploreFragment exploreFrag;
    /**
     * Recreated for every Facebook link share so onActivityResult can forward the share dialog's
     * result to the most recent share's callback. It stays null until the first share.
     */
    private CallbackManager callbackManager;
    /**
     * Exit confirmation dialog created by onBackPressed; cancelClick and exitClick dismiss it, so
     * those listeners only work after Back has been pressed once.
     */
    private GenericTextDialogFragment dialog;
    /**
     * The reading-language popup appears when the Explore landing count equals exactly this value,
     * not when it is at least this value.
     */
    public static final int MAX_EXPLORE_LANDING_TIMES = 3;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SLog.d("NOTIFICATION","onCreate");
        // Initialises the Facebook SDK before the logging settings below and before any share
        // dialog uses it.
        FacebookSdk.sdkInitialize(this);

        AppUtils.destroyWelcomeImageObjects();

        if(savedInstanceState != null && savedInstanceState.containsKey("DIALOG_IS_SHOWING_KEY") && savedInstanceState.getBoolean("DIALOG_IS_SHOWING_KEY")){
            if(dialog != null){
                dialog.dismiss();
            }
        }

        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        FacebookSdk.setIsDebugEnabled(true);
        // Registers before anything below posts an event. The CreateProfileEvent posted later in
        // this method is handled by this same activity, and its @Subscribe method uses the default
        // posting thread, so it runs synchronously inside post().
        EventBus.getDefault().register(this);


        // The layout must be set before the toolbar, spinner and drawer lookups that follow, or
        // findViewById returns null.
        setContentView(R.layout.base_activity_layout);

        AppUtils.verifyStoragePermissions(this);

        // The screen height is measured once here; selecting Explore turns it into the dropdown
        // height (1920 px screen gives 1920 - 480 = 1440 px).
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        spinner = (Spinner) toolbar.findViewById(R.id.spinner_toolbar);

        toolbar.setNavigationIcon(R.drawable.hamburger_menu_vector);
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        // After this call getSupportActionBar returns an action bar backed by this toolbar, which
        // onSectionAttached and restoreActionBar rely on.
        setSupportActionBar(toolbar);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        if (mTitle == null) {
            mTitle = getTitle();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Binds the drawer fragment to the layout's DrawerLayout. This must happen before
        // selectNavigationItem, which delegates to the fragment.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                drawer);

        if (navDrawerSelectedPos != -1) {
            selectNavigationItem(navDrawerSelectedPos);
        }

        // Fires when a local broadcast with action "registrationComplete" arrives; onResume
        // registers it. It then sends the encrypted device info to the server through
        // sendRegistrationToServer.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String cryptedObj = AppUtils.getCryptedDeviceInfo(MainActivity.this);
                sendRegistrationToServer(cryptedObj);
            }
        };

        // Starts the registration service, whose completion is expected to arrive through the
        // receiver built above.
        startService(new Intent(this, RegistrationIntentService.class));

        // a new account has no profile yet
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(this) && AuthUtils.Companion.getInstance().getSavedUserProfile(this) == null) {
            EventBus.getDefault().post(new CreateProfileEvent());
        }

        //Processing the intent the activity was started with
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("LINK_STORY_ID_KEY")) {
            getStoryFromServer(getIntent().getExtras().getInt("LINK_STORY_ID_KEY"), getIntent().getExtras().getLong("LINK_STORY_DEV_KEY"));
        }

        // Notification launches go through the same routing as onNewIntent, so a cold start and a
        // running instance behave alike.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("STORY_ID_KEY")) {
            parseNewIntent(getIntent());
        }

        //open add email activity
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean(REQUEST_EMAIL_KEY)) {
            addEmail();
        }

        Story resumeStory;
        // When reading must resume, the saved story's server id and device are used to refetch it,
        // so the cover opens with fresh data and metadata.
        if (ReadingUtils.haveToResumeStory(this)) {
            resumeStory = ReadingUtils.getResumeStory(this);
            getStoryFromServer(resumeStory.getServerId(), resumeStory.getDevice());
        }

        getAppodealConsent();
    }

    /**
     * Clears stored consent information and requests an update. For a request located in the EEA
     * or at an unknown location, the GDPR activity opens if consent was never shown, otherwise the
     * ads manager initialises. Outside the EEA neither branch runs here. If the update fails, the
     * same shown/not-shown decision runs without the location check.
     */
    private void getAppodealConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.reset();

        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(MainActivity.this);
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    if(!AppodealManager.Companion.wasConsentShown(MainActivity.this)) {
                        MainActivity.this.startActivity(new Intent(MainActivity.this, AppodealGDPRActivity.class));
                    }else{
                        AppodealManager.Companion.initAppodeal(MainActivity.this);
                    }

                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                if(!AppodealManager.Companion.wasConsentShown(MainActivity.this)) {
                    MainActivity.this.startActivity(new Intent(MainActivity.this, AppodealGDPRActivity.class));
                }else{
                    AppodealManager.Companion.initAppodeal(MainActivity.this);
                }
                SLog.d("onFailedToUpdateConsentInfo" ,errorDescription);
            }
        });
    }

    /**
     * Called when an already running instance receives a new intent. setIntent is not called, so
     * getIntent() keeps returning the launch intent. Only intents with extras are routed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SLog.d("NOTIFICATION","onNewIntent");

        if(intent != null) {
            if(intent.getExtras() != null) {
                parseNewIntent(intent);
            }
        }
    }

    /**
     * Routes a notification or link intent by its extras, checked in this order: a story id with
     * device, then a full Story object, then a link id, then a follower key. For example,
     * STORY_ID_KEY=12, STORY_DEVICE_KEY=3, no interaction type and a comment key of 1 sync a
     * comment-tap event and load comments for story 12/3.
     */
    private void parseNewIntent(Intent intent){
        SLog.d("NOTIFICATION","parseNewIntent");
        if(intent != null) {
            if (intent.getExtras() != null) {

                // Missing keys default to -1. The Integer and Long comparisons against -1 below
                // unbox, so they compare values and not references.
                Integer storyId = intent.getExtras().getInt("STORY_ID_KEY", -1);
                Long storyDevice = intent.getExtras().getLong("STORY_DEVICE_KEY", -1L);
                StoryInteractionType interactionType = (StoryInteractionType) intent.getExtras().get("STORY_INTERACTION_TYPE_KEY");
                String storyTitle = intent.getExtras().getString("STORY_TITLE_KEY");
                Story linkStory = (Story) intent.getExtras().get("STORY_KEY");
                int chapter = intent.getExtras().getInt("CHAPTER_KEY",-1);

                // Both the id and the device must be present, because a story is identified by the
                // pair.
                if (storyId != -1 && storyDevice != -1) {
                    // A minimal Story carrying only the id and device, used for the analytics
                    // event and for opening the cover in the fallback branch.
                    Story story = new Story();
                    story.setServerId(storyId);
                    story.setDevice(storyDevice);
                    // The interaction branch wins over the comment, reply and follower keys when
                    // both type and title are present. LIKE maps to the like-notification event,
                    // and every other type maps to the follower-notification event.
                    if(interactionType != null && storyTitle != null){
                        new EventFactory(this, interactionType == StoryInteractionType.LIKE
                                ? AppEventType.TAP_ON_LIKE_PUSH_NOTIFICATION
                                : AppEventType.TAP_ON_FOLLOWER_PUSH_NOTIFICATION,story).syncEvent(getRetrofitRemoteDataRepository());
                        startProfileListActivity(interactionType, storyTitle, storyId, storyDevice);
                    } else if (intent.getExtras().getInt(NewCommentMessageObj.NEW_COMMENT_MESSAGING_KEY
                            ,-1) != -1) {
                        new EventFactory(this, AppEventType.TAP_ON_COMMENT_PUSH_NOTIFICATION,story).syncEvent(getRetrofitRemoteDataRepository());
                        getCommentsForStory(storyId, storyDevice);
                    } else if (intent.getExtras().getInt(NewReplyMessageObj.NEW_REPLY_MESSAGING_KEY,-1) != -1) {
                        // getInt and getLong without a default give 0 when the main comment keys
                        // are absent.
                        Integer mainCommentId = intent.getExtras().getInt(NewReplyMessageObj.NEW_REPLY_MAIN_COMM_ID_KEY);
                        Long mainCommentDeviceId = intent.getExtras().getLong(NewReplyMessageObj.NEW_REPLY_MAIN_COMM_DEVICE_KEY);
                        getRepliesForStory(storyId, storyDevice, mainCommentId, mainCommentDeviceId);
                    } else if(intent.getExtras().getInt(NewProfileFollowerMessage.NEW_FOLLOWER_NOTIFICATION_KEY,-1) != -1){
                        //Opening own profile followers
                        openOwnProfileFollowersActivity();
                    }else{
                        StoryUtils.openStoryCoverActivity(this, story);
                    }
                }else if(linkStory != null){
                    // A chapter extra other than -1 marks a new-chapter notification and is passed
                    // into the event; otherwise the tap counts as a new-story notification.
                    if(chapter != -1){
                        new EventFactory(this, AppEventType.TAP_ON_NEW_CHAPTER_PUSH_NOTIFICATION,linkStory,chapter,null).syncEvent(getRetrofitRemoteDataRepository());
                    }else{
                        new EventFactory(this, AppEventType.TAP_ON_NEW_STORY_PUSH_NOTIFICATION,linkStory).syncEvent(getRetrofitRemoteDataRepository());
                    }
                    StoryUtils.openStoryCoverActivity(this, linkStory);
                }else if(intent.getExtras().containsKey("LINK_STORY_ID_KEY")){
                    getStoryFromServer(intent.getExtras().getInt("LINK_STORY_ID_KEY"), intent.getExtras().getLong("LINK_STORY_DEV_KEY"));
                }else if(intent.getExtras() != null && intent.getExtras().containsKey(NewProfileFollowerMessage.NEW_FOLLOWER_NOTIFICATION_KEY)){
                    // Opening own profile followers
                    openOwnProfileFollowersActivity();
                }
            }
        }
    }

    /**
     * Opens the followers screen for the logged-in user's own saved profile, keyed by its server
     * id and device. It does nothing when no user is logged in or no profile is saved.
     */
    private void openOwnProfileFollowersActivity() {
        if(AuthUtils.Companion.getInstance().isUserLoggedIn(this)) {
            Profile profile = AuthUtils.Companion.getInstance().getSavedUserProfile(this);
            if(profile != null) {
                Intent intent = new Intent(this, ViewProfileFollowersActivity.class);
                intent.putExtra("PROFILE_COMPOSITE_KEY", new ObjectCompositeKey(profile.getServerId(), profile.getDevice()));
                intent.putExtra("PROFILE_FULLNAME_KEY", profile.getFullname());
                startActivity(intent);
            }
        }

    }

    private void addEmail() {
        Intent intent = new Intent(this, SetupEmailActivity.class);
        startActivity(intent);
    }

    /**
     * Without a network connection nothing happens and no message is shown. On success the
     * comments open maximised in a dialog fragment, and pending dialogs are dismissed through
     * DismissDialogEvent. Failures are only printed.
     */
    private void getCommentsForStory(final Integer storyId, final Long storyDeviceId) {
        if (AppUtils.haveNetworkConnection(this)) {
            getRetrofitRemoteDataRepository().getStoryComments(getToken(), storyId, storyDeviceId, new GetStoryCommentsRequestListener() {
                @Override
                public void onRequestFailed(Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onRequestSuccess(GetCommentsResponseObject getCommentsResponseObject) {
                    CommentsFragment fragment = CommentsFragment.newInstanceMaximized(getCommentsResponseObject.getComments(),
                            storyId,
                            storyDeviceId,
                            AuthUtils.Companion.getInstance().getLoggedUserId(MainActivity.this));
                    EventBus.getDefault().post(new DismissDialogEvent());
                    // Showing a dialog fragment after the activity has saved its state throws
                    // IllegalStateException, so a finishing activity is skipped and any other
                    // failure is caught.
                    if (!isFinishing()) {
                        try {
                            fragment.show(getSupportFragmentManager(), CommentsFragment.class.getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Works like getCommentsForStory, but also passes the main comment's id and device so the
     * fragment can open on that reply thread. Here only the try/catch guards the show call.
     */
    private void getRepliesForStory(final Integer storyId, final Long storyDeviceId, final Integer mainCommentId, final Long mainCommentDeviceId) {
        if (AppUtils.haveNetworkConnection(this)) {
            getRetrofitRemoteDataRepository().getStoryComments(getToken(), storyId, storyDeviceId, new GetStoryCommentsRequestListener() {
                @Override
                public void onRequestFailed(Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onRequestSuccess(GetCommentsResponseObject getCommentsResponseObject) {
                    try {
                        EventBus.getDefault().post(new DismissDialogEvent());
                        CommentsFragment fragment = CommentsFragment.newInstanceMaximized(getCommentsResponseObject.getComments(),
                                storyId, storyDeviceId, AuthUtils.Companion.getInstance().getLoggedUserId(MainActivity.this), mainCommentId, mainCommentDeviceId);
                        fragment.show(getSupportFragmentManager(), CommentsFragment.class.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Forwards the interaction type, title, story id and device under the same keys the
     * notification used, so ProfileListActivity reads them as the notification sent them.
     */
    private void startProfileListActivity(final StoryInteractionType interactionType, final String storyTitle, final Integer storyId, final Long storyDeviceId) {
        Intent startIntent = new Intent(this, ProfileListActivity.class);
        startIntent.putExtra("STORY_INTERACTION_TYPE_KEY", interactionType);
        startIntent.putExtra("STORY_TITLE_KEY", storyTitle);
        startIntent.putExtra("STORY_ID_KEY", storyId);
        startIntent.putExtra("STORY_DEVICE_KEY", storyDeviceId);
        startActivity(startIntent);
    }

    /**
     * First step of a two-request chain: fetch the story, then its metadata in
     * getStoryMetadataFromServer. A failure in either step is only printed, and the cover never
     * opens.
     */
    private void getStoryFromServer(Integer storyId, Long storyDeviceId) {
        getRetrofitRemoteDataRepository().getStory(false, getToken(), storyId, storyDeviceId, new
                GetStoryRequestListener() {
                    @Override
                    public void onRequestFailed(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onRequestSuccess(Story story) {
                        getStoryMetadataFromServer(story);
                    }

                });
    }

    /**
     * The metadata is attached before the database insert, so the stored story includes it. The
     * insert is started with a null listener, and the cover then opens for the same object.
     */
    private void getStoryMetadataFromServer(final Story story) {
        getRetrofitRemoteDataRepository().getStoryMetadata(getToken(), story.getServerId(), story.getDevice(),
                new GetStoryMetadataRequestListener() {
                    @Override
                    public void onRequestFailed(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onRequestSuccess(StoryMetadata val) {
                        story.setStoryMetadata(val);
                        getLocalDataRepository().makeDbInsert(new DbInsertObj<>(story), null);
                        StoryUtils.openStoryCoverActivity(MainActivity.this, story);
                    }
                });
    }

    /**
     * Only the first non-null payload is shared, in priority order story, profile, link.
     */
    @Subscribe
    public void onEvent(ShareOnFacebookEvent event) {
        if (event.getStory() != null) {
            shareOnFacebook(event.getStory());
        } else if (event.getProfile() != null) {
            shareOnFacebook(event.getProfile());
        } else if (event.getLink() != null) {
            shareOnFacebook(event.getLink());
        }
    }

    /**
     * Events without generic template content are ignored.
     */
    @Subscribe
    public void onEvent(ShareOnFacebookMessengerEvent event) {
        if (event.getGenericTemplateContent() != null) {
            shareOnFacebookMessenger(event.getGenericTemplateContent());
        }
    }

    /**
     * Builds a share URL from the web base, "story/" and the encrypted string "serverId_device_1"
     * (server id 12 and device 3 give "12_3_1" before encryption). A DismissDialogEvent is posted
     * right after show and again from each callback outcome.
     */
    private void shareOnFacebook(Story story) {
        // A new manager replaces the previous share's, so onActivityResult only delivers to this
        // latest share.
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog;

        shareDialog = new ShareDialog(this);

            shareDialog.show(new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(AppUtils.getWebBaseUrl() + "story/" + AppUtils.getCryptedString(story.getServerId()+"_"+story.getDevice()+"_1")))
                    .build());
            EventBus.getDefault().post(new DismissDialogEvent());
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    EventBus.getDefault().post(new DismissDialogEvent());
                }

                @Override
                public void onCancel() {
                    EventBus.getDefault().post(new DismissDialogEvent());
                }

                @Override
                public void onError(FacebookException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new DismissDialogEvent());
                }
            });
    }

    /**
     * Messenger sharing goes through the static show call with no callback, so nothing arrives
     * through callbackManager for it; the dismiss is posted at once.
     */
    private void shareOnFacebookMessenger(ShareMessengerGenericTemplateContent content) {
        MessageDialog.show(this, content);
        EventBus.getDefault().post(new DismissDialogEvent());
    }

    /**
     * Like the story share, but the path is "profile/" and the encrypted string is
     * "serverId_device" with no trailing segment.
     */
    private void shareOnFacebook(Profile profile) {
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog;
        shareDialog = new ShareDialog(this);
        shareDialog.show(new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(AppUtils.getWebBaseUrl() + "profile/" + AppUtils.getCryptedString(profile.getServerId()+"_"+profile.getDevice())))
                .build());
        EventBus.getDefault().post(new DismissDialogEvent());
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                EventBus.getDefault().post(new DismissDialogEvent());
            }

            @Override
            public void onCancel() {
                EventBus.getDefault().post(new DismissDialogEvent());
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new DismissDialogEvent());
            }
        });
    }

    /**
     * Shares a ready-made URL string as given, with the same dismiss pattern as the other share
     * methods.
     */
    private void shareOnFacebook(String link) {
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.show(new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .build());
        EventBus.getDefault().post(new DismissDialogEvent());
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                EventBus.getDefault().post(new DismissDialogEvent());
            }

            @Override
            public void onCancel() {
                EventBus.getDefault().post(new DismissDialogEvent());
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new DismissDialogEvent());
            }
        });
    }

    /**
     * Every activity result, whatever its request code, goes to the last share's callback manager
     * when one exists and then posts DismissDialogEvent. Exceptions from the SDK are logged rather
     * than rethrown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SLog.e(getClass().getName(), "Failed to deliver result", e);
        }
        EventBus.getDefault().post(new DismissDialogEvent());
    }

    /**
     * Maps drawer item ids to sections: 1 Explore, 2 library, 3 works, 4 invite friends, 5
     * settings, 6 help, 7 logout, anything else a placeholder. Sections 2 to 6 reuse a fragment
     * already in the manager under their tag, and previousNavigationDrawerPos is set to id minus
     * one. Whatever fragment results replaces the container and is added to the back stack.
     */
    @Override
    public void onNavigationItemSelected(NavigationItem navigationItem) {
        BaseNavigationFragment fragment = null;
        String fragTag = "";
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (navigationItem.getItemId()) {

            case 1:
                // When an Explore fragment already exists, a new instance receives its current
                // fragment arguments so filter state carries over. If that existing fragment has
                // no arguments, fragment stays null, no transaction runs, yet the spinner state
                // below is still reset.
                if (fragmentManager.findFragmentByTag(ExploreFragment.getFragmentTag()) != null) {
                    exploreFrag = (ExploreFragment) fragmentManager.findFragmentByTag(ExploreFragment.getFragmentTag());
                    if (exploreFrag != null && exploreFrag.getArguments() != null) {
                        Bundle currentArgs = exploreFrag.getFragmentArguments();
                        fragment = ExploreFragment.newInstance(navigationItem);
                        fragment.setArguments(currentArgs);
                    }
                } else {
                    fragment = ExploreFragment.newInstance(navigationItem);
                }
                fragTag = ExploreFragment.getFragmentTag();

                // Resets the spinner position to 0 first; with a spinner present it is then
                // overwritten by the stored category position.
                selectedSpinnerPos = 0;
                height = screenHeight - (screenHeight / 4);
                // The adapter is rebuilt from the default category map's values on every Explore
                // selection. titleSpinnerAdapter is cleared only when the spinner exists.
                categoriesSpinnerAdapter = new CategoriesSpinnerAdapter(new ArrayList<>(AppUtils.getDefaultCategories().values()), this, R.string.explore);
                categoriesSpinnerAdapter.notifyDataSetChanged();
                if (spinner != null) {
                    selectedSpinnerPos = AppUtils.getSelectedCategorySpinnerPosition();
                    spinner.setAdapter(categoriesSpinnerAdapter);
                    titleSpinnerAdapter = null;
                }
                exploreFrag = (ExploreFragment) fragment;
                showTitleSpinner();
                previousNavigationDrawerPos = 0;
                // Each Explore selection raises the landing count. With counts 1, 2, 3 the popup
                // shows on the third landing and, once marked shown, never again.
                AppUtils.increaseExploreLandingCount(this);
                if (shouldShowReadingLangPopup()) {
                    showReadingLanguagePopup();
                }
                break;
            case 2:
                hideTitleSpinner();
                fragment = (BaseNavigationFragment) fragmentManager.findFragmentByTag(String.valueOf(MyLibraryFragment.getFragmentTag()));
                if (fragment == null) {
                    fragment = MyLibraryFragment.newInstance(navigationItem);
                }
                fragTag = MyLibraryFragment.getFragmentTag();
                previousNavigationDrawerPos = 1;
                break;

            case 3:
                hideTitleSpinner();
                fragment = (BaseNavigationFragment) fragmentManager.findFragmentByTag(String.valueOf(MyWorksFragment.Companion.getFragmentTag()));
                if (fragment == null) {
                    fragment = MyWorksFragment.Companion.newInstance(navigationItem);
                }
                fragTag = MyWorksFragment.Companion.getFragmentTag();
                previousNavigationDrawerPos = 2;
                // The works section makes any later dropdown wrap its content instead of using
                // three quarters of the screen height.
                height = ListPopupWindow.WRAP_CONTENT;
                break;

            case 4:
                hideTitleSpinner();
                fragment = (BaseNavigationFragment) fragmentManager.findFragmentByTag(String.valueOf(InviteFriendsFragment.getFragmentTag()));
                if (fragment == null) {
                    fragment = InviteFriendsFragment.newInstance(navigationItem);
                }
                fragTag = InviteFriendsFragment.getFragmentTag();
                previousNavigationDrawerPos = 3;
                break;

            case 5:
                hideTitleSpinner();
                fragment = (BaseNavigationFragment) fragmentManager.findFragmentByTag(String.valueOf(SettingsFragment.getFragmentTag()));
                if (fragment == null) {
                    fragment = SettingsFragment.newInstance(navigationItem);
                }
                fragTag = SettingsFragment.getFragmentTag();
                previousNavigationDrawerPos = 4;
                break;

            case 6:
                hideTitleSpinner();
                fragment = (BaseNavigationFragment) fragmentManager.findFragmentByTag(String.valueOf(HelpAndFeedbackFragment.getFragmentTag()));
                if (fragment == null) {
                    fragment = HelpAndFeedbackFragment.newInstance(navigationItem);
                }
                fragTag = HelpAndFeedbackFragment.getFragmentTag();
                previousNavigationDrawerPos = 5;
                break;

            // Logout only asks for confirmation here. fragment stays null, so the current section
            // stays in place until onLogoutClickListener runs.
            case 7: // logout option
                DialogUtils.getInstance().showTextDialog(new WeakReference<>(this), R.string.logout_dialog_text, R.string.no_text,
                        R.string.yes_text, null, onLogoutClickListener);
                break;

            default:
                fragTag = PlaceholderFragment.getFragmentTag();
                fragment = PlaceholderFragment.newInstance(navigationItem);
                hideTitleSpinner();
                break;

        }
        // Every fragment reaching this point must carry arguments, or getArguments() returns null
        // and the title lookup throws. A missing "section_name" gives an empty title.
        if (fragment != null) {

            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, fragTag).addToBackStack(fragTag)
                    .commit();
            onSectionAttached(fragment.getArguments().getString("section_name", ""));

        }
    }

    /**
     * Logs the user out, closes the confirmation dialog and finishes this activity.
     */
    private View.OnClickListener onLogoutClickListener = view -> {
        AuthUtils.Companion.getInstance().logout(new WeakReference<>(this));
        DialogUtils.getInstance().hideDialog();
        finish();
    };

    /**
     * Both conditions must hold: the popup was never shown, and the Explore landing count is
     * exactly MAX_EXPLORE_LANDING_TIMES.
     */
    private boolean shouldShowReadingLangPopup() {
        return !AppUtils.wasReadingLangPopupShown(new WeakReference<>(this))
                && AppUtils.getExploreLandingTimesCount(new WeakReference<>(this)) == MAX_EXPLORE_LANDING_TIMES;

    }

    /**
     * The popup is marked shown as soon as it is displayed, so dismissing it with cancel also
     * prevents it from appearing again.
     */
    private void showReadingLanguagePopup() {
        DialogUtils.getInstance().showTextDialog(new WeakReference<>(this),
                R.string.popup_reading_lang_text, R.string.popup_reading_lang_cancel_text, R.string.settings, null,
                selectReadingLanguageClickListener);
        AppUtils.setShownReadingLangPopup(new WeakReference<>(this));
    }

    private View.OnClickListener selectReadingLanguageClickListener = view -> {
        showReadingLanguageSettings();
    };

    /**
     * Opens the chooser in reading-language mode. A SelectedFieldValue of type READ_LANGUAGE is
     * handled by the subscriber below.
     */
    private void showReadingLanguageSettings() {
        DialogUtils.getInstance().hideDialog();
        Intent settings = new Intent(this, ChooseCategoryActivity.class);
        settings.putExtra("FIELD_TYPE_KEY", FieldType.READ_LANGUAGE);
        startActivity(settings);
    }

    /**
     * The language is saved locally whether or not a user is logged in; only a logged-in user's
     * choice is also sent to the server. After 200 ms a FilterChangedEvent without a category is
     * posted.
     */
    @Subscribe
    public void onEvent(SelectedFieldValue selectedFieldValue) {
        if (selectedFieldValue.getFieldType() == FieldType.READ_LANGUAGE) {
            if (AuthUtils.Companion.getInstance().isUserLoggedIn(this)) {
                AuthUtils.Companion.getInstance().saveUserReadLanguage(this, selectedFieldValue.getSelectedLanguage().getLanguageIsoCode());
                updateUserOnServer(selectedFieldValue);
            } else {
                AuthUtils.Companion.getInstance().saveUserReadLanguage(this, selectedFieldValue.getSelectedLanguage().getLanguageIsoCode());
            }
            if(getWindow().getDecorView().getRootView() != null){
                // The delay is posted on the root view, so the event is posted on the main thread
                // after the current handling returns.
                getWindow().getDecorView().getRootView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new FilterChangedEvent());
                    }
                }, 200);
            }
        }
    }

    /**
     * Sends a User carrying only the read language. When there is no connection or the request
     * fails, the change is stored for later synchronisation instead.
     */
    private void updateUserOnServer(SelectedFieldValue selectedFieldValue) {
        if (selectedFieldValue.getFieldType() == FieldType.READ_LANGUAGE) {
            User updatedUser = new User();
            updatedUser.setReadLanguage(selectedFieldValue.getSelectedLanguage().getLanguageIsoCode());
            if (AppUtils.haveNetworkConnection(this)) {
                getRetrofitRemoteDataRepository().updateUser(getToken(), updatedUser, new PostUserRequestListener() {
                    @Override
                    public void onRequestFailed(Throwable throwable) {
                        throwable.printStackTrace();
                        saveFailedUserUpdate(selectedFieldValue);
                    }

                    @Override
                    public void onRequestSuccess(UserPostResult userPostResult) {
                        SLog.d(getClass().getName(), "User successfully updated");
                    }
                });
            } else {
                saveFailedUserUpdate(selectedFieldValue);
            }
        }
    }

    /**
     * Stores a User holding just the read language in the sync table used by the user-update
     * synchronizer, rather than sending it now.
     */
    private void saveFailedUserUpdate(SelectedFieldValue selectedFieldValue) {
        Synchronizer<User> userSynchronizer = Synchronizer.createUserUpdateSync();
        User mergedUser = new User();
        mergedUser.setReadLanguage(selectedFieldValue.getSelectedLanguage().getLanguageIsoCode());
        userSynchronizer.saveEntryInSyncTable(mergedUser);
    }

    /**
     * Fetches the action bar lazily, since a fragment may attach before it has been cached. The
     * title is stored even when no action bar exists, so restoreActionBar can apply it later.
     */
    public void onSectionAttached(String title) {
        if (actionBar == null)
            actionBar = getSupportActionBar();
        mTitle = title;
        if(actionBar != null) {
            actionBar.setTitle(mTitle);
        }
    }

    /**
     * Called from onCreateOptionsMenu while the drawer is closed. It hides the title when the
     * spinner is shown, and it shows the logo as the home indicator until the "user learned
     * drawer" preference is true, then a counter drawable. It reapplies the spinner only in
     * Explore.
     */
    public void restoreActionBar() {
        actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(!titleBarSpinnerVisible);
            actionBar.setTitle(mTitle);
            actionBar.setElevation(5.0F);
            if (!SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<Context>(this), "USER_PREF", "user learned drawer")) {
                actionBar.setHomeAsUpIndicator(R.drawable.logo_with_circle);
            } else {
                actionBar.setHomeAsUpIndicator(AppUtils.buildCounterDrawable(this));
            }
            if (titleBarSpinnerVisible) {
                showTitleSpinner();
                setupToolbar();
            }
        }
    }

    /**
     * Reaches into Spinner's private "mPopup" field to set the dropdown height. Any of the caught
     * failures, such as a popup that is not a ListPopupWindow, leaves the default height in place.
     */
    private void setupToolbar() {
        if (toolbar != null) {
            spinner = (Spinner) toolbar.findViewById(R.id.spinner_toolbar);
            try {
                Field mPopup = Spinner.class.getDeclaredField("mPopup");
                mPopup.setAccessible(true);
                ListPopupWindow popupWindow = (ListPopupWindow) mPopup.get(spinner);
                // A height of 0, meaning not set yet, is treated as WRAP_CONTENT.
                popupWindow.setHeight(height == 0 ? ListPopupWindow.WRAP_CONTENT : height);
            } catch (NoClassDefFoundError nfe) {
            } catch (ClassCastException ce) {
            } catch (NoSuchFieldException nfe) {
            } catch (IllegalAccessException iae) {
            }
            if (spinner != null) {
                // Any touch on the spinner marks the write-story footer hidden. Returning false
                // lets the spinner still open its dropdown.
                spinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {
                        AppUtils.setIsWriteStoryFooterHidden(MainActivity.this, true);
                        return false;
                    }
                });
                // An adapter is attached only when the spinner has none: the categories adapter
                // for Explore (0, or -1), the title adapter for works (2). Other sections leave it
                // empty.
                if (spinner.getAdapter() == null) {
                    if (previousNavigationDrawerPos == 0 || previousNavigationDrawerPos == -1) {
                        spinner.setAdapter(categoriesSpinnerAdapter);
                    }
                    if (previousNavigationDrawerPos == 2) {
                        spinner.setAdapter(titleSpinnerAdapter);
                    }
                }
                spinner.setSelection(selectedSpinnerPos);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Items are ignored when there is no view, no categories adapter, or no
                        // category at that position.
                        if (view != null) {
                            view.setActivated(true);
                            if (categoriesSpinnerAdapter == null)
                                return;
                            Category category = categoriesSpinnerAdapter.getItem(position);
                            if (category == null)
                                return;
                            new EventFactory(MainActivity.this, AppEventType.CHOOSE_CATEGORY_VIA_DROPDOWN)
                                    .syncEvent(getRetrofitRemoteDataRepository());
                            // Category id 0 is sent as a null filter id, while the stored id keeps
                            // the raw value. So id 0 posts FilterChangedEvent(null) and saves 0,
                            // and id 5 posts and saves 5.
                            Integer categoryId = (category.getId() != 0) ? category.getId() : null;
                            EventBus.getDefault().post(new FilterChangedEvent(categoryId));
                            AppUtils.setSelectedCategoryId(category.getId());
                            AppUtils.setSelectedCategorySpinnerPosition(position);
                            selectedSpinnerPos = position;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * The open dialog is hidden first so it is not restored with stale listeners. Spinner, footer
     * and scroll state are saved only while Explore's spinner is visible, and the drawer position
     * is always saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //dismiss dialog
        try {
            DialogUtils.getInstance().hideDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (titleBarSpinnerVisible) {
            outState.putInt(SELECTED_SPINNER_POS_KEY, selectedSpinnerPos);
            outState.putBoolean(FOOTER_IS_HIDDEN_KEY, AppUtils.isWriteStoryFooterHidden(this));
            outState.putInt(POPULAR_TAB_SCROLL_INDEX_KEY, AppUtils.getPopularTabScrollPosition(this));
        }
        outState.putInt(SELECTED_DRAWER_POS_KEY, previousNavigationDrawerPos);
        super.onSaveInstanceState(outState);
    }

    /**
     * super.onRestoreInstanceState runs only when the spinner key is present. The drawer position
     * is read back only when the bundle also carries STORY_COVER_VISIBLE_KEY. Any exception during
     * restore is printed and swallowed.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(SELECTED_SPINNER_POS_KEY)) {
                    selectedSpinnerPos = savedInstanceState.getInt(SELECTED_SPINNER_POS_KEY);
                    if (savedInstanceState.getBoolean(FOOTER_IS_HIDDEN_KEY)) {
                        AppUtils.setIsWriteStoryFooterHidden(this, true);
                    }
                    AppUtils.setPopularTabScrollPosition(this, savedInstanceState.getInt(POPULAR_TAB_SCROLL_INDEX_KEY));
                    super.onRestoreInstanceState(savedInstanceState);
                }
                if (savedInstanceState.containsKey(STORY_COVER_VISIBLE_KEY)) {
                    previousNavigationDrawerPos = savedInstanceState.getInt(SELECTED_DRAWER_POS_KEY);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the spinner and shows the regular title. Both views are checked for null because
     * either may not exist yet.
     */
    private void hideTitleSpinner() {
        titleBarSpinnerVisible = false;
        if(spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * The reverse of hideTitleSpinner: the spinner takes the title's place in the toolbar.
     */
    private void showTitleSpinner() {
        titleBarSpinnerVisible = true;
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * An open drawer is closed. Otherwise an exit confirmation is shown. super.onBackPressed is
     * never called, so Back does not pop the fragments added to the back stack in
     * onNavigationItemSelected.
     */
    @Override
    public void onBackPressed() {
        if (mNavigationDrawerFragment != null) {
            if (!mNavigationDrawerFragment.isDrawerOpen()) {
                dialog = DialogUtils.getInstance().showTextDialog(new WeakReference<>(MainActivity.this), R.string.exit_dialog_question, R.string.cancel_text,
                        R.string.exit, cancelClick, exitClick);
            } else {
                mNavigationDrawerFragment.closeDrawer();
            }
        } else {
            dialog = DialogUtils.getInstance().showTextDialog(new WeakReference<>(MainActivity.this), R.string.exit_dialog_question, R.string.cancel_text,
                    R.string.exit, cancelClick, exitClick);
        }
    }

    private View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    /**
     * Clears the explore and search filters before finishing, so the next launch starts
     * unfiltered.
     */
    private View.OnClickListener exitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            FilterUtils.clearExploreFilter();
            FilterUtils.clearSearchFilter();
            MainActivity.this.finish();
        }
    };

    /**
     * Registers the receiver for "registrationComplete" each time the activity resumes; the
     * matching unregister happens in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
    }

    /**
     * Unregisters the receiver and the EventBus subscriber. It also resets the footer flag and the
     * popular-tab scroll position, so a new instance starts from defaults.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        EventBus.getDefault().unregister(this);
        AppUtils.setIsWriteStoryFooterHidden(this, false);
        AppUtils.setPopularTabScrollPosition(this, 0);
        super.onDestroy();
    }

    /**
     * No menu is inflated. While the drawer is closed, this call is used to restore the action bar
     * state, and returning true shows the empty menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mNavigationDrawerFragment != null && !mNavigationDrawerFragment.isDrawerOpen()) {
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Delegates to the drawer fragment, which is expected to report back through
     * onNavigationItemSelected; it needs the setUp done in onCreate first.
     */
    public void selectNavigationItem(int id) {
        mNavigationDrawerFragment.selectItem(id, true);
    }

    /**
     * Null device info is skipped. On success the "sentTokenToServer" preference is set and the
     * returned registration is saved. On failure a short toast is shown, and nothing is retried
     * here.
     */
    private void sendRegistrationToServer(String cryptedInfo) {
        if (cryptedInfo != null) {
            getRetrofitRemoteDataRepository().registerDevice(cryptedInfo, new RegisterDeviceRequestListener() {
                @Override
                public void onRequestFailed(Throwable throwable) {
                    Toast.makeText(MainActivity.this, "Registration Error", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRequestSuccess(DeviceRegistration deviceRegistration) {
                    SharedPreferencesManager.getInstance().updateBooleanSetting(new WeakReference<Context>(MainActivity.this),
                            "USER_PREF", "sentTokenToServer", true);
                    AuthUtils.Companion.getInstance().saveDeviceInfo(MainActivity.this, deviceRegistration);
                }
            });
        }
    }

    /**
     * Fallback section for unknown drawer ids, showing a plain content layout titled with the
     * item's name.
     */
    public static class PlaceholderFragment extends BaseNavigationFragment {

        private static final String ARG_SECTION_NAME = "section_name";

        /**
         * Returns a new instance of this fragment for the given section name.
         */
        public static PlaceholderFragment newInstance(NavigationItem selectedSection) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putString(ARG_SECTION_NAME, selectedSection.getItemName());
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        /**
         * The host must be a MainActivity, or the cast throws. The title set here is set again by
         * the onSectionAttached call after the transaction.
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            ((MainActivity) context).onSectionAttached(getArguments().getString(ARG_SECTION_NAME));
        }

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_main_content;
        }

        public static String getFragmentTag(){
            return "PlaceholderFragment";
        }

        @Override
        protected void viewCreated(View rootView) {

        }
    }

    /**
     * The in-progress flag is set before creation starts, so repeated CreateProfileEvents do
     * nothing while it stays true.
     */
    @Subscribe
    public void onEvent(CreateProfileEvent event) {
        if (!AppUtils.isProfileCreationInProgress(this)) {
            AppUtils.setProfileCreationInProgress(this, true);
            profileConfigurator = new ProfileConfigurator(this, getRetrofitRemoteDataRepository(), getLocalDataRepository(), getToken());
            profileConfigurator.createProfile();
        }
    }

    /**
     * A logout raised elsewhere clears auth state through the same path as the drawer's logout
     * option and closes this screen.
     */
    @Subscribe
    public void onEvent(LoggedOutEvent event){
        AuthUtils.Companion.getInstance().logout(new WeakReference<>(this));
        finish();
    }

    /**
     * A login event closes this instance.
     */
    @Subscribe
    public void onEvent(LoggedInEvent event){
        finish();
    }

}
