/*
 * Hosts the tag-editing fragment in the shared action-bar activity and hands it the current tags
 * from the intent. Back and the toolbar's Up arrow do not close the activity here; they only post
 * an event and leave the closing to whoever handles it.
 */
package com.elbetra.sweekandroid.ui.activities.writing;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.eventbus.StoryDetailsBackPressed;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.AddTagsFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits the tags of a story in {@link AddTagsFragment}. Started with TAGS_KEY (the current tags).
 * Going back posts {@link StoryDetailsBackPressed}, on which the fragment hands the tags back
 * and closes the screen.
 */
public class AddTagsActivity extends BaseActionBarActivity {

    public static final String TAGS_KEY = "TAGS_KEY";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same large title style as the other action-bar screens, applied only when the
        // toolbar exists.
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
        return getString(R.string.tags);
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new AddTagsFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle bundle = new Bundle();
        // TAGS_KEY is copied only when present, so the fragment may get no tags string at all.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(TAGS_KEY)) {
            bundle.putString(TAGS_KEY, getIntent().getExtras().getString(TAGS_KEY));
        }
        return bundle;
    }

    @Override
    protected String getContentFragmentTag() {
        return AddTagsFragment.class.getName();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so a back press alone never finishes the screen; if
        // no subscriber handles the event, the screen stays open.
        EventBus.getDefault().post(new StoryDetailsBackPressed());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through the same event instead of the default Up handling.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
