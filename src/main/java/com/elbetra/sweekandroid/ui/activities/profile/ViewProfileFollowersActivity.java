/*
 * Lists the followers of one profile in a ViewProfileFollowersFragment. The profile is identified
 * by an ObjectCompositeKey of id and device from the launch intent, and the toolbar is titled with
 * the profile's full name. Whichever of getContentFragment, getTitleForAB or onCreate runs first
 * reads the key and the name. Each instance takes a screen index under type code 7 and posts a
 * FinishActivityEvent for its key, so an earlier screen for the same profile finishes. It
 * registers on EventBus so a later one can close it, and onDestroy undoes both steps.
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
import com.elbetra.sweekandroid.ui.fragments.profile.ViewProfileFollowersFragment;
import com.elbetra.sweekandroid.utils.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ViewProfileFollowersActivity extends BaseActionBarActivity {
    public static final String PROFILE_COMPOSITE_KEY = "PROFILE_COMPOSITE_KEY";
    public static final String PROFILE_FULLNAME_KEY = "PROFILE_FULLNAME_KEY";
    /**
     * Null until the extras are read; the lazy loaders test this field alone to decide whether to
     * read them.
     */
    private ObjectCompositeKey profileCompositeKey;
    private String profileFullname;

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
        ViewProfileFollowersFragment fragment = new ViewProfileFollowersFragment();
        createBundleForFragment(fragment);
        return fragment;
    }

    @Override
    protected String getContentFragmentTag() {
        return ViewProfileFollowersFragment.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type code 7 links the counter, the posted event and the onEvent filter, so all three
        // must use the same value.
        screenIndex = ActivityUtils.increaseScreenInstances(7);
        if(profileCompositeKey==null) {
            getIntentExtras(getIntent());
        }
        if(profileCompositeKey!=null) {
            // Posted before register so this instance does not finish itself; with no key, nothing
            // is posted.
            EventBus.getDefault().post(new FinishActivityEvent(7, profileCompositeKey.getId(), profileCompositeKey.getDevice()));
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
        if(profileFullname!=null) {
            // The full name is the format argument of the string resource; with no name the title
            // is empty.
            return getString(R.string.people_who_followed_story,profileFullname);
        }
        return "";
    }

    private void getIntentExtras(Intent intent) {
        if(intent.getExtras()!=null) {
            if (intent.getExtras().containsKey(PROFILE_COMPOSITE_KEY)) {
                profileCompositeKey = (ObjectCompositeKey) intent.getExtras().get(PROFILE_COMPOSITE_KEY);
                // The full name is read only when the key extra is present, and getString gives
                // null if the name extra is absent.
                profileFullname = intent.getExtras().getString(PROFILE_FULLNAME_KEY);
            }
        }
    }

    private void createBundleForFragment(ViewProfileFollowersFragment fragment) {
        Bundle args = new Bundle();
        if(profileCompositeKey!=null) {
            // Only the key reaches the fragment; the full name stays here for the title.
            args.putSerializable(PROFILE_COMPOSITE_KEY, profileCompositeKey);
        }
        fragment.setArguments(args);
    }

    private int screenIndex = -1;

    @Subscribe
    public void onEvent(FinishActivityEvent event) {
        if(event.getActivityType()==7) {
            // Finishes on a matching instance index, or on an event with the same id and device as
            // this screen's key.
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
        // Gives the index back before the base teardown, then unregisters.
        ActivityUtils.decreaseScreenInstances(7, screenIndex);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
