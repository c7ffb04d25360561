/*
 * Builds the settings screen: logged-in users get account detail fields and an adult-content
 * switch, and logged-out users get only a reading-language dropdown. For a logged-in user,
 * onCreateView first fetches the user from the server and caches the credentials and first
 * profile, then builds the detail views whether or not that fetch succeeded. Each field choice
 * arrives as a SelectedFieldValue event, which refreshes the views, logs reading-language changes
 * and, when logged in, sends the one changed field to the server. When that send fails or there is
 * no network, the change is stored locally and a full user record is queued for sync; profile
 * changes from the switch follow the same pattern and get one retry after reauthorization. The
 * EventBus registration made in onCreateView is released in onDestroyView together with the
 * ButterKnife bindings.
 */
package com.elbetra.sweekandroid.ui.fragments.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Language;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datamodels.UserPostResult;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.GetUserRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.PostUserRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.eventbus.FilterChangedEvent;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.activities.ChangeUserDetailsActivity;
import com.elbetra.sweekandroid.ui.activities.invitefriends.InviteFriendsActivity;
import com.elbetra.sweekandroid.ui.activities.settings.EditProfileActivity;
import com.elbetra.sweekandroid.ui.activities.writing.ChooseCategoryActivity;
import com.elbetra.sweekandroid.ui.drawer.NavigationItem;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseNavigationFragment;
import com.elbetra.sweekandroid.ui.fragments.settings.views.AccountSettingsDetailsContainerLayout;
import com.elbetra.sweekandroid.ui.fragments.settings.views.AccountSettingsSelectionDropDown;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.listeners.OnFieldSelectedListener;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValueList;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.FacebookUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.koin.java.KoinJavaComponent;

public class SettingsFragment extends BaseNavigationFragment {

