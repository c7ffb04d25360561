/*
 * Supplies BaseActionBarActivity's hooks for showing search results. The keyword from the starting
 * intent becomes the toolbar title and is passed on under the same key as the fragment's argument.
 * The Up button behaves like Back.
 */
package com.elbetra.sweekandroid.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.explore.SearchResultsFragment;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;

/**
 * Shows the stories found for a keyword typed in the explore search.
 * Started with the extra SEARCH_BY_KEYWORD.
 */
public class SearchResultsActivity extends BaseActionBarActivity {

    public static final String SEARCH_BY_KEYWORD = "SEARCH_BY_KEYWORD";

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
        // The title is the keyword itself, e.g. searching "dragons" titles the screen "dragons".
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getString(SEARCH_BY_KEYWORD) != null) {
            return getIntent().getExtras().getString(SEARCH_BY_KEYWORD);
        }
        // Used when there are no extras or the keyword is missing or null.
        return getString(R.string.search);
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new SearchResultsFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle bundle = new Bundle();
        // Copied when the key is present even if its value is null; the fragment then gets null
        // while the title falls back to the search string.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(SEARCH_BY_KEYWORD)) {
            bundle.putString(SEARCH_BY_KEYWORD, getIntent().getExtras().getString(SEARCH_BY_KEYWORD));
        }
        return bundle;
    }

    @Override
    protected String getContentFragmentTag() {
        return SearchResultsFragment.class.getName();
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
