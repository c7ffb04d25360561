/*
 * Hosts the chapter editor fragment in the shared action-bar activity and copies the story,
 * chapter, edit flag and insert position from the intent into the fragment's arguments. The title
 * shows the chapter being edited. Public setters let other code update the title, and a saving or
 * saved subtitle, while the screen is open. Back and the toolbar's Up arrow are routed to the
 * fragment, which decides when the screen closes.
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
import com.elbetra.sweekandroid.ui.fragments.writing.ChapterFragment;

import java.text.DateFormat;
import java.util.Date;

/**
 * Writes a new chapter or edits one ({@link ChapterFragment}). Started from the story dashboard with
 * STORY_KEY and, to edit, CHAPTER_KEY and edit_chapter; a new chapter may be placed with
 * CHAPTER_INSERT_ABOVE_ID_KEY/_DEVICE_KEY or CHAPTER_INSERT_BELOW_ID_KEY/_DEVICE_KEY.
 */
public class CreateChapterActivity extends BaseActionBarActivity {

    public static final String STORY_KEY = "STORY_KEY";
    public static final String CHAPTER_KEY = "CHAPTER_KEY";
    public static final String EDIT_CHAPTER_KEY = "edit_chapter";
    public static final String CHAPTER_INSERT_ABOVE_ID_KEY = "CHAPTER_INSERT_ABOVE_ID_KEY";
    public static final String CHAPTER_INSERT_ABOVE_DEVICE_KEY = "CHAPTER_INSERT_ABOVE_DEVICE_KEY";
    public static final String CHAPTER_INSERT_BELOW_ID_KEY = "CHAPTER_INSERT_BELOW_ID_KEY";
    public static final String CHAPTER_INSERT_BELOW_DEVICE_KEY = "CHAPTER_INSERT_BELOW_DEVICE_KEY";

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
        // A CHAPTER_KEY that is present but null is treated like a missing one.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getSerializable(CHAPTER_KEY) != null) {
            Chapter chapter = (Chapter) getIntent().getExtras().getSerializable(CHAPTER_KEY);
            // The title is trimmed before use, so "  Prologue " shows as "Prologue". A null, empty
            // or all-space title falls back to the untitled chapter string.
            if (chapter.getTitle() != null && !chapter.getTitle().trim().isEmpty()) {
                return chapter.getTitle().trim();
            }
        }
        return getString(R.string.untitled_chapter);
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new ChapterFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle bundle = new Bundle();
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey(STORY_KEY)) {
                bundle.putSerializable(STORY_KEY, (Story) extras.getSerializable(STORY_KEY));
            }
            if (extras.containsKey(CHAPTER_KEY)) {
                bundle.putSerializable(CHAPTER_KEY, (Chapter) extras.getSerializable(CHAPTER_KEY));
            }
            // Always written, as false when the intent lacks the flag, so the fragment can tell
            // editing from creating without a containsKey check.
            bundle.putBoolean(EDIT_CHAPTER_KEY, extras.getBoolean(EDIT_CHAPTER_KEY));
            // Id and device are copied only as a pair; getInt and getLong return 0 for a missing
            // key, so copying only one would hand the fragment a 0 for the other.
            if (extras.containsKey(CHAPTER_INSERT_ABOVE_ID_KEY) && extras.containsKey(CHAPTER_INSERT_ABOVE_DEVICE_KEY)) {
                bundle.putInt(CHAPTER_INSERT_ABOVE_ID_KEY, extras.getInt(CHAPTER_INSERT_ABOVE_ID_KEY));
                bundle.putLong(CHAPTER_INSERT_ABOVE_DEVICE_KEY, extras.getLong(CHAPTER_INSERT_ABOVE_DEVICE_KEY));
            }
            // The above and below pairs can both be passed on together; nothing here picks one of
            // them.
            if (extras.containsKey(CHAPTER_INSERT_BELOW_ID_KEY) && extras.containsKey(CHAPTER_INSERT_BELOW_DEVICE_KEY)) {
                bundle.putInt(CHAPTER_INSERT_BELOW_ID_KEY, extras.getInt(CHAPTER_INSERT_BELOW_ID_KEY));
                bundle.putLong(CHAPTER_INSERT_BELOW_DEVICE_KEY, extras.getLong(CHAPTER_INSERT_BELOW_DEVICE_KEY));
            }
        }
        return bundle;
    }

    @Override
    protected String getContentFragmentTag() {
        return ChapterFragment.class.getName();
    }

    /**
     * Shown while a save is running; setAllChangesSavedSubtitleText replaces it.
     */
    public void setSavingSubtitleText() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(R.string.saving);
        }
    }

    public void setAllChangesSavedSubtitleText() {
        if (getSupportActionBar() != null) {
            // The saved time is today's date in the default locale's medium date format, filled
            // into the draft_saved string.
            getSupportActionBar().setSubtitle(getString(R.string.draft_saved, DateFormat.getDateInstance().format(new Date())));
        }
    }

    /**
     * Does nothing when there is no action bar, like the subtitle setters.
     */
    public void setTitleText(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The chapter screen closes only after the writing service has saved the chapter
     * (see {@link ChapterFragment#onBackPressed()}).
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getContentFragmentTag());
        // Unlike the sign-up screen, the default back handling runs only when no ChapterFragment
        // is found under the tag.
        if (fragment instanceof ChapterFragment) {
            ((ChapterFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through the same fragment check as back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
