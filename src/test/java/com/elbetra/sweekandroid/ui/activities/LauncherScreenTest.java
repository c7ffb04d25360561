package com.elbetra.sweekandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.elbetra.sweekandroid.StartApp;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.ui.activities.reading.main.ReadingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    @Test
    public void aLoggedInUserLeadsToTheMainScreen() throws Exception {
        AccountJobsTest.signUpOnTheScreens("mira@example.org", "mira", "Lighthouse1859");

        ActivityController<LauncherScreen> launcher = AccountJobsTest.open(Robolectric.buildActivity(LauncherScreen.class).setup());
        AccountJobsTest.launch(MainActivity.class, launcher);
    }

    @Test
    public void aStoryLinkOpensThatStorysCover() throws Exception {
        AccountJobsTest.signUpOnTheScreens("mary@example.org", "mary", "Difference1822");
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
