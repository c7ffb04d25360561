/*
 * Shows the messages and notifications list in a MessagesNotificationsFragment under a toolbar
 * titled with the messages string, and the up arrow acts as back. Each creation of the screen also
 * resets the stored messages-notifications counter through AppUtils.
 */
package com.elbetra.sweekandroid.ui.activities.messaging;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.messaging.MessagesNotificationsFragment;
import com.elbetra.sweekandroid.utils.AppUtils;

public class MessagesNotificationsActivity extends BaseActionBarActivity {

    @Override
    protected void activityCreated(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
        }
    }

    @Override
    protected BaseFragment getContentFragment()
    {
        // Returns a new fragment with no arguments on each call.
        return new MessagesNotificationsFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected String getTitleForAB() {
        return getString(R.string.messages);
    }

    @Override
    protected String getContentFragmentTag() {
        return MessagesNotificationsFragment.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar is found by id here; if the layout has none, the larger title style is
        // skipped.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if(toolbar != null) {
            toolbar.setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }

        // Runs on every creation, recreation included, after the base setup in super.onCreate.
        AppUtils.resetMessagesNotificationsCounter(this);
    }
}
