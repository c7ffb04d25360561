package com.elbetra.sweekandroid.ui.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.squareup.picasso.Callback;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.eventbus.FinishPreviousActivityEvent;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.eventbus.ResetMessagesNotificationsCounterEvent;
import com.elbetra.sweekandroid.eventbus.ResetNotificationsCounterEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.ui.activities.NotificationsActivity;
import com.elbetra.sweekandroid.ui.activities.login.LoginActivity;
import com.elbetra.sweekandroid.ui.activities.login.SignUpActivity;
import com.elbetra.sweekandroid.ui.activities.messaging.MessagesNotificationsActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileActivity;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.koin.java.KoinJavaComponent;

/**
 * Navigation drawer panel with a header and a list. The host must be an AppCompatActivity
 * implementing NavigationDrawerCallback and must call setUp once its own views exist. The fragment
 * registers on EventBus in onCreate and unregisters in onDestroyView.
 */
public class NavigationDrawerFragment extends Fragment {
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    @BindView(R.id.nav_drawer_listview)
    ListView mDrawerListView;
    private Unbinder unbinder;
    private int mCurrentSelectedPosition = 0;
    private NavigationDrawerCallback mCallback;
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    @BindView(R.id.not_logged_in_drawer_header)
    RelativeLayout notLoggedInDrawerHeader;
    @BindView(R.id.logged_in_drawer_header)
    RelativeLayout loggedInDrawerHeader;
    @BindView(R.id.counterNotificationsValuePanel)
    RelativeLayout notificationsCounterView;
    @BindView(R.id.countNotificationsTextView)
    TextView countTextView;
    @BindView(R.id.counterMessagesValuePanel)
    RelativeLayout messagesCounterView;
    @BindView(R.id.countMessagesTextView)
    TextView countMessagesTextView;
    @BindView(R.id.author_name_text)
    TextView authorNameText;
    @BindView(R.id.author_username_text)
    TextView authorUsernameText;
    @BindView(R.id.text)
    TextView usernameLetterText;
    @BindView(R.id.profile_image_view)
    ImageView profileImageView;
    @BindView(R.id.verifiedImageView)
    ImageView verifiedImageView;
    @BindView(R.id.keeperImageView)
    ImageView keeperImageView;
    @BindView(R.id.profile_image_container)
    RelativeLayout defaultProfileImageContainer;

    private List<NavigationItem> navigationItems;
    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private Profile userProfile;

    private Callback picassoCallback = new Callback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {
            displayDefaultProfileImage();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retrofitRemoteDataRepository = KoinJavaComponent.<RetrofitRemoteDataRepository>get(RetrofitRemoteDataRepository.class);
        EventBus.getDefault().register(this);

        mUserLearnedDrawer = SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<Context>(getContext()), "USER_PREF",
                "user learned drawer", false);

