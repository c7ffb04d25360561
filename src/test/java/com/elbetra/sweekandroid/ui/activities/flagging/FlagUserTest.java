package com.elbetra.sweekandroid.ui.activities.flagging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.StartApp;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.ui.activities.AccountJobsTest;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apistub.ApiServer;

/** Flagging a user (MAP.md job 30): from the profile's menu through the reasons and the details to the e-mail. */
@RunWith(RobolectricTestRunner.class)
public class FlagUserTest {

    private ApiServer server;
    private Context context;

    @Before
    public void startApiServerAndDevice() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("sweek.api.url", server.getBaseUrl());
        StartApp.prepareDevice();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopAll() throws Exception {
        AccountJobsTest.closeScreens();
        GlobalContextExtKt.stopKoin();
        server.stop();
        System.clearProperty("sweek.api.url");
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Taps the flag button the screen puts in its toolbar. */
    private static void tapFlagButton(Activity screen) {
        View button = ((BaseActionBarActivity) screen).getToolbar().getMenu().findItem(R.id.action_flag)
                .getActionView().findViewById(R.id.save_button);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void aUserIsFlaggedFromTheirProfileByEmail() throws Exception {
        Profile flagged = AccountJobsTest.signUpOnAnotherPhone("branwell@example.org", "branwell", "Angria1834").getProfiles().get(0);
        AccountJobsTest.signUpOnTheScreens("mira@example.org", "mira", "Lighthouse1859");

        Intent profileIntent = new Intent(context, ViewProfileActivity.class);
        profileIntent.putExtra(ViewProfileActivity.PROFILE_KEY, flagged);
        ActivityController<ViewProfileActivity> profileScreen = Robolectric.buildActivity(ViewProfileActivity.class, profileIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // someone else's profile: it can be flagged, not edited
        assertNull(profileScreen.get().getToolbar().getMenu().findItem(R.id.edit_profile));
        assertTrue(profileScreen.get().getToolbar().getMenu().performIdentifierAction(R.id.flag_user, 0));

        ActivityController<? extends Activity> reasons = launch(shadowOf(profileScreen.get()).getNextStartedActivity());
        assertEquals(FlagUserActivity.class, reasons.get().getClass());
        RecyclerView reasonList = reasons.get().findViewById(R.id.reports_grid_view);
        reasonList.findViewHolderForAdapterPosition(1).itemView.performClick(); // "Harassment or bullying"
        tapFlagButton(reasons.get());

        ActivityController<? extends Activity> details = launch(shadowOf(reasons.get()).getNextStartedActivity());
        ((EditText) details.get().findViewById(R.id.additional_details)).setText("Sends the same threat to my readers.");
        tapFlagButton(details.get());

        Intent chooser = shadowOf(details.get()).getNextStartedActivityForResult().intent;
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertArrayEquals(new String[]{"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Flag user", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String nl = System.getProperty("line.separator");
        assertEquals("Reported by: mira (mira)" + nl + "Reported user: branwell (branwell)" + nl
                + nl + "Reasons:" + nl + "Harassment or bullying" + nl
                + nl + "Additional details:" + nl + "Sends the same threat to my readers.", mail.getStringExtra(Intent.EXTRA_TEXT));

        // back from the mail app: the details and the reasons close
        details.pause().stop();
        shadowOf(details.get()).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        details.restart().resume();
        assertTrue(details.get().isFinishing());
        assertTrue(reasons.get().isFinishing());
        details.pause().stop().destroy();
        reasons.pause().stop().destroy();
        profileScreen.pause().stop().destroy();
    }
}
