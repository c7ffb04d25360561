/*
 * Lists the profiles that one profile follows in a ViewProfileFollowingFragment. The profile is
 * identified by an ObjectCompositeKey of id and device from the launch intent, and the title is
 * built from its username. Whichever of getContentFragment, getTitleForAB or onCreate runs first
 * reads the key and the username. Each instance takes a screen index under type code 8 and posts a
 * FinishActivityEvent for its key, so an earlier screen for the same profile finishes. It
 * registers on EventBus so a later one can close it, and onDestroy releases the index and
 * unregisters.
 */
package com.elbetra.sweekandroid.ui.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.eventbus.FinishActivityEvent;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.profile.ViewProfileFollowingFragment;
import com.elbetra.sweekandroid.utils.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ViewProfileFollowingActivity extends BaseActionBarActivity {
    public static final String PROFILE_COMPOSITE_KEY = "PROFILE_COMPOSITE_KEY";
    public static final String PROFILE_USERNAME_KEY = "PROFILE_USERNAME_KEY";

    private ObjectCompositeKey profileCompositeKey;
    /**
     * Used only in the title; it is not passed to the fragment.
     */
    private String username;

    @Override
    protected void activityCreated(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
        }
    }

    @Override
    protected BaseFragment getContentFragment()
    {
        if(profileCompositeKey==null) {
            getIntentExtras(getIntent());
        }
        ViewProfileFollowingFragment fragment = new ViewProfileFollowingFragment();
        createBundleForFragment(fragment);
        return fragment;
    }

    @Override
    protected String getContentFragmentTag() {
        return ViewProfileFollowingFragment.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type code 8 must match the posted event and the onEvent filter.
        screenIndex = ActivityUtils.increaseScreenInstances(8);
        if(profileCompositeKey==null) {
            getIntentExtras(getIntent());
        }
        if(profileCompositeKey!=null) {
            // Posted before register so this new screen does not receive its own event and finish;
            // with no key, nothing is posted.
            EventBus.getDefault().post(new FinishActivityEvent(8, profileCompositeKey.getId(), profileCompositeKey.getDevice()));
        }
        EventBus.getDefault().register(this);

        if(getToolbar() != null) {
            getToolbar().setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected String getTitleForAB() {
        if(profileCompositeKey==null) {
            getIntentExtras(getIntent());
        }
        // A missing username becomes an empty string, so the title is still formatted and never
        // null.
        return String.format(getString(R.string.people_followed_by),(username==null?"":username));
    }

    private void getIntentExtras(Intent intent) {
        if(intent.getExtras()!=null) {
            if (intent.getExtras().containsKey(PROFILE_COMPOSITE_KEY)) {
                profileCompositeKey = (ObjectCompositeKey) intent.getExtras().get(PROFILE_COMPOSITE_KEY);
            }
            // Each extra is read only if present, so a launch with the key but no username leaves
            // username null.
            if(intent.getExtras().containsKey(PROFILE_USERNAME_KEY)) {
                username = intent.getExtras().getString(PROFILE_USERNAME_KEY);
            }
        }
    }

    private void createBundleForFragment(ViewProfileFollowingFragment fragment) {
        Bundle args = new Bundle();
        if(profileCompositeKey!=null) {
            // The fragment gets only the key, and only if it was read.
            args.putSerializable(PROFILE_COMPOSITE_KEY, profileCompositeKey);
        }
        fragment.setArguments(args);
    }

    private int screenIndex = -1;

    @Subscribe
    public void onEvent(FinishActivityEvent event) {
        if(event.getActivityType()==8) {
            // Finishes when the event carries this instance's index, or the same id and device as
            // its key; events with other type codes are ignored.
            if (event.getInstanceIndex()==screenIndex) {
                finish();
            }
            if(profileCompositeKey!=null) {
                if (event.getId() == profileCompositeKey.getId() && event.getDevice() == profileCompositeKey.getDevice()) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Returns the index before the base teardown; unregistering comes last.
        ActivityUtils.decreaseScreenInstances(8, screenIndex);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
