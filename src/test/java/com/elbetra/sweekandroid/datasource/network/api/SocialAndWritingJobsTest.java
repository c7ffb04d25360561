/*
 * Drives the app's social and writing flows end to end under Robolectric against a local API
 * server started for each test, whose URL is published through a system property before the remote
 * and local repositories are taken from Koin. Most requests are started with a listener that drops
 * its single answer into a list, and await pumps the main looper and the database service's queued
 * work until that answer arrives. settle does the same pumping for flows that have no listener to
 * wait on. Tests sign users up through the login manager, then call repository methods directly or
 * drive real activities, fragments, processors and the chapter writing service. The controllers
 * they open are tracked so that stopServer destroys them before Koin and the server stop.
 */
package com.elbetra.sweekandroid.datasource.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.elbetra.sweekandroid.ui.activities.AccountJobsTest.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.StartApp;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.Message;
import com.elbetra.sweekandroid.datamodels.MessagePostResult;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.PostUserRequestBody;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.ProfileList;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryList;
import com.elbetra.sweekandroid.datamodels.SyncObject;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datamodels.generic.DbObject;
import com.elbetra.sweekandroid.datamodels.UserFileItem;
import com.elbetra.sweekandroid.datamodels.UserPostResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.DatabaseJobIntentService;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.di.RetrofitNetworkModuleKt;
import com.elbetra.sweekandroid.datasource.network.listeners.DownloadImageRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetFileMetaRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetProfileFollowersRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetProfileFollowingRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetProfileRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoriesRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetUserMessagesRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetUserRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.PostUserRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.SendMessageRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.UploadImageRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.MessageList;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.datasource.network.request.objects.PostMessageBody;
import com.elbetra.sweekandroid.datasync.SyncJobIntentService;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.activities.NotificationsActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileActivity;
import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.ui.activities.writing.ChooseCategoryActivity;
import com.elbetra.sweekandroid.ui.activities.writing.CreateChapterActivity;
import com.elbetra.sweekandroid.ui.activities.writing.CreateStoryActivity;
import com.elbetra.sweekandroid.ui.activities.writing.StoryDashboardActivity;
import com.elbetra.sweekandroid.ui.activities.writing.StoryDetailsActivity;
import com.elbetra.sweekandroid.ui.filtering.FilterByObject;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.filtering.SortByObject;
import com.elbetra.sweekandroid.ui.fragments.login.utils.SweekLoginManager;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.SequenceExecutionListener;
import com.elbetra.sweekandroid.ui.fragments.profile.ShareProfileDialogFragment;
import com.elbetra.sweekandroid.ui.fragments.library.MyLibraryFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.MyWorksFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.processor.StoryDeleteProcessor;
import com.elbetra.sweekandroid.ui.fragments.writing.service.ChapterWritingService;
import com.elbetra.sweekandroid.ui.fragments.writing.service.events.resultEvents.ChapterDeleteResultEvent;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.customEditor.WebEditor;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;
import com.facebook.CallbackManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import apistub.ApiServer;

