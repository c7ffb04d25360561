package com.elbetra.sweekandroid.ui.activities.flagging;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Comment;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.flagging.FlagCommentFragment;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;

/**
 * First step of reporting a comment: choosing the reasons ({@link FlagCommentFragment}).
 * Started with the extra COMMENT_KEY.
 */
public class FlagCommentActivity extends BaseActionBarActivity {

    /**
     * Same string as FlagCommentDetailsActivity.COMMENT_KEY. The comment is passed to the fragment
     * under this key.
     */
    public static final String COMMENT_KEY = "COMMENT_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getToolbar() != null) {
            getToolbar().setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }
    }

    @Override
    protected String getTitleForAB() {
        return getString(R.string.flag_comment);
    }

    @Override
    protected void activityCreated() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.close_icon);
        }
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new FlagCommentFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle fragmentArgs = new Bundle();
        // A missing or null extra leaves the fragment arguments without a comment. Any other value
        // must be a Comment, or the cast throws.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().get(COMMENT_KEY) != null) {
            fragmentArgs.putSerializable(COMMENT_KEY, (Comment) getIntent().getExtras().getSerializable(COMMENT_KEY));
        }
        return fragmentArgs;
    }

    @Override
    protected String getContentFragmentTag() {
        return FlagCommentFragment.class.getName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The close icon ends this step like Back, and returning true consumes the event.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
