package com.elbetra.sweekandroid.ui.activities.invitefriends;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.invitefriends.InviteFriendsFragment;

/**
 * Invite friends, opened from the settings screen. Hosts {@link InviteFriendsFragment}
 * (the same fragment the drawer shows inside MainActivity).
 */
public class InviteFriendsActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title style is only applied when the base layout supplies a toolbar.
        if (getToolbar() != null) {
            getToolbar().setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }
    }

    @Override
    protected void activityCreated() {
        // Replaces the default up icon with the app's back arrow. The action bar can be null, so
        // it is checked first.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
        }
    }

    @Override
    protected String getTitleForAB() {
        return getString(R.string.invite_friends_title);
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new InviteFriendsFragment();
    }

    @Override
    protected String getContentFragmentTag() {
        return InviteFriendsFragment.getFragmentTag();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Up is handled as back, so it returns to whichever screen opened this one. Returning
            // true stops further handling of the item.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
