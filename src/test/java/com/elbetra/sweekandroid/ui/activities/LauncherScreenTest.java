/*
 * Robolectric tests of what LauncherScreen does on a fresh install, for a logged-in user and for a
 * story link. The local launch() builds the launcher and polls until it has started another
 * activity, returning that intent. The fresh-install test follows that intent to the welcome
 * screen and swipes through its three pages, checking each page's fragment class, that it is
 * shown, and that its background holds the Bitmap AppUtils returns. The link test goes launcher,
 * main screen, cover, and checks the story the cover received and its title.
 */
package com.elbetra.sweekandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.StartApp;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.ui.activities.reading.main.ReadingActivity;
import com.elbetra.sweekandroid.ui.fragments.carousel.WelcomeScreenFragment1;
import com.elbetra.sweekandroid.ui.fragments.carousel.WelcomeScreenFragment2;
import com.elbetra.sweekandroid.ui.fragments.carousel.WelcomeScreenFragment3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LauncherScreenTest {

    @Rule
    public final AccountJobsTest.ApiStandInAndDevice standIn = new AccountJobsTest.ApiStandInAndDevice();

    private static void runUntil(BooleanSupplier condition) throws Exception {
        // Delegates to StartApp.runUntil with a limit of 10_000.
        StartApp.runUntil(condition, 10_000);
    }

    private static Intent launch() throws Exception {
        LauncherScreen activity = Robolectric.buildActivity(LauncherScreen.class).setup().get();
        // The one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the condition keeps the intent
        // it found rather than asking twice.
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aFreshInstallLeadsToTheWelcomeScreenAndItsThreePages() throws Exception {
        Intent next = launch();

        assertNotNull(next);
        assertEquals(WelcomeScreenActivity.class.getName(), next.getComponent().getClassName());
        // The welcome screen is built from the very intent the launcher started.
        WelcomeScreenActivity welcome = AccountJobsTest.open(Robolectric.buildActivity(WelcomeScreenActivity.class, next).setup()).get();
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        Class<?>[] pages = {WelcomeScreenFragment1.class, WelcomeScreenFragment2.class, WelcomeScreenFragment3.class};
        Bitmap[] pictures = {AppUtils.getWelcome1Img(), AppUtils.getWelcome2Img(), AppUtils.getWelcome3Img()};
        for (int page = 0; page < pages.length; page++) {
            pager.setCurrentItem(page); // the user swipes on
            shadowOf(Looper.getMainLooper()).idle();
            // Pages are found by the tag FragmentPagerAdapter gives them, "android:switcher:<pager
            // id>:<position>".
            Fragment shown = welcome.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
            assertEquals(pages[page], shown.getClass());
            // A page counts as shown only if it is resumed, marked as the current page through
            // menu visibility, and attached to the window.
            assertTrue(shown.isResumed() && shown.isMenuVisible() && shown.getView().isAttachedToWindow());
            assertNotNull(pictures[page]);
            // assertSame requires the exact Bitmap object AppUtils returns, not an equal copy.
            assertSame(pictures[page], ((BitmapDrawable) ((ImageView) shown.getView().findViewById(R.id.background)).getDrawable()).getBitmap());
        }
    }

    @Test
    public void aLoggedInUserLeadsToTheMainScreen() throws Exception {
        // The check is made by AccountJobsTest.reopenTheApp, given the MainActivity of a user who
        // has just signed up.
        AccountJobsTest.reopenTheApp(AccountJobsTest.signUpOnTheScreens("mira@example.org", "mira", "Lighthouse1859"));
    }

    @Test
    public void aStoryLinkOpensThatStorysCover() throws Exception {
        AccountJobsTest.signUpOnTheScreens("mary@example.org", "mary", "Difference1822");
        Story story = AccountJobsTest.publishStory("Frankenstein");
        // The link names server id 1 and the story's device; the assertions below expect the
        // cover's story to carry id 1 and that device.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getWebBaseUrl() + "read/1/" + story.getDevice()));

        ActivityController<LauncherScreen> launcher = AccountJobsTest.open(Robolectric.buildActivity(LauncherScreen.class, link).setup());
        // The launcher starts MainActivity, which in turn starts the cover.
        ActivityController<MainActivity> main = AccountJobsTest.launch(MainActivity.class, launcher);
        ActivityController<ReadingActivity> cover = AccountJobsTest.launch(ReadingActivity.class, main);

        // The cover receives the story as a Serializable under "STORY_KEY".
        Story opened = (Story) cover.getIntent().getSerializableExtra("STORY_KEY");
        assertEquals(1, (int) opened.getServerId());
        assertEquals((long) story.getDevice(), (long) opened.getDevice());
        // The title loads asynchronously, so the test waits for it before asserting it is shown.
        AccountJobsTest.runUntil(() -> AccountJobsTest.withText(cover.get().getWindow().getDecorView(), "Frankenstein") != null);
        assertNotNull(AccountJobsTest.withText(cover.get().getWindow().getDecorView(), "Frankenstein"));
    }
}
