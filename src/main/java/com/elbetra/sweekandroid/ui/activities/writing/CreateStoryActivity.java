/*
 * Hosts the new-story fragment inside the shared action-bar activity, which this class supplies
 * with a title, the fragment, its arguments and its tag through the overrides. The story and edit
 * flag in the launching intent are copied into the fragment's arguments. The same tag is used
 * later to find the fragment again, so that back presses reach it. The public subtitle and title
 * setters let the hosted screen update the action bar while it saves.
 */
package com.elbetra.sweekandroid.ui.activities.writing;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.NewStoryFragment;

import java.text.DateFormat;
import java.util.Date;

/**
 * Creates a new story (title, description, cover) in {@link NewStoryFragment}, or edits the basics
 * of an existing one when started with STORY_KEY and IS_EDIT_KEY. The fragment reports its saving
 * state through {@link #setSavingSubtitleText()}, {@link #setAllChangesSavedSubtitleText()} and
 * {@link #setTitleText(String)}.
 */
public class CreateStoryActivity extends BaseActionBarActivity {

    public static final String STORY_KEY = "STORY_KEY";
    /**
     * Read only together with STORY_KEY; getContentFragmentArgs forwards it just when a story
     * extra is present.
     */
    public static final String IS_EDIT_KEY = "IS_EDIT_KEY";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the base activity has no toolbar, so the activity still starts without one.
        if (getToolbar() != null) {
            getToolbar().setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }
    }

    @Override
    protected void activityCreated() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Only the up icon changes; what the up button does is handled in
            // onOptionsItemSelected.
            ab.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
        }
    }

    @Override
    protected String getTitleForAB() {
        // Example: a story titled "  My Tale " gives "My Tale". A missing extra, a null story, or
        // a null or blank title all fall through to the untitled string.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getSerializable(STORY_KEY) != null) {
            Story story = (Story) getIntent().getExtras().getSerializable(STORY_KEY);
            if (story.getTitle() != null && !story.getTitle().trim().isEmpty()) {
                return story.getTitle().trim();
            }
        }
        return getString(R.string.untitled_story);
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new NewStoryFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle bundle = new Bundle();
        // When there is no story, the bundle stays empty and the fragment gets no edit flag.
        // getBoolean returns false if IS_EDIT_KEY is absent, so a story without the flag opens as
        // not being edited.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(STORY_KEY)) {
            bundle.putSerializable(STORY_KEY, getIntent().getExtras().getSerializable(STORY_KEY));
            bundle.putBoolean(IS_EDIT_KEY, getIntent().getExtras().getBoolean(IS_EDIT_KEY));
        }
        return bundle;
    }

    @Override
    protected String getContentFragmentTag() {
        // Must be the same tag that onBackPressed looks up, or back presses would skip the
        // fragment.
        return NewStoryFragment.getFragmentTag();
    }

    public void setSavingSubtitleText() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(R.string.saving);
        }
    }

    public void setAllChangesSavedSubtitleText() {
        if (getSupportActionBar() != null) {
            // Shows only today's date, in the default locale's date format, not the time of the
            // save.
            getSupportActionBar().setSubtitle(getString(R.string.draft_saved, DateFormat.getDateInstance().format(new Date())));
        }
    }

    public void setTitleText(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // If no fragment is found under the tag, or it has another type, the default back
        // behaviour closes the activity. Otherwise the fragment alone decides what back does.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getContentFragmentTag());
        if (fragment instanceof NewStoryFragment) {
            ((NewStoryFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through the same path as the system back button, so the fragment
            // handles both.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
