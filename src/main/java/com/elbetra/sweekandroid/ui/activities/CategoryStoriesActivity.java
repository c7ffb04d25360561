/*
 * Supplies BaseActionBarActivity's hooks for one category's list: title, hosted fragment, its
 * arguments and its tag. The category id flows from the starting intent into both the title lookup
 * and the fragment's arguments, where the fragment receives it under the same key. The Up button
 * behaves like Back.
 */
package com.elbetra.sweekandroid.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.explore.categorytab.CategoryStoriesFragment;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;

/**
 * Lists all the stories of one category ("see all" in the categories tab).
 * Started with the extra CATEGORY_ID_KEY.
 */
public class CategoryStoriesActivity extends BaseActionBarActivity {

    public static final String CATEGORY_ID_KEY = "CATEGORY_ID_KEY";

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
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(CATEGORY_ID_KEY)
                && AppUtils.getDefaultCategories() != null) {
            // Looks the intent's id up in the default categories; an id with no entry gives null
            // and falls through to the generic title.
            Category category = AppUtils.getDefaultCategories().get(getIntent().getExtras().getInt(CATEGORY_ID_KEY));
            if (category != null) {
                return category.getName();
            }
        }
        // Used when the intent has no id, the defaults are not loaded, or no category matched.
        return getString(R.string.categories);
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new CategoryStoriesFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle bundle = new Bundle();
        // Without the key the fragment gets an empty bundle, not an id of 0, which getInt would
        // return for a missing key.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(CATEGORY_ID_KEY)) {
            bundle.putInt(CATEGORY_ID_KEY, getIntent().getExtras().getInt(CATEGORY_ID_KEY));
        }
        return bundle;
    }

    @Override
    protected String getContentFragmentTag() {
        // The class name gives one stable tag per fragment type.
        return CategoryStoriesFragment.class.getName();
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
