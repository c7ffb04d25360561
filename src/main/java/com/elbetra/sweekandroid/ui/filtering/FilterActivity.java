/*
 * Hosts a FilterFragment under an action bar titled from the filter_stories string. A back arrow
 * serves as the home indicator and closes the screen like the back button. The base activity asks
 * for the content fragment and its tag, and the fragment receives the explore and search flags
 * copied from the launching intent.
 */
package com.elbetra.sweekandroid.ui.filtering;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;

public class FilterActivity extends BaseActionBarActivity {

    /**
     * Used both as intent extra names when starting this activity and as argument names in the
     * fragment's bundle.
     */
    public static final String EXPLORE_FILTERING_KEY = "EXPLORE_FILTERING_KEY";
    public static final String SEARCH_FILTERING_KEY = "SEARCH_FILTERING_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar may be absent, so the title style is applied only when one exists.
        if (getToolbar() != null) {
            getToolbar().setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }
    }

    @Override
    protected void activityCreated() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getTitleForAB() {
        return getString(R.string.filter_stories);
    }

    @Override
    protected BaseFragment getContentFragment() {
        FilterFragment filterFragment = new FilterFragment();
        // Without any extras the fragment gets no arguments bundle at all. With extras, each
        // missing flag is written as false, so the fragment always sees both keys.
        if(getIntent().getExtras() != null){
            Bundle bundle = new Bundle();
            bundle.putBoolean(EXPLORE_FILTERING_KEY, getIntent().getExtras().getBoolean(EXPLORE_FILTERING_KEY, false));
            bundle.putBoolean(SEARCH_FILTERING_KEY, getIntent().getExtras().getBoolean(SEARCH_FILTERING_KEY, false));
            filterFragment.setArguments(bundle);
        }

        return filterFragment;
    }

    @Override
    protected String getContentFragmentTag() {
        // The class name serves as a stable tag for finding this fragment again.
        return FilterFragment.class.getName();
    }
}
