/*
 * Hosts the list-picking fragment in the shared action-bar activity. The intent's field type
 * decides the action-bar title and, through the copied arguments, what the fragment lists. An
 * optional category to exclude is copied along with it.
 */
package com.elbetra.sweekandroid.ui.activities.writing;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.ChooseCategoryFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;

/**
 * Picks one value from a list ({@link ChooseCategoryFragment}): a story category, a language, the
 * reading language or a filter language, depending on FIELD_TYPE_KEY ({@link FieldType}).
 * EXCLUDE_CATEGORY_KEY leaves out the category already chosen in the other category field.
 */
public class ChooseCategoryActivity extends BaseActionBarActivity {

    /**
     * Aliased to FieldType's own key, so the intent extra and the fragment argument use the same
     * name.
     */
    public static final String FIELD_TYPE_KEY = FieldType.FIELD_TYPE_KEY;
    public static final String EXCLUDE_CATEGORY_KEY = "EXCLUDE_CATEGORY_KEY";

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
        // Checks for a non-null value, not just the key, because the FieldType is dereferenced
        // below. For example, a FieldType extra gives the title from its getNameResId string,
        // while a missing or null one falls back to the categories title.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getSerializable(FIELD_TYPE_KEY) != null) {
            FieldType fieldType = (FieldType) getIntent().getExtras().getSerializable(FIELD_TYPE_KEY);
            return getString(fieldType.getNameResId());
        }
        return getString(R.string.categories);
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new ChooseCategoryFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle bundle = new Bundle();
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Each value is copied only when its key exists; a key mapped to null is copied as
            // null.
            if (extras.containsKey(FIELD_TYPE_KEY)) {
                bundle.putSerializable(FIELD_TYPE_KEY, (FieldType) extras.getSerializable(FIELD_TYPE_KEY));
            }
            // The excluded value must be a Category; a different serializable type under this key
            // would fail the cast.
            if (extras.containsKey(EXCLUDE_CATEGORY_KEY)) {
                bundle.putSerializable(EXCLUDE_CATEGORY_KEY, (Category) extras.getSerializable(EXCLUDE_CATEGORY_KEY));
            }
        }
        return bundle;
    }

    @Override
    protected String getContentFragmentTag() {
        return ChooseCategoryFragment.class.getName();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up acts like the system back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
