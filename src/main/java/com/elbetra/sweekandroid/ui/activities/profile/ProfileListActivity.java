/*
 * Lists the profiles that liked or followed a story by hosting a ProfileListFragment, titled from
 * the story title and interaction type. Story id, device, title and type come from intent extras,
 * and whichever of getContentFragment, getTitleForAB or onCreate runs first reads them. Each
 * instance takes a screen index from ActivityUtils under type code 3. It posts a
 * FinishActivityEvent for its story so that an earlier list for the same story finishes, then
 * registers on EventBus so a later one can close it the same way. onDestroy gives the index back
 * and unregisters.
 */
package com.elbetra.sweekandroid.ui.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datasource.network.request.objects.StoryInteractionType;
import com.elbetra.sweekandroid.eventbus.FinishActivityEvent;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.fragments.ProfileListFragment;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.ActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileListActivity extends BaseActionBarActivity {
    public static final String STORY_INTERACTION_TYPE_KEY = "STORY_INTERACTION_TYPE_KEY";
    public static final String STORY_TITLE_KEY = "STORY_TITLE_KEY";

    private StoryInteractionType storyInteractionType;
    private String storyTitle;
    /**
     * Id and device are boxed so that null can mean the extra was not read; the lazy loaders
     * re-read only while all four fields are null.
     */
    private Integer storyId;
    private Long storyDevice;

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
        if(storyId==null && storyDevice==null && storyTitle==null && storyInteractionType==null) {
            getIntentExtras(getIntent());
        }
        ProfileListFragment fragment = new ProfileListFragment();
        createBundleForFragment(fragment);
        return fragment;
    }

    @Override
    protected String getContentFragmentTag() {
        return ProfileListFragment.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned index identifies this instance in onEvent and is handed back in onDestroy;
        // code 3 must match the one in the posted event and the onEvent filter.
        screenIndex = ActivityUtils.increaseScreenInstances(3);
        if(storyId==null && storyDevice==null && storyTitle==null && storyInteractionType==null) {
            getIntentExtras(getIntent());
        }

        // The post comes before register below, so this instance is not yet a subscriber and
        // cannot finish itself on its own event; only an earlier instance with the same story id
        // and device reacts.
        if(storyId!=null && storyDevice!=null) {
            EventBus.getDefault().post(new FinishActivityEvent(3, storyId, storyDevice));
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
        if(storyId==null && storyDevice==null && storyTitle==null && storyInteractionType==null) {
            getIntentExtras(getIntent());
        }
        // Example: type LIKE with title "Rain" formats the liked-story string with "Rain". Any
        // other type, or a missing title or type, gives an empty title.
        if(storyTitle!=null && storyInteractionType!=null) {
            switch (storyInteractionType) {
                case LIKE:
                    return String.format(getString(R.string.people_who_liked_story),storyTitle);
                case FOLLOW:
                    return String.format(getString(R.string.people_who_followed_story),storyTitle);
            }
        }
        return "";
    }

    private void getIntentExtras(Intent intent) {
        if(intent.getExtras()!=null) {
            if(intent.getExtras().containsKey(STORY_INTERACTION_TYPE_KEY)) {
                // Read with the untyped get and then cast, so the extra must hold a
                // StoryInteractionType.
                storyInteractionType = (StoryInteractionType) intent.getExtras().get(STORY_INTERACTION_TYPE_KEY);
            }
            if(intent.getExtras().containsKey(STORY_TITLE_KEY)) {
                storyTitle = intent.getExtras().getString((STORY_TITLE_KEY));
            }
            // Id and device use literal keys, and createBundleForFragment reuses the same keys for
            // the fragment.
            if(intent.getExtras().containsKey("STORY_ID_KEY")) {
                storyId = intent.getExtras().getInt("STORY_ID_KEY");
            }
            if(intent.getExtras().containsKey("STORY_DEVICE_KEY")) {
                storyDevice = intent.getExtras().getLong("STORY_DEVICE_KEY");
            }
        }
    }

    private void createBundleForFragment(ProfileListFragment fragment) {
        Bundle args = new Bundle();
        if(storyInteractionType!=null) {
            // The fragment gets the value of getInteractionType, not the enum itself.
            args.putSerializable(STORY_INTERACTION_TYPE_KEY, storyInteractionType.getInteractionType());
        }
        if(storyId!=null) {
            args.putInt("STORY_ID_KEY", storyId);
        }
        if(storyDevice!=null) {
            args.putLong("STORY_DEVICE_KEY", storyDevice);
        }
        fragment.setArguments(args);
    }

    private int screenIndex=-1;

    @Subscribe
    public void onEvent(FinishActivityEvent event) {
        // Either test closes this screen: the event carries this instance's own index, or it names
        // the same story id and device. Events with other type codes are ignored.
        if(event.getActivityType()==3) {
            if (event.getInstanceIndex()==screenIndex) {
                finish();
            }
            if (storyId != null && storyDevice != null) {
                if (event.getId() == storyId && event.getDevice() == storyDevice) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the index before the base teardown; unregistering comes last.
        ActivityUtils.decreaseScreenInstances(3, screenIndex);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
