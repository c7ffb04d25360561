/*
 * Shows one profile by passing the Profile from the launch intent to a ViewProfileFragment, with
 * the profile's full name or username as the title. getTitleForAB, getContentFragment and onCreate
 * each load the profile while the field is still null, so whichever runs first fills it. On
 * creation the screen takes an index under type code 4 and posts a FinishActivityEvent with the
 * profile's server id and device, so an earlier screen for the same profile finishes. It then
 * registers on EventBus so that a later screen can close it the same way.
 */
package com.elbetra.sweekandroid.ui.activities.profile;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.eventbus.FinishActivityEvent;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.profile.ViewProfileFragment;
import com.elbetra.sweekandroid.utils.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ViewProfileActivity extends BaseActionBarActivity {
    @Override
    protected void activityCreated(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
        }
    }

    @Override
    protected String getTitleForAB() {
        if(profile==null && getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey(PROFILE_KEY)) {
            profile=(Profile)getIntent().getExtras().getSerializable(PROFILE_KEY);
        }
        if(profile!=null){
            // A null or empty full name falls back to the username; with no profile the title is
            // null.
            if(profile.getFullname()!=null && !profile.getFullname().isEmpty()){
                return profile.getFullname();
            }else{
                return profile.getUsername();
            }
        }
        return null;
    }

    /**
     * Stays -1 until onCreate assigns the index returned by ActivityUtils.
     */
    private int screenIndex=-1;

    @Override
    protected BaseFragment getContentFragment()
    {
        if(profile==null && getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey(PROFILE_KEY)) {
            profile = (Profile) getIntent().getExtras().getSerializable(PROFILE_KEY);
        }
        BaseFragment fragment = new ViewProfileFragment();
        Bundle args = new Bundle();
        // Put even when null, so the fragment always finds the key.
        args.putSerializable(PROFILE_KEY, profile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected String getContentFragmentTag() {
        return ViewProfileFragment.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Code 4 is shared by the counter, the posted event and the onEvent filter, and all three
        // must stay in step.
        screenIndex = ActivityUtils.increaseScreenInstances(4);
        if(getToolbar() != null) {
            getToolbar().setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }
        if(profile==null && getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey(PROFILE_KEY)) {
            profile = (Profile) getIntent().getExtras().getSerializable(PROFILE_KEY);
        }
        if(profile!=null) {
            // Posting before register keeps this new screen from getting its own event. Server id
            // and device are passed as int and long, the same forms onEvent compares with ==.
            EventBus.getDefault().post(new FinishActivityEvent(4, profile.getServerId().intValue(), profile.getDevice().longValue()));
        }
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(FinishActivityEvent event) {
        // Finishes when the event holds this instance's index, or the same server id and device;
        // events with other type codes are ignored.
        if(event.getActivityType()==4) {
            if (event.getInstanceIndex()==screenIndex) {
                finish();
            }
            if(profile!=null) {
                if (event.getId() == profile.getServerId().intValue() && event.getDevice() == profile.getDevice().longValue()) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the index before the base teardown, then unregisters.
        ActivityUtils.decreaseScreenInstances(4, screenIndex);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static final String PROFILE_KEY = "PROFILE_KEY";

    private Profile profile;

}
