/*
 * Hosts the dashboard fragment for the story passed in the launching intent. The story is read
 * lazily from the extras and cached in a field. That cached value then feeds both the action-bar
 * title and the fragment's arguments.
 */
package com.elbetra.sweekandroid.ui.activities.writing;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.StoryDashboardFragment;

/**
 * The writer's dashboard of one story: its chapters, word counts and the "new chapter" footer
 * ({@link StoryDashboardFragment}). Started with STORY_KEY.
 */
public class StoryDashboardActivity extends BaseActionBarActivity {

    public static final String STORY_KEY = "STORY_KEY";

    /**
     * Cache filled by getStory; it stays null while the intent has no extras.
     */
    private Story story;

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

    /**
     * Reads the extra on first use only. If the extra is missing, the result is null and the
     * lookup is tried again on the next call.
     */
    private Story getStory() {
        if (story == null && getIntent() != null && getIntent().getExtras() != null) {
            story = (Story) getIntent().getExtras().getSerializable(STORY_KEY);
        }
        return story;
    }

    @Override
    protected String getTitleForAB() {
        // Example: "  Draft " shows "Draft"; a null or blank title, or no story, shows the
        // untitled string.
        if (getStory() != null && getStory().getTitle() != null && !getStory().getTitle().trim().isEmpty()) {
            return getStory().getTitle().trim();
        }
        return getString(R.string.untitled_story);
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new StoryDashboardFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle bundle = new Bundle();
        // The story is put even when null, so the fragment always finds the key in its arguments.
        bundle.putSerializable(STORY_KEY, getStory());
        return bundle;
    }

    @Override
    protected String getContentFragmentTag() {
        // The class name serves as the tag under which the fragment is registered.
        return StoryDashboardFragment.class.getName();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves exactly like the system back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