    /**
     * Arguments come from the base class's createBundle, so the navigation item travels with the
     * fragment across recreation.
     */
    public static SettingsFragment newInstance(NavigationItem navigationItem) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(createBundle(navigationItem));
        return fragment;
    }

    /**
     * Key for the serialized list of selected account values, written in onSaveInstanceState and
     * read back when the logged-in view is rebuilt.
     */
    private static final String BUNDLE_KEY = "account_bundle";

    private AccountSettingsDetailsContainerLayout accountSettingsDetailsContainerLayout;
    private AccountSettingsSelectionDropDown languageSelectionDropDown;
    private SelectedFieldValueList selectedFieldValueList;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    /**
     * Holds only the field being sent, because updateAccountDetails replaces it with a fresh User
     * carrying just the changed value, so each server update carries a single field.
     */
    private User user;
    /**
     * Read once in onCreateView and reused for every request this fragment makes.
     */
    private String token;
    /**
     * Created in setupLoggedInView and fed by onActivityResult; the profile request listener is
     * handed this manager.
     */
    private CallbackManager callbackManager;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Repository and token are set before any view work because refetchUserForRefresh needs
        // both at once for logged-in users.
        retrofitRemoteDataRepository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        token = AuthUtils.Companion.getInstance().getTokenString(getContext());
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must follow inflation; until then every @BindView field is null, and the
        // logged-out branch below touches those fields directly.
        unbinder = ButterKnife.bind(this, view);
        // Registration lets onEvent receive SelectedFieldValue posts; it must stay paired with the
        // unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // For logged-in users the detail views are only built inside the getUser callback, so the
        // container stays empty until the request returns.
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
            refetchUserForRefresh(savedInstanceState);
        } else {
            loggedOutAccountDetailsContainer.setVisibility(View.VISIBLE);
            loggedInAccountDetailsContainer.setVisibility(View.GONE);
            securitySettingsParent.setVisibility(View.GONE);
            setupNotLoggedLanguageView();
        }
        return view;
    }

    /**
     * Every bound view is null-checked because this runs from a network callback that may arrive
     * after onDestroyView has unbound the fields.
     */
    private void setupLoggedInView(Bundle savedInstanceState) {
        //showing / hiding personal info layouts
        if (loggedInAccountDetailsContainer != null) {
            loggedInAccountDetailsContainer.setVisibility(View.VISIBLE);
        }
        if (loggedOutAccountDetailsContainer != null) {
            loggedOutAccountDetailsContainer.setVisibility(View.GONE);
        }
        if (securitySettingsParent != null) {
            // Users signed in through Facebook have the security section (password change) hidden;
            // all other logged-in users see it.
            securitySettingsParent.setVisibility(FacebookUtils.isUserLoggedWithFacebook(getContext()) ? View.GONE : View.VISIBLE);
        }

        // A restored list takes precedence over the defaults, so selections made before a rotation
        // survive the rebuild.
        if (savedInstanceState != null) {
            retrieveDataFromBundle(savedInstanceState);
        } else {
            selectedFieldValueList = new SelectedFieldValueList(createDefaults());
        }

        //creating the settings personal views
        if (loggedInDetailsContainer != null) {
            // The layout is built from selectedFieldValueList once; later changes reach it through
            // updateField in onEvent.
            accountSettingsDetailsContainerLayout = new AccountSettingsDetailsContainerLayout(getContext(), selectedFieldValueList);
            accountSettingsDetailsContainerLayout.attachToView(loggedInDetailsContainer);
        }
        callbackManager = CallbackManager.Factory.create();

        if (showAdultContentLayoutLayout != null) {
            showAdultContentLayoutLayout.setVisibility(View.VISIBLE);

            // The switch starts from the cached profile's adult-content flag, and the listener is
            // attached only afterwards so that setting the initial state does not push an update
            // to the server.
            Profile profile = AuthUtils.Companion.getInstance().getSavedUserProfile(getContext());
            if (showAdultContentLayoutSwitch != null) {
                if (profile != null) {
                    showAdultContentLayoutSwitch.setChecked(profile.isAdultContentPermitted());
                }
                showAdultContentLayoutSwitch.setOnCheckedChangeListener(onAdultContentSwitchListener);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the Facebook CallbackManager; the profile request listener
        // receives the same manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void refetchUserForRefresh(final Bundle savedInstanceState) {
        // Both callbacks end in setupLoggedInView, so the screen is built from cached data even
        // when the fetch fails.
        retrofitRemoteDataRepository.getUser(token, new GetUserRequestListener() {
            @Override
            public void onRequestFailed(Throwable t) {
                t.printStackTrace();
                setupLoggedInView(savedInstanceState);
            }

            @Override
            public void onRequestSuccess(User user) {
                // The password argument is null; only the profile fields from the server response
                // are cached.
                AuthUtils.Companion.getInstance().saveUserCredentials(getContext(),
                        user.getEmail(), null, user.getUsername(), user.getServerId(), user.getDateOfBirth(), user.getGender(), user.getHomeAddress(), user.getReadLanguage());
                // Only the first profile is saved; a missing or empty list leaves the cached
                // profile untouched.
                if(user.getProfiles() != null && !user.getProfiles().isEmpty()) {
                    AuthUtils.Companion.getInstance().saveUserProfile(getContext(), user.getProfiles().get(0));
                }
                // Content subscribers reload because cached values such as reading language may
                // have just changed.
                EventBus.getDefault().post(new RefreshContentEvent());
                setupLoggedInView(savedInstanceState);
            }
        });
    }

    /**
     * Resolves the language to show for a logged-out user: a saved reading-language code is looked
     * up in the default-languages map; otherwise the device locale's ISO 639-2 code is tried;
     * failing that, the entry keyed by the not_translatable_eng string is used. Example: on a
     * German device getISO3Language gives "deu", and if the map has that key it is selected. The
     * chosen code is then saved, so later visits take the first branch.
     */
    private void setupNotLoggedLanguageView(){
        SelectedFieldValue languageValue;
        if(AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(getContext()) != null){
            languageValue = new SelectedFieldValue(FieldType.READ_LANGUAGE, Language.getDefaultLanguages(getContext())
                    .get(AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(getContext())));
        } else {
            Language language = new Language(Locale.getDefault().getDisplayLanguage(), Locale.getDefault().getISO3Language());
            if(Language.getDefaultLanguages(getContext()).get(language.getLanguageIsoCode()) != null) {
                languageValue = new SelectedFieldValue(FieldType.READ_LANGUAGE, Language.getDefaultLanguages(getContext()).get(language.getLanguageIsoCode()));
            } else {
                languageValue = new SelectedFieldValue(FieldType.READ_LANGUAGE, Language.getDefaultLanguages(getContext()).get(getString(R.string.not_translatable_eng)));
            }
            AuthUtils.Companion.getInstance().saveUserReadLanguage(getContext(), languageValue.getSelectedLanguage().getLanguageIsoCode());
        }

        // Tapping the dropdown calls onReadLanguageFieldSelectedListener, which opens the chooser
        // screen.
        languageSelectionDropDown = new AccountSettingsSelectionDropDown(getContext(), FieldType.READ_LANGUAGE.getNameResId(), onReadLanguageFieldSelectedListener);
        loggedOutDetailsContainer.addView(languageSelectionDropDown);
        languageSelectionDropDown.selectValue(languageValue);
    }

    private OnFieldSelectedListener onReadLanguageFieldSelectedListener = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            // The dropdown is marked activated before the chooser opens so it shows as the field
            // being edited.
            languageSelectionDropDown.setActivated(true);
            openChooseCategoryScreen(FieldType.READ_LANGUAGE);
        }
    };

    private void openChooseCategoryScreen(FieldType fieldType) {
        Intent intent = new Intent(getContext(), ChooseCategoryActivity.class);
        // The enum field type tells ChooseCategoryActivity which list to offer; enums are
        // Serializable, so putExtra accepts it.
        intent.putExtra("FIELD_TYPE_KEY", fieldType);
        // Started through the context rather than startActivityForResult, so no result comes back
        // through onActivityResult.
        getContext().startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        saveDataToBundle(outState);
    }

    /**
     * Only the logged-in layout's selections are saved; a logged-out screen stores nothing under
     * BUNDLE_KEY.
     */
    private void saveDataToBundle(final Bundle bundle) {
        if (accountSettingsDetailsContainerLayout != null) {
            bundle.putSerializable(BUNDLE_KEY, accountSettingsDetailsContainerLayout.createListForSelectedValues());
        }
        AppUtils.hideKeyboard(getActivity());
    }

    private void retrieveDataFromBundle(final Bundle bundle) {
        if (bundle.containsKey(BUNDLE_KEY)) {
            try {
                // A value of another type under the key falls back to an empty list rather than
                // stopping the rebuild.
                selectedFieldValueList = (SelectedFieldValueList) bundle.getSerializable(BUNDLE_KEY);
            } catch (ClassCastException e) {
                e.printStackTrace();
                selectedFieldValueList = new SelectedFieldValueList();
            }
        }
    }

    /**
     * Handles every selected field value posted on the default EventBus while the view exists.
     */
    @Subscribe
    public void onEvent(final SelectedFieldValue selectedFieldValue) {
        if (accountSettingsDetailsContainerLayout != null) {
            accountSettingsDetailsContainerLayout.updateField(selectedFieldValue);
        }
        // Ensures user is non-null before the update path; updateAccountDetails replaces it anyway
        // for the four handled field types.
        if(user == null){
            user = new User();
        }

        // The reading-language change is logged as an app event whether or not the user is logged
        // in.
        if (selectedFieldValue.getFieldType() == FieldType.READ_LANGUAGE) {
            EventFactory eventFactory = new EventFactory(getActivity(),
                    AppEventType.CHANGE_READING_LANGUAGE, selectedFieldValue.getSelectedLanguage().getLanguageName(), null);
            eventFactory.syncEvent(retrofitRemoteDataRepository);
        }

        if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
            updateAccountDetails(selectedFieldValue);
            updateUserOnServer(selectedFieldValue);
        } else {
            // Logged-out users can only change reading language; any other field type is ignored
            // here.
            if(selectedFieldValue.getFieldType() == FieldType.READ_LANGUAGE){
                AuthUtils.Companion.getInstance().saveUserReadLanguage(getContext(), selectedFieldValue.getSelectedLanguage().getLanguageIsoCode());
                languageSelectionDropDown.selectValue(selectedFieldValue);
            }
        }
    }

    private List<SelectedFieldValue> createDefaults() {
        return SelectedFieldValue.getAccountDefaultSelectedValues(getContext());
    }

    /**
     * Builds the single-field User sent by updateUserOnServer. Field types other than the four
     * listed leave the previous user untouched, but updateUserOnServer filters on the same four,
     * so that leftover value is not sent.
     */
    private void updateAccountDetails(SelectedFieldValue selectedFieldValue) {
        switch (selectedFieldValue.getFieldType()) {
            case GENDER:
                user = new User();
                user.setGender(selectedFieldValue.getSelectedAccountGender().getGenderCode());
                break;
            case BIRTHDAY:
                user = new User();
                user.setDateOfBirth(selectedFieldValue.getSelectedAccountDOB().getServerFormattedDateOfBirth());
                break;
            case READ_LANGUAGE:
                user = new User();
                user.setReadLanguage(selectedFieldValue.getSelectedLanguage().getLanguageIsoCode());
                break;
            case LOCATION:
                user = new User();
                user.setHomeAddress(selectedFieldValue.getSelectedStringValue());
                break;
        }
    }

    private void updateUserOnServer(final SelectedFieldValue selectedFieldValue) {

        if(selectedFieldValue.getFieldType() == FieldType.GENDER
                || selectedFieldValue.getFieldType() == FieldType.BIRTHDAY
                || selectedFieldValue.getFieldType() == FieldType.READ_LANGUAGE
                || selectedFieldValue.getFieldType() == FieldType.LOCATION) {

            // No connection is handled like a failed request: the change is stored locally and
            // queued for sync.
            if(AppUtils.haveNetworkConnection(getContext())) {
                retrofitRemoteDataRepository.updateUser(token, user, new PostUserRequestListener() {
                    @Override
                    public void onRequestFailed(Throwable t) {
                        t.printStackTrace();
                        saveFailedUserUpdate(selectedFieldValue);
                    }

                    @Override
                    public void onRequestSuccess(UserPostResult postResult) {
                        saveUserChanges(selectedFieldValue);
                    }
                });
            } else {
                saveFailedUserUpdate(selectedFieldValue);
            }
        }
    }

    /**
     * The change is saved locally first, then a User is rebuilt from all four stored values
     * (gender, birth date, reading language, location), so the queued entry carries the full
     * current state rather than only the changed field. Reversing the order would queue the old
     * value.
     */
    private void saveFailedUserUpdate(final SelectedFieldValue selectedFieldValue){
        saveUserChanges(selectedFieldValue);
        Synchronizer<User> userSync = Synchronizer.createUserUpdateSync();
        User user = new User();
        user.setGender(AuthUtils.Companion.getInstance().getLoggedUserGender(getContext()));
        user.setDateOfBirth(AuthUtils.Companion.getInstance().getLoggedUserDOB(getContext()));
        user.setReadLanguage(AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(getContext()));
        user.setHomeAddress(AuthUtils.Companion.getInstance().getLoggedUserLocation(getContext()));
        userSync.saveEntryInSyncTable(user);
    }

    /**
     * Persists the one changed field into the locally stored account values; the failure path
     * relies on this before building its sync entry.
     */
    private void saveUserChanges(final SelectedFieldValue selectedFieldValue){
        switch (selectedFieldValue.getFieldType()) {
            case GENDER:
                AuthUtils.Companion.getInstance().saveUserGender(getContext(), selectedFieldValue.getSelectedAccountGender().getGenderCode());
                break;
            case BIRTHDAY:
                AuthUtils.Companion.getInstance().saveUserDOB(getContext(), selectedFieldValue.getSelectedAccountDOB().getServerFormattedDateOfBirth());
                break;
            case READ_LANGUAGE:
                AuthUtils.Companion.getInstance().saveUserReadLanguage(getContext(), selectedFieldValue.getSelectedLanguage().getLanguageIsoCode());
                // Only a reading-language change triggers a content refresh, since the other
                // fields are just stored.
                EventBus.getDefault().post(new RefreshContentEvent());
                break;
            case LOCATION:
                AuthUtils.Companion.getInstance().saveUserLocation(getContext(), selectedFieldValue.getSelectedStringValue());
                break;
        }
    }

    @OnClick(R.id.btn_edit_profile)
    public void onClick(){
        startActivity(new Intent(getContext(), EditProfileActivity.class));
    }

    /**
     * Tapping anywhere on the row toggles the switch, which fires onAdultContentSwitchListener.
     */
    @OnClick({R.id.show_adult_content_layout})
    public void onShowAdultContentClick(){
        showAdultContentLayoutSwitch.toggle();
    }

    /**
     * Updates the cached profile's flag and modified time, saves it, then pushes it to the server;
     * with no cached profile the toggle changes only the switch.
     */
    private CompoundButton.OnCheckedChangeListener onAdultContentSwitchListener = (buttonView, isChecked) -> {
        Profile profile = AuthUtils.Companion.getInstance().getSavedUserProfile(getContext());
        if(profile != null){
            profile.setAdultContentPermitted(isChecked);
            profile.setModifiedTime(new Date().getTime());
            AuthUtils.Companion.getInstance().saveUserProfile(getContext(), profile);
            updateProfileOnServer(false, profile);
        }
    };

    /**
     * retry is false on the first attempt. A reauthorization callback triggers one more attempt
     * with retry true, and a second one queues the profile instead. Failures and missing network
     * also queue it, and success posts FilterChangedEvent so filtered content updates.
     */
    private void updateProfileOnServer(final boolean retry, final Profile profile) {
        if(profile != null) {
            if(AppUtils.haveNetworkConnection(getContext())) {
                retrofitRemoteDataRepository.updateProfile(token, profile, new Date().getTime(), new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, this, true){
                    @Override
                    public void onRequestFailure(PostResult postResult) {
                        saveFailedProfileUpdate(profile);
                    }

                    @Override
                    public void onReauthorizedRetry() {
                        if(!retry) {
                            updateProfileOnServer(true, profile);
                        } else {
                            saveFailedProfileUpdate(profile);
                        }
                    }

                    @Override
                    public void onRequestSuccess(PostResult postResult) {
                        EventBus.getDefault().post(new FilterChangedEvent());
                        SLog.d(this.getClass().getName(), postResult.getMessage());
                    }
                });
            } else {
                saveFailedProfileUpdate(profile);
            }
        }
    }

    /**
     * Queues the whole profile object for later sync via the profile update synchronizer.
     */
    private void saveFailedProfileUpdate(Profile profile){
        Synchronizer<Profile> profileSync = Synchronizer.createProfileUpdateSync();
        profileSync.saveEntryInSyncTable(profile);
    }

    @OnClick(R.id.edit_pass_frame)
    public void onChangePassClick(){
        // The context check skips the launch when the fragment is no longer attached.
        if(getContext() != null) {
            Intent intent = new Intent(getContext(), ChangeUserDetailsActivity.class);
            // The boolean extra selects the password-change mode of ChangeUserDetailsActivity.
            intent.putExtra("CHANGE_PASSWORD_KEY", true);
            getContext().startActivity(intent);
        }
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW for it.
     */
    private void openUrl(String url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @OnClick(R.id.invite_friends_frame)
    public void onInviteFriendsClick(){
        if(getContext() != null) {
            Intent intent = new Intent(getContext(), InviteFriendsActivity.class);
            getContext().startActivity(intent);
        }
    }


    @OnClick(R.id.about_frame)
    public void onAboutClick() {
        openUrl(AppUtils.getAboutPageUrl());
    }

    /**
     * Opens the same about-page URL as onAboutClick.
     */
    @OnClick(R.id.text_self_promotions_frame)
    public void onSelfPubClick() {
        openUrl(AppUtils.getAboutPageUrl());
    }

    @OnClick(R.id.privacy_policy_frame)
    public void onPrivacyPolClick() {
        openUrl(AppUtils.getPrivacyPageUrl());
    }

    @OnClick(R.id.terms_of_use_frame)
    public void onTermsOfUseClick() {
        openUrl(AppUtils.getTermsPageUrl());
    }

    /**
     * Unregistering and unbinding here pairs with onCreateView; after unbind the bound fields are
     * null, which the null checks in setupLoggedInView account for.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * Fixed tag string used to identify this fragment.
     */
    public static String getFragmentTag() {
        return "SettingsFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.settings_layout;
    }

    @Override
    protected void viewCreated(View view) {

    }

    /**
     * This container and loggedOutAccountDetailsContainer are shown alternately depending on login
     * state.
     */
    @BindView(R.id.loggedInAccountDetailsContainer) LinearLayout loggedInAccountDetailsContainer;

    @BindView(R.id.loggedOutAccountDetailsContainer) LinearLayout loggedOutAccountDetailsContainer;

    @BindView(R.id.logged_in_details_container) LinearLayout loggedInDetailsContainer;

    @BindView(R.id.logged_out_details_container) LinearLayout loggedOutDetailsContainer;

    @BindView(R.id.security_settings_parent) LinearLayout securitySettingsParent;

    /**
     * Row wrapper that is made visible in setupLoggedInView and whose click toggles the switch
     * below.
     */
    @BindView(R.id.show_adult_content_layout) RelativeLayout showAdultContentLayoutLayout;

    @BindView(R.id.show_adult_content_switch) Switch showAdultContentLayoutSwitch;
}
