/*
 * Hosts the story-details fragment and passes it the story, chapter and edit flag from the
 * launching intent. It takes its title from the story and routes back and up presses to the
 * fragment, which it finds by its tag. The two subtitle setters let the fragment show the saving
 * progress in the action bar.
 */
package com.elbetra.sweekandroid.ui.activities.writing;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.StoryDetailsFragment;

import java.text.DateFormat;
import java.util.Date;

/**
 * Story details before publishing (categories, tags, language, rating, status, copyright) in
 * {@link StoryDetailsFragment}. Started with STORY_KEY, CHAPTER_KEY and optionally IS_EDIT_KEY.
 */
public class StoryDetailsActivity extends BaseActionBarActivity {

    public static final String STORY_KEY = "STORY_KEY";
    public static final String CHAPTER_KEY = "CHAPTER_KEY";
    /**
     * Forwarded as false when the intent has extras but no such key.
     */
    public static final String IS_EDIT_KEY = "IS_EDIT_KEY";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the base activity has no toolbar.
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
        // Example: "  Night Trains " gives "Night Trains". No extras, no story, or a blank title
        // gives the untitled string.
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
        return new StoryDetailsFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle bundle = new Bundle();
        // Story and chapter are each copied only when their key is present; a stored value of
        // another type fails the cast with ClassCastException. Example: extras with only STORY_KEY
        // give a bundle holding the story and IS_EDIT_KEY=false, with no chapter. An intent
        // without extras gives an empty bundle.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey(STORY_KEY)) {
                bundle.putSerializable(STORY_KEY, (Story) extras.getSerializable(STORY_KEY));
            }
            if (extras.containsKey(CHAPTER_KEY)) {
                bundle.putSerializable(CHAPTER_KEY, (Chapter) extras.getSerializable(CHAPTER_KEY));
            }
            bundle.putBoolean(IS_EDIT_KEY, extras.getBoolean(IS_EDIT_KEY));
        }
        return bundle;
    }

    @Override
    protected String getContentFragmentTag() {
        // onBackPressed relies on this tag to find the fragment again.
        return StoryDetailsFragment.class.getName();
    }

    public void setSavingSubtitleText() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(R.string.saving);
        }
    }

    public void setAllChangesSavedSubtitleText() {
        if (getSupportActionBar() != null) {
            // The subtitle carries only today's date, formatted for the default locale.
            getSupportActionBar().setSubtitle(getString(R.string.draft_saved, DateFormat.getDateInstance().format(new Date())));
        }
    }

    @Override
    public void onBackPressed() {
        // Anything other than a StoryDetailsFragment under the tag, including none, falls back to
        // the default back behaviour.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getContentFragmentTag());
        if (fragment instanceof StoryDetailsFragment) {
            ((StoryDetailsFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Sends the up arrow through onBackPressed, so the fragment handles it as well.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
