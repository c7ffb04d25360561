package com.elbetra.sweekandroid.ui.activities.flagging;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Comment;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.flagging.FlagCommentDetailsFragment;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.FlagItem;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.UserFlag;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.UserFlagList;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;

import java.util.List;

/**
 * Second step of reporting a comment: the chosen reasons, additional details and the e-mail
 * ({@link FlagCommentDetailsFragment}). Started with COMMENT_KEY and SELECTED_FLAGS_KEY
 * (the list of chosen flags).
 */
public class FlagCommentDetailsActivity extends BaseActionBarActivity {

    public static final String COMMENT_KEY = "COMMENT_KEY";
    public static final String SELECTED_FLAGS_KEY = "SELECTED_FLAGS_KEY";

    /**
     * Cached so that repeated calls to extractExtras keep the first values read.
     */
    private UserFlagList userFlags;
    private Comment comment;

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
            actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
        }
    }

    /**
     * Reads the extras; the chosen flags arrive as a list of {@link FlagItem} and are handed to the
     * fragment as a {@link UserFlagList}.
     */
    @SuppressWarnings("unchecked")
    private void extractExtras() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        // The comment == null check makes later calls reuse the comment already read.
        if (comment == null && getIntent().getExtras().containsKey(COMMENT_KEY)) {
            comment = (Comment) getIntent().getExtras().getSerializable(COMMENT_KEY);
        }
        if (userFlags == null && getIntent().getExtras().containsKey(SELECTED_FLAGS_KEY)) {
            userFlags = new UserFlagList();
            // Unchecked cast: the extra must be a List, or this throws. Items that are not
            // UserFlag are dropped, and a null list yields an empty UserFlagList.
            List<FlagItem> selectedFlags = (List<FlagItem>) getIntent().getExtras().getSerializable(SELECTED_FLAGS_KEY);
            if (selectedFlags != null) {
                for (FlagItem flagItem : selectedFlags) {
                    if (flagItem instanceof UserFlag) {
                        userFlags.add((UserFlag) flagItem);
                    }
                }
            }
        }
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new FlagCommentDetailsFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        // Extras are read here, not in onCreate, because the base onCreate calls this before this
        // class's onCreate body runs.
        extractExtras();
        Bundle fragmentArgs = new Bundle();
        // The fragment always receives a flag list, possibly empty. The comment may be null.
        fragmentArgs.putSerializable(SELECTED_FLAGS_KEY, userFlags != null ? userFlags : new UserFlagList());
        fragmentArgs.putSerializable(COMMENT_KEY, comment);
        return fragmentArgs;
    }

    @Override
    protected String getContentFragmentTag() {
        return FlagCommentDetailsFragment.class.getName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
