/*
 * Robolectric tests of what happens when the app leaves the screen and comes back, and of the
 * feedback screen. Before each test the static count of started screens is set to zero, so
 * stopping the single welcome screen makes the app go to the background. The reminder test checks
 * that an alarm aimed at Receiver is set three days ahead, fires it, reads the notification it
 * posts, and sees the alarm gone once the screen resumes. The feedback test opens "Report a
 * problem" from the drawer and checks that its text holds a single tappable mailto link.
 */
package com.elbetra.sweekandroid.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.application.AbstractDetectBackgroundActivity;
import com.elbetra.sweekandroid.ui.activities.settings.ProvideFeedbackActivity;
import com.elbetra.sweekandroid.utils.broadcastReceiver.Receiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The inactivity reminder as the app leaves the screen and comes back, and "Report a problem" from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class InactivityReminderAndFeedbackTest {

    @Rule
    public final AccountJobsTest.ApiStandInAndDevice standIn = new AccountJobsTest.ApiStandInAndDevice();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // a fresh process: no screen of the app is started yet (screens earlier tests left open don't count)
        ReflectionHelpers.setStaticField(AbstractDetectBackgroundActivity.class, "startedActivities", 0);
    }

    @Test
    public void leavingTheAppSchedulesTheReminderThatNotifiesAndComingBackCancelsIt() throws Exception {
        ActivityController<WelcomeScreenActivity> welcome = AccountJobsTest.welcomeScreen();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Stopping the only started screen sends the app to the background, and the reminder alarm
        // is scheduled then.
        welcome.pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("the reminder is scheduled", alarm);
        // The trigger time minus now must be three days, give or take one minute for the time the
        // test itself takes.
        assertEquals(TimeUnit.DAYS.toMillis(3), alarm.getTriggerAtMs() - System.currentTimeMillis(), TimeUnit.MINUTES.toMillis(1));
        assertEquals(Receiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Sending the alarm's PendingIntent stands for the alarm going off; idling the main looper
        // lets Receiver run and post the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up by the id Receiver.SEND_NOTIFICATION_REQUEST_CODE.
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Receiver.SEND_NOTIFICATION_REQUEST_CODE);
        assertEquals(app.getString(R.string.no_activity_notification_text), reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        welcome.restart().resume();
        // Resuming the screen brings the app back and cancels every scheduled alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void reportAProblemLinksTheSupportAddress() throws Exception {
        ActivityController<MainActivity> main = AccountJobsTest.signUpOnTheScreens("ada@example.org", "ada", "Analytical1843");
        AccountJobsTest.openDrawerItem(main.get(), R.string.send_feedback);
        // The feedback screen opened from the drawer lives in MainActivity; this tap starts
        // ProvideFeedbackActivity.
        main.get().findViewById(R.id.report_problem_layout).performClick();

        TextView text = AccountJobsTest.launch(ProvideFeedbackActivity.class, main).get().findViewById(R.id.provide_feedback_text_view);
        // Only URLSpans are collected from the text; exactly one must be present, pointing at the
        // support mail address.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("mailto:support@helpdesk.example", links[0].getURL());
        // Without LinkMovementMethod the span would be displayed but could not be tapped.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
    }
}
