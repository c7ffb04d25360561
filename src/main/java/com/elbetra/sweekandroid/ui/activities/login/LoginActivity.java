package com.elbetra.sweekandroid.ui.activities.login;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.login.LoginFragment;

/**
 * Log-in screen: hosts {@link LoginFragment}.
 * May be started with the extra SOURCE_PATH_KEY ({@link PathType}), which is passed on to the fragment.
 */
public class LoginActivity extends BaseActionBarActivity {

    /**
     * This is the same string as SOURCE_PATH_KEY in SignUpActivity and ReadingActivity. The
     * fragment reads the PathType from its arguments under this key.
     */
    public static final String SOURCE_PATH_KEY = "SOURCE_PATH_KEY";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        return getString(R.string.login_text);
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new LoginFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle bundle = new Bundle();
        // With no extras or no such key, the fragment still gets an empty bundle and never null.
        // The cast throws if the extra is not a PathType.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(SOURCE_PATH_KEY)) {
            bundle.putSerializable(SOURCE_PATH_KEY, (PathType) getIntent().getExtras().getSerializable(SOURCE_PATH_KEY));
        }
        return bundle;
    }

    @Override
    protected String getContentFragmentTag() {
        return LoginFragment.class.getName();
    }

    @Override
    public void onBackPressed() {
        // The lookup uses getContentFragmentTag(), so it only finds the fragment while that tag
        // matches the one the fragment was added with. The fragment is told first, but it cannot
        // cancel the back press: super always runs afterwards.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getContentFragmentTag());
        if (fragment instanceof LoginFragment) {
            ((LoginFragment) fragment).onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed so the fragment is notified the same way as for
                // the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
