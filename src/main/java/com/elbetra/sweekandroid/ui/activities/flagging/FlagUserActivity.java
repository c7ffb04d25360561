/*
 * Opens the flagging flow for one user. The Profile to report comes in the intent extras under
 * PROFILE_KEY and is handed, with the IS_MESSAGING_KEY flag, to a FlagFragment as its arguments.
 * FlagDetailsActivity reads its profile and messaging flag under these same keys. The toolbar
 * shows a close icon, and pressing it goes back.
 */
package com.elbetra.sweekandroid.ui.activities.flagging;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.flagging.FlagFragment;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;

/**
 * Activity for reporting a user.
 */
public class FlagUserActivity extends BaseActionBarActivity {

    /**
     * Shared extra and argument keys: FlagDetailsActivity reads the same keys, so changing a value
     * here changes what both screens look up.
     */
    public static final String PROFILE_KEY = "PROFILE_KEY";
    public static final String IS_MESSAGING_KEY = "IS_MESSAGING_KEY";

    private Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getToolbar() != null) {
            getToolbar().setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }

        // get the profile to report
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().get((PROFILE_KEY)) != null)
            profile = (Profile) getIntent().getExtras().getSerializable(PROFILE_KEY);
    }

    @Override
    protected String getTitleForAB() {
        return getString(R.string.flag_user);
    }

    @Override
    protected void activityCreated() {
        //set close icon to the toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.close_icon);
        }
    }

    @Override
    protected BaseFragment getContentFragment() {

        // in case the profile wasn't set in onCreate, get it from intent
        if (profile == null && getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().get((PROFILE_KEY)) != null)
            profile = (Profile) getIntent().getExtras().getSerializable(PROFILE_KEY);

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putSerializable(PROFILE_KEY, profile);
        // With no IS_MESSAGING_KEY extra the fragment receives false.
        fragmentArgs.putBoolean(IS_MESSAGING_KEY, getIntent().getBooleanExtra(IS_MESSAGING_KEY, false));

        FlagFragment flagFragment = new FlagFragment();
        flagFragment.setArguments(fragmentArgs);

        return flagFragment;
    }

    @Override
    protected String getContentFragmentTag() {
        return FlagFragment.class.getName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: // Respond to the action bar's Up/Home button
                // Closes this screen through the base class's back handling and consumes the
                // event.
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
