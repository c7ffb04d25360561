/*
 * Hosts the story-cover fragment for the story in the launching intent, caching that story in a
 * field. From onCreate to onDestroy it is registered on the default EventBus. It finishes itself
 * when a FinishPreviousActivityEvent carries its own name.
 */
package com.elbetra.sweekandroid.ui.activities.writing;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.eventbus.FinishPreviousActivityEvent;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.cover.StoryCoverFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows a story as readers see it (its cover page, {@link StoryCoverFragment}). Started with
 * STORY_KEY. Only one instance is kept: a new one posts
 * {@code FinishPreviousActivityEvent("view_live_story_activity")} before it is started, which
 * closes this one.
 */
public class ViewLiveStoryActivity extends BaseActionBarActivity {

    public static final String STORY_KEY = "STORY_KEY";
    /**
     * Event name that this activity answers to; other names are ignored.
     */
    private static final String ACTIVITY_NAME = "view_live_story_activity";

    private Story story;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister call in onDestroy. EventBus keeps a
        // registered subscriber reachable until it is unregistered.
        EventBus.getDefault().register(this);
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

    private Story getStory() {
        if (story == null && getIntent() != null && getIntent().getExtras() != null) {
            // Read once from the extras; it stays null and is retried while no extras exist.
            story = (Story) getIntent().getExtras().getSerializable(STORY_KEY);
        }
        return story;
    }

    @Override
    protected String getTitleForAB() {
        // The title is passed through untrimmed, even when blank; with no story the result is
        // null.
        if (getStory() != null) {
            return getStory().getTitle();
        }
        return null;
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new StoryCoverFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle bundle = new Bundle();
        // A missing story is passed on as a null argument.
        bundle.putSerializable(STORY_KEY, getStory());
        return bundle;
    }

    @Override
    protected String getContentFragmentTag() {
        return StoryCoverFragment.class.getName();
    }

    /**
     * Without a thread mode, EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    public void onEvent(final FinishPreviousActivityEvent event) {
        // Putting the constant first means a null name simply does not match.
        if (ACTIVITY_NAME.equals(event.getPreviousActivityName())) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the bus would keep the finished activity and still deliver events to it.
        EventBus.getDefault().unregister(this);
    }
}
