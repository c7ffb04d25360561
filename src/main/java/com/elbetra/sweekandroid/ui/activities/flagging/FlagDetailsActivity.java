/*
 * Shows the details step of flagging a user. The selected UserFlag items and the Profile arrive as
 * intent extras, are read in onCreate and passed, with the messaging flag, as arguments to a
 * FlagUserDetailsFragment. The profile and messaging flag use FlagUserActivity's keys; the flags
 * use this class's SELECTED_FLAGS_KEY. The Up button goes back through the base class.
 */
package com.elbetra.sweekandroid.ui.activities.flagging;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.flagging.FlagUserDetailsFragment;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.UserFlag;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.UserFlagList;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;

import java.util.ArrayList;

public class FlagDetailsActivity extends BaseActionBarActivity {

    /**
     * Used both as the intent extra key for an ArrayList of UserFlag and as the fragment argument
     * key for the resulting UserFlagList.
     */
    public static final String SELECTED_FLAGS_KEY = "SELECTED_FLAGS_KEY";

    /**
     * Starts empty, so with no flags extra the fragment still gets an empty list rather than null.
     */
    private UserFlagList userFlags = new UserFlagList();
    private Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getToolbar() != null)
            getToolbar().setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);

        // get user flags list and profile
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(SELECTED_FLAGS_KEY)){
            ArrayList<UserFlag> selectedUserFlags =  (ArrayList<UserFlag>) getIntent().getExtras().getSerializable(SELECTED_FLAGS_KEY);

            // Each flag is copied one by one into userFlags; two selected flags give a list of
            // two.
            for(UserFlag userFlag : selectedUserFlags){
                userFlags.add(userFlag);
            }
        }

        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(FlagUserActivity.PROFILE_KEY))
            profile = (Profile)getIntent().getExtras().getSerializable(FlagUserActivity.PROFILE_KEY);


    }

    @Override
    protected String getTitleForAB() {
        return getString(R.string.flag_user);
    }

    @Override
    protected void activityCreated() {
        //set back icon to the toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
    }

    @Override
    protected BaseFragment getContentFragment() {

        // in case profile or flags weren't set in onCreate, get them from intent
        if(userFlags == null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(SELECTED_FLAGS_KEY))
                userFlags = (UserFlagList)getIntent().getExtras().getSerializable(SELECTED_FLAGS_KEY);
        // If the base class asks for the fragment before onCreate has read the extras, the profile
        // is read here instead; a missing profile extra leaves it null in the arguments.
        if(profile == null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(FlagUserActivity.PROFILE_KEY))
            profile = (Profile)getIntent().getExtras().getSerializable(FlagUserActivity.PROFILE_KEY);


        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putSerializable(SELECTED_FLAGS_KEY, userFlags);
        fragmentArgs.putSerializable(FlagUserActivity.PROFILE_KEY, profile);
        // A missing messaging extra is passed on as false.
        fragmentArgs.putBoolean(FlagUserActivity.IS_MESSAGING_KEY, getIntent().getBooleanExtra(FlagUserActivity.IS_MESSAGING_KEY, false));

        FlagUserDetailsFragment flagFragment = new FlagUserDetailsFragment();
        flagFragment.setArguments(fragmentArgs);

        return flagFragment;
    }

    @Override
    protected String getContentFragmentTag() {
        return FlagUserDetailsFragment.class.getName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case android.R.id.home: // Respond to the action bar's Up/Home button
                // Calls the base class's back handling directly.
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
