package com.elbetra.sweekandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.StartApp;
import com.elbetra.sweekandroid.datamodels.DeviceRegistration;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.PostUserRequestBody;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.TokenResponseObj;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datamodels.UserPostResult;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.GetUserRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.PostUserRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.RegisterDeviceRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.TokenRequestListener;
import com.elbetra.sweekandroid.ui.activities.adscomponent.AppodealGDPRActivity;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.activities.login.LoginActivity;
import com.elbetra.sweekandroid.ui.activities.login.SetupEmailActivity;
import com.elbetra.sweekandroid.ui.activities.login.SignUpActivity;
import com.elbetra.sweekandroid.ui.drawer.NavigationItem;
import com.elbetra.sweekandroid.ui.fragments.login.LoginFragment;
import com.elbetra.sweekandroid.ui.fragments.login.SignUpFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/** The account jobs through their screens: sign up, log in, log out, and a list screen after the token expired. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Rule
    public final ApiStandInAndDevice standIn = new ApiStandInAndDevice();
    /**
     * Both fields are read on each assertion, so the values checked are whatever the app saved at
     * that moment rather than a copy taken at the start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AuthUtils auth = AuthUtils.Companion.getInstance();

    /**
     * Each test's start and end: the API stand-in on 127.0.0.1 with sweek.api.url pointing at it and the device
     * prepared; afterwards the screens closed, Koin and the stand-in stopped.
     */
    public static class ApiStandInAndDevice extends ExternalResource {
        ApiServer server;

        @Override
        protected void before() throws Exception {
            // The port is given as 0, so the address is never fixed in advance; it is read back
            // from the server on the next line.
            server = ApiServer.start(0);
            // Set before StartApp.prepareDevice runs, so the property already holds this test's
            // address when the device is prepared.
            System.setProperty("sweek.api.url", server.getBaseUrl());
            StartApp.prepareDevice();
        }

        @Override
        protected void after() {
            try {
                closeScreens();
            } catch (Exception e) {
                // ExternalResource.after declares no checked exceptions, so a failure while
                // closing is rethrown unchecked and still fails the test.
                throw new AssertionError(e);
            }
            GlobalContextExtKt.stopKoin();
            server.stop();
            System.clearProperty("sweek.api.url");
        }
    }

    /**
     * Static because the helpers that add to it are static; it is shared by every test in the run
     * and emptied by closeScreens after each one.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** A screen the test builds itself; it is closed at the end of the test. */
    public static <T extends Activity> ActivityController<T> open(ActivityController<T> screen) {
        screens.add(screen);
        return screen;
    }

    /**
     * Closes the screens still open, as leaving the app would: their receivers and subscriptions go with them.
     * The work they queued is done first, so that no answer reaches a closed screen in the next test.
     */
    public static void closeScreens() throws Exception {
        // The condition never holds, so this simply lets queued work run until the limit of 300 is
        // reached before any screen is torn down.
        StartApp.runUntil(() -> false, 300);
        for (ActivityController<?> screen : screens) {
            // Screens that launch or reopenTheApp already destroyed are skipped, so each screen is
            // only taken through destroy once.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
    }

    /** Runs the app until the condition holds: its looper, its queued database work and the services it started. */
    static void runUntil(BooleanSupplier condition) throws Exception {
        // Started intent services are run before every check, so a result that a service produces
        // can satisfy the condition within the same wait, up to the limit of 10_000.
        StartApp.runUntil(() -> {
            try {
                StartApp.runStartedIntentServices();
            } catch (Exception e) {
                // The supplier cannot throw a checked exception, so a service failure is turned
                // into an assertion error that stops the wait.
                throw new AssertionError(e);
            }
            return condition.getAsBoolean();
        }, 10_000);
    }

    /**
     * Waits for the app to start a screen of this type and builds it as Android would; the screen that started it is
     * destroyed once it finished. Other screens started meanwhile (the ads consent) are passed over.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Class<T> type, ActivityController<?> from) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals yet
        // must hand back the intent it found.
        Intent[] next = new Intent[1];
        runUntil(() -> {
            Intent intent;
            // Drains the started intents in order and drops every one whose component is missing
            // or of another class; for example, with [consent screen, MainActivity] queued and
            // MainActivity wanted, the consent intent is discarded and the loop stops at the
            // second, leaving any later intents queued.
            while (next[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                next[0] = intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()) ? intent : null;
            }
            return next[0] != null;
        });
        assertNotNull(type.getSimpleName() + " was started", next[0]);
        // Only a screen that called finish is destroyed; one that stays open, such as the main
        // screen while another screen starts over it, stays in the list.
        if (from != null && from.get().isFinishing()) {
            from.destroy();
        }
        // setup takes the new screen through create, start and resume with the intent the app
        // sent, so its extras are there just as the app set them.
        return open(Robolectric.buildActivity(type, next[0]).setup());
    }

    /**
     * Sets the text directly and sends no key events, so the field's listeners see only the text
     * change.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The view under this one (or itself) that shows this text, or null. */
    public static View withText(View view, String text) {
        // Depth-first: the view itself is checked before its children, children are checked in
        // order, and the first exact match of the whole text wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the button the screen puts in its toolbar as this menu item (it reacts to touches). */
    static void tapToolbarButton(BaseActionBarActivity screen, int item) {
        // The menu item shows its own action view, and the tap goes to the save button inside it,
        // not to the menu item.
        View button = screen.getToolbar().getMenu().findItem(item).getActionView().findViewById(R.id.save_button);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant and at 0,0 make one tap for a view that reacts to
        // touch events rather than to performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Taps the drawer's item of that name. */
    static void openDrawerItem(MainActivity main, int name) throws Exception {
        ListView drawer = main.findViewById(R.id.nav_drawer_listview);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Items are matched by their displayed name against the string resource, so a renamed
            // resource or a changed label makes this helper fail.
            if (main.getString(name).equals(((NavigationItem) drawer.getAdapter().getItem(i)).getItemName())) {
                // The row view comes from the drawer's own adapter, so the click carries the same
                // view, position and id a real tap would.
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                // executePendingTransactions returns false once nothing was left pending, so the
                // wait ends when the fragment the item opened has been added.
                runUntil(() -> !main.getSupportFragmentManager().executePendingTransactions());
                return;
            }
        }
        throw new AssertionError("no drawer item " + main.getString(name));
    }

    static ActivityController<WelcomeScreenActivity> welcomeScreen() {
        return open(Robolectric.buildActivity(WelcomeScreenActivity.class).setup());
    }

    /** The welcome screen's "Log in" button opens the log-in screen. */
    static ActivityController<LoginActivity> loginScreen(ActivityController<WelcomeScreenActivity> welcome) throws Exception {
        welcome.get().findViewById(R.id.login_button).performClick();
        return launch(LoginActivity.class, welcome);
    }

    /** Drawer → Log out → Yes: the app restarts at its launcher, which leads to the welcome screen. */
    static ActivityController<WelcomeScreenActivity> logOutFromTheDrawer(ActivityController<MainActivity> main) throws Exception {
        openDrawerItem(main.get(), R.string.logout);
        // The confirmation is looked up by the tag "GENERIC_DIALOG"; if no dialog is shown under
        // that tag, the next line fails on null.
        DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("GENERIC_DIALOG");
        withText(dialog.getDialog().getWindow().getDecorView(), main.get().getString(R.string.yes_text)).performClick();
        // Confirms that Yes finished the main screen before the launcher's intent is awaited, so
        // launch destroys the main screen.
        assertTrue(main.get().isFinishing());
        // The inner launch takes the launcher and destroys the finishing main screen; the outer
        // one waits for the welcome screen the launcher starts.
        return launch(WelcomeScreenActivity.class, launch(LauncherScreen.class, main));
    }

    /** The user leaves the app and opens it again: the launcher leads a logged-in user to a new main screen. */
    static ActivityController<MainActivity> reopenTheApp(ActivityController<MainActivity> main) throws Exception {
        // The old main screen is destroyed first, as leaving the app would do, so only the main
        // screen that the new launcher starts remains.
        main.pause().stop().destroy();
        return launch(MainActivity.class, open(Robolectric.buildActivity(LauncherScreen.class).setup()));
    }

    /** Facebook's log-in dialog answers the screen's fragment (its FacebookCallback): the user let the app in. */
    @SuppressWarnings("unchecked")
    private static void facebookAnswers(FragmentActivity screen, String fragmentTag, String facebookToken) {
        // A token is built without declined permissions and without dates; its only permission is
        // public_profile.
        AccessToken token = new AccessToken(facebookToken, FacebookSdk.getApplicationId(), "10001", Arrays.asList("public_profile"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        ((FacebookCallback<LoginResult>) screen.getSupportFragmentManager().findFragmentByTag(fragmentTag))
                .onSuccess(new LoginResult(token, new HashSet<>(token.getPermissions()), new HashSet<>()));
    }

    /** The logged user's account as the server holds it. */
    private User serverUser() throws Exception {
        User[] user = new User[1];
        // Uses the token saved on this phone, so it only works while a user is logged in and the
        // token is still valid.
        KoinJavaComponent.get(RetrofitRemoteDataRepository.class).getUser(auth.getTokenString(app), new GetUserRequestListener() {
            @Override
            public void onRequestSuccess(User result) {
                user[0] = result;
            }

            @Override
            public void onRequestFailed(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        });
        // Waits without a condition on failure; a failed call throws from the listener instead of
        // leaving the wait to reach its limit.
        runUntil(() -> user[0] != null);
        return user[0];
    }

    /** A new user signs up on this phone: welcome screen, sign-up screen, typed fields, the button; MainActivity opens. */
    public static ActivityController<MainActivity> signUpOnTheScreens(String email, String username, String password) throws Exception {
        ActivityController<WelcomeScreenActivity> welcome = welcomeScreen();
        // The welcome screen's own sign-up button starts the sign-up screen; launch then takes it
        // and destroys the welcome screen if it finished.
        welcome.get().findViewById(R.id.sign_up_button).performClick();
        ActivityController<SignUpActivity> signUp = launch(SignUpActivity.class, welcome);
        type(signUp.get(), R.id.email_edit_text, email);
        type(signUp.get(), R.id.username_edit_text, username);
        type(signUp.get(), R.id.password_edit_text, password);
        signUp.get().findViewById(R.id.sign_up_button).performClick();
        // Returns only once the app has started MainActivity, so any sign-up failure shows up as a
        // failed wait here.
        return launch(MainActivity.class, signUp);
    }

    /** Another user signs up on their own phone: their device is registered and their account posted; this phone keeps nothing. */
    public static User signUpOnAnotherPhone(String email, String username, String password) throws Exception {
        // Calls the repository directly and never goes through a sign-up screen, so no token or
        // profile is saved on this phone.
        RetrofitRemoteDataRepository repository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        List<Object> answers = new ArrayList<>();
        // Only created, never resumed; it is kept in the screens list so it is closed at the end
        // like the others.
        ActivityController<Activity> phone = open(Robolectric.buildActivity(Activity.class).create()); // the device info reads the screen size
        // The answers list counts progress: its size is 1 after the registration and 2 after the
        // account is posted, so index 1 is always the user.
        repository.registerDevice(AppUtils.getCryptedDeviceInfo(phone.get()), new RegisterDeviceRequestListener() {
            @Override
            public void onRequestFailed(Throwable throwable) {
                throw new AssertionError(throwable);
            }

            @Override
            public void onRequestSuccess(DeviceRegistration result) {
                answers.add(result);
            }
        });
        // The account is posted only once the device registration has answered.
        runUntil(() -> answers.size() == 1);
        repository.postUser(new PostUserRequestBody(phone.get(), email, username, password), new PostUserRequestListener() {
            @Override
            public void onRequestFailed(Throwable throwable) {
                throw new AssertionError(throwable);
            }

            @Override
            public void onRequestSuccess(UserPostResult result) {
                answers.add(result.getUser());
            }
        });
        runUntil(() -> answers.size() == 2);
        return (User) answers.get(1);
    }

    @Test
    public void aNewUserSignsUpOnTheScreensAndGetsAProfile() throws Exception {
        signUpOnTheScreens("ada@example.org", "ada", "Analytical1843");

        assertEquals("ada", auth.getLoggedUsername(app));
        assertEquals("ada", auth.getSavedUserProfile(app).getUsername());
        // the server holds the profile too
        assertEquals(auth.getSavedUserProfile(app).getServerId(), serverUser().getProfiles().get(0).getServerId());
    }

    @Test
    public void aFacebookSignUpAddsItsEmailAndLogsInWithFacebookAfterALogOut() throws Exception {
        ActivityController<WelcomeScreenActivity> welcome = welcomeScreen();
        welcome.get().findViewById(R.id.sign_up_button).performClick();
        ActivityController<SignUpActivity> signUp = launch(SignUpActivity.class, welcome);
        // Pressing the button and then calling the fragment by hand stands in for Facebook's own
        // dialog, which cannot open here.
        signUp.get().findViewById(R.id.sign_up_fb_button).performClick();
        // The sign-up fragment is found by its class name, which is the tag facebookAnswers looks
        // up.
        facebookAnswers(signUp.get(), SignUpFragment.class.getName(), "fb-token-ida");

        // Facebook gave no e-mail address: the main screen asks for one
        ActivityController<MainActivity> main = launch(MainActivity.class, signUp);
        // The extra shows that the main screen was started with the e-mail request before it goes
        // on to the e-mail screen.
        assertTrue(main.getIntent().getBooleanExtra(MainActivity.REQUEST_EMAIL_KEY, false));
        ActivityController<SetupEmailActivity> setupEmail = launch(SetupEmailActivity.class, main);
        // An address without an @ first: the layout must show the e-mail error and the screen must
        // stay open.
        type(setupEmail.get(), R.id.email_edit_text, "ida at example.org");
        tapToolbarButton(setupEmail.get(), R.id.action_save);
        TextInputLayout emailLayout = setupEmail.get().findViewById(R.id.email_text_layout);
        assertEquals(app.getString(R.string.email_error), String.valueOf(emailLayout.getError()));
        assertFalse(setupEmail.get().isFinishing());
        type(setupEmail.get(), R.id.email_edit_text, "ida@example.org");
        tapToolbarButton(setupEmail.get(), R.id.action_save);
        // Finishing is the sign that the save reached the server; the two checks after it read the
        // e-mail back from the server and from this phone.
        runUntil(() -> setupEmail.get().isFinishing());
        assertEquals("ida@example.org", serverUser().getEmail());
        assertEquals("ida@example.org", auth.getLoggedEmail(app));
        // Kept so that the Facebook log-in later can be shown to reach this very account.
        Long userId = serverUser().getServerId();

        // another day: the app is opened again and the user logs out
        ActivityController<LoginActivity> login = loginScreen(logOutFromTheDrawer(reopenTheApp(main)));
        login.get().findViewById(R.id.login_fb_button).performClick();
        // The same Facebook token as at sign-up, so the server should find the account it created
        // then.
        facebookAnswers(login.get(), LoginFragment.class.getName(), "fb-token-ida");

        launch(MainActivity.class, login);
        assertEquals("ida@example.org", auth.getLoggedEmail(app));
        assertEquals(userId, serverUser().getServerId()); // the same account
    }

    @Test
    public void aWrongPasswordIsRefusedThenTheRightOneLogsIn() throws Exception {
        // The account exists only on the server, so the log-in has nothing saved on this phone to
        // fall back on.
        signUpOnAnotherPhone("grace@example.org", "grace", "Compiler1952");
        ActivityController<LoginActivity> login = loginScreen(welcomeScreen());
        type(login.get(), R.id.email_edit_text, "grace@example.org");
        type(login.get(), R.id.password_edit_text, "NotMyPassword");
        login.get().findViewById(R.id.login_button).performClick();
        // Waits for a toast instead of a screen, because a refused log-in keeps the log-in screen
        // open.
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid credentials", ShadowToast.getTextOfLatestToast()); // the server's message
        // A refused log-in must leave no token saved.
        assertNull(auth.getTokenString(app));

        // Only the password is typed again; the e-mail field keeps what was typed before.
        type(login.get(), R.id.password_edit_text, "Compiler1952");
        login.get().findViewById(R.id.login_button).performClick();

        launch(MainActivity.class, login);
        assertEquals("grace", auth.getLoggedUsername(app));
        assertEquals("grace@example.org", auth.getLoggedEmail(app));
        assertNotNull(auth.getTokenString(app));
    }

    @Test
    public void aForgottenPasswordIsResetForAKnownEmailOnly() throws Exception {
        signUpOnAnotherPhone("grace@example.org", "grace", "Compiler1952");
        ActivityController<LoginActivity> login = loginScreen(welcomeScreen());

        for (String email : new String[]{"grace@example.org", "nobody@example.org"}) {
            // Cleared on each pass, so the wait sees this pass's toast and not the one left over
            // from the known address.
            ShadowToast.reset();
            type(login.get(), R.id.email_edit_text, email);
            login.get().findViewById(R.id.forgot_pass_text).performClick();
            runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            // A known address gets the server's confirmation text; an unknown one gets the app's
            // own request error string.
            assertEquals(email.startsWith("grace") ? "Password reset requested for grace@example.org" : app.getString(R.string.request_error),
                    ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList("grace@example.org"), standIn.server.getPasswordResetRequests());
    }

    @Test
    public void theAdsConsentIsAskedOnceAndItsAnswerKept() throws Exception {
        ActivityController<MainActivity> main = signUpOnTheScreens("ada@example.org", "ada", "Analytical1843");
        // The consent screen started after sign-up is taken by its class; the main screen stays
        // open because it did not finish.
        ActivityController<AppodealGDPRActivity> consent = launch(AppodealGDPRActivity.class, main);
        // Two dialogs come one after the other under the same tag: Yes answers the first and Ok
        // closes the second.
        for (int answer : new int[]{R.string.yes_text, R.string.ok}) {
            DialogFragment dialog = (DialogFragment) consent.get().getSupportFragmentManager().findFragmentByTag("GENERIC_DIALOG");
            withText(dialog.getDialog().getWindow().getDecorView(), app.getString(answer)).performClick();
            // Idling the main looper runs the click's work, so the next dialog is in place before
            // the loop looks it up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(consent.get().isFinishing());
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        // Both settings are read with false as the default, so a missing setting fails the check.
        assertTrue(prefs.getBooleanSetting(new WeakReference<>(app), "ADS_PREF", "GDPR_CONSENT_SHOWN", false));
        assertTrue(prefs.getBooleanSetting(new WeakReference<>(app), "ADS_PREF", "GDPR_CONSENT_RESULT", false));

        reopenTheApp(main);
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every intent still queued after reopening; none of them may be the consent
        // screen.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(AppodealGDPRActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void loggingOutFromTheDrawerLeadsBackToTheWelcomeScreen() throws Exception {
        // Signs up on the screens, then logs out through the drawer; the checks look only at what
        // the phone still holds.
        logOutFromTheDrawer(signUpOnTheScreens("alan@example.org", "alan", "Enigma1936"));

        assertFalse(auth.isUserLoggedIn(app));
        assertNull(auth.getTokenString(app));
        assertNull(auth.getLoggedEmail(app));
    }

    @Test
    public void myReadsAreListedAfterTheExpiredTokenIsRefreshed() throws Exception {
        ActivityController<MainActivity> main = signUpOnTheScreens("mary@example.org", "mary", "Difference1822");
        RetrofitRemoteDataRepository repository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        Story story = publishStory("Frankenstein");
        List<Object> done = new ArrayList<>();
        // The library entry names the logged user, the story's server id and its device, and its
        // last argument is null.
        repository.addStoryToLibrary(auth.getTokenString(app), new LibraryItem(auth.getLoggedUserId(app), story.getServerId(),
                story.getDevice(), null), new Date().getTime(), shared(repository, done));
        // The shared listener fails the test on any refusal, so reaching one answer means the
        // story is in the library.
        runUntil(() -> done.size() == 1);
        // an hour later: the saved token's time is up
        SharedPreferencesManager.getInstance().updateLongSetting(new WeakReference<>(app), "USER_PREF", "access_token_issued_date", 0L);
        assertNull(auth.getTokenString(app));

        openDrawerItem(main.get(), R.string.my_reads);
        // Waits for the title in the grid, which can only appear after the list call got through
        // with a new token.
        runUntil(() -> withText(main.get().findViewById(R.id.library_stories_grid_view), "Frankenstein") != null);

        assertNotNull(withText(main.get().findViewById(R.id.library_stories_grid_view), "Frankenstein"));
        assertEquals(View.GONE, main.get().findViewById(R.id.empty_state_layout).getVisibility());
        // A token is saved again, so opening the list refreshed it instead of failing.
        assertNotNull(auth.getTokenString(app));
    }

    /** The logged user publishes a story, as the writing screens do. */
    static Story publishStory(String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RetrofitRemoteDataRepository repository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        Story story = Story.createDefaultStory(title, "A story", app);
        // The story gets its server id and published flag before createStoryForUpload builds the
        // upload from it.
        story.setServerId(1);
        story.setIsPublished(1);
        List<Object> done = new ArrayList<>();
        repository.postStory(AuthUtils.Companion.getInstance().getTokenString(app), Story.createStoryForUpload(story),
                new Date().getTime(), shared(repository, done));
        // Waits for any answer; the shared listener throws on failure, so reaching this line means
        // the post succeeded.
        runUntil(() -> !done.isEmpty());
        return story;
    }

    private static ShareRequestListener shared(RetrofitRemoteDataRepository repository, List<Object> done) {
        // The listener only collects answers: a failure or a request to retry after reauthorizing
        // fails the test at once.
        return new ShareRequestListener(repository, RuntimeEnvironment.getApplication(), false) {
            @Override
            public void onRequestSuccess(PostResult result) {
                done.add(result);
            }

            @Override
            public void onRequestFailure(PostResult result) {
                throw new AssertionError(result.getMessage());
            }

            @Override
            public void onReauthorizedRetry() {
                throw new AssertionError("unauthorized");
            }
        };
    }

    @Test
    public void anExpiredTokenIsRefreshedWithTheSavedCredentials() throws Exception {
        // Signs up on the screens, so the saved credentials this test relies on come from a real
        // sign-up.
        signUpOnTheScreens("hedy@example.org", "hedy", "Frequency1942");
        // an hour later: the saved token's time is up
        SharedPreferencesManager.getInstance().updateLongSetting(new WeakReference<>(app), "USER_PREF", "access_token_issued_date", 0L);
        // With the issue date zeroed, no token response is returned until a new one is requested.
        assertNull(auth.getTokenResponse(app));

        List<Object> outcome = new ArrayList<>();
        auth.requestAccessToken(app, KoinJavaComponent.get(RetrofitRemoteDataRepository.class), new TokenRequestListener() {
            @Override
            public void onRequestSuccess(TokenResponseObj token) {
                // The listener saves the new token itself; the assertion on getTokenResponse below
                // depends on this save.
                auth.saveAccessToken(app, token);
                outcome.add(token);
            }

            @Override
            public void onRequestFailed(int message) {
                // Both failure paths add a string, so the first assertion below shows the failure
                // message if no token came back.
                outcome.add(app.getString(message));
            }

            @Override
            public void onRequestFailed(String message) {
                outcome.add(message);
            }
        });
        runUntil(() -> !outcome.isEmpty());

        assertTrue(String.valueOf(outcome.get(0)), outcome.get(0) instanceof TokenResponseObj);
        assertNotNull(auth.getTokenResponse(app));
    }
}
