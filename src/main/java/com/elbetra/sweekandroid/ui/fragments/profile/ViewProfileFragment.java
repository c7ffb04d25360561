/*
 * Shows one profile passed in the fragment arguments: its header, its follow controls and a
 * horizontal list of that profile's stories, with menu actions to share, edit or flag it. The
 * `profile` field is the shared state. It is read in onCreate, drawn by fillInProfileDetails and
 * updateFollowInfo, replaced by a RefreshProfileDetailsEvent, and toggled locally once a follow
 * request succeeds. Network callbacks can return after the view is gone, so they check
 * `getView()`, `isAdded()` or a bound field before touching views. EventBus registration in
 * onCreate and ButterKnife binding in onCreateView are both released in onDestroyView.
 */
package com.elbetra.sweekandroid.ui.fragments.profile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Callback;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datamodels.StoryMetadataList;
import com.elbetra.sweekandroid.datamodels.Subscription;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.network.listeners.GetAllStoryMetadatasRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetUserRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.eventbus.RefreshProfileDetailsEvent;
import com.elbetra.sweekandroid.eventbus.RefreshProfileEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.activities.flagging.FlagUserActivity;
import com.elbetra.sweekandroid.ui.activities.messaging.MessageActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileFollowersActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileFollowingActivity;
import com.elbetra.sweekandroid.ui.activities.settings.EditProfileActivity;
import com.elbetra.sweekandroid.ui.adapter.SimilarStoriesListAdapter;
import com.elbetra.sweekandroid.ui.filtering.FilterByObject;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.fragments.explore.listeners.StoryClickedListener;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.CustomMovementMethod;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.UserSubscriptionsUtils;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ViewProfileFragment extends BaseFragment {

    @BindView(R.id.profile_image_view)
    ImageView profileImage;

    @BindView(R.id.profile_image_container)
    RelativeLayout profileImageContainer;

    @BindView(R.id.default_profile_image)
    RelativeLayout defaultProfileImageContainer;

    @BindView(R.id.usernameTextView)
    TextView usernameTextView;

    @BindView(R.id.verifiedImageView)
    ImageView verifiedImageView;

    @BindView(R.id.keeperImageView)
    ImageView keeperImageView;

    @BindView(R.id.fullnameTextView)
    TextView fullnameTextView;

    @BindView(R.id.usernameLetterText)
    TextView usernameLetterTextView;

    @BindView(R.id.sendMessageButton)
    Button sendMessageButton;

    @BindView(R.id.followersTextView)
    TextView followersTextView;

    @BindView(R.id.followingTextView)
    TextView followingTextView;

    @BindView(R.id.followButton)
    Button followButton;

    @BindView(R.id.buttonContainerLayout)
    LinearLayout buttonContainerLayout;

    @BindView(R.id.aboutContainer)
    LinearLayout aboutContainer;

    @BindView(R.id.aboutContent)
    TextView aboutContent;

    @BindView(R.id.progress_window)
    RelativeLayout progressWindow;

    @BindView(R.id.storiesByTextView)
    TextView storiesByText;

    @BindView(R.id.similar_stories_rv)
    RecyclerView similarStoriesRecyclerView;

    @BindView(R.id.parentScrollView)
    ScrollView parentScrollView;

    /**
     * The profile on screen; it stays null if the arguments lack "PROFILE_KEY", and in that case
     * the header setup in onCreateView is skipped.
     */
    private Profile profile;
    /**
     * Stays null until the stories request succeeds; it feeds the list adapter and the cover
     * lookup used when sharing.
     */
    private StoryMetadataList storiesFromSameAuthor;
    private SimilarStoriesListAdapter similarStoriesAdapter;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, after which the
     * bound view fields are null.
     */
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here makes both @Subscribe handlers live from creation onward; onDestroyView
        // undoes it.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        if(getArguments() != null) {
            if(getArguments().containsKey("PROFILE_KEY")){
                profile = (Profile) getArguments().getSerializable("PROFILE_KEY");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_profile_layout;
    }

    @Override
    protected void viewCreated(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class returns the inflated view, and it must be bound before any @BindView
        // field is read below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        if(profile != null) {
            fillInProfileDetails();

            // Three cases, decided by comparing the logged-in user id (as a string) with
            // `profile.getUserRef()`. On your own profile the buttons are hidden, the user is
            // refetched and a VIEW_OWN_PROFILE event is synced. For another logged-in user the
            // buttons are shown and the counts are filled at once. When logged out the buttons are
            // hidden and the counts are not filled here.
            if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext()) && String.valueOf(AuthUtils.Companion.getInstance().getLoggedUserId(getContext())).equals(profile.getUserRef())) {
                //this is this user's profile, do not show the buttons
                buttonContainerLayout.setVisibility(View.GONE);
                refetchUserForRefresh();

                new EventFactory(getActivity(), AppEventType.VIEW_OWN_PROFILE).syncEvent(getRetrofitRemoteDataRepository());
            } else if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
                buttonContainerLayout.setVisibility(View.VISIBLE);
                updateFollowInfo();
            } else {
                buttonContainerLayout.setVisibility(View.GONE);
            }
        }

        // Runs in every login state; when its result arrives it fills the "stories by" section.
        getStoriesFromSameAuthor();

        return view;
    }

    @Subscribe
    public void onEvent(RefreshProfileEvent event) {
        // Uses the same own-profile test as onCreateView, so a RefreshProfileEvent only triggers a
        // refetch when viewing your own profile.
        if (profile != null && AuthUtils.Companion.getInstance().isUserLoggedIn(getContext()) && String.valueOf(AuthUtils.Companion.getInstance().getLoggedUserId(getContext())).equals(profile.getUserRef())) {
            refetchUserForRefresh();
        }
    }

    /**
     * Fetches the logged-in user, stores the credentials and first profile, notifies other screens
     * and then redraws this screen. Without a token nothing is requested.
     */
    private void refetchUserForRefresh() {
        if (getToken() != null) {
            getRetrofitRemoteDataRepository().getUser(getToken(), new GetUserRequestListener() {
                @Override
                public void onRequestFailed(Throwable error) {
                    error.printStackTrace();
                }

                @Override
                public void onRequestSuccess(User user) {
                    // The second argument is passed as null; every other value comes from the
                    // fetched user.
                    AuthUtils.Companion.getInstance().saveUserCredentials(getContext(),
                            user.getEmail(),
                            null,
                            user.getUsername(),
                            user.getServerId(),
                            user.getDateOfBirth(),
                            user.getGender(),
                            user.getHomeAddress(),
                            user.getReadLanguage());

                    // Only the first profile in the user's list is saved, and only when the list
                    // is non-empty.
                    if (user.getProfiles() != null && !user.getProfiles().isEmpty()) {
                        AuthUtils.Companion.getInstance().saveUserProfile(getContext(), user.getProfiles().get(0));
                    }

                    // Posted before the attachment check so other subscribers refresh even when
                    // this fragment's view is already gone.
                    EventBus.getDefault().post(new RefreshContentEvent());

                    // The reply can arrive after onDestroyView has unbound the views, and drawing
                    // then would touch null fields.
                    if (getView() == null || !isAdded()) {
                        return;
                    }

                    // The redraw uses the `profile` field, which this callback does not replace
                    // with the fetched profile.
                    fillInProfileDetails();
                    updateFollowInfo();
                }
            });
        }
    }

    @Subscribe
    public void onEvent(RefreshProfileDetailsEvent event) {
        // Replaces the shown profile and redraws only the header; the follow button text and
        // counts are left as they were.
        if (event.getProfile() != null) {
            this.profile = event.getProfile();
            fillInProfileDetails();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.profile_menu, menu);

        // Restyles every menu title with the author text colour and a 13dp size; the `true` flag
        // of AbsoluteSizeSpan makes the size density-independent.
        for (int i = 0; i < menu.size(); i++) {
            if (isAdded()) {
                MenuItem item = menu.getItem(i);
                String title = item.getTitle().toString();
                Spannable title_string = new SpannableString(title);
                title_string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toc_story_author_text_color)), 0, title_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title_string.setSpan(new AbsoluteSizeSpan(13, true), 0, title_string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(title_string);
            }
        }

        // With a saved own profile, the server ids decide the menu: another profile loses "edit"
        // and your own loses "flag". With no saved profile, both items stay.
        if(AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()) != null){
            if(!profile.getServerId().equals(AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()).getServerId())){
                menu.removeItem(R.id.edit_profile);
            } else {
                menu.removeItem(R.id.flag_user);
            }
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.share_profile:
                ShareProfileDialogFragment shareProfileDialogFragment = new ShareProfileDialogFragment();
                Bundle args = new Bundle();
                args.putSerializable("SHARE_PROFILE_KEY", profile);
                // Can be null when the stories have not loaded yet or none has a cover.
                args.putSerializable("SHARE_STORY_KEY", getOneStoryForCoverImageUrl());
                shareProfileDialogFragment.setArguments(args);
                shareProfileDialogFragment.show(getFragmentManager(), ShareProfileDialogFragment.class.getName());
                return true;
            case R.id.edit_profile:
                Intent editProfileIntent = new Intent(getContext(), EditProfileActivity.class);
                startActivity(editProfileIntent);
                return true;
            case R.id.flag_user:
                Intent flagUserIntent = new Intent(getContext(), FlagUserActivity.class);
                flagUserIntent.putExtra("PROFILE_KEY", profile);
                startActivity(flagUserIntent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a Story carrying only the cover refs of the first story whose cover URL is non-null.
     * Example: for [A without cover, B with cover], the result holds B's cover id and device refs.
     * It returns null for a null or empty list, or when no story has a cover.
     */
    private Story getOneStoryForCoverImageUrl() {
        if (storiesFromSameAuthor != null && !storiesFromSameAuthor.isEmpty()) {
            for (StoryMetadata storyMetadata : storiesFromSameAuthor) {
                if (storyMetadata.getCoverImageUrl() != null) {
                    Story story = new Story();
                    story.setCoverIdRef(storyMetadata.getCoverIdRef());
                    story.setCoverDeviceRef(storyMetadata.getCoverDeviceRef());
                    return story;
                }
            }
        }

        return null;
    }

    @OnClick(R.id.sendMessageButton)
    void onSendMessageClick(){
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        intent.putExtra("PROFILE_KEY", profile);
        startActivity(intent);
    }

    @OnClick(R.id.followButton)
    void onFollowClick(){

        // Only unfollowing asks for confirmation. Both paths call followOnServer with isRetry
        // false, and the follow direction is taken from the current flag inside that method.
        if(profile.isProfileFollowed()) {
            //need to ask for confirmation before unfollowing
            DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()),
                    R.string.unfollow_profile_dialog_title,
                    R.string.cancel_text,
                    R.string.yes_text,
                    null,
                    view -> {
                        // The dialog is hidden right after the request is started; it does not
                        // wait for the reply.
                        followOnServer(false);
                        DialogUtils.getInstance().hideDialog();
                    });

        } else {
            followOnServer(false);
        }
    }

    private void followOnServer(boolean isRetry){

        if (AppUtils.haveNetworkConnection(getActivity())) {
            // Sends the negation of the current flag, so the request toggles the follow state. The
            // local flag is flipped only on success, in updateDataAfterPostRequest.
            getRetrofitRemoteDataRepository().followProfile(getToken(), !profile.isProfileFollowed(), new ObjectCompositeKey(profile.getServerId(),
                    profile.getDevice()), new ShareRequestListener(getRetrofitRemoteDataRepository(), getActivity(), isRetry) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    // Posting through the button's view runs the Toast on the UI thread, and the
                    // activity check skips it once the fragment is detached.
                    followButton.post(() -> {
                        if(getActivity() != null){
                            Toast.makeText(getActivity(), R.string.request_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onReauthorizedRetry() {
                    // After reauthorization the same toggle is sent once more, this time with
                    // isRetry true, which is handed to the new listener.
                    followOnServer(true);
                }

                @Override
                public void onRequestSuccess(PostResult postResult) {
                    // Local data changes even if the view is gone; only the on-screen refresh
                    // depends on the view still being attached.
                    updateDataAfterPostRequest();
                    if (getView() != null && isAdded()) {
                        updateFollowInfo();
                    }

                    // This fragment also receives the event, but its own handler refetches only
                    // when viewing your own profile.
                    EventBus.getDefault().post(new RefreshProfileEvent());
                }
            });
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.no_internet_access, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateDataAfterPostRequest(){
        // Flips the flag first, then branches on the new value. Example: not followed becomes
        // followed, so the follower count goes up and a profile-topic subscription is added. The
        // reverse lowers the count and removes the subscription.
        profile.setProfileFollowed(!profile.isProfileFollowed());

        if(profile.isProfileFollowed()){
            profile.increaseNrFollowers();
            UserSubscriptionsUtils.addSubscriptionToUser(getActivity(), Subscription.createProfileTopicSubscription(profile));
        } else {
            profile.decreaseNrFollowers();
            UserSubscriptionsUtils.removeSubscriptionFromUser(getActivity(), Subscription.createProfileTopicSubscription(profile));
        }

        // Stores the changed profile locally; the second argument is passed as null.
        getLocalDataRepository().makeDbUpdate(new DbUpdateObj<>(profile), null);

        //inform the list adapter of change
        EventBus.getDefault().post(profile);
    }

    private void updateFollowInfo() {
        // Checks the button's own visibility flag, not that of its container, before setting the
        // follow or unfollow label.
        if (followButton != null && followButton.getVisibility() == View.VISIBLE) {
            followButton.setText(profile.isProfileFollowed() ? getString(R.string.unfollow_text) : getString(R.string.follow));
        }

        // A null count is treated as 0. Example: 1 picks the singular string, while 0 or 5 goes
        // through the plural format with the number filled in.
        Integer nrFollowers = profile.getNrFollowers() != null ? profile.getNrFollowers() : 0;

        followersTextView.setText( nrFollowers == 1 ? getString(R.string.one_follower_text) : getString(R.string.nr_of_followers_text, nrFollowers));

        Integer nrFollowing = profile.getNrFollowing() != null ? profile.getNrFollowing() : 0;
        followingTextView.setText(nrFollowing == 1 ? getString(R.string.one_following_text) : getString(R.string.nr_of_following_text, nrFollowing));

        // Counts are only clickable when above zero. The listener is cleared otherwise, so a
        // listener left from an earlier, higher count does not open an empty list.
        if (nrFollowers > 0) {
            followersTextView.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), ViewProfileFollowersActivity.class);
                intent.putExtra("PROFILE_COMPOSITE_KEY", new ObjectCompositeKey(profile.getServerId(),
                        profile.getDevice()));
                intent.putExtra("PROFILE_FULLNAME_KEY", profile.getFullname());
                startActivity(intent);
            });
        } else {
            followersTextView.setOnClickListener(null);
        }

        if (nrFollowing > 0) {
            followingTextView.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), ViewProfileFollowingActivity.class);
                intent.putExtra("PROFILE_COMPOSITE_KEY", new ObjectCompositeKey(profile.getServerId(),
                        profile.getDevice()));
                // The full name is sent under the "PROFILE_USERNAME_KEY" extra, while the
                // followers screen gets it under "PROFILE_FULLNAME_KEY".
                intent.putExtra("PROFILE_USERNAME_KEY", profile.getFullname());
                startActivity(intent);
            });
        } else {
            followingTextView.setOnClickListener(null);
        }

    }

    /**
     * Requests the stories whose profile id and device match this profile, in the logged-in user's
     * reading language; the two trailing booleans are passed as false.
     */
    private void getStoriesFromSameAuthor() {
        FilterObject filterObject = new FilterObject();
        FilterByObject filterByObject = new FilterByObject();
        filterByObject.setProfileId(profile.getServerId());
        filterByObject.setProfileDevice(profile.getDevice());
        filterObject.setFilterByObject(filterByObject);

        getRetrofitRemoteDataRepository().getStoryMetadatas(getToken(), AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(getContext()), filterObject, new GetAllStoryMetadatasRequestListener() {
            @Override
            public void onRequestFailed(Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onRequestSuccess(StoryMetadataList storyMetadataList) {
                // Stored before the attachment check, so the cover lookup for sharing can use it
                // even if the view was rebuilt.
                storiesFromSameAuthor = storyMetadataList;

                if (storiesByText == null || !isAdded()) {
                    return;
                }

                if (storyMetadataList != null && !storyMetadataList.isEmpty()) {
                    storiesByText.setVisibility(View.VISIBLE);
                    similarStoriesRecyclerView.setVisibility(View.VISIBLE);

                    // Example: 3 stories give the nr_of_stories_by text with 3 and the full name,
                    // while exactly 1 gives the one_story_by text with only the name.
                    if (storyMetadataList.size() > 1) {
                        storiesByText.setText(String.format(getString(R.string.nr_of_stories_by), storyMetadataList.size(), profile.getFullname()));
                    } else {
                        storiesByText.setText(String.format(getString(R.string.one_story_by), profile.getFullname()));
                    }

                    setupStoriesAdapter();
                } else {
                    storiesByText.setVisibility(View.GONE);
                    similarStoriesRecyclerView.setVisibility(View.GONE);
                }
            }
        }, false, false);
    }

    private void fillInProfileDetails() {
        // Falls back to the username when there is no full name.
        if(profile.getFullname() != null) {
            fullnameTextView.setText(profile.getFullname());
        } else {
            fullnameTextView.setText(profile.getUsername());
        }

        // At most one badge is shown, and verified takes precedence over keeper.
        if (profile.isVerified()) {
            verifiedImageView.setVisibility(View.VISIBLE);
            keeperImageView.setVisibility(View.GONE);
        } else if (profile.isSweekKeeper()) {
            verifiedImageView.setVisibility(View.GONE);
            keeperImageView.setVisibility(View.VISIBLE);
        } else {
            verifiedImageView.setVisibility(View.GONE);
            keeperImageView.setVisibility(View.GONE);
        }

        // The username is shown with an "@" prefix; when it is null the view is hidden.
        if(profile.getUsername() != null) {
            usernameTextView.setText("@"+ profile.getUsername());
        } else {
            usernameTextView.setVisibility(View.GONE);
        }

        // Only the URL is tested for null, yet the image is loaded by id and device refs. On a
        // load error the default placeholder replaces it.
        if(profile.getProfileImageUrl() != null) {
            defaultProfileImageContainer.setVisibility(View.GONE);
            profileImageContainer.setVisibility(View.VISIBLE);

            ImageManager.newInstance(getContext()).displayImage(ImageManager.ImageType.PROFILE_IMAGE_TYPE, profile.getProfileImageIdRef(), profile.getProfileImageDeviceRef(), ImageManager.ImageSize.SMALL, profileImage, new Callback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onError() {
                    displayDefaultProfileImage();
                }
            });
        } else {
            displayDefaultProfileImage();
        }

        // URLs in the about text are linkified with automatic link clicks disabled, so taps are
        // handled by CustomMovementMethod. An empty or null about still shows the container, with
        // "-" as its text.
        if(profile.getProfileAbout() != null && !profile.getProfileAbout().isEmpty()) {
            aboutContainer.setVisibility(View.VISIBLE);
            aboutContent.setText(profile.getProfileAbout());
            aboutContent.setLinksClickable(false);
            aboutContent.setAutoLinkMask(Linkify.WEB_URLS);
            aboutContent.setMovementMethod(new CustomMovementMethod(getContext(), getRetrofitRemoteDataRepository()));
            Linkify.addLinks(aboutContent, Linkify.WEB_URLS);
        } else {
            aboutContainer.setVisibility(View.VISIBLE);
            aboutContent.setText("-");
        }
    }

    private void displayDefaultProfileImage() {
        // The check is needed because this can run from the image-load error callback after the
        // views were unbound.
        if (defaultProfileImageContainer != null) {
            defaultProfileImageContainer.setVisibility(View.VISIBLE);

            Drawable headerDrawable;
            // Your own profile uses the "my" random drawable; other profiles, or no saved profile,
            // use the general random drawable.
            if (AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()) != null) {
                if (!profile.getServerId().equals(AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()).getServerId())) {
                    headerDrawable = AppUtils.getRandomProfileDrawable(getContext());
                } else {
                    headerDrawable = AppUtils.getMyRandomProfileDrawable(getContext());
                }
            } else {
                headerDrawable = AppUtils.getRandomProfileDrawable(getContext());
            }

            defaultProfileImageContainer.setBackgroundDrawable(headerDrawable);
            profileImageContainer.setVisibility(View.GONE);

            if (profile.getUsername() != null && !profile.getUsername().isEmpty()) {
                // Shows the uppercased first letter of the username; an empty or null username
                // leaves the letter view unchanged.
                usernameLetterTextView.setText( "" + profile.getUsername().toUpperCase().charAt(0));
            }
        }
    }

    /**
     * Passed to the stories adapter. It shows the progress overlay and syncs an
     * OPEN_STORY_PAGE_FROM_OTHER event when a story starts loading, and hides the overlay when
     * loading finishes; null checks cover unbound views.
     */
    private StoryClickedListener storyClickedListener = new StoryClickedListener() {
        @Override
        public void onStartLoading(Story story) {
            new EventFactory(getContext(), AppEventType.OPEN_STORY_PAGE_FROM_OTHER, story).syncEvent(getRetrofitRemoteDataRepository());
            if (progressWindow != null) {
                progressWindow.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFinishedLoading() {
            if (progressWindow != null) {
                progressWindow.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A new adapter is built on each successful load. Nested scrolling is turned off and the touch
     * listener decides whether the parent ScrollView may take the gesture.
     */
    private void setupStoriesAdapter() {
        if (similarStoriesRecyclerView != null) {
            similarStoriesRecyclerView.setVisibility(View.VISIBLE);
            similarStoriesAdapter = new SimilarStoriesListAdapter(getRetrofitRemoteDataRepository(), getLocalDataRepository(), getContext(), storiesFromSameAuthor, storyClickedListener);
            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            similarStoriesRecyclerView.setLayoutManager(layoutManager);
            similarStoriesRecyclerView.setAdapter(similarStoriesAdapter);
            similarStoriesRecyclerView.setNestedScrollingEnabled(false);
            similarStoriesRecyclerView.setOnTouchListener(recyclerViewTouchListener);
        }
    }

    /**
     * Lets the horizontal list and the vertical parent ScrollView share touches, using raw screen
     * coordinates and a 30px threshold. On touch down the gesture is kept from the parent.
     * Example: down at (100,200), move to (150,210) gives dx 50 over dy 10 and above 30, so the
     * list keeps it; a move to (105,260) gives dy 60, so the parent may scroll. Releasing the
     * touch returns control to the parent.
     */
    private View.OnTouchListener recyclerViewTouchListener = new View.OnTouchListener() {
        int dragthreshold = 30;
        int downX;
        int downY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = (int) motionEvent.getRawX();
                    downY = (int) motionEvent.getRawY();
                    similarStoriesRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    int moveX = (int) motionEvent.getRawX();
                    int moveY = (int) motionEvent.getRawY();

                    if (Math.abs(moveX - downX) > Math.abs(moveY - downY) && Math.abs(moveX - downX) > dragthreshold) {
                        similarStoriesRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (Math.abs(moveY - downY) > Math.abs(moveX - downX) && Math.abs(moveY - downY) > dragthreshold) {
                        similarStoriesRecyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    similarStoriesRecyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }
            }

            // Returning false lets the RecyclerView still handle every event itself.
            return false;
        }
    };

    @Override
    public void onDestroyView() {
        // After unregistering and unbinding, late network or image callbacks find null view
        // fields, which they check for.
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
