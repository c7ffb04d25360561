/*
 * Supplies BaseActionBarActivity's hooks for editing one account detail. The boolean extras chosen
 * by the caller decide the title and are passed on unchanged to the hosted fragment, which decides
 * what to edit. The Up button behaves like Back. Callers set exactly one flag: the title checks
 * them in a fixed order, while the fragment receives all four.
 */
package com.elbetra.sweekandroid.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.settings.ChangeAccountDetailsFragment;

/**
 * Edits one account detail (e-mail, username, location or password) in
 * {@link ChangeAccountDetailsFragment}. Started with one of the boolean extras
 * CHANGE_EMAIL_KEY, CHANGE_USERNAME_KEY, CHANGE_LOCATION_KEY, CHANGE_PASSWORD_KEY.
 */
public class ChangeUserDetailsActivity extends BaseActionBarActivity {

    /**
     * Boolean intent extras and fragment argument keys; an absent key counts as false.
     */
    public static final String CHANGE_EMAIL_KEY = "CHANGE_EMAIL_KEY";
    public static final String CHANGE_USERNAME_KEY = "CHANGE_USERNAME_KEY";
    public static final String CHANGE_LOCATION_KEY = "CHANGE_LOCATION_KEY";
    public static final String CHANGE_PASSWORD_KEY = "CHANGE_PASSWORD_KEY";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar can be absent, so it is styled only when present.
        if (getToolbar() != null) {
            getToolbar().setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }
    }

    @Override
    protected void activityCreated() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
        }
    }

    @Override
    protected String getTitleForAB() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Checked in order email, username, location: if both email and username were true,
            // the email title wins.
            if (extras.getBoolean(CHANGE_EMAIL_KEY, false)) {
                return getString(R.string.email_text);
            }
            if (extras.getBoolean(CHANGE_USERNAME_KEY, false)) {
                return getString(R.string.username_text);
            }
            if (extras.getBoolean(CHANGE_LOCATION_KEY, false)) {
                return getString(R.string.location);
            }
        }
        // Password has no case of its own, so a password edit shows the settings title, as do
        // missing extras or no flag set.
        return getString(R.string.settings);
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new ChangeAccountDetailsFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle bundle = new Bundle();
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // All four flags are always copied, false when missing, so the fragment finds every
            // key; only with no extras at all is the bundle empty.
            bundle.putBoolean(CHANGE_EMAIL_KEY, extras.getBoolean(CHANGE_EMAIL_KEY, false));
            bundle.putBoolean(CHANGE_USERNAME_KEY, extras.getBoolean(CHANGE_USERNAME_KEY, false));
            bundle.putBoolean(CHANGE_LOCATION_KEY, extras.getBoolean(CHANGE_LOCATION_KEY, false));
            bundle.putBoolean(CHANGE_PASSWORD_KEY, extras.getBoolean(CHANGE_PASSWORD_KEY, false));
        }
        return bundle;
    }

    @Override
    protected String getContentFragmentTag() {
        return ChangeAccountDetailsFragment.class.getName();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Up returns to whichever screen opened this one, not to a fixed parent.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
