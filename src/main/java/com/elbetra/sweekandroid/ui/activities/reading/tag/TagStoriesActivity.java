/*
 * Lists the stories for one tag keyword read from the intent, which also becomes the toolbar title
 * and the fragment's argument. On creation the screen posts a FinishActivityEvent before
 * registering on the EventBus, so an older screen for the same keyword closes. It holds an
 * instance index from ActivityUtils under type value 5 until onDestroy.
 */
package com.elbetra.sweekandroid.ui.activities.reading.tag;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.eventbus.FinishActivityEvent;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.tag.TagStoriesFragment;
import com.elbetra.sweekandroid.utils.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TagStoriesActivity extends BaseActionBarActivity {

    public static final String TAG_KEYWORD = "TAG_KEYWORD";

    private String tagKeyword;
    /**
     * Stays -1 until onCreate stores the index from ActivityUtils; onEvent and onDestroy both use
     * it.
     */
    private int screenIndex = -1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyword is also read in getTitleForAB when still null, and getContentFragment
        // re-reads it on every call.
        if (tagKeyword == null) {
            tagKeyword = getIntent().getExtras().getString(TAG_KEYWORD);
        }
        screenIndex = ActivityUtils.increaseScreenInstances(5);
        if (tagKeyword != null) {
            // Keywords match by equals, so opening "fantasy" again finishes the screen already
            // showing "fantasy". This new screen stays because it is not registered yet.
            EventBus.getDefault().post(new FinishActivityEvent(5, tagKeyword));
        }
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

    @Override
    protected String getTitleForAB() {
        if (tagKeyword == null) {
            tagKeyword = getIntent().getExtras().getString(TAG_KEYWORD);
        }
        return tagKeyword;
    }

    @Override
    protected BaseFragment getContentFragment() {
        final TagStoriesFragment tagsFragment = new TagStoriesFragment();
        // Arguments are set only when the intent holds TAG_KEYWORD; otherwise the fragment gets
        // none.
        if (getIntent() != null && getIntent().getExtras().containsKey(TAG_KEYWORD)) {
            final Bundle bundle = new Bundle();
            tagKeyword = getIntent().getExtras().getString(TAG_KEYWORD);
            bundle.putString(TAG_KEYWORD, tagKeyword);
            tagsFragment.setArguments(bundle);
        }
        return tagsFragment;
    }

    @Override
    protected String getContentFragmentTag() {
        return TagStoriesFragment.class.getName();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through onBackPressed, which this class inherits unchanged.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onEvent(final FinishActivityEvent event) {
        if (event.getActivityType() == 5) {
            // Finishes on a matching instance index or on an equal, non-null keyword.
            if (event.getInstanceIndex() == screenIndex) {
                finish();
            }
            if (tagKeyword != null && event.getTagKeyword() != null && event.getTagKeyword().equals(tagKeyword)) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        ActivityUtils.decreaseScreenInstances(5, screenIndex);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
