/*
 * Robolectric test of push notifications from delivery to tap. push() builds a Firebase
 * RemoteMessage from a bundle addressed to the logged user's topic and hands it to a newly created
 * SweekGcmListenerService. tap() finds a shown notification by its text, sends its content intent,
 * and passes the resulting MainActivity intent to the running MainActivity through newIntent. The
 * test pushes a new-follower message and a new-comment message, then taps each one and checks that
 * the logged user's followers screen and then the story's comments open.
 */
package com.elbetra.sweekandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.network.gcm.SweekGcmListenerService;
import com.elbetra.sweekandroid.datasource.network.gcm.messages.MessageType;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileFollowersActivity;
import com.elbetra.sweekandroid.ui.fragments.reading.comments.CommentsFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Push notifications: delivered as Firebase would, shown, and each one tapped. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    @Rule
    public final AccountJobsTest.ApiStandInAndDevice standIn = new AccountJobsTest.ApiStandInAndDevice();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Firebase hands the service a message sent to the logged user's topic. */
    private void push(MessageType type, String parameters) {
        Bundle bundle = new Bundle();
        // The sender is the subscription base, "%" and the logged user's id, that user's topic.
        bundle.putString("from", AppUtils.getSubscriptionBase() + "%" + AuthUtils.Companion.getInstance().getLoggedUserId(app));
        // The message type travels as its topic id, written as a string.
        bundle.putString(SweekGcmListenerService.TYPE_KEY, String.valueOf(type.getTopicId()));
        bundle.putString(SweekGcmListenerService.PARAMETERS_KEY, parameters);
        // A new service is created for each message, and onMessageReceived is called directly, as
        // Firebase would call it.
        Robolectric.buildService(SweekGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    /** The user taps the notification that says this: its content intent reaches the MainActivity on top (singleTop). */
    private void tap(String text, ActivityController<MainActivity> main) throws Exception {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two notifications are expected at both taps, so tapping the first one leaves both shown.
        assertEquals(2, shown.size());
        Notification notification = shown.stream()
                .filter(n -> text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())).findFirst().get();
        notification.contentIntent.send();
        // The content intent starts an activity from the application, so the intent is read from
        // the application's shadow and then given to the MainActivity already open, as singleTop
        // delivery would.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        main.newIntent(intent);
    }

    @Test
    public void eachOfTwoShownNotificationsOpensItsOwnScreen() throws Exception {
        ActivityController<MainActivity> main = AccountJobsTest.signUpOnTheScreens("ada@example.org", "ada", "Analytical1843");
        Story story = AccountJobsTest.publishStory("Notes on the Engine");
        // A follower message needs no parameters, hence the empty JSON object.
        push(MessageType.NEW_PROFILE_FOLLOWER_TOPIC, "{}");
        // The comment message carries the story key and its metadata; the title is used to build
        // the notification text "New comment on Notes on the Engine".
        push(MessageType.NEW_COMMENT_TOPIC, "{\"story_idref\":" + story.getServerId() + ",\"story_deviceref\":" + story.getDevice()
                + ",\"story_metadata\":{\"title\":\"Notes on the Engine\",\"rating\":\"safe\"}}");

        tap(app.getString(R.string.new_follower_notification_message), main);
        ActivityController<ViewProfileFollowersActivity> followers = AccountJobsTest.launch(ViewProfileFollowersActivity.class, main);
        Profile own = AuthUtils.Companion.getInstance().getSavedUserProfile(app);
        // The followers screen is opened for the user's own profile: its composite key has the
        // user's own server id.
        ObjectCompositeKey key = (ObjectCompositeKey) followers.getIntent().getSerializableExtra(ViewProfileFollowersActivity.PROFILE_COMPOSITE_KEY);
        assertEquals((int) own.getServerId(), key.getId());

        tap("New comment on Notes on the Engine", main);
        // The comments fragment opens over MainActivity asynchronously after the second tap.
        AccountJobsTest.runUntil(() -> main.get().getSupportFragmentManager().findFragmentByTag(CommentsFragment.class.getName()) != null);
        assertNotNull("the story's comments are shown", main.get().getSupportFragmentManager().findFragmentByTag(CommentsFragment.class.getName()));
    }
}
