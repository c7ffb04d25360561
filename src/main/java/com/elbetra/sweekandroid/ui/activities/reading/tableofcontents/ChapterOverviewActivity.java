/*
 * Shows a story's table of contents, passing the story and optional chapter and source-path extras
 * to ChapterOverviewFragment. Instances coordinate through the EventBus. On creation each one
 * posts a FinishActivityEvent for its story before registering, so older screens for the same
 * story close while the new one is left alone. Each one also takes an instance index from
 * ActivityUtils, which it releases in onDestroy.
 */
package com.elbetra.sweekandroid.ui.activities.reading.tableofcontents;

import android.os.Bundle;
import android.view.MenuItem;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.eventbus.FinishActivityEvent;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.tableofcontents.ChapterOverviewFragment;
import com.elbetra.sweekandroid.utils.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChapterOverviewActivity extends BaseActionBarActivity {

    private Story story;
    /**
     * Stays -1 until onCreate gets an index from ActivityUtils.
     */
    private int screenIndex = -1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        story = (Story) getIntent().getSerializableExtra("STORY_KEY");
        if (story != null) {
            // The event is posted before the register call below, so this instance does not
            // receive its own event; only earlier screens with the same server id and device
            // finish.
            EventBus.getDefault().post(new FinishActivityEvent(6, story.getServerId(), story.getDevice()));
        }
        EventBus.getDefault().register(this);
        // The index is kept so onEvent can match events aimed at this instance and onDestroy can
        // release it under the same type value 6.
        screenIndex = ActivityUtils.increaseScreenInstances(6);
        if (getToolbar() != null) {
            getToolbar().setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }
    }

    @Override
    protected void activityCreated() {
    }

    @Override
    protected String getTitleForAB() {
        return getString(R.string.toc);
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new ChapterOverviewFragment();
    }

    @Override
    protected String getContentFragmentTag() {
        return ChapterOverviewFragment.class.getName();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        // Reads the story again if the field is still unset; STORY_KEY is then always put into the
        // bundle, even when it is null.
        if (story == null) {
            story = (Story) getIntent().getSerializableExtra("STORY_KEY");
        }
        final Bundle bundle = new Bundle();
        // Each optional extra is copied only when present, so the fragment finds the same keys
        // missing as the intent does.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("SOURCE_PATH_KEY")) {
            bundle.putSerializable("SOURCE_PATH_KEY",
                    (PathType) getIntent().getExtras().get("SOURCE_PATH_KEY"));
        }
        bundle.putSerializable("STORY_KEY", story);
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("CURRENT_CHAPTER_ID_KEY")) {
            bundle.putInt("CURRENT_CHAPTER_ID_KEY",
                    getIntent().getExtras().getInt("CURRENT_CHAPTER_ID_KEY"));
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("CURRENT_CHAPTER_DEVICE_KEY")) {
            bundle.putLong("CURRENT_CHAPTER_DEVICE_KEY",
                    getIntent().getExtras().getLong("CURRENT_CHAPTER_DEVICE_KEY"));
        }
        return bundle;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so no menu selection reaches the base class; home finishes
        // the screen through onBackPressed.
        return true;
    }

    @Subscribe
    public void onEvent(final FinishActivityEvent event) {
        if (event.getActivityType() == 6) {
            // Either match closes the screen: the same instance index, or the same story server id
            // and device.
            if (event.getInstanceIndex() == screenIndex) {
                finish();
            }
            if (story != null && event.getId() == story.getServerId() && event.getDevice() == story.getDevice()) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        ActivityUtils.decreaseScreenInstances(6, screenIndex);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
