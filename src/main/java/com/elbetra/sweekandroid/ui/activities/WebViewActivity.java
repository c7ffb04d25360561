/*
 * Supplies BaseActionBarActivity's hooks for showing one web page. The URL from the starting
 * intent serves both as the toolbar title and as the fragment's argument under WebViewFragment's
 * key. The Up button behaves like Back.
 */
package com.elbetra.sweekandroid.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.WebViewFragment;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;

/**
 * Shows a web page (links that the app can't open itself) in {@link WebViewFragment}.
 * Started with the extra {@link WebViewFragment#WEB_PAGE_URL_KEY}.
 */
public class WebViewActivity extends BaseActionBarActivity {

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
        // The title is the raw URL; it is null both when there are no extras and when the extras
        // lack the URL key.
        if (getIntent() != null && getIntent().getExtras() != null) {
            return getIntent().getExtras().getString(WebViewFragment.WEB_PAGE_URL_KEY);
        }
        return null;
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new WebViewFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle bundle = new Bundle();
        // Copied only when present, so without a URL the fragment gets an empty bundle.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(WebViewFragment.WEB_PAGE_URL_KEY)) {
            bundle.putString(WebViewFragment.WEB_PAGE_URL_KEY,
                    getIntent().getExtras().getString(WebViewFragment.WEB_PAGE_URL_KEY));
        }
        return bundle;
    }

    @Override
    protected String getContentFragmentTag() {
        return WebViewFragment.class.getName();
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
