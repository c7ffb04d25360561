/*
 * Edits one account detail of the logged-in user (email, username, location or password), picked
 * by boolean fragment arguments. onCreateView reads the flags and shows the matching input.
 * onCreateOptionsMenu builds a save action whose touch handler validates the input and sends a
 * User holding only that field through updateUser. getUserRequestListener handles the reply. A
 * clean reply, or an offline save for location or password, ends in saveDetails, which stores the
 * value through AuthUtils, posts a SelectedFieldValue and finishes the host activity.
 */
package com.elbetra.sweekandroid.ui.fragments.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datamodels.UserPostResult;
import com.elbetra.sweekandroid.datasource.network.listeners.PostUserRequestListener;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.eventbus.LoggedOutEvent;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChangeAccountDetailsFragment extends BaseFragment {
    /**
     * Whole-string match: the lookaheads need at least one digit and one uppercase ASCII letter,
     * and .{8,200} limits the length to 8 to 200 characters. For example, "Secret12" passes and
     * "secret12" fails for lack of an uppercase letter.
     */
    private static final Pattern passwordPattern = Pattern.compile("((?=.*\\d)(?=.*[A-Z]).{8,200})");
    /**
     * Matches any one character other than a letter, digit or underscore, so a find() hit makes
     * the username illegal; "jo_42" has no hit, "jo.42" does.
     */
    private static final Pattern usernamePattern = Pattern.compile("[^a-zA-Z0-9_]");
    /**
     * Catches only the plain space character, not tabs or other whitespace.
     */
    private static final Pattern spacesPattern = Pattern.compile("[ ]");


    @BindView(R.id.email_text_layout)
    TextInputLayout emailTextLayout;
    @BindView(R.id.email_edit_text)
    EditText emailEditText;
    @BindView(R.id.username_text_layout)
    TextInputLayout usernameTextLayout;
    @BindView(R.id.username_edit_text)
    EditText usernameEditText;
    @BindView(R.id.location_text_layout)
    TextInputLayout locationTextLayout;
    @BindView(R.id.location_edit_text)
    EditText locationEditText;
    @BindView(R.id.old_password_text_layout)
    TextInputLayout oldPassTextLayout;
    @BindView(R.id.old_password_edit_text)
    EditText oldPassEditText;
    @BindView(R.id.new_password_text_layout)
    TextInputLayout newPassTextLayout;
    @BindView(R.id.new_password_edit_text)
    EditText newPassEditText;
    @BindView(R.id.change_password_layout)
    LinearLayout changePasswordLayout;
    @BindView(R.id.passRequirement)
    TextView passRequirement;

    /**
     * Mode flags from the arguments. Each block in onCreateView, onCreateOptionsMenu and the save
     * handler tests them on its own, so when several are set, the last matching block decides
     * visibility and the initial save colour.
     */
    private boolean isChangeEmail;
    private boolean isChangeUsername;
    private boolean isChangePassword;
    private boolean isChangeLocation;
    private boolean isPassShown;
    private Unbinder unbinder;

    /**
     * Assigned only in onCreateOptionsMenu, so it is null until the menu exists; every use outside
     * that method checks for null first.
     */
    private TextView saveButton;

    /**
     * Recolours the save action after each edit: white when the email validates, semi-transparent
     * otherwise. showErrors is false, so typing never sets a message, though a valid value clears
     * an existing error.
     */
    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (saveButton != null) {
                saveButton.setTextColor(isEmailValid(false) ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));
            }
        }
    };

    /**
     * Same live recolouring for the username, through isUsernameValid without messages.
     */
    private TextWatcher usernameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (saveButton != null) {
                saveButton.setTextColor(isUsernameValid(false) ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));
            }
        }
    };

    /**
     * A null result does nothing. An error result hides the progress dialog and marks fields
     * through showError, leaving the screen open. A clean result goes to saveDetails, which closes
     * the activity.
     */
    private PostUserRequestListener getUserRequestListener = new PostUserRequestListener() {
        @Override
        public void onRequestSuccess(UserPostResult data) {
            if (data != null) {
                if (data.isError()) {
                    DialogUtils.getInstance().hideProgressDialog();
                    showError(data);
                } else {
                    saveDetails();
                }
            }
        }

        @Override
        public void onRequestFailed(Throwable throwable) {
            // A transport failure only shows the offline dialog, and only while the fragment is
            // attached; nothing is queued for sync here.
            throwable.printStackTrace();
            DialogUtils.getInstance().hideProgressDialog();
            if (getActivity() != null) {
                DialogUtils.getInstance().showOneButtonDialog(new WeakReference<>(getActivity()), R.string.ok, R.string.offline_account_edit_error);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding must follow the view's creation and come before any @BindView field is read
        // below, since those fields are null until bind returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // The retained instance keeps the mode flags and isPassShown while the view is rebuilt and
        // bound again here.
        setRetainInstance(true);
        // Without this, onCreateOptionsMenu is never called and there is no save action.
        setHasOptionsMenu(true);

        // With no arguments or missing keys every flag stays false, none of the blocks below runs,
        // and the layout keeps its default visibility.
        if (getArguments() != null) {
            isChangeEmail = getArguments().getBoolean("CHANGE_EMAIL_KEY", false);
            isChangeUsername = getArguments().getBoolean("CHANGE_USERNAME_KEY", false);
            isChangeLocation = getArguments().getBoolean("CHANGE_LOCATION_KEY", false);
            isChangePassword = getArguments().getBoolean("CHANGE_PASSWORD_KEY", false);
        }

        if (isChangeEmail) {
            emailTextLayout.setVisibility(View.VISIBLE);
            usernameTextLayout.setVisibility(View.GONE);
            locationTextLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
            // The stored email is filled in before the watcher is attached, so this setText does
            // not trigger a recolour.
            emailEditText.setText(AuthUtils.Companion.getInstance().getLoggedEmail(getContext()));
            emailEditText.addTextChangedListener(emailTextWatcher);
        }

        if (isChangeUsername) {
            emailTextLayout.setVisibility(View.GONE);
            locationTextLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
            usernameTextLayout.setVisibility(View.VISIBLE);
            usernameEditText.setText(AuthUtils.Companion.getInstance().getLoggedUsername(getContext()));
            usernameEditText.addTextChangedListener(usernameTextWatcher);
        }

        if (isChangeLocation) {
            emailTextLayout.setVisibility(View.GONE);
            usernameTextLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
            locationTextLayout.setVisibility(View.VISIBLE);
            locationEditText.setText(AuthUtils.Companion.getInstance().getLoggedUserLocation(getContext()));
            // Location needs no validation; if the save action does not exist yet,
            // onCreateOptionsMenu gives it the same white colour.
            if (saveButton != null) {
                saveButton.setTextColor(Color.WHITE);
            }
        }

        if (isChangePassword) {
            emailTextLayout.setVisibility(View.GONE);
            usernameTextLayout.setVisibility(View.GONE);
            locationTextLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.VISIBLE);
            // A tap on the right-hand compound drawable toggles password visibility
            newPassEditText.setOnTouchListener((view1, event) -> {
                // getCompoundDrawables() returns left, top, right, bottom, so index 2 is the
                // right-hand icon. A press whose raw X lies within that icon's width of the
                // field's right edge toggles visibility. Returning false lets the EditText handle
                // the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getRawX() >= (newPassEditText.getRight() - newPassEditText.getCompoundDrawables()[2].getBounds().width())) {
                    showPassClick();
                }
                return false;
            });
            // The requirement hint appears on focus only while no error shows; isNewPasswordLegal
            // hides it whenever it sets an error.
            newPassEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (!newPassTextLayout.isErrorEnabled()) {
                            passRequirement.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            if (saveButton != null) {
                saveButton.setTextColor(Color.WHITE);
            }
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.change_email_menu, menu);

        final MenuItem saveMenuItem = menu.findItem(R.id.action_save);

        saveMenuItem.setActionView(R.layout.save_menu_item);
        saveButton = saveMenuItem.getActionView().findViewById(R.id.save_button);
        saveButton.setText(R.string.save_button);
        saveButton.setVisibility(View.VISIBLE);
        // Email and username start from their validators (without messages), location and password
        // start white, and with no flag set the colour stays semi-transparent.
        boolean isValidFields = false;

        if (isChangeEmail) {
            isValidFields = isEmailValid(false);
        }
        if (isChangeUsername) {
            isValidFields = isUsernameValid(false);
        }
        if (isChangeLocation) {
            isValidFields = true;
        }
        if (isChangePassword) {
            isValidFields = true;
        }
        saveButton.setTextColor(isValidFields ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));

        // On each touch event the keyboard is hidden and every enabled mode is handled. Email and
        // username must validate with messages and need a connection, or an offline dialog
        // appears. Location and password go to saveFailedUserUpdate when offline. Returning false
        // leaves the touch unconsumed.
        saveButton.setOnTouchListener((view, event) -> {
            AppUtils.hideKeyboard(getActivity());

            if (isChangeEmail) {
                if (isEmailValid(true)) {
                    if (AppUtils.haveNetworkConnection(getContext())) {
                        User user = new User();
                        user.setEmail(emailEditText.getText().toString());
                        getRetrofitRemoteDataRepository().updateUser(getToken(), user, getUserRequestListener);
                    } else {
                        DialogUtils.getInstance().showOneButtonDialog(new WeakReference<>(getActivity()), R.string.ok, R.string.offline_account_edit_error);
                    }
                }
            }

            if (isChangeUsername) {
                if (isUsernameValid(true)) {
                    if (AppUtils.haveNetworkConnection(getContext())) {
                        User user = new User();
                        user.setUsername(usernameEditText.getText().toString());
                        getRetrofitRemoteDataRepository().updateUser(getToken(), user, getUserRequestListener);
                    } else {
                        DialogUtils.getInstance().showOneButtonDialog(new WeakReference<>(getActivity()), R.string.ok, R.string.offline_account_edit_error);
                    }
                }
            }

            if (isChangeLocation) {
                User user = new User();
                user.setHomeAddress(locationEditText.getText().toString());
                if (AppUtils.haveNetworkConnection(getContext())) {
                    getRetrofitRemoteDataRepository().updateUser(getToken(), user, getUserRequestListener);
                } else {
                    saveFailedUserUpdate(user);
                }
            }

            if (isChangePassword) {
                // && skips isNewPasswordLegal when the old password fails, so only that error
                // shows until it is right.
                if (isOldPassCorrect() && isNewPasswordLegal()) {
                    User user = new User();
                    user.setPassword(newPassEditText.getText().toString());
                    if (AppUtils.haveNetworkConnection(getContext())) {
                        getRetrofitRemoteDataRepository().updateUser(getToken(), user, getUserRequestListener);
                    } else {
                        saveFailedUserUpdate(user);
                    }
                }
            }
            return false;
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Applies the change locally first, which finishes the activity if attached, then stores the
     * partial User in the user-update sync table through Synchronizer.
     */
    private void saveFailedUserUpdate(User user) {
        saveDetails();

        Synchronizer.createUserUpdateSync().saveEntryInSyncTable(user);
    }

    /**
     * Checks run in order: non-empty per AppUtils.isEditTextValid, then email format, then at most
     * 200 characters. The first failure returns false and sets its message only when showErrors is
     * true. A valid value always clears the error, whatever showErrors is.
     */
    private boolean isEmailValid(boolean showErrors) {
        String email = emailEditText.getText().toString();
        if (!AppUtils.isEditTextValid(emailEditText)) {
            if (showErrors) {
                emailTextLayout.setError(getString(R.string.email_empty));
                emailTextLayout.setErrorEnabled(true);
            }
            return false;
        } else if (!AppUtils.isValidEmail(email)) {
            if (showErrors) {
                emailTextLayout.setError(getString(R.string.email_error));
                emailTextLayout.setErrorEnabled(true);
            }
            return false;
        } else if (email.length() > 200) {
            if (showErrors) {
                emailTextLayout.setError(getString(R.string.email_max_chars_error));
                emailTextLayout.setErrorEnabled(true);
            }
            return false;
        } else {
            emailTextLayout.setError(null);
            emailTextLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Checks non-empty, then at most 30 characters, then allowed characters. In the length case,
     * showErrors turns on the character counter and clears the error text instead of setting a
     * message; for example, a 31-character name returns false with the counter shown.
     */
    private boolean isUsernameValid(boolean showErrors) {
        String username = usernameEditText.getText().toString();

        if (!AppUtils.isEditTextValid(usernameEditText)) {
            if (showErrors) {
                usernameTextLayout.setError(getString(R.string.username_error));
                usernameTextLayout.setCounterEnabled(false);
                emailTextLayout.setErrorEnabled(true);
            }
            return false;
        } else if (username.length() > 30) {
            if (showErrors) {
                usernameTextLayout.setCounterEnabled(true);
                usernameTextLayout.setError(null);
                usernameTextLayout.setErrorEnabled(false);
            }
            return false;
        } else if (!isLegalUsername(username)) {
            if (showErrors) {
                usernameTextLayout.setCounterEnabled(false);
                usernameTextLayout.setErrorEnabled(true);
                usernameTextLayout.setError(getString(R.string.username_special_characters_error));
            }
            return false;
        } else {
            usernameTextLayout.setCounterEnabled(true);
            usernameTextLayout.setError(null);
            usernameTextLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * An empty string yields no hit and counts as legal here.
     */
    private boolean isLegalUsername(String username) {
        Matcher matcher = usernamePattern.matcher(username);
        return !matcher.find();
    }

    @Override
    protected void viewCreated(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.change_email_layout;
    }

    /**
     * For each enabled mode the entered value is stored through AuthUtils. Every mode except
     * password also posts a SelectedFieldValue on the default EventBus; password shows a toast
     * instead. The host activity is then finished.
     */
    private void saveDetails() {
        if (isChangeUsername) {
            AuthUtils.Companion.getInstance().saveUserUsername(getContext(), usernameEditText.getText().toString());
            EventBus.getDefault().post(new SelectedFieldValue(FieldType.USERNAME, usernameEditText.getText().toString()));
        }
        if (isChangeEmail) {
            AuthUtils.Companion.getInstance().saveUserEmail(getContext(), emailEditText.getText().toString());
            EventBus.getDefault().post(new SelectedFieldValue(FieldType.EMAIL, emailEditText.getText().toString()));
        }
        if (isChangeLocation) {
            AuthUtils.Companion.getInstance().saveUserLocation(getContext(), locationEditText.getText().toString());
            EventBus.getDefault().post(new SelectedFieldValue(FieldType.LOCATION, locationEditText.getText().toString()));
        }
        if (isChangePassword) {
            Toast.makeText(getContext(), getString(R.string.password_changed_successfully), Toast.LENGTH_SHORT).show();
            AuthUtils.Companion.getInstance().saveUserPass(getContext(), newPassEditText.getText().toString());
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The flipped flag drives both the text display, through AppUtils.showPass, and the view's
     * activated state.
     */
    private void showPassClick() {
        isPassShown = !isPassShown;
        AppUtils.showPass(newPassEditText, isPassShown);
        newPassEditText.setActivated(isPassShown);
    }

    /**
     * A null stored password always fails. The old-password error is set or cleared on every call.
     */
    private boolean isOldPassCorrect() {
        if (AuthUtils.Companion.getInstance().getLoggedPassword(getContext()) != null) {
            if (AuthUtils.Companion.getInstance().getLoggedPassword(getContext()).equals(oldPassEditText.getText().toString())) {
                oldPassTextLayout.setError(null);
                oldPassTextLayout.setErrorEnabled(false);
                return true;
            }
        }

        oldPassTextLayout.setError(getString(R.string.current_pass_not_valid_error));
        oldPassTextLayout.setErrorEnabled(true);
        return false;
    }

    /**
     * The whole string must match passwordPattern before spaces are looked for. For example,
     * "Abcdefg1" passes, "abcdefg1" gets the generic error, and "Abc defg1" matches the pattern
     * but gets the spaces error.
     */
    private boolean isNewPasswordLegal() {
        String newPass = newPassEditText.getText().toString();
        Matcher matcher = passwordPattern.matcher(newPass);
        Matcher spacesMatcher = spacesPattern.matcher(newPass);

        if (matcher.matches()) {
            if (!spacesMatcher.find()) {
                return true;
            } else {
                newPassTextLayout.setError(getString(R.string.password_not_valid_spaces_error));
                newPassTextLayout.setErrorEnabled(true);
                passRequirement.setVisibility(View.GONE);
                return false;
            }
        } else {
            newPassTextLayout.setError(getString(R.string.password_not_valid_error));
            newPassTextLayout.setErrorEnabled(true);
            passRequirement.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Code 1 marks the email field, 2 the username field and 3 both. Any other value puts the
     * description on the field of each enabled mode among email, username and location. A null
     * code shows nothing.
     */
    private void showError(UserPostResult postResult) {
        if (postResult.getUnique() != null) {
            switch (postResult.getUnique()) {
                case 1: {
                    emailTextLayout.setError(getString(R.string.email_already_exists_error));
                    emailTextLayout.setErrorEnabled(true);
                    break;
                }
                case 2: {
                    usernameTextLayout.setError(getString(R.string.username_already_exists_error));
                    usernameTextLayout.setErrorEnabled(true);
                    break;
                }
                case 3: {
                    emailTextLayout.setError(getString(R.string.email_already_exists_error));
                    emailTextLayout.setErrorEnabled(true);
                    usernameTextLayout.setError(getString(R.string.username_already_exists_error));
                    usernameTextLayout.setErrorEnabled(true);
                    break;
                }
                default: {
                    if (isChangeEmail) {
                        emailTextLayout.setError(postResult.getDescription());
                        emailTextLayout.setErrorEnabled(true);
                    }

                    if (isChangeUsername) {
                        usernameTextLayout.setError(postResult.getDescription());
                        usernameTextLayout.setErrorEnabled(true);
                    }
                    if (isChangeLocation) {
                        locationTextLayout.setError(postResult.getDescription());
                        locationTextLayout.setErrorEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * A LoggedOutEvent closes the screen if the fragment is still attached.
     */
    @Subscribe
    public void onEvent(LoggedOutEvent event) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This nulls every bound view field; onCreateView binds again when the retained instance
        // gets a new view.
        unbinder.unbind();
    }
}