/**
 * The social and writing jobs run through the app's own
 * repository calls, listeners, operations and processors against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialAndWritingJobsTest {

    /** A signed-up user with a profile: what the app keeps for the logged user. */
    private static final class Account {
        /**
         * The saved token string read back after sign-up, passed to every repository call made as
         * this user.
         */
        String token;
        /**
         * The logged user's id. Tests compare it with a profile's userRef and a message's sender
         * ref, and use it as the user filter for My works.
         */
        long userId;
        /**
         * The profile saved at sign-up. Its server id and device form the composite key used to
         * view, follow and list it.
         */
        Profile profile;
    }

    /**
     * Started on port 0, so the system picks a free port for each test.
     */
    private ApiServer server;
    /**
     * A plain activity that has been set up, used as the Context and fragment host for listeners,
     * processors and database calls.
     */
    private FragmentActivity context;
    private RetrofitRemoteDataRepository repository;
    private LocalDataRepository localDataRepository;
    /**
     * Created but never given a start command. runQueuedDatabaseWork hands it queued work by
     * calling its onHandleWork reflectively.
     */
    private DatabaseJobIntentService databaseService;
    /**
     * Every activity controller opened through launchNext or mainScreen, so that stopServer can
     * destroy those still alive.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Writing services started for chapter screens. destroyStoppedServices removes and destroys
     * those that stopped themselves, and stopServer destroys the rest.
     */
    private final List<ServiceController<ChapterWritingService>> services = new ArrayList<>();

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        // Set before anything is fetched from Koin below, so the repositories built from here on
        // use this server's base URL.
        System.setProperty(RetrofitNetworkModuleKt.API_URL_SETTING, server.getBaseUrl());
        // setup() takes the activity through create, start and resume, so it can commit fragments
        // at once.
        context = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        repository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        localDataRepository = KoinJavaComponent.get(LocalDataRepository.class);
        // Only created: the service never runs on its own here and receives work by reflection.
        databaseService = Robolectric.buildService(DatabaseJobIntentService.class).create().get();
        // Every test starts online. A test that calls setOnline(false) is reset here by the next
        // test's setup.
        setOnline(true);
        // as in a new process: no image manager left holding an earlier test's (destroyed) screen
        ReflectionHelpers.setStaticField(ImageManager.class, "thisInstance", null);
    }

    @After
    public void stopServer() {
        // the screens and services still open are destroyed, so that none of them answers the next test's events
        screens.stream().filter(screen -> !screen.get().isDestroyed()).forEach(ActivityController::destroy);
        // Services that destroyStoppedServices already destroyed were removed from the list, so
        // each one left is destroyed exactly once.
        services.forEach(ServiceController::destroy);
        // The global Koin context is stopped before the URL property is cleared and the server
        // shut down.
        GlobalContextExtKt.stopKoin();
        System.clearProperty(RetrofitNetworkModuleKt.API_URL_SETTING);
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Starts a request and runs the main looper and the queued database work (JobScheduler does not run jobs
     * under Robolectric) until its one answer has come (10 s at most). A Throwable answer fails the test.
     */
    @SuppressWarnings("unchecked")
    private <T> T await(Consumer<List<Object>> start) throws Exception {
        // Listeners append to this list. Exactly one element is the only outcome that passes.
        List<Object> outcome = new ArrayList<>();
        start.accept(outcome);
        // The request goes over a real socket, so real wall-clock time must pass. The loop sleeps
        // between pumps, for 10 seconds at most.
        long deadline = System.currentTimeMillis() + 10_000;
        while (outcome.isEmpty() && System.currentTimeMillis() < deadline) {
            runQueuedDatabaseWork();
            Thread.sleep(20);
        }
        // An empty list means the deadline passed. Two or more entries mean a listener answered
        // more than once. Both cases fail here.
        assertEquals("one answer", 1, outcome.size());
        // Failure listeners add either the Throwable they were given or an AssertionError of their
        // own. It is rethrown as the cause, so the test report shows the real failure.
        if (outcome.get(0) instanceof Throwable) {
            throw new AssertionError("the request failed", (Throwable) outcome.get(0));
        }
        // An unchecked cast to the type the caller expects. A mismatch surfaces as a
        // ClassCastException at the call site.
        return (T) outcome.get(0);
    }

    /** Hands the queued DatabaseJobIntentService work to the service, as the system would. */
    private void runQueuedDatabaseWork() {
        // Ten rounds, because a handled job may post callbacks or queue further jobs that only a
        // later round picks up.
        for (int i = 0; i < 10; i++) {
            // Idling first delivers main-thread posts, so work they queue is there before the
            // service is called.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // onHandleWork is not public, so it is looked up and made accessible on every
                // round. It receives a bare Intent.
                Method onHandleWork = DatabaseJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                onHandleWork.invoke(databaseService, new Intent());
            } catch (ReflectiveOperationException e) {
                // A reflective failure is a setup error rather than an assertion failure, so it is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
        // A last idle delivers whatever the final round posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the queued work and the answers of requests started without a listener to wait on. */
    private void settle() throws InterruptedException {
        // 25 rounds, each ten database passes and a 20 ms sleep: at least half a second for
        // requests started without a listener to finish and store their results.
        for (int i = 0; i < 25; i++) {
            runQueuedDatabaseWork();
            Thread.sleep(20);
        }
    }

    /** A ShareRequestListener as the screens make it; its answer goes to the outcome list. */
    private ShareRequestListener share(List<Object> outcome) {
        // Subclassing keeps the base listener's response handling, so the answer passes through
        // the same code the screens use. Only the three outcomes are redirected into the list.
        return new ShareRequestListener(repository, context, false) {
            @Override
            public void onRequestSuccess(PostResult result) {
                outcome.add(result);
            }

            @Override
            public void onRequestFailure(PostResult result) {
                // Failures are wrapped so that await raises them with the server's message.
                outcome.add(new AssertionError("share failed: " + result.getMessage()));
            }

            @Override
            public void onReauthorizedRetry() {
                // A reauthorization retry means the token was refused. These tests treat that as a
                // failure and do not retry.
                outcome.add(new AssertionError("unauthorized"));
            }
        };
    }

    /**
     * Signs a new user up through the sign-up sequence (the screen's data wiped first, as a new install); the
     * account comes with its profile.
     */
    private Account signUp(String email, String username, String password) throws Exception {
        AuthUtils auth = AuthUtils.Companion.getInstance();
        // An earlier sign-up in the same test leaves its data on the device. Wiping it makes the
        // token, id and profile read below belong to the new account.
        auth.deleteAllUserData(context, localDataRepository);
        // The wipe is queued database work. It is run now so that it ends before the sign-up
        // writes the new user's data.
        runQueuedDatabaseWork();
        Object signedUp = await(outcome -> {
            // The login manager holds its Context only weakly. The test's activity stays
            // referenced by the field, so it cannot be collected while the sequence runs.
            SweekLoginManager.getInstance().startSimpleSignUp(new WeakReference<Context>(context), repository,
                    new PostUserRequestBody(context, email, username, password), new SequenceExecutionListener() {
                        @Override
                        public void onExecutionSuccess() {
                            outcome.add("signed up");
                        }

                        @Override
                        public void onExecutionError(Object error) {
                            outcome.add(new AssertionError("sign-up failed: " + error));
                        }
                    });
            // RegistrationIntentService does not run here; its "registrationComplete" broadcast makes the screen call this.
            SweekLoginManager.getInstance().notifyDeviceRegistrationComplete();
        });
        // A failed sign-up has already been thrown by await, so only the success marker can reach
        // this comparison.
        assertEquals("signed up", signedUp);

        Account account = new Account();
        // Read back from what the app saved for the logged user, not taken from the request body,
        // so the account matches the app's own state.
        account.token = auth.getTokenString(context);
        account.userId = auth.getLoggedUserId(context);
        account.profile = auth.getSavedUserProfile(context);
        return account;
    }

    /**
     * Fetches a profile by its server id and device as the token's user sees it. The tests read
     * isProfileFollowed relative to that user.
     */
    private Profile getProfile(String token, Profile profile) throws Exception {
        return await(outcome -> repository.getProfile(token, profile.getServerId(), profile.getDevice(),
                new GetProfileRequestListener() {
                    @Override
                    public void onRequestSuccess(Profile result) {
                        outcome.add(result);
                    }

                    @Override
                    public void onRequestFailed(Throwable throwable) {
                        outcome.add(throwable);
                    }
                }));
    }

    /**
     * Looks up file metadata by the local file id and device it was uploaded under. A failed
     * lookup arrives as a Throwable, so await raises an AssertionError, and the cover test retries
     * on that error.
     */
    private UserFileItem fileMeta(String token, int fileId, long device) throws Exception {
        return await(outcome -> repository.getFileMeta(token, fileId, device,
                new GetFileMetaRequestListener() {
                    @Override
                    public void onRequestSuccess(UserFileItem result) {
                        outcome.add(result);
                    }

                    @Override
                    public void onRequestFailed(Throwable throwable) {
                        outcome.add(throwable);
                    }
                }));
    }

    /**
     * Follows when isFollow is true and unfollows when it is false. The profile is addressed by
     * its server id and device.
     */
    private void follow(Account follower, Profile profile, boolean isFollow) throws Exception {
        await(outcome -> repository.followProfile(follower.token, isFollow,
                new ObjectCompositeKey(profile.getServerId(), profile.getDevice()), share(outcome)));
    }

    /**
     * Keeps the list's order, so comparing the result with List.of also checks order.
     */
    private static List<String> usernames(List<Profile> profiles) {
        List<String> names = new ArrayList<>();
        for (Profile p : profiles) {
            names.add(p.getUsername());
        }
        return names;
    }

    /** My works: the logged user's stories, filtered and sorted as MyWorksFragment asks for them. */
    private StoryList myWorks(Account account) throws Exception {
        // Restricts the list to the logged user's stories, then sorts them newest modification
        // first.
        FilterByObject filterByObject = new FilterByObject();
        filterByObject.setUserRef(account.userId);
        FilterObject filterObject = new FilterObject();
        filterObject.setFilterByObject(filterByObject);
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.MODIFIED_TIME, SortByObject.SortOrder.DESC));
        return await(outcome -> repository.getStories(account.token, filterObject,
                new GetStoriesRequestListener(repository, context, false) {
                    @Override
                    public void onRequestSuccess(StoryList stories) {
                        outcome.add(stories);
                    }

                    @Override
                    public void onRequestFailure(PostResult result) {
                        outcome.add(new AssertionError("my works failed: " + result.getMessage()));
                    }

                    @Override
                    public void onReauthorizedRetry() {
                        outcome.add(new AssertionError("unauthorized"));
                    }
                }));
    }

    /** A new story as NewStoryFragment makes it: saved in the database (its local id becomes its id), then posted. */
    private Story createStory(Account account, String title, String description) throws Exception {
        // A default story is built locally first. Nothing reaches the server until the insert's id
        // is known.
        Story story = Story.createDefaultStory(title, description, context);
        // The insert's int result is the row's local id.
        DbOperationResult<Story> inserted = await(outcome ->
                localDataRepository.makeDbInsert(new DbInsertObj<>(story), dbListener(outcome)));
        // The same number becomes both the server id and the local id, so the story's key with its
        // device is fixed before the upload and later lookups by find match it.
        story.setServerId(inserted.getIntResult());
        story.setId(inserted.getIntResult());
        // Posted with the current time as its timestamp. Only the share listener's answer is
        // waited for.
        await(outcome -> repository.postStory(account.token, Story.createStoryForUpload(story), new Date().getTime(),
                share(outcome)));
        return story;
    }

    /**
     * Generic over DbObject, so one listener serves stories, file items, library items and sync
     * rows. onFailed carries no detail, so it records a fixed AssertionError.
     */
    private static <T extends DbObject> DbOperationListener<T> dbListener(List<Object> outcome) {
        return new DbOperationListener<T>() {
            @Override
            public void onSuccess(DbOperationResult<T> result) {
                outcome.add(result);
            }

            @Override
            public void onFailed() {
                outcome.add(new AssertionError("database operation failed"));
            }
        };
    }

    /**
     * Matches on server id and device together. Returns null when the story is not listed, and a
     * caller that reads getNrOfChapters on that result then throws.
     */
    private static Story find(StoryList stories, Story story) {
        for (Story s : stories) {
            if (s.getServerId() == story.getServerId() && s.getDevice() == story.getDevice()) {
                return s;
            }
        }
        return null;
    }

    /**
     * Connects or disconnects the device's Wi-Fi as AppUtils.haveNetworkConnection sees it (it looks for a
     * connected network named WIFI or MOBILE; Robolectric's default networks have no type name).
     */
    private void setOnline(boolean online) {
        if (online) {
            // StartApp.connectWifi supplies a connected network that carries a type name the
            // connection check recognises.
            StartApp.connectWifi(context);
        } else {
            // Clearing every network and the active network info leaves nothing connected, so the
            // app sees itself offline.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).clearAllNetworks();
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    // ------------------------------------------------------------------ profiles and social

    @Test
    public void aReaderViewsFollowsAndUnfollowsAWritersProfileAndTheListsShowIt() throws Exception {
        // Two sign-ups in a row: the second wipes the first's local data, so the reader is the
        // logged user from here on.
        Account writer = signUp("mary@example.org", "mary", "Frankenstein1818");
        Account reader = signUp("percy@example.org", "percy", "Ozymandias1818");

        // Viewed before any follow: the flag is false, and userRef is the writer's id as a string.
        Profile viewed = getProfile(reader.token, writer.profile);
        assertEquals("mary", viewed.getUsername());
        assertEquals(String.valueOf(writer.userId), viewed.getUserRef());
        assertFalse(viewed.isProfileFollowed());

        // A follow raises the writer's follower count from 0 to 1, and the profile then reads as
        // followed by the reader.
        follow(reader, writer.profile, true);
        viewed = getProfile(reader.token, writer.profile);
        assertTrue(viewed.isProfileFollowed());
        assertEquals(Integer.valueOf(1), viewed.getNrFollowers());

        // First page of 20 followers, starting at offset 0. Only the reader is expected.
        ProfileList followers = await(outcome -> repository.getProfileFollowers(reader.token,
                new ObjectCompositeKey(writer.profile.getServerId(), writer.profile.getDevice()), new FilterObject(20, 0),
                new GetProfileFollowersRequestListener() {
                    @Override
                    public void onRequestSuccess(ProfileList result) {
                        outcome.add(result);
                    }

                    @Override
                    public void onRequestFailed(Throwable throwable) {
                        outcome.add(throwable);
                    }
                }));
        assertEquals(List.of("percy"), usernames(followers));
        // Looked up from the reader's own profile key, the following list holds only the writer.
        ProfileList following = await(outcome -> repository.getProfileFollowing(reader.token,
                new ObjectCompositeKey(reader.profile.getServerId(), reader.profile.getDevice()), new FilterObject(20, 0),
                new GetProfileFollowingRequestListener() {
                    @Override
                    public void onRequestSuccess(ProfileList result) {
                        outcome.add(result);
                    }

                    @Override
                    public void onRequestFailed(Throwable throwable) {
                        outcome.add(throwable);
                    }
                }));
        assertEquals(List.of("mary"), usernames(following));

        // Unfollowing brings the flag back to false and the count back to 0.
        follow(reader, writer.profile, false);
        viewed = getProfile(reader.token, writer.profile);
        assertFalse(viewed.isProfileFollowed());
        assertEquals(Integer.valueOf(0), viewed.getNrFollowers());
    }

    @Test
    public void aNewProfileIsSharedFromTheProfileMenu() throws Exception {
        // After sign-up, the saved profile is the logged user's own, which is what the drawer's
        // header passes.
        signUp("elizabeth@example.org", "elizabeth", "Cranford1853");

        // the drawer's header opens the user's own profile; its menu's share opens the share dialog
        Intent intent = new Intent(context, ViewProfileActivity.class);
        // The saved profile goes in as the screen's extra under its key.
        intent.putExtra(ViewProfileActivity.PROFILE_KEY, AuthUtils.Companion.getInstance().getSavedUserProfile(context));
        ViewProfileActivity screen = Robolectric.buildActivity(ViewProfileActivity.class, intent).setup().get();
        // performIdentifierAction returns true only when the share item was found and handled.
        assertTrue(screen.getToolbar().getMenu().performIdentifierAction(R.id.share_profile, 0));
        // The dialog is shown through a fragment transaction, which completes on the next looper
        // pass.
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is looked up with its class name as tag.
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag(ShareProfileDialogFragment.class.getName());
        assertNotNull(dialog);
        // A non-null view holding the grid shows that the dialog was created and its layout
        // inflated.
        assertNotNull(dialog.getView().findViewById(R.id.apps_grid_view));
    }

    @Test
    public void aNewFollowerShowsInTheWritersActivityFeed() throws Exception {
        // The reader signs up first, so the writer, signed up second, is the logged user when the
        // feed opens.
        Account reader = signUp("anne@example.org", "anne", "Wildfell1848");
        Account writer = signUp("emily@example.org", "emily", "Wuthering1847");
        follow(reader, writer.profile, true);

        // the logged writer opens the activity feed
        NotificationsActivity feed = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.notifications_rv);
        // The feed's rows come from the server asynchronously. This waits up to 10 s for the first
        // message row to be bound.
        StartApp.runUntil(() -> list.findViewById(R.id.notification_message_text) != null, 10_000);

        TextView row = list.findViewById(R.id.notification_message_text);
        assertNotNull("the feed lists no notification", row);
        // Compared with the app's own string resource, so the check follows whatever locale
        // Robolectric loads.
        assertEquals(feed.getString(R.string.new_follower_notification_message), row.getText().toString());
    }

    // ------------------------------------------------------------------ edit profile and account settings

    @Test
    public void aUserChangesTheirProfileNameAndPicture() throws Exception {
        Account user = signUp("ada@example.org", "ada", "Analytical1843");
        Profile profile = user.profile;
        // The bytes need not form an image. The test checks only the stored size: this string is
        // 48 bytes in UTF-8.
        byte[] picture = "not really a JPEG, but the bytes the user picked".getBytes(StandardCharsets.UTF_8);
        File image = new File(context.getCacheDir(), "picked.jpg");
        // Written into the cache dir, so the file's length is the byte count handed to
        // generateUserItem below.
        Files.write(image.toPath(), picture);

        // as EditProfileFragment: the file item saved locally (its local id names it), uploaded, then the profile updated
        UserFileItem fileItem = StoryUtils.generateUserItem(image.length(), UserFileItem.PROFILE_PHOTO_TYPE, "picked.jpg", context);
        DbOperationResult<UserFileItem> inserted = await(outcome ->
                localDataRepository.makeDbInsert(new DbInsertObj<>(fileItem), dbListener(outcome)));
        // This local id names the uploaded file, and the profile's image reference points at it.
        int fileId = inserted.getIntResult();
        // The upload carries the file item, with its id and device, alongside the picked file.
        await(outcome -> repository.uploadImage(user.token, fileItem, image, new UploadImageRequestListener() {
            @Override
            public void onRequestSuccess(UserFileItem result) {
                outcome.add(result);
            }

            @Override
            public void onRequestFailed(Throwable throwable) {
                outcome.add(throwable);
            }
        }));
        // The image is referenced by the file's local id and device, the same pair fileMeta uses
        // below.
        profile.setProfileImageIdRef(fileId);
        profile.setProfileImageDeviceRef(fileItem.getDevice());
        profile.setFullname("Ada Lovelace");
        profile.setProfileAbout("Notes on the Analytical Engine");
        // A fresh modified time goes with the update, together with the request's own timestamp.
        profile.setModifiedTime(new Date().getTime());
        await(outcome -> repository.updateProfile(user.token, profile, new Date().getTime(), share(outcome)));

        // Reading the profile back checks that the server stored each field rather than echoing
        // the request.
        Profile viewed = getProfile(user.token, profile);
        assertEquals("Ada Lovelace", viewed.getFullname());
        assertEquals("Notes on the Analytical Engine", viewed.getProfileAbout());
        // Integer.valueOf matches the getter's boxed type, so assertEquals compares two Integers.
        assertEquals(Integer.valueOf(fileId), viewed.getProfileImageIdRef());
        assertEquals(fileItem.getDevice(), (long) viewed.getProfileImageDeviceRef());
        UserFileItem meta = fileMeta(user.token, fileId, fileItem.getDevice());
        // The server's stored size must equal the 48 bytes written above.
        assertEquals(picture.length, meta.getBytesize());
        assertEquals(UserFileItem.PROFILE_PHOTO_TYPE, meta.getFiletype_ref());
    }

    @Test
    public void accountSettingsChangeTheUsernameLocationAndPassword() throws Exception {
        Account user = signUp("grace@example.org", "grace", "Compiler1952");

        // ChangeAccountDetailsFragment sends one changed field at a time
        User username = new User();
        // Each User carries a single changed field. The others are left unset.
        username.setUsername("amazing_grace");
        User location = new User();
        location.setHomeAddress("Arlington");
        User password = new User();
        password.setPassword("Cobol1959");
        // List.of fixes the order: username, then location, then password. Each change is a
        // separate request with its own result check.
        for (User change : List.of(username, location, password)) {
            UserPostResult result = await(outcome -> repository.updateUser(user.token, change, new PostUserRequestListener() {
                @Override
                public void onRequestSuccess(UserPostResult result) {
                    outcome.add(result);
                }

                @Override
                public void onRequestFailed(Throwable throwable) {
                    outcome.add(throwable);
                }
            }));
            // A successful HTTP answer can still report an error in its body, so the flag is
            // checked for each change.
            assertFalse(result.isError());
        }

        User saved = await(outcome -> repository.getUser(user.token, new GetUserRequestListener() {
            @Override
            public void onRequestSuccess(User result) {
                outcome.add(result);
            }

            @Override
            public void onRequestFailed(Throwable throwable) {
                outcome.add(throwable);
            }
        }));
        assertEquals("amazing_grace", saved.getUsername());
        assertEquals("Arlington", saved.getHomeAddress());
        // The email was never part of an update, so it must come back unchanged.
        assertEquals("grace@example.org", saved.getEmail());
        // Logging in with the new password shows that the password change took effect. The old
        // password is not tried.
        Object login = await(outcome -> SweekLoginManager.getInstance().startSimpleLogin(new WeakReference<Context>(context),
                repository, "grace@example.org", "Cobol1959", new SequenceExecutionListener() {
                    @Override
                    public void onExecutionSuccess() {
                        outcome.add("logged in");
                    }

                    @Override
                    public void onExecutionError(Object error) {
                        outcome.add(new AssertionError("login failed: " + error));
                    }
                }));
        assertEquals("logged in", login);
    }

    // ------------------------------------------------------------------ private messages

    private MessageList conversation(Account reader, Account party) throws Exception {
        // Messages exchanged with the party's user id, given as a string. The third argument is
        // left null.
        return await(outcome -> repository.getUserMessages(reader.token, String.valueOf(party.userId), null,
                messagesListener(outcome)));
    }

    private GetUserMessagesRequestListener messagesListener(List<Object> outcome) {
        // Built the same way as the other screen-style listeners, with false as the third
        // argument. Failures and refused tokens become AssertionErrors.
        return new GetUserMessagesRequestListener(repository, context, false) {
            @Override
            public void onRequestSuccess(MessageList result) {
                outcome.add(result);
            }

            @Override
            public void onRequestFailure(PostResult result) {
                outcome.add(new AssertionError("messages failed: " + result.getMessage()));
            }

            @Override
            public void onReauthorizedRetry() {
                outcome.add(new AssertionError("unauthorized"));
            }
        };
    }

    @Test
    public void aMessageReachesTheInboxAndConversationUntilTheConversationIsDeleted() throws Exception {
        Account sender = signUp("charlotte@example.org", "charlotte", "JaneEyre1847");
        Account recipient = signUp("branwell@example.org", "branwell", "Angria1834");

        // MessageFragment sends to the viewed profile's user
        MessagePostResult sent = await(outcome -> repository.sendUserMessage(sender.token,
                new PostMessageBody("Reader, I wrote it.", recipient.profile.getUserRef()),
                new SendMessageRequestListener(repository, context, false) {
                    @Override
                    public void onRequestSuccess(MessagePostResult result) {
                        outcome.add(result);
                    }

                    @Override
                    public void onRequestFailure(PostResult result) {
                        outcome.add(new AssertionError("send failed: " + result.getMessage()));
                    }

                    @Override
                    public void onReauthorizedRetry() {
                        outcome.add(new AssertionError("unauthorized"));
                    }
                }));
        // The send answer's conversation id is matched against the message read back, and it is
        // the id the delete uses.
        assertNotNull(sent.getConversationId());

        FilterObject inboxFilter = new FilterObject();
        // The inbox is sorted newest first by create time. With one message the order itself is
        // not tested.
        inboxFilter.setSortByObject(new SortByObject(SortByObject.SortParam.CREATE_TIME, SortByObject.SortOrder.DESC));
        MessageList inbox = await(outcome -> repository.getAllMessages(recipient.token, inboxFilter, messagesListener(outcome)));
        // The recipient's inbox holds exactly the one message sent.
        assertEquals(1, inbox.size());
        assertEquals("Reader, I wrote it.", inbox.get(0).getMessage());
        // The sender ref is the sender's user id, the long read back at sign-up.
        assertEquals(sender.userId, inbox.get(0).getSenderUserRef());

        // The recipient reads the conversation with the sender.
        MessageList read = conversation(recipient, sender);
        assertEquals(1, read.size());
        Message message = read.get(0);
        assertEquals("Reader, I wrote it.", message.getMessage());
        assertEquals(sent.getConversationId(), message.getConversationId());

        // The recipient deletes the conversation.
        await(outcome -> repository.deleteConversation(recipient.token, message.getConversationId(), share(outcome)));
        // After the delete the conversation is empty for the recipient, while the sender still
        // sees its one message.
        assertTrue(conversation(recipient, sender).isEmpty());
        assertEquals(1, conversation(sender, recipient).size());
    }

    // ------------------------------------------------------------------ writing

    // the writer's screens: My works (drawer) → new story → its dashboard → the chapter screen and its writing service

    /** Starts the activity the given screen started, as Android would (set up to resumed). */
    @SuppressWarnings("unchecked")
    private <A extends Activity> ActivityController<A> launchNext(Activity from) throws Exception {
        // An array of one lets the polling lambda keep the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so polling stops at the first one
        // found and leaves later ones queued.
        StartApp.runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10_000);
        assertNotNull("no screen started from " + from, next[0]);
        // Built from the intent's component class name and the intent itself, so the new activity
        // receives the extras the starting screen put in.
        ActivityController<A> screen = Robolectric.buildActivity((Class<A>) Class.forName(next[0].getComponent().getClassName()), next[0]);
        // Tracked before setup, so the screen is destroyed after the test even if setup or a later
        // step fails.
        screens.add(screen);
        return screen.setup();
    }

    /** Waits for the screen to finish and destroys it, as Android does. */
    private static void destroyWhenFinished(ActivityController<?> screen) throws Exception {
        // Waits up to 10 s for finish() to have been called.
        StartApp.runUntil(() -> screen.get().isFinishing(), 10_000);
        assertTrue(screen.get() + " finished", screen.get().isFinishing());
        // Paused, stopped and destroyed in lifecycle order, as Android does after finish().
        screen.pause().stop().destroy();
    }

    /** Taps the view showing this text: the click goes to it or to the nearest enclosing view that takes clicks. */
    private static void tap(View root, String text) throws Exception {
        // Waits up to 5 s for a view showing the text to appear.
        StartApp.runUntil(() -> withText(root, text) != null, 5_000);
        View view = withText(root, text);
        assertNotNull("no view shows " + text, view);
        // Text views inside rows often have no listener, so the click goes up to the first
        // ancestor that has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The main screen, as the launcher opens it for a logged user. */
    private MainActivity mainScreen() {
        // Tracked, so stopServer destroys it if the test leaves it open.
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class);
        screens.add(mainScreen);
        mainScreen.setup();
        // Idling lets the screen finish its start-up work and record the activity it starts.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(mainScreen.get()).getNextStartedActivity(); // the ads consent screen it starts is passed over
        return mainScreen.get();
    }

    /** Taps the drawer's item at this position (2: My works). */
    private static void openDrawerItem(MainActivity main, int position) {
        // The drawer's adapter builds the item's view fresh, and the position is passed as both
        // position and id, as a real tap would.
        ListView drawer = main.findViewById(R.id.nav_drawer_listview);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    /**
     * Opens My works from the drawer: its view, once its stories have come from the server (its progress window
     * gone), as the writer sees them before starting a new one.
     */
    private static View openMyWorks(MainActivity main) throws Exception {
        // Position 2 opens My works.
        openDrawerItem(main, 2);
        // The fragment is added asynchronously, so this waits for it by tag.
        StartApp.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MyWorksFragment.Companion.getFragmentTag()) != null, 5_000);
        View works = main.getSupportFragmentManager().findFragmentByTag(MyWorksFragment.Companion.getFragmentTag()).getView();
        // The progress window is hidden once the server's stories are in. Before that, the list
        // the writer taps could still change.
        StartApp.runUntil(() -> works.findViewById(R.id.progress_window).getVisibility() == View.GONE, 10_000);
        return works;
    }

    /**
     * The logged writer opens My works from the drawer, starts a new story, types its title, picks a cover (when one is
     * given) and saves: its dashboard opens.
     */
    private ActivityController<StoryDashboardActivity> newStory(String title, File cover) throws Exception {
        MainActivity main = mainScreen();
        // The footer of My works starts the new-story screen, and its intent is recorded on the
        // main screen.
        openMyWorks(main).findViewById(R.id.footer).performClick();
        // Read from the main screen, since the fragment started the activity through it.
        ActivityController<CreateStoryActivity> create = launchNext(main);
        ((EditText) create.get().findViewById(R.id.story_title_text_view)).setText(title);
        settle(); // the story is saved as it is typed
        if (cover != null) {
            // The upload button starts the picker. Its intent is taken below and answered with the
            // cover file.
            create.get().findViewById(R.id.upload_image_button).performClick();
            // the picker's answer
            shadowOf(create.get()).receiveResult(shadowOf(create.get()).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(cover)));
            // The cover shows once the picked file has been loaded. Only then is the upload
            // started.
            ImageView shown = create.get().findViewById(R.id.cover_image_view);
            StartApp.runUntil(() -> shown.getDrawable() != null, 10_000);
            settle(); // the cover is saved and uploaded
        }
        // Save is driven through the touch path: a single ACTION_UP event at the view's origin
        // with zero timestamps.
        create.get().findViewById(R.id.save_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The dashboard's intent is read from the create screen's shadow, so it is launched before
        // that screen is torn down.
        ActivityController<StoryDashboardActivity> dashboard = launchNext(create.get());
        destroyWhenFinished(create);
        return dashboard;
    }

    /** The chapter screen the given screen started, with the writing service it starts, ready once it shows "Draft saved". */
    private ActivityController<CreateChapterActivity> chapterScreen(Activity from) throws Exception {
        // The chapter screen starts the writing service when it is set up.
        ActivityController<CreateChapterActivity> screen = launchNext(from);
        // Built from the service intent the screen recorded, created, then sent one start command
        // with flags 0 and start id 1.
        ServiceController<ChapterWritingService> service = Robolectric.buildService(ChapterWritingService.class,
                shadowOf(screen.get()).getNextStartedService()).create().startCommand(0, 1);
        services.add(service);
        // The subtitle appears only once the service reports the first draft save, so a non-null
        // subtitle means the chapter exists.
        StartApp.runUntil(() -> screen.get().getSupportActionBar().getSubtitle() != null, 10_000);
        // The expected text is the draft_saved string holding today's date in the default date
        // format.
        assertEquals(context.getString(R.string.draft_saved, DateFormat.getDateInstance().format(new Date())),
                String.valueOf(screen.get().getSupportActionBar().getSubtitle()));
        return screen;
    }

    /** Destroys the writing services that stopped themselves, as Android does. */
    private void destroyStoppedServices() {
        // removeIf keeps services still running. destroy() returns its controller, which is never
        // null, so the && only serves to destroy each stopped service inside the predicate.
        services.removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
    }

    /** From the dashboard's "tap to start writing": the chapter's title and text are typed, then the screen is left. */
    private void writeFirstChapter(ActivityController<StoryDashboardActivity> dashboard, String title, String text) throws Exception {
        // The placeholder row's text opens the chapter screen for a new story's first chapter.
        tap(dashboard.get().findViewById(R.id.chapters_list), context.getString(R.string.tap_to_start_writing));
        writeChapter(dashboard, title, text);
    }

    /** In the chapter screen the dashboard started: the chapter's title and text are typed, then the screen is left. */
    private void writeChapter(ActivityController<StoryDashboardActivity> dashboard, String title, String text) throws Exception {
        // The chapter screen the dashboard started, with its service running.
        ActivityController<CreateChapterActivity> screen = chapterScreen(dashboard.get());
        ((EditText) screen.get().findViewById(R.id.chapter_title_text_view)).setText(title);
        // what the editor page's script reports as the writer types
        ((WebEditor.EditorBridge) shadowOf((WebEditor) screen.get().findViewById(R.id.chapter_content_editor))
                .getJavascriptInterface("WebEditorBridge")).onTextChange(text);
        StartApp.runUntil(() -> false, 1_000); // the writer pauses: the new chapter is saved
        // Back makes the screen finish. Tearing it down lets the service stop itself, and the
        // services that did are then destroyed.
        screen.get().onBackPressed();
        destroyWhenFinished(screen);
        destroyStoppedServices();
    }

    /** Taps the chapter with this title on the dashboard: the chapter screen opens with it. */
    private ActivityController<CreateChapterActivity> openChapter(ActivityController<StoryDashboardActivity> dashboard, String title) throws Exception {
        // Tapping the row's title opens the chapter screen for that chapter.
        tap(dashboard.get().findViewById(R.id.chapters_list), title);
        return chapterScreen(dashboard.get());
    }

    @Test
    public void aNewStoryWithItsCoverIsListedInMyWorks() throws Exception {
        Account writer = signUp("jane@example.org", "jane", "Emma1815");
        File cover = new File(context.getCacheDir(), "cover.png");
        // A 40×60 ARGB_8888 bitmap compressed to PNG at quality 100 gives a real image file for
        // the picker's answer to point at.
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The story is created with the cover picked and uploaded before save.
        newStory("Persuasion", cover);

        Story listed = null;
        UserFileItem meta = null;
        for (int tries = 1; meta == null; tries++) { // the save and the upload show nothing on the screen: the server is asked until it has them
            StoryList works = myWorks(writer);
            // Exactly one story: the one just created.
            assertEquals(1, works.size());
            listed = works.get(0);
            try {
                // Until the upload has reached the server, the lookup fails and await raises an
                // AssertionError, caught below.
                meta = fileMeta(writer.token, listed.getCoverIdRef(), listed.getCoverDeviceRef());
            } catch (AssertionError notYet) {
                // 20 tries, 250 ms apart plus request time, wait about five seconds before the
                // last failure is rethrown.
                if (tries == 20) {
                    throw notYet;
                }
                Thread.sleep(250);
            }
        }
        assertEquals("Persuasion", listed.getTitle());
        // 0 means the new story is still unpublished.
        assertEquals(0, listed.getIsPublished());
        // A positive byte size shows that the PNG bytes were stored.
        assertTrue(meta.getBytesize() > 0);

        // a phone without the cover downloads it, as ImageDownloader does
        Story story = listed;
        // Downloaded into the files dir at SMALL size. The file's length must equal the stored
        // byte size.
        File downloaded = await(outcome -> repository.downloadImage(context.getFilesDir().getAbsolutePath(),
                story.getCoverIdRef(), story.getCoverDeviceRef(), ImageManager.ImageSize.SMALL, new DownloadImageRequestListener() {
                    @Override
                    public void onRequestSuccess(Object result) {
                        outcome.add(result);
                    }

                    @Override
                    public void onRequestFailed(Throwable throwable) {
                        outcome.add(throwable);
                    }
                }));
        assertEquals(meta.getBytesize(), downloaded.length());
    }

    @Test
    public void myWorksLeftBeforeItsStoriesAreReadLetsTheNextScreenOpen() throws Exception {
        Account writer = signUp("charles@example.org", "boz", "Pickwick1836");
        // Created on the server first, so My works has a story to load.
        createStory(writer, "The Pickwick Papers", "The club's travels");
        for (boolean online : new boolean[]{false, true}) { // My works reads the database, or waits for the server first
            // The first round runs offline, the second online.
            setOnline(online);
            MainActivity main = mainScreen();
            // Position 2 opens My works, and one idle lets it start loading.
            openDrawerItem(main, 2);
            shadowOf(Looper.getMainLooper()).idle();
            // Position 1 switches away before My works' load finishes.
            openDrawerItem(main, 1); // My library, before My works has its stories
            // Runs the pending work, including whatever My works finishes after it was left.
            settle();

            // A view for My library shows that the switch completed despite the load still pending
            // in My works.
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MyLibraryFragment.getFragmentTag()).getView());
        }
    }

    @Test
    public void theDashboardListsANewStorysFirstChapter() throws Exception {
        Account writer = signUp("mary.ann@example.org", "george", "Middlemarch1871");
        // A null cover skips the picker and upload.
        ActivityController<StoryDashboardActivity> dashboard = newStory("Silas Marner", null);
        // The dashboard's intent carries the saved story, used later for its server id and device.
        Story story = (Story) dashboard.get().getIntent().getSerializableExtra(StoryDashboardActivity.STORY_KEY);
        writeFirstChapter(dashboard, "The Weaver", "In the days when the spinning-wheels hummed busily");

        View chapters = dashboard.get().findViewById(R.id.chapters_list);
        // The dashboard refreshes its list after the chapter screen closes, so this waits for the
        // title.
        StartApp.runUntil(() -> withText(chapters, "The Weaver") != null, 5_000);
        assertNotNull(withText(chapters, "The Weaver"));

        // My works counts the story's parts and drafts from the server's list
        MainActivity main = mainScreen();
        // A fresh main screen opens My works and waits for its stories.
        View works = openMyWorks(main);
        // The story is listed as a draft.
        StartApp.runUntil(() -> withText(works, context.getString(R.string.draft)) != null, 5_000);
        assertNotNull(withText(works, context.getString(R.string.draft)));
        // published_parts formatted with 0: none of the new story's parts is published yet.
        assertNotNull(withText(works, String.format(context.getString(R.string.published_parts), 0)));

        // followed (as from its cover), the story is in My reads, and the library is stored on the device
        await(outcome -> repository.addStoryToLibrary(writer.token, new LibraryItem(writer.userId, story.getServerId(),
                story.getDevice(), null), new Date().getTime(), share(outcome)));
        // Position 1 opens My library, which lists the followed story.
        openDrawerItem(main, 1);
        StartApp.runUntil(() -> withText(main.findViewById(R.id.library_stories_grid_view), "Silas Marner") != null, 5_000);
        // Lets the library's database writes finish before the query.
        settle();
        // Only the repository type is set, so the query returns every stored library item. Exactly
        // one is expected.
        DbOperationResult<LibraryItem> stored = await(outcome -> localDataRepository.makeDbQuery(
                new QueryParam(null, null, null, null, RepositoryType.LIBRARY_ITEM_TYPE), dbListener(outcome)));
        assertEquals(1, stored.getResults().size());
    }

    @Test
    public void aChapterOpenedFromTheDashboardIsEditedThenPublishedForReaders() throws Exception {
        signUp("emily.d@example.org", "emily_d", "Wuthering1847");
        ActivityController<StoryDashboardActivity> dashboard = newStory("Wuthering Heights", null);
        Story story = (Story) dashboard.get().getIntent().getSerializableExtra(StoryDashboardActivity.STORY_KEY);
        writeFirstChapter(dashboard, "Chapter One", "1801. I have just returned from a visit to my landlord");
        // The chapter screen opens on the chapter just written.
        ActivityController<CreateChapterActivity> screen = openChapter(dashboard, "Chapter One");

        ((EditText) screen.get().findViewById(R.id.chapter_title_text_view)).setText("Thrushcross Grange");
        // Publishing from the chapter screen's menu.
        shadowOf(screen.get()).clickMenuItem(R.id.publish_chapter);
        // the story has no category yet: its details open, a category is chosen, then it is published
        ActivityController<StoryDetailsActivity> details = launchNext(screen.get());
        // Tapping the category label in the details layout opens the category chooser.
        tap(details.get().findViewById(R.id.details_layout), context.getString(R.string.category_1));
        ActivityController<ChooseCategoryActivity> categories = launchNext(details.get());
        RecyclerView list = categories.get().findViewById(R.id.categories_recycler_view);
        // Categories arrive asynchronously, so this waits for the first row.
        StartApp.runUntil(() -> list.getChildCount() > 0, 5_000);
        list.getChildAt(0).performClick(); // the first category
        // Teardown follows the chain: the chooser finishes, then save finishes the details screen,
        // then the chapter screen finishes once publishing goes through.
        destroyWhenFinished(categories);
        details.get().findViewById(R.id.save_button).performClick();
        destroyWhenFinished(details);
        destroyWhenFinished(screen);
        // Lets the publish requests finish before another user reads the story.
        settle();

        // A new user who sees only what the writer published.
        Account reader = signUp("nelly@example.org", "nelly", "Housekeeper1801");
        Story read = storyAsSeenBy(reader, story);
        // One chapter, carrying the title changed just before publishing, and flagged as
        // published.
        assertEquals(1, read.getChapterList().size());
        assertEquals("Thrushcross Grange", read.getChapterList().get(0).getTitle());
        assertEquals(1, read.getChapterList().get(0).getIsPublished());
    }

    @Test
    public void aChapterMovedUpOnTheDashboardComesFirstInTheStory() throws Exception {
        Account writer = signUp("jane.a@example.org", "jane_a", "Emma1815");
        ActivityController<StoryDashboardActivity> dashboard = newStory("Emma", null);
        Story story = (Story) dashboard.get().getIntent().getSerializableExtra(StoryDashboardActivity.STORY_KEY);
        writeFirstChapter(dashboard, "Hartfield", "Emma Woodhouse, handsome, clever, and rich");
        dashboard.get().findViewById(R.id.footer).performClick(); // a new chapter at the end
        // writeChapter rather than writeFirstChapter, since the footer already started the chapter
        // screen.
        writeChapter(dashboard, "Highbury", "Mr. Weston was a native of Highbury");
        // Lets the second chapter's save reach the server before reordering.
        settle();

        // the second chapter's options: Move up
        View chapters = dashboard.get().findViewById(R.id.chapters_list);
        StartApp.runUntil(() -> withText(chapters, "Highbury") != null, 5_000);
        View row = withText(chapters, "Highbury");
        // Climbs to the list's direct child, the row holding the options button.
        while (row.getParent() != chapters) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.showOptionsImageView).performClick();
        // ShadowPopupMenu returns the popup that the options button has just shown.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.move_up_item, 0);
        // Lets the reorder reach the server before the story is read.
        settle();

        // Read back from the server, the second chapter now comes first.
        Story read = storyAsSeenBy(writer, story);
        assertEquals(2, read.getChapterList().size());
        assertEquals("Highbury", read.getChapterList().get(0).getTitle());
        assertEquals("Hartfield", read.getChapterList().get(1).getTitle());
    }

    /** The story with its chapters, as the server gives it to this account. */
    private Story storyAsSeenBy(Account account, Story story) throws Exception {
        // The story by server id and device, fetched with the account's token. Callers read its
        // chapters from getChapterList.
        return await(outcome -> repository.getStory(true, account.token, story.getServerId(), story.getDevice(),
                new GetStoryRequestListener() {
                    @Override
                    public void onRequestSuccess(Story result) {
                        outcome.add(result);
                    }

                    @Override
                    public void onRequestFailed(Throwable throwable) {
                        outcome.add(throwable);
                    }
                }));
    }

    /** The results the writing service gives the chapter screen. */
    public static class DeleteResults {
        /**
         * Filled by EventBus on the posting thread. The test reads it only after unregistering.
         */
        final List<ChapterDeleteResultEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(ChapterDeleteResultEvent event) {
            events.add(event);
        }
    }

    @Test
    public void aChapterThenItsStoryAreDeleted() throws Exception {
        Account writer = signUp("thomas@example.org", "thomas", "Wessex1874");
        ActivityController<StoryDashboardActivity> dashboard = newStory("Far from the Madding Crowd", null);
        Story story = (Story) dashboard.get().getIntent().getSerializableExtra(StoryDashboardActivity.STORY_KEY);
        writeFirstChapter(dashboard, "Bathsheba", "Farmer Oak");
        settle();
        // After the first chapter, My works counts one chapter for the story.
        assertEquals(1, find(myWorks(writer), story).getNrOfChapters());

        ActivityController<CreateChapterActivity> screen = openChapter(dashboard, "Bathsheba");
        DeleteResults results = new DeleteResults();
        // Registered before the delete, so the service's result event is caught.
        EventBus.getDefault().register(results);
        shadowOf(screen.get()).clickMenuItem(R.id.delete_chapter);
        // The confirmation dialog is found by its tag.
        StartApp.runUntil(() -> screen.get().getSupportFragmentManager().findFragmentByTag("GENERIC_DIALOG") != null, 5_000);
        // Yes is tapped inside the dialog's own window, since its views are not in the activity's
        // view tree.
        tap(((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("GENERIC_DIALOG")).getDialog()
                .getWindow().getDecorView(), context.getString(R.string.yes_text));
        // The chapter screen finishes once the delete is confirmed.
        destroyWhenFinished(screen);
        settle();
        // Unregistered before reading, so no later event can change the list.
        EventBus.getDefault().unregister(results);
        // the open dashboard no longer lists it
        StartApp.runUntil(() -> withText(dashboard.get().findViewById(R.id.chapters_list), "Bathsheba") == null, 5_000);
        assertNull(withText(dashboard.get().findViewById(R.id.chapters_list), "Bathsheba"));

        // Exactly one result event, reporting success.
        assertEquals(1, results.events.size());
        assertTrue(results.events.get(0).isSuccess());
        // The server now counts no chapters for the story.
        assertEquals(0, find(myWorks(writer), story).getNrOfChapters());
        // An empty sync table shows that the online delete went straight to the server and left
        // nothing queued for later.
        DbOperationResult<SyncObject> queued = await(outcome -> localDataRepository.makeDbQuery(
                new QueryParam(null, null, "timestamp", null, RepositoryType.SYNC_DATA_TYPE), dbListener(outcome)));
        assertTrue(queued.getResults().isEmpty());

        // A bare fragment, committed now, serves as the host the delete processor needs.
        Fragment works = new Fragment();
        context.getSupportFragmentManager().beginTransaction().add(works, "works").commitNow();
        // Deleting the whole story through the processor, online.
        new StoryDeleteProcessor(works, CallbackManager.Factory.create(), story, repository, localDataRepository, writer.token).deleteStory();
        settle();
        // No stories are left in My works.
        assertTrue(myWorks(writer).isEmpty());
    }

    // ------------------------------------------------------------------ offline sync and usage events

    @Test
    public void aStoryDeletedOfflineIsDeletedOnTheServerWhenTheSyncRuns() throws Exception {
        Account writer = signUp("virginia@example.org", "virginia", "Orlando1928");
        Story story = createStory(writer, "The Waves", "Six voices");
        // A bare fragment, committed at once, hosts the processor.
        Fragment screen = new Fragment();
        context.getSupportFragmentManager().beginTransaction().add(screen, "works").commitNow();

        // Offline, so the delete is not sent.
        setOnline(false);
        new StoryDeleteProcessor(screen, CallbackManager.Factory.create(), story, repository, localDataRepository, writer.token).deleteStory();
        settle();
        // The server still lists the story after the offline delete.
        assertEquals(1, myWorks(writer).size());

        // back online: the sync service (SyncJobIntentService) sends what was saved in the sync table
        setOnline(true);
        // Created, then its work handler is invoked reflectively with a bare Intent, as the system
        // would run the job.
        SyncJobIntentService sync = Robolectric.buildService(SyncJobIntentService.class).create().get();
        Method onHandleWork = SyncJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(sync, new Intent());
        // Lets the sync requests finish before checking.
        settle();

        // The queued delete has now reached the server.
        assertTrue(myWorks(writer).isEmpty());
    }

    @Test
    public void openingAWritersProfileFromAStoryIsRecordedAsAUsageEvent() throws Exception {
        Account writer = signUp("alan@example.org", "alan", "Enigma1936");
        // Signed up second, so the reader is the logged user who sends the event.
        Account reader = signUp("joan@example.org", "joan", "Hut8Crossword");
        // Events already recorded are counted, so only the new one is checked.
        int before = server.getEvents().size();

        // as the story cover page does when the reader opens the author's profile
        new EventFactory(context, AppEventType.VIEW_OTHER_USERS_PROFILE_FROM_STORY_PAGE, writer.profile.getServerId(),
                writer.profile.getDevice()).syncEvent(repository);
        // The event is sent with no listener to wait on, so settle gives it time to arrive.
        settle();

        List<JsonObject> events = server.getEvents();
        // Exactly one new event.
        assertEquals(before + 1, events.size());
        // The newest event is the one just sent.
        JsonObject event = events.get(events.size() - 1);
        assertEquals(AppEventType.VIEW_OTHER_USERS_PROFILE_FROM_STORY_PAGE.getId(), event.get("event_type").getAsLong());
        // user_ref is the logged reader, not the viewed writer.
        assertEquals(reader.userId, event.get("user_ref").getAsLong());
        // json_parameters arrives as a JSON string, so it is parsed again to read the profile's id
        // and device.
        JsonObject parameters = JsonParser.parseString(event.get("json_parameters").getAsString()).getAsJsonObject();
        // The casts widen the profile's id and device to long to match getAsLong.
        assertEquals((long) writer.profile.getServerId(), parameters.get("profileId").getAsLong());
        assertEquals((long) writer.profile.getDevice(), parameters.get("profileDevice").getAsLong());
    }
}
