/*
 * Shows the e-mail setup fragment inside the shared action-bar activity, supplying the fragment,
 * its tag and the action-bar title through the base class's hooks, while this class only styles
 * the toolbar and routes the Up arrow to back.
 */
package com.elbetra.sweekandroid.ui.activities.login;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.login.SetupEmailFragment;

/**
 * Asks a user who signed up with Facebook without an e-mail address to add one
 * (opened by MainActivity when started with REQUEST_EMAIL_KEY). Hosts {@link SetupEmailFragment}.
 */
public class SetupEmailActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar may be absent, so the title styling is skipped rather than failing when it
        // is null.
        if (getToolbar() != null) {
            getToolbar().setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }
    }

    @Override
    protected void activityCreated() {
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar returns null when no action bar is set, hence the check before
        // changing the Up icon.
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
        }
    }

    @Override
    protected String getTitleForAB() {
        return getString(R.string.email_text);
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new SetupEmailFragment();
    }

    @Override
    protected String getContentFragmentTag() {
        return SetupEmailFragment.class.getName();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's Up arrow is handled like the system back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
