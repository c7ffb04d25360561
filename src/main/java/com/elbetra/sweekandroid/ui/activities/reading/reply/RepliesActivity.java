/*
 * Shows the replies under one comment. The comment and its index arrive as intent extras and are
 * read lazily into fields. From there they feed both the toolbar title, built from the comment's
 * reply count, and the RepliesFragment. The back button finishes the screen directly, while the
 * home arrow goes through the inherited back handling.
 */
package com.elbetra.sweekandroid.ui.activities.reading.reply;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Comment;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.comments.RepliesFragment;

public class RepliesActivity extends BaseActionBarActivity {

    public static final String MAIN_COMMENT_KEY = "MAIN_COMMENT_KEY";
    /**
     * Optional int extra; when it is absent, the index passed to the fragment is -1.
     */
    public static final String MAIN_COMMENT_INDEX_KEY = "MAIN_COMMENT_INDEX_KEY";

    private Comment mainComment;
    private int mainCommentIndex;
    private int noOfReplies;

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
        // Either this method or getContentFragment may run first, so each one reads the extras if
        // the comment is not set yet.
        if (mainComment == null) {
            extractExtras();
        }

        // Counts of zero or below use the plural string with 0. For example, 1 gives one_reply,
        // and 5 gives more_replies formatted with 5.
        if (noOfReplies > 0) {
            if (noOfReplies == 1) {
                return getString(R.string.one_reply);
            } else {
                return getString(R.string.more_replies, noOfReplies);
            }
        } else {
            return getString(R.string.more_replies, 0);
        }
    }

    @Override
    protected BaseFragment getContentFragment() {
        if (mainComment == null) {
            extractExtras();
        }
        return RepliesFragment.newInstance(mainComment, mainCommentIndex);
    }

    @Override
    protected String getContentFragmentTag() {
        return RepliesFragment.class.getName();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls the inherited back handling, not this class's onBackPressed override,
                // which only finishes.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method extracts the extras and sets them on the corresponding local fields (if necessary).
     */
    private void extractExtras() {
        // With no comment extra, the fields keep their defaults (null, 0, 0), so every later
        // caller checks for the null comment and tries again.
        if (getIntent().getExtras() != null && getIntent().getSerializableExtra(MAIN_COMMENT_KEY) != null) {
            mainComment = (Comment) getIntent().getSerializableExtra(MAIN_COMMENT_KEY);
            mainCommentIndex = getIntent().getIntExtra(MAIN_COMMENT_INDEX_KEY, -1);
            noOfReplies = mainComment.getNrReplies();
        }
    }
}
