/*
 * Shows one conversation with a profile by hosting a MessageFragment under a toolbar titled with
 * that profile's name. The profile and an optional conversation position come from the launch
 * intent extras. getTitleForAB, getContentFragment and onCreate each copy them into the shared
 * fields while the profile is still null, so whichever of them runs first fills the fields and the
 * others reuse the same values.
 */
package com.elbetra.sweekandroid.ui.activities.messaging;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.messaging.MessageFragment;

public class MessageActivity extends BaseActionBarActivity {
    @Override
    protected void activityCreated(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Swaps the default up icon for the back arrow; the null check skips this when there
            // is no support action bar.
            actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
        }
    }


    @Override
    protected String getTitleForAB() {
        // getInt falls back to -1 when the position extra is absent, and getContentFragment reads
        // -1 as no position.
        if(profile==null && getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey(PROFILE_KEY)) {
            profile=(Profile)getIntent().getExtras().getSerializable(PROFILE_KEY);
            conversationPosition = getIntent().getExtras().getInt(CONVERSATION_POSITION_KEY, -1);
        }
        if(profile!=null){
            // Prefers the full name, and a null or empty one falls back to the username; with no
            // profile the title is null.
            if(profile.getFullname()!=null && !profile.getFullname().isEmpty()){
                return profile.getFullname();
            }else{
                return profile.getUsername();

            }
        }
        return null;
    }

    @Override
    protected BaseFragment getContentFragment()
    {
        if(profile==null && getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey(PROFILE_KEY)) {
            profile = (Profile) getIntent().getExtras().getSerializable(PROFILE_KEY);
            conversationPosition = getIntent().getExtras().getInt(CONVERSATION_POSITION_KEY, -1);
        }
        BaseFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        // The profile is put even when null, so the fragment always finds the key.
        args.putSerializable(PROFILE_KEY, profile);
        // Example: a launch without the position extra gives -1, so the arguments hold only the
        // profile; a position of 5 is boxed and passed under the same key.
        if(conversationPosition!=-1) {
            args.putSerializable(MessageActivity.CONVERSATION_POSITION_KEY, conversationPosition);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getContentFragmentTag() {
        // The fragment class name doubles as its tag.
        return MessageFragment.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getToolbar() != null) {
            getToolbar().setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }
        if(profile==null && getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey(PROFILE_KEY)) {
            profile = (Profile) getIntent().getExtras().getSerializable(PROFILE_KEY);
            conversationPosition = getIntent().getExtras().getInt(CONVERSATION_POSITION_KEY, -1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow acts like the back button, and returning true consumes the
                // event.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static final String PROFILE_KEY = "PROFILE_KEY";
    public static final String CONVERSATION_POSITION_KEY = "CONVERSATION_POSITION_KEY";

    private Profile profile;

    private int conversationPosition;

}