        if (savedInstanceState != null) {
            // A saved -1 (nothing selected) is restored as is, and selectItem then returns early
            // without notifying the host.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // The list must be built before selectItem, which indexes into it. No views are bound yet,
        // so this call only stores the position and reports the item to the host callback, which
        // onAttach has already set.
        createNavItemsList();
        selectItem(mCurrentSelectedPosition, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the notifications counter is refreshed on resume. The messages counter is updated
        // by fillInUserDetails and the reset events.
        int newNotifications = AppUtils.getNewNotificationsCount(getContext());
        if (newNotifications > 0 ) {
            if (notificationsCounterView != null) {
                notificationsCounterView.setVisibility(View.VISIBLE);
                countTextView.setText(String.valueOf(newNotifications));
            }
        } else {
            if (notificationsCounterView != null) {
                notificationsCounterView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Views must be bound. The counters shown here are read fresh on each call.
     */
    private void fillInUserDetails() {
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
            loggedInDrawerHeader.setVisibility(View.VISIBLE);
            // Returns false so the touch is not consumed. Nothing happens when no saved profile
            // exists.
            loggedInDrawerHeader.setOnTouchListener((view, motionEvent) -> {
                if (AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()) != null) {
                    Intent intent = new Intent(getContext(), ViewProfileActivity.class);
                    intent.putExtra("PROFILE_KEY", AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()));
                    startActivity(intent);
                    if (mDrawerLayout != null) {
                        mDrawerLayout.closeDrawer(mFragmentContainerView);
                    }
                }
                return false;
            });

            notLoggedInDrawerHeader.setVisibility(View.GONE);
            if (AuthUtils.Companion.getInstance().getLoggedUsername(getContext()) != null) {
                authorUsernameText.setText("@" + AuthUtils.Companion.getInstance().getLoggedUsername(getContext()));
                // The initial comes from the username here. charAt(0) requires a non-empty
                // username.
                usernameLetterText.setText(String.valueOf(AuthUtils.Companion.getInstance().getLoggedUsername(getContext()).charAt(0)).toUpperCase());
            }
            userProfile = AuthUtils.Companion.getInstance().getSavedUserProfile(getContext());
            if (userProfile != null && userProfile.getFullname() != null && !userProfile.getFullname().isEmpty()) {
                authorNameText.setText(userProfile.getFullname());
            } else {
                authorNameText.setText(AuthUtils.Companion.getInstance().getLoggedUsername(getContext()));
            }

            // A verified badge takes precedence over the keeper badge. With no profile the badges
            // keep their current visibility.
            if (userProfile != null) {
                if (userProfile.isVerified()) {
                    verifiedImageView.setVisibility(View.VISIBLE);
                    keeperImageView.setVisibility(View.GONE);
                } else if (userProfile.isSweekKeeper()) {
                    verifiedImageView.setVisibility(View.GONE);
                    keeperImageView.setVisibility(View.VISIBLE);
                } else {
                    verifiedImageView.setVisibility(View.GONE);
                    keeperImageView.setVisibility(View.GONE);
                }
            }

            // Only the URL is tested, but the image is loaded by its id and device refs. A failed
            // load falls back to the default image through picassoCallback.
            if (userProfile != null && userProfile.getProfileImageUrl() != null) {
                defaultProfileImageContainer.setVisibility(View.GONE);
                ImageManager.newInstance(getContext()).displayImage(ImageManager.ImageType.PROFILE_IMAGE_TYPE,
                        userProfile.getProfileImageIdRef(), userProfile.getProfileImageDeviceRef(), ImageManager.ImageSize.TINY, profileImageView,
                        picassoCallback);
            } else {
                displayDefaultProfileImage();
            }
            int newNotifications = AppUtils.getNewNotificationsCount(getContext());
            if (newNotifications > 0 ) {
                notificationsCounterView.setVisibility(View.VISIBLE);
                countTextView.setText(String.valueOf(newNotifications));
            } else {
                notificationsCounterView.setVisibility(View.GONE);
            }

            int newMessages = AppUtils.getMessagesNotificationsCount(getContext());
            if (newMessages > 0 ) {
                messagesCounterView.setVisibility(View.VISIBLE);
                countMessagesTextView.setText(String.valueOf(newMessages));
            } else {
                messagesCounterView.setVisibility(View.GONE);
            }
        } else {
            loggedInDrawerHeader.setVisibility(View.GONE);
            notLoggedInDrawerHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * userProfile is only set by fillInUserDetails for a logged-in user, so refreshes are ignored
     * until then. Subscribers run on the posting thread, hence the hop to the UI thread.
     */
    @Subscribe
    public void onEvent(RefreshContentEvent refreshContentEvent) {
        if (userProfile == null) {
            return;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                //Execute UI related work here
                refreshNavigationDrawerIcon();
                fillInUserDetails();
                // Checked again because fillInUserDetails may have replaced userProfile with null.
                if (userProfile != null) {
                    ImageManager.newInstance(getContext()).displayImage(ImageManager.ImageType.PROFILE_IMAGE_TYPE,
                            userProfile.getProfileImageIdRef(), userProfile.getProfileImageDeviceRef(), ImageManager.ImageSize.TINY, profileImageView,
                            picassoCallback);
                }
            });
        }
    }

    @Subscribe
    public void onEvent(ResetNotificationsCounterEvent resetNotificationsCounterEvent) {
        refreshNavigationDrawerIcon();
        notificationsCounterView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEvent(ResetMessagesNotificationsCounterEvent resetMessagesCounterEvent) {
        refreshNavigationDrawerIcon();
        messagesCounterView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEvent(FinishPreviousActivityEvent finishPreviousActivityEvent) {
        // Finishes the host only when the event names "main_activity".
        if (finishPreviousActivityEvent.getPreviousActivityName().equals("main_activity")) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * The views may already be unbound (null) when a late image callback arrives. In that case
     * this does nothing.
     */
    private void displayDefaultProfileImage() {
        if (profileImageView != null && defaultProfileImageContainer != null) {
            profileImageView.setVisibility(View.GONE);
            defaultProfileImageContainer.setVisibility(View.VISIBLE);
            defaultProfileImageContainer.setBackgroundDrawable(AppUtils.getMyRandomProfileDrawable(getContext()));
        }
    }

    /**
     * Once the user has learned the drawer, the home indicator shows the counter drawable. Until
     * then it shows the logo, unless there are unread notifications or messages. In that case the
     * user is marked as having learned the drawer and gets the counter drawable. The call is a
     * no-op until setUp has created the toggle.
     */
    private void refreshNavigationDrawerIcon() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null && mDrawerToggle != null) {
            if (mUserLearnedDrawer == true) {
                mDrawerToggle.setHomeAsUpIndicator(AppUtils.buildCounterDrawable(getContext()));
                actionBar.setHomeAsUpIndicator(AppUtils.buildCounterDrawable(getContext()));
            } else {
                int newNotifications = AppUtils.getNewNotificationsCount(getContext());
                if (newNotifications > 0 || AppUtils.getMessagesNotificationsCount(getContext()) > 0 ) {
                    SharedPreferencesManager.getInstance().updateBooleanSetting(new WeakReference<Context>(getContext()), "USER_PREF",
                            "user learned drawer", true);
                    mDrawerToggle.setHomeAsUpIndicator(AppUtils.buildCounterDrawable(getContext()));
                    actionBar.setHomeAsUpIndicator(AppUtils.buildCounterDrawable(getContext()));
                } else {
                    mDrawerToggle.setHomeAsUpIndicator(R.drawable.logo_with_circle);
                    actionBar.setHomeAsUpIndicator(R.drawable.logo_with_circle);
                }

            }

        }
    }
    @OnItemClick(R.id.nav_drawer_listview)
    void onListItemClick(int position) {
        // Passing false for position 5 (settings) means tapping it while it is already selected
        // still notifies the host instead of just closing the drawer.
        if (position != 5) {
            selectItem(position, true);
        } else {
            selectItem(position, false);
        }
    }

    @OnClick(R.id.sign_up_user_text)
    void onSignUpClick() {
        openSignUpActivity();
    }

    @OnClick(R.id.login_user_text)
    void onLoginClick() {
        openLoginActivity();
    }

    private void openLoginActivity() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.putExtra("SOURCE_PATH_KEY", PathType.DRAWER_MENU_PATH);
        startActivity(intent);
    }

    private void openSignUpActivity() {
        Intent intent = new Intent(getContext(), SignUpActivity.class);
        intent.putExtra("SOURCE_PATH_KEY", PathType.DRAWER_MENU_PATH);
        startActivity(intent);
    }

    /**
     * Unlike fillInUserDetails, the initial here comes from the full name when one is present, and
     * otherwise from the username.
     */
    @Subscribe
    public void onEvent(SelectedFieldValue selectedTagsEvent) {
        if (selectedTagsEvent.getFieldType() == FieldType.USERNAME) {
            if (AuthUtils.Companion.getInstance().getLoggedUsername(getContext()) != null && authorUsernameText != null) {
                authorUsernameText.setText("@" + AuthUtils.Companion.getInstance().getLoggedUsername(getContext()));
                Profile currentProfile = AuthUtils.Companion.getInstance().getSavedUserProfile(getContext());
                if (currentProfile != null && currentProfile.getFullname() != null && !currentProfile.getFullname().isEmpty()) {
                    authorNameText.setText(currentProfile.getFullname());
                    usernameLetterText.setText(String.valueOf(currentProfile.getFullname().charAt(0)).toUpperCase());
                } else {
                    authorNameText.setText(AuthUtils.Companion.getInstance().getLoggedUsername(getContext()));
                    usernameLetterText.setText(String.valueOf(AuthUtils.Companion.getInstance().getLoggedUsername(getContext()).charAt(0)).toUpperCase());
                }
            }
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Requires setUp to have run first, since mDrawerLayout is otherwise null.
     */
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    /**
     * fragmentId is the id of the drawer's container view in the host layout. The toggle must be
     * created before refreshNavigationDrawerIcon runs below, because that method does nothing
     * while mDrawerToggle is null.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);


        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        fillInUserDetails();

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                R.string.not_translatable_navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.not_translatable_navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity()
                // would return null.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mDrawerLayout.bringToFront();
                mDrawerLayout.requestFocus();
                if (!isAdded()) {
                    return;
                }
                // Opening the drawer once is what marks it as learned, both in preferences and in
                // memory, so the next icon refresh switches to the counter drawable.
                SharedPreferencesManager.getInstance().updateBooleanSetting(new WeakReference<Context>(getContext()), "USER_PREF",
                        "user learned drawer", true);
                mUserLearnedDrawer = true;
                refreshNavigationDrawerIcon();
                if (userProfile != null && userProfile.getProfileImageUrl() != null) {
                    defaultProfileImageContainer.setVisibility(View.GONE);
                    profileImageView.setVisibility(View.VISIBLE);
                    ImageManager.newInstance(getContext()).displayImage(ImageManager.ImageType.PROFILE_IMAGE_TYPE,
                            userProfile.getProfileImageIdRef(), userProfile.getProfileImageDeviceRef(), ImageManager.ImageSize.TINY, profileImageView,
                            picassoCallback);
                } else {
                    profileImageView.setVisibility(View.GONE);
                    defaultProfileImageContainer.setVisibility(View.VISIBLE);
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        if (actionBar != null) {
            refreshNavigationDrawerIcon();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setElevation(5);
        }
        // Posted so syncState runs on a later loop turn, after the drawer has settled its open or
        // closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mDrawerToggle != null) {
                    mDrawerToggle.syncState();
                }
            }
        });

        // Until this line the toggle receives no open or close events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }
    /**
     * Position -1 clears the checked row and stores -1. Any other position must be below
     * navigationItems.size(), or the callback lookup throws.
     */
    public void selectItem(int position, boolean closeIfSelected) {
        if (position == -1) { // -1 means no item is selected
            if (mDrawerListView != null) {
                mDrawerListView.setItemChecked(mCurrentSelectedPosition, false);
            }
            mCurrentSelectedPosition = position;
            return;
        }

        // Re-selecting the current item only closes the drawer. Position 7 (logout) and calls with
        // closeIfSelected false always go through and notify the host again.
        if (closeIfSelected && mCurrentSelectedPosition == position && mCurrentSelectedPosition != 7) {
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            }
            return;
        }

        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        // The 100 ms delay lets the row's checked state show before the drawer closes.
        if (mDrawerLayout != null) {
            // Close the drawer after a short delay
            mDrawerLayout.postDelayed(() -> mDrawerLayout.closeDrawer(mFragmentContainerView), 100);
        }
        if (mCallback != null) {
            mCallback.onNavigationItemSelected(navigationItems.get(position));
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // getContext() is the same host as the context argument. The rethrow only adds a
            // clearer message.
            mCallback = (NavigationDrawerCallback) getContext();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallback.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // mDrawerToggle is created in setUp, so options events before setUp would fail here.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Also depends on setUp having created mDrawerToggle.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Both navigationItems (from onCreate) and the bound list view exist by now. The restored
        // selection is re-checked on the new adapter.
        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(getActivity(), R.layout.drawer_list_row, navigationItems);
        mDrawerListView.setAdapter(adapter);
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound view fields, which is why several handlers test them for null.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }
    /**
     * The insertion order fixes the list positions: 0 explore, 1 my reads, 2 write, 3 divider, 4
     * invite friends, 5 settings, 6 feedback, 7 logout. onListItemClick checks position 5 and
     * selectItem checks position 7, so reordering these entries changes which items get those
     * special cases.
     */
    private void createNavItemsList() {
        navigationItems = new ArrayList<>();
        navigationItems.add(new NavigationItem(getString(R.string.explore), 1, 1, R.drawable.explore_icon_selector));
        navigationItems.add(new NavigationItem(getString(R.string.my_reads), 0, 2, R.drawable.my_reads_icon_selector));
        navigationItems.add( new NavigationItem(getString(R.string.write), 0, 3, R.drawable.write_icon_selector));
        navigationItems.add(NavigationItem.createDividerItem());
        navigationItems.add(new NavigationItem(getString(R.string.invite_friends_text), 2,
                4, R.drawable.drawer_invite_friends_selector));
        navigationItems.add(new NavigationItem(getString(R.string.settings), 3, 5, R.drawable.drawer_settings_vector));
        navigationItems.add(new NavigationItem(getString(R.string.send_feedback), 3, 6, R.drawable.drawer_feedback_vector));
        // Logout entry only for a logged-in user
        if (AuthUtils.Companion.getInstance().getLoggedUsername(getContext()) != null) {
            navigationItems.add(new NavigationItem(getString(R.string.logout), 3, 7, R.drawable.logout_vector));
        }
    }

    @OnClick(R.id.notificationsContainer)
    public void onNotificationsClick() {
        // The view event is sent before the notifications screen opens. The notifications counter
        // is not reset here.
        new EventFactory(getActivity(), AppEventType.VIEW_NOTIFICATIONS_FEED).syncEvent(retrofitRemoteDataRepository);
        Intent intent = new Intent(getContext(), NotificationsActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.messagesContainer)
    public void onMessagesClick() {
        // The messages counter is reset before the messages screen opens.
        AppUtils.resetMessagesNotificationsCounter(getActivity());
        Intent intent = new Intent(getContext(), MessagesNotificationsActivity.class);
        startActivity(intent);
    }
}
