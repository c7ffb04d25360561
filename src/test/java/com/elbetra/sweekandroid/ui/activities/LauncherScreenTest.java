package com.elbetra.sweekandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elbetra.sweekandroid.StartApp;
import com.elbetra.sweekandroid.datamodels.DeviceRegistration;
import com.elbetra.sweekandroid.datamodels.PostUserRequestBody;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datamodels.UserPostResult;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.PostUserRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.RegisterDeviceRequestListener;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.ui.activities.reading.main.ReadingActivity;
import com.elbetra.sweekandroid.utils.AuthUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherScreenTest {

    private ApiServer server;

    @Before
    public void startApiServerAndDevice() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("sweek.api.url", server.getBaseUrl());
        StartApp.prepareDevice();
    }

    @After
    public void stopAll() throws Exception {
        AccountJobsTest.closeScreens();
        GlobalContextExtKt.stopKoin();
        server.stop();
        System.clearProperty("sweek.api.url");
    }

    private static void runUntil(BooleanSupplier condition) throws Exception {
        StartApp.runUntil(condition, 10_000);
    }

    private static Intent launch() throws Exception {
        LauncherScreen activity = Robolectric.buildActivity(LauncherScreen.class).setup().get();
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aFreshInstallLeadsToTheWelcomeScreen() throws Exception {
        Intent next = launch();

        assertNotNull(next);
        assertEquals(WelcomeScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Signs up the way the app's SimpleSignUpSequence does: registers the device, posts the user, keeps what comes back. */
    public static void signUp(Context context, String email, String username, String password) throws Exception {
        RetrofitRemoteDataRepository repository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        DeviceRegistration[] device = new DeviceRegistration[1];
        Activity signUpScreen = Robolectric.buildActivity(Activity.class).create().get(); // the device info reads the screen size
        repository.registerDevice(AppUtils.getCryptedDeviceInfo(signUpScreen), new RegisterDeviceRequestListener() {
            @Override
            public void onRequestFailed(Throwable throwable) {
                throw new AssertionError(throwable);
            }

            @Override
            public void onRequestSuccess(DeviceRegistration result) {
                device[0] = result;
            }
        });
        runUntil(() -> device[0] != null);
        AuthUtils.Companion.getInstance().saveDeviceInfo(context, device[0]);

        UserPostResult[] posted = new UserPostResult[1];
        repository.postUser(new PostUserRequestBody(context, email, username, password), new PostUserRequestListener() {
            @Override
            public void onRequestFailed(Throwable throwable) {
                throw new AssertionError(throwable);
            }

            @Override
            public void onRequestSuccess(UserPostResult result) {
                posted[0] = result;
            }
        });
        runUntil(() -> posted[0] != null);
        User user = posted[0].getUser();
        AuthUtils.Companion.getInstance().saveAccessToken(context, posted[0].getToken());
        AuthUtils.Companion.getInstance().saveUserCredentials(context, user.getEmail(), password, user.getUsername(),
                user.getServerId(), user.getDateOfBirth(), user.getGender(), user.getHomeAddress(), user.getReadLanguage());
    }

    @Test
    public void aLoggedInUserLeadsToTheMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signUp(context, "mira@example.org", "mira", "lighthouse7");

        Intent next = launch();

        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the new account had no profile: the launcher made one and the server took it with the stored token
        assertEquals("mira", AuthUtils.Companion.getInstance().getSavedUserProfile(context).getUsername());
    }

    @Test
    public void aStoryLinkOpensThatStorysCover() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signUp(context, "mary@example.org", "mary", "Difference1822");
        Story story = AccountJobsTest.publishStory("Frankenstein");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getWebBaseUrl() + "read/1/" + story.getDevice()));

        ActivityController<LauncherScreen> launcher = AccountJobsTest.open(Robolectric.buildActivity(LauncherScreen.class, link).setup());
        ActivityController<MainActivity> main = AccountJobsTest.launch(MainActivity.class, launcher);
        ActivityController<ReadingActivity> cover = AccountJobsTest.launch(ReadingActivity.class, main);

        Story opened = (Story) cover.getIntent().getSerializableExtra("STORY_KEY");
        assertEquals(1, (int) opened.getServerId());
        assertEquals((long) story.getDevice(), (long) opened.getDevice());
        AccountJobsTest.runUntil(() -> AccountJobsTest.withText(cover.get().getWindow().getDecorView(), "Frankenstein") != null);
        assertNotNull(AccountJobsTest.withText(cover.get().getWindow().getDecorView(), "Frankenstein"));
    }
}
