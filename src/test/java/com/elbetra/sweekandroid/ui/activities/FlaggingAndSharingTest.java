/*
 * Drives the app's flagging and sharing flows end to end in Robolectric tests, reusing the rule
 * and static helpers of AccountJobsTest to sign users up, publish stories and bring up each
 * activity a screen starts. The flagging tests start from a story cover, a comment's long press or
 * another user's profile. They go through a reason list and, for comments and users, a details
 * screen, then check the mail chooser the last screen started. The sharing tests register a
 * share-capable app with the shadow package manager and read the text handed to it. Each helper
 * waits with runUntil before reading views, so later steps see settled screens.
 */
package com.elbetra.sweekandroid.ui.activities;

import static com.elbetra.sweekandroid.ui.activities.AccountJobsTest.launch;
import static com.elbetra.sweekandroid.ui.activities.AccountJobsTest.open;
import static com.elbetra.sweekandroid.ui.activities.AccountJobsTest.publishStory;
import static com.elbetra.sweekandroid.ui.activities.AccountJobsTest.runUntil;
import static com.elbetra.sweekandroid.ui.activities.AccountJobsTest.signUpOnTheScreens;
import static com.elbetra.sweekandroid.ui.activities.AccountJobsTest.tapToolbarButton;
import static com.elbetra.sweekandroid.ui.activities.AccountJobsTest.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.ui.activities.flagging.FlagCommentActivity;
import com.elbetra.sweekandroid.ui.activities.flagging.FlagCommentDetailsActivity;
import com.elbetra.sweekandroid.ui.activities.flagging.FlagDetailsActivity;
import com.elbetra.sweekandroid.ui.activities.flagging.FlagUserActivity;
import com.elbetra.sweekandroid.ui.activities.flagging.ReportStoryActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileActivity;
import com.elbetra.sweekandroid.ui.activities.reading.main.ReadingActivity;
import com.elbetra.sweekandroid.ui.fragments.reading.comments.CommentsFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.share.ShareStoryDialogFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.share.SharingUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Flagging and sharing: a story, a comment and a user are flagged by an e-mail to the
 * support address; a story and an invitation are shared to an app installed on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class FlaggingAndSharingTest {

    /**
     * Expected mail bodies join their lines with the JVM's line separator, not a literal newline,
     * so they match the mail text only if it is built with that same separator.
     */
    private static final String NL = System.getProperty("line.separator");

    /**
     * JUnit rule taken from AccountJobsTest; the sign-up, publishing and launch helpers imported
     * from that class run against it.
     */
    @Rule
    public final AccountJobsTest.ApiStandInAndDevice standIn = new AccountJobsTest.ApiStandInAndDevice();
    /**
     * Gives string resources, the package manager to shadow, and the application shadow that
     * records activities started for sharing.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the reason at this position of the screen's list. */
    private static void tapReason(Activity screen, int position) {
        ((RecyclerView) screen.findViewById(R.id.reports_grid_view)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The chooser the screen started for a mail to the support address with this subject; its text is checked by the caller. */
    private static Intent mailChooser(Activity screen, String subject) {
        // Pops the next activity the screen started for a result, so the flag screen must have
        // used startActivityForResult; each call consumes one recorded start.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The chooser wraps the real mail intent in EXTRA_INTENT, so every check below is on the
        // wrapped intent, not the chooser.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The URI is a bare mailto: and the recipient goes in EXTRA_EMAIL, so ACTION_SENDTO
        // resolves only to mail apps.
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertArrayEquals(new String[]{"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        return chooser;
    }

    /**
     * Unwraps the mail intent again to read its body; pass it a chooser that mailChooser has
     * already checked.
     */
    private static String mailText(Intent chooser) {
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The story's cover, opened as a story list opens it when the story is tapped; ready once it shows the story. */
    public static ActivityController<ReadingActivity> cover(Activity list, Story story) throws Exception {
        // StoryUtils only starts the cover from the list screen; launch with no parent then brings
        // up that ReadingActivity.
        StoryUtils.openStoryCoverActivity(list, story);
        ActivityController<ReadingActivity> cover = launch(ReadingActivity.class, null);
        TextView title = cover.get().findViewById(R.id.storyTitleTextView);
        // The cover counts as ready only once its title view shows this story's title, not just
        // any title.
        runUntil(() -> story.getTitle().equals(title.getText().toString()));
        return cover;
    }

    /** Taps the cover's comments: their list opens over the cover. */
    public static View comments(ActivityController<ReadingActivity> cover) throws Exception {
        cover.get().findViewById(R.id.comments_text).performClick();
        // The comments dialog is found by a tag equal to its class name, and it is added after the
        // click is handled, so the test waits for it.
        runUntil(() -> cover.get().getSupportFragmentManager().findFragmentByTag(CommentsFragment.class.getName()) != null);
        return ((DialogFragment) cover.get().getSupportFragmentManager().findFragmentByTag(CommentsFragment.class.getName())).getView();
    }

    @Test
    public void aStoryIsFlaggedFromItsCoverByEmail() throws Exception {
        // The first account writes the story and becomes the reported user; the second stays
        // signed in and is the reporter named in the mail.
        signUpOnTheScreens("emily@example.org", "emily", "Wuthering1847");
        Story story = publishStory("Wuthering Heights");
        ActivityController<MainActivity> main = signUpOnTheScreens("isabella@example.org", "isabella", "Thrushcross1801");

        ActivityController<ReadingActivity> cover = cover(main.get(), story);
        cover.get().findViewById(R.id.reportTextView).performClick();
        // The reason list is launched with the cover as its parent, since the report button on the
        // cover starts it.
        ActivityController<ReportStoryActivity> reasons = launch(ReportStoryActivity.class, cover);
        tapReason(reasons.get(), 0);
        tapToolbarButton(reasons.get(), R.id.action_flag);

        // The story body has reporter, reported user and a Story line with server id and device,
        // then a blank line and the reasons, and ends with a separator because no details screen
        // follows.
        assertEquals("Reported by: isabella (isabella)" + NL + "Reported user: emily (emily)" + NL
                + "Story: " + story.getServerId() + " (device " + story.getDevice() + ")" + NL
                + NL + "Reasons:" + NL + "Copyright infringement" + NL, mailText(mailChooser(reasons.get(), "Report a story")));
    }

    @Test
    public void aCommentIsFlaggedFromTheStorysCommentsByEmail() throws Exception {
        ActivityController<MainActivity> writer = signUpOnTheScreens("anne@example.org", "anne", "Wildfell1848");
        Story story = publishStory("Agnes Grey");
        View writersComments = comments(cover(writer.get(), story));
        ((EditText) writersComments.findViewById(R.id.add_comment_edit_text)).setText("Readers, what did you make of the ending?");
        // Sending posts the writer's comment; the one-comment label appearing confirms the post
        // went through before the reader signs up.
        writersComments.findViewById(R.id.send_button).performClick();
        runUntil(() -> withText(writersComments, app.getString(R.string.one_comment_text)) != null);

        ActivityController<MainActivity> reader = signUpOnTheScreens("helen@example.org", "helen", "Graham1848");
        ActivityController<ReadingActivity> cover = cover(reader.get(), story);
        View comments = comments(cover);
        runUntil(() -> withText(comments, "Readers, what did you make of the ending?") != null);
        // A long press on another user's comment asks through the generic dialog whether to flag
        // it; answering yes starts the comment reason list.
        withText(comments, "Readers, what did you make of the ending?").performLongClick();
        runUntil(() -> cover.get().getSupportFragmentManager().findFragmentByTag("GENERIC_DIALOG") != null);
        DialogFragment question = (DialogFragment) cover.get().getSupportFragmentManager().findFragmentByTag("GENERIC_DIALOG");
        withText(question.getDialog().getWindow().getDecorView(), app.getString(R.string.yes_text)).performClick();
        ActivityController<FlagCommentActivity> reasons = launch(FlagCommentActivity.class, null);
        // Position 0 of the comment reason list is Spam, so reason positions differ per list.
        tapReason(reasons.get(), 0);
        tapToolbarButton(reasons.get(), R.id.action_flag);
        ActivityController<FlagCommentDetailsActivity> details = launch(FlagCommentDetailsActivity.class, null);
        ((EditText) details.get().findViewById(R.id.additional_details)).setText("Posted under every story.");
        tapToolbarButton(details.get(), R.id.action_flag);

        // The reported user is the comment's author, not the reader, and the body ends with the
        // details text with no trailing separator.
        assertEquals("Reported by: helen (helen)" + NL + "Reported user: anne (anne)" + NL
                + "Story: " + story.getServerId() + " (device " + story.getDevice() + ")" + NL
                + NL + "Reasons:" + NL + "Spam" + NL + NL + "Additional details:" + NL + "Posted under every story.",
                mailText(mailChooser(details.get(), "Report a comment")));
    }

    @Test
    public void aUserIsFlaggedFromTheirProfileByEmail() throws Exception {
        // The flagged account is created on another phone, so its profile exists on the server
        // while the user signed in here is the reporter.
        Profile flagged = AccountJobsTest.signUpOnAnotherPhone("branwell@example.org", "branwell", "Angria1834").getProfiles().get(0);
        signUpOnTheScreens("mira@example.org", "mira", "Lighthouse1859");

        Intent profileIntent = new Intent(app, ViewProfileActivity.class);
        profileIntent.putExtra(ViewProfileActivity.PROFILE_KEY, flagged);
        ActivityController<ViewProfileActivity> profileScreen = open(Robolectric.buildActivity(ViewProfileActivity.class, profileIntent).setup());
        // Idling the main looper lets the profile screen finish loading so its toolbar menu is in
        // place before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // someone else's profile: it can be flagged, not edited
        assertNull(profileScreen.get().getToolbar().getMenu().findItem(R.id.edit_profile));
        // performIdentifierAction returns true only if the flag item exists and its action was
        // handled.
        assertTrue(profileScreen.get().getToolbar().getMenu().performIdentifierAction(R.id.flag_user, 0));

        ActivityController<FlagUserActivity> reasons = launch(FlagUserActivity.class, profileScreen);
        tapReason(reasons.get(), 1); // "Harassment or bullying"
        tapToolbarButton(reasons.get(), R.id.action_flag);

        // The details screen is launched with the reason list as parent, which the closing checks
        // at the end rely on.
        ActivityController<FlagDetailsActivity> details = launch(FlagDetailsActivity.class, reasons);
        ((EditText) details.get().findViewById(R.id.additional_details)).setText("Sends the same threat to my readers.");
        tapToolbarButton(details.get(), R.id.action_flag);

        // The user flag mail uses the subject Flag user, unlike the Report a subjects of stories
        // and comments.
        Intent chooser = mailChooser(details.get(), "Flag user");
        // A user flag has no Story line: the blank line follows the reported user directly.
        assertEquals("Reported by: mira (mira)" + NL + "Reported user: branwell (branwell)" + NL
                + NL + "Reasons:" + NL + "Harassment or bullying" + NL
                + NL + "Additional details:" + NL + "Sends the same threat to my readers.", mailText(chooser));

        // back from the mail app: the details and the reasons close
        details.pause().stop();
        // Returning from the mail app is replayed as a canceled result on the stopped details
        // screen, so closing must not depend on the mail being sent.
        shadowOf(details.get()).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        details.restart().resume();
        // Both screens finish after a canceled result too, which sends the user back to the
        // profile.
        assertTrue(details.get().isFinishing());
        assertTrue(reasons.get().isFinishing());
    }

    /** WhatsApp is installed on the phone: an app that takes shared text. */
    private void installWhatsApp() throws Exception {
        // Registers a package, its launcher label and one activity with the shadow package
        // manager, so app queries see it as installed.
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        whatsApp.applicationInfo.nonLocalizedLabel = "WhatsApp";
        packageManager.installPackage(whatsApp);
        ComponentName share = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        packageManager.addActivityIfNotPresent(share);
        // The ACTION_SEND text/plain filter makes the activity show up as a target for shared
        // plain text.
        packageManager.addIntentFilterForActivity(share, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
    }

    /** Taps WhatsApp in the list of share targets: the text the app hands to WhatsApp. */
    private String textSharedToWhatsApp(View targets) throws Exception {
        // Share targets are listed by label, and the list fills after the dialog opens, so the
        // test waits for the label.
        runUntil(() -> withText(targets, "WhatsApp") != null);
        withText(targets, "WhatsApp").performClick();
        // The share start is read from the application's shadow rather than from one screen's
        // shadow.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send intent names the package directly, so the text goes straight to the chosen app
        // without a system chooser.
        assertEquals("com.whatsapp", sent.getPackage());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aStoryIsSharedFromItsCoverWithItsLink() throws Exception {
        installWhatsApp();
        signUpOnTheScreens("elizabeth@example.org", "elizabeth", "Cranford1853");
        Story story = publishStory("Cranford");
        ActivityController<MainActivity> main = signUpOnTheScreens("mary@example.org", "mary", "Drumble1853");

        ActivityController<ReadingActivity> cover = cover(main.get(), story);
        cover.get().findViewById(R.id.share_text).performClick();
        runUntil(() -> cover.get().getSupportFragmentManager().findFragmentByTag(ShareStoryDialogFragment.class.getName()) != null);
        View targets = ((DialogFragment) cover.get().getSupportFragmentManager().findFragmentByTag(ShareStoryDialogFragment.class.getName())).getView();

        // The shared story text is a fixed phrase, the title, the web base URL, story/ and the
        // encrypted server id, device and share channel joined by underscores.
        assertEquals("Check out this story Cranford " + AppUtils.getWebBaseUrl() + "story/"
                + AppUtils.getCryptedString(story.getServerId() + "_" + story.getDevice() + "_" + SharingUtils.WHATS_APP),
                textSharedToWhatsApp(targets));
    }

    @Test
    public void friendsAreInvitedFromTheDrawerWithTheUsersProfileLink() throws Exception {
        installWhatsApp();
        ActivityController<MainActivity> main = signUpOnTheScreens("dinah@example.org", "dinah", "Halifax1856");

        // The invite drawer item opens a grid of share targets inside the main screen, read
        // through apps_grid_view.
        AccountJobsTest.openDrawerItem(main.get(), R.string.invite_friends_text);

        // The saved profile is the signed-up user's own, so the link identifies the inviter.
        Profile profile = AuthUtils.Companion.getInstance().getSavedUserProfile(app);
        // The invite text uses a literal double newline, and its profile link encrypts only server
        // id and device, with no channel suffix.
        assertEquals("Join me on Sweek, the place to read and write stories!\n\n" + AppUtils.getWebBaseUrl() + "profile/"
                + AppUtils.getCryptedString(profile.getServerId() + "_" + profile.getDevice()),
                textSharedToWhatsApp(main.get().findViewById(R.id.apps_grid_view)));
    }
}
