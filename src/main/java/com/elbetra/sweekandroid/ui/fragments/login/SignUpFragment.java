/*
 * Runs the account sign-up screen, offering either an email, username and password form or
 * Facebook sign-in as the way to create the account. Form input is checked locally first, and the
 * request is then handed to SweekLoginManager, which reports back through
 * SequenceExecutionListener callbacks. For Facebook, the LoginManager result comes back through
 * onActivityResult and the CallbackManager into onSuccess, onCancel or onError. If the Facebook
 * sign-up fails for most reasons, the code falls back to a Facebook login. Every successful path
 * ends in openMainActivty, which the openedMainActivity flag lets run at most once.
 */
package com.elbetra.sweekandroid.ui.fragments.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.PostUserRequestBody;
import com.elbetra.sweekandroid.datamodels.UserPostResult;
import com.elbetra.sweekandroid.eventbus.FinishPreviousActivityEvent;
import com.elbetra.sweekandroid.eventbus.LoggedInEvent;
import com.elbetra.sweekandroid.events.path.ActionType;
import com.elbetra.sweekandroid.events.path.PathEvent;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.ui.activities.login.LoginActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.login.utils.SweekLoginManager;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.SequenceExecutionListener;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.FacebookUtils;
import com.elbetra.sweekandroid.utils.UserSubscriptionsUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * The fragment is itself the listener for the email sign-up sequence and the Facebook login
 * callback. The Facebook sign-up and Facebook login sequences each use their own anonymous
 * listener field below.
 */
public class SignUpFragment extends BaseFragment implements SequenceExecutionListener, FacebookCallback<LoginResult> {
    /**
     * Matches a single space character only, so tabs and other whitespace are not caught by the
     * password space check.
     */
    private static final Pattern spacesPattern = Pattern.compile("[ ]");
    /**
     * Matches any character outside ASCII letters, digits and underscore; a single find() hit
     * makes a username illegal, e.g. "john_doe1" passes and "john.doe" fails.
     */
    private static final Pattern usernamePattern = Pattern.compile("[^a-zA-Z0-9_]");
    /**
     * Used with matches(), so the whole password must hold at least one digit and one uppercase
     * letter and be 8 to 200 characters long, e.g. "Abcdefg1" passes and "abcdefg1" fails for
     * lacking an uppercase letter.
     */
    private static final Pattern passwordPattern = Pattern.compile("((?=.*\\d)(?=.*[A-Z]).{8,200})");

    private static String FB_PUBLIC_PROFILE_PERMISSION = "public_profile";
    private static String FB_EMAIL_PERMISSION = "email";

    @BindView(R.id.email_edit_text)
    EditText emailEditText;
    @BindView(R.id.email_text_layout)
    TextInputLayout emailTextLayout;

    @BindView(R.id.username_edit_text)
    EditText usernameEditText;
    @BindView(R.id.username_text_layout)
    TextInputLayout usernameTextLayout;

    @BindView(R.id.password_edit_text)
    EditText passwordEditText;
    @BindView(R.id.password_text_layout)
    TextInputLayout passwordTextLayout;

    @BindView(R.id.sign_up_fb_button)
    Button signUpFbButton;

    @BindView(R.id.privacy_text)
    TextView privacyPolicyTextView;

    @BindView(R.id.terms_text)
    TextView termsTextView;

    @BindView(R.id.passRequirement)
    TextView passRequirement;

    /**
     * Tracks whether the password is currently shown in plain text; flipped only by showPassClick.
     */
    private boolean isPassShown;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Guard set on the first openMainActivty call, so later success callbacks cannot start
     * MainActivity a second time.
     */
    private boolean openedMainActivity;

    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger facebookEventsLogger;

    private CallbackManager callbackManager;

    private Unbinder unbinder;

    /**
     * Where the user came from, read from the "SOURCE_PATH_KEY" argument; stays null when no such
     * argument was given, and then onBackPressed emits nothing.
     */
    private PathType pathType;

    /**
     * Set in onSuccess and read later by signUpFb and by the loginFb fallback, so both use the
     * same Facebook token.
     */
    private AccessToken accessToken;

    /**
     * One counter shared by onCancel and onError and never reset, so it limits Facebook retries
     * over the whole life of the fragment.
     */
    private int signUpRetries = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics loggers are created only when an activity is attached; the logging methods
        // below rely on them being non-null.
        if (getActivity() != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
            facebookEventsLogger = AppEventsLogger.newLogger(getActivity());
        }
        // Reacts to the local "registrationComplete" broadcast, but only forwards it to the login
        // manager once encrypted device info can be read.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AppUtils.getCryptedDeviceInfo(getContext()) != null) {
                    // Device registered; let the login manager continue.
                    SweekLoginManager.getInstance().notifyDeviceRegistrationComplete();
                }
            }
        };
        if (getArguments() != null && getArguments().containsKey("SOURCE_PATH_KEY")) {
            pathType = (PathType) getArguments().get("SOURCE_PATH_KEY");
        }
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the fragment instance.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
        initFacebook();
    }

    private void initFacebook(){
        if(getActivity() != null){
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        }
        // The same CallbackManager is passed to LoginManager in onCreateView and fed activity
        // results in onActivityResult; both must use this one instance for Facebook results to
        // arrive.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sign_up_fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflatedView = super.onCreateView(inflater, container, savedInstanceState);
        // Views must be bound before the listener setup and disableErrors below, since both use
        // the bound fields.
        unbinder = ButterKnife.bind(this, inflatedView);
        setupPassFieldListeners();
        disableErrors();
        // Registers this fragment as the receiver of Facebook login results; the results only
        // arrive because onActivityResult forwards them to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, this);
        return inflatedView;
    }

    @Override
    protected void viewCreated(View view) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the Facebook login activity result on, which in turn triggers onSuccess, onCancel
        // or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void openUrl(String pageUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(pageUrl));
        startActivity(intent);
    }

    /**
     * Records the sign-up in Firebase with method "facebook" or "email"; it needs
     * mFirebaseAnalytics, which onCreate sets only when an activity is attached.
     */
    private void logFirebaseSuccessfullSignUpEvent(boolean isFbRegistration) {
        Bundle params = new Bundle();
        if (isFbRegistration) {
            params.putString(FirebaseAnalytics.Param.METHOD, "facebook");
        } else {
            params.putString(FirebaseAnalytics.Param.METHOD, "email");
        }
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
    }

    /**
     * Facebook-side counterpart of the Firebase sign-up event, using the registration method
     * parameter with the same two values.
     */
    public void logFacebookSuccessfullSignUpEvent(boolean isFbRegistration) {
        Bundle parameters = new Bundle();
        if (isFbRegistration) {
            parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "facebook");
        } else {
            parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "email");
        }
        facebookEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
    }

    private void setupPassFieldListeners() {
        passwordEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the initial press is checked, so a single tap toggles visibility once
                // instead of on every move or release event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touch landed on the right compound drawable (index 2)
                    if (event.getRawX() >= SignUpFragment.this.passwordEditText.getRight() - SignUpFragment.this.passwordEditText
                            .getCompoundDrawables()[2].getBounds().width()) {
                        showPassClick();
                    }
                }
                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement keep working.
                return false;
            }
        });

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the password rules hint on focus unless an error is already shown there.
                // Nothing here hides it again when focus is lost.
                if (hasFocus && !passwordTextLayout.isErrorEnabled()) {
                    passRequirement.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick(R.id.sign_up_button)
    void onSignUpClick() {
        AppUtils.hideKeyboard(getActivity());
        // The network sign-up starts only after all three fields pass local validation.
        if (detailsAreValid()) {
            signUp();
        }
    }

    @OnClick(R.id.sign_up_fb_button)
    void onSignUpFBClick() {
        AppUtils.hideKeyboard(getActivity());
        // Logs out of any earlier Facebook session first, so the login dialog asks for the
        // permissions afresh.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(FB_PUBLIC_PROFILE_PERMISSION, FB_EMAIL_PERMISSION));
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // A null token ends the flow silently, with no dialog and no error.
        accessToken = loginResult.getAccessToken();
        if (accessToken != null) {
            FacebookUtils.saveFbAccessToken(getContext(), accessToken);
            signUpFb();
        }
    }

    @Override
    public void onCancel() {
        // Retries after a cancel at most twice, asking only for public_profile without email.
        // Because the counter is shared, cancel, cancel, cancel gives two retries and then stops
        // at a count of 2.
        if (signUpRetries < 2) {
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(FB_PUBLIC_PROFILE_PERMISSION));
            signUpRetries++;
        }
    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        // Retries after an error only while the counter is still 0, so one earlier retry from
        // either onCancel or onError stops any error retry. Unlike onCancel it does not log out
        // first.
        if (signUpRetries < 1) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(FB_PUBLIC_PROFILE_PERMISSION, FB_EMAIL_PERMISSION));
            signUpRetries++;
        }
    }

    @OnClick(R.id.login_button)
    void onLoginClick() {
        openLoginActivity();
    }

    /**
     * Finishes the host activity after starting LoginActivity, so back navigation does not return
     * to this sign-up screen.
     */
    private void openLoginActivity() {
        AppUtils.hideKeyboard(getActivity());
        startActivity(new Intent(getContext(), LoginActivity.class));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.terms_text)
    void onTermsClick() {
        AppUtils.hideKeyboard(getActivity());
        openUrl(AppUtils.getTermsPageUrl());
    }

    @OnClick(R.id.privacy_text)
    void onPrivacyClick() {
        AppUtils.hideKeyboard(getActivity());
        openUrl(AppUtils.getPrivacyPageUrl());
    }

    void showPassClick() {
        isPassShown = !isPassShown;
        AppUtils.showPass(passwordEditText, isPassShown);
        // The icon shows the action the next tap will take: the hide icon while the text is
        // visible, the show icon while it is masked.
        int rightDrawable = isPassShown ? R.drawable.hide_pass_vector : R.drawable.show_pass_vector;
        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightDrawable, 0);
    }

    /**
     * Resets all three fields to a no-error state when the view is created.
     */
    private void disableErrors() {
        emailTextLayout.setErrorEnabled(false);
        emailTextLayout.setError(null);
        emailTextLayout.invalidate();

        usernameTextLayout.setErrorEnabled(false);
        usernameTextLayout.setError(null);
        usernameTextLayout.invalidate();

        passwordTextLayout.setErrorEnabled(false);
        passwordTextLayout.setError(null);
        passwordTextLayout.invalidate();

        // Guarded because getView() can be null when this runs.
        if (getView() != null) {
            getView().refreshDrawableState();
        }
    }

    /**
     * Checks email, then username, then password, and returns at the first failure. Fields after a
     * failing one are not checked and keep whatever error state they had before.
     */
    private boolean detailsAreValid() {
        String email = emailEditText.getText().toString();
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // Email order: the isEditTextValid check, then address format, then a 200-character cap. A
        // well-formed 201-character address therefore gets the max-length message.
        if (!AppUtils.isEditTextValid(emailEditText)) {
            emailTextLayout.setError(getString(R.string.email_empty));
            emailTextLayout.setErrorEnabled(true);
            return false;
        } else if (!AppUtils.isValidEmail(email)) {
            emailTextLayout.setError(getString(R.string.email_error));
            emailTextLayout.setErrorEnabled(true);
            return false;
        } else if (email.length() > 200) {
            emailTextLayout.setError(getString(R.string.email_max_chars_error));
            emailTextLayout.setErrorEnabled(true);
            return false;
        } else {
            emailTextLayout.setError(null);
            emailTextLayout.setErrorEnabled(false);
        }
        if (!AppUtils.isEditTextValid(usernameEditText)) {
            usernameTextLayout.setError(getString(R.string.username_error));
            usernameTextLayout.setCounterEnabled(false);
            usernameTextLayout.setErrorEnabled(true);
            return false;
        } else if (username.length() > 30) {
            usernameTextLayout.setCounterEnabled(true);
            usernameTextLayout.setError(null);
            usernameTextLayout.setErrorEnabled(false);
            return false;
        } else if (!isLegalUsername(username)) {
            usernameTextLayout.setCounterEnabled(false);
            usernameTextLayout.setErrorEnabled(true);
            usernameTextLayout.setError(getString(R.string.username_special_characters_error));
            return false;
        } else {
            usernameTextLayout.setCounterEnabled(true);
            usernameTextLayout.setError(null);
            usernameTextLayout.setErrorEnabled(false);
        }

        if (!AppUtils.isEditTextValid(passwordEditText)) {
            passwordTextLayout.setError(getString(R.string.password_error));
            passwordTextLayout.setErrorEnabled(true);
            passRequirement.setVisibility(View.GONE);
            return false;
        } else if (password.length() > 200) {
            passwordTextLayout.setError(getString(R.string.password_max_chars_error));
            passwordTextLayout.setErrorEnabled(true);
            passRequirement.setVisibility(View.GONE);
            return false;
        } else if (!isLegalPassword(password)) {
            return false;
        } else {
            passwordTextLayout.setError(null);
            passwordTextLayout.setErrorEnabled(false);
            passRequirement.setVisibility(View.VISIBLE);
        }
        return true;
    }

    private boolean isLegalUsername(String username) {
        return !usernamePattern.matcher(username).find();
    }

    /**
     * Has a side effect: on failure it writes the password error and hides the requirements hint.
     * It reports spaces only when the rest of the pattern matches, e.g. "Abc defg1" gets the
     * spaces message, while "abc defg" gets the general invalid message.
     */
    private boolean isLegalPassword(String password) {
        Matcher passwordMatcher = passwordPattern.matcher(password);
        Matcher spacesMatcher = spacesPattern.matcher(password);
        boolean containsSpaces = spacesMatcher.find();
        if (passwordMatcher.matches()) {
            if (containsSpaces) {
                passwordTextLayout.setError(getString(R.string.password_not_valid_spaces_error));
                passwordTextLayout.setErrorEnabled(true);
                passRequirement.setVisibility(View.GONE);
                return false;
            } else {
                return true;
            }
        } else {
            passwordTextLayout.setError(getString(R.string.password_not_valid_error));
            passwordTextLayout.setErrorEnabled(true);
            passRequirement.setVisibility(View.GONE);
            return false;
        }
    }

    private void signUp() {
        // The progress dialog shown here is hidden again either in onExecutionError or in
        // openMainActivty.
        DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()));
        // Local user data is wiped before the new account is posted, so a failed sign-up still
        // leaves the app without the earlier user's data.
        AuthUtils.Companion.getInstance().deleteAllUserData(getContext(), getLocalDataRepository());
        String email = emailEditText.getText().toString();
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        PostUserRequestBody userToPost = new PostUserRequestBody(getContext(), email, username, password);
        // Passes this fragment as the listener, so results come back to onExecutionSuccess and
        // onExecutionError at the bottom of this class.
        SweekLoginManager.getInstance()
                .startSimpleSignUp(new WeakReference<Context>(getContext()), getRetrofitRemoteDataRepository(),
                        userToPost, this);
    }

    private void signUpFb() {
        DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()));
        AuthUtils.Companion.getInstance().deleteAllUserData(getContext(), getLocalDataRepository());
        // Uses the token saved in onSuccess; results go to signWithFbExecutionListener, which may
        // fall back to loginFb.
        SweekLoginManager.getInstance()
                .startFbSignUp(new WeakReference<Context>(getContext()), getRetrofitRemoteDataRepository(), accessToken,
                        signWithFbExecutionListener);
    }


    /**
     * Fallback after a failed Facebook sign-up. It uses the same token and shows no new progress
     * dialog, because the error listener has already hidden it.
     */
    private void loginFb() {
        SweekLoginManager.getInstance()
                .startFbLogin(new WeakReference<Context>(getContext()), getRetrofitRemoteDataRepository(), accessToken,
                        loginWithFbExecutionListener);
    }

    private void showError(UserPostResult userPostResult) {
        // A null unique code shows nothing. Codes 1 to 3 all mark both email and username with the
        // same already-exists message.
        if (userPostResult.getUnique() != null) {
            switch (userPostResult.getUnique()) {
                case 1:
                    emailTextLayout.setError(getString(R.string.email_or_username_already_exists_error));
                    emailTextLayout.setErrorEnabled(true);
                    usernameTextLayout.setError(getString(R.string.email_or_username_already_exists_error));
                    usernameTextLayout.setErrorEnabled(true);
                    break;
                case 2:
                    emailTextLayout.setError(getString(R.string.email_or_username_already_exists_error));
                    emailTextLayout.setErrorEnabled(true);
                    usernameTextLayout.setError(getString(R.string.email_or_username_already_exists_error));
                    usernameTextLayout.setErrorEnabled(true);
                    break;
                case 3:
                    emailTextLayout.setError(getString(R.string.email_or_username_already_exists_error));
                    emailTextLayout.setErrorEnabled(true);
                    usernameTextLayout.setError(getString(R.string.email_or_username_already_exists_error));
                    usernameTextLayout.setErrorEnabled(true);
                    break;
                case 4:
                    // Code 4 is handled as a created account that still needs verification. It
                    // clears the password error, shows a dialog whose button opens the login
                    // screen, and logs only the Facebook sign-up event, not the Firebase one.
                    passwordTextLayout.setError(null);
                    passwordTextLayout.setErrorEnabled(false);
                    passRequirement.setVisibility(View.VISIBLE);
                    DialogUtils.getInstance().showOneButtonDialog(new WeakReference<FragmentActivity>(getActivity()), onVerificationDialogButtonClickListener, R.string.ok, R.string.verification_needed_error);
                    logFacebookSuccessfullSignUpEvent(false);
                    break;
                default:
                    // Any other code puts the server's description text on the email field.
                    emailTextLayout.setError(userPostResult.getDescription());
                    emailTextLayout.setErrorEnabled(true);
            }
        }
    }

    /**
     * Runs when the verification dialog's button is tapped, sending the user to the login screen.
     */
    private View.OnClickListener onVerificationDialogButtonClickListener = (v -> openLoginActivity());

    /**
     * Handles the login that follows a failed Facebook sign-up. Success logs no sign-up event,
     * since no new account was created.
     */
    private SequenceExecutionListener loginWithFbExecutionListener = new SequenceExecutionListener() {
        @Override
        public void onExecutionSuccess() {
            openMainActivty(false);
        }

        @Override
        public void onExecutionError(Object object) {
            DialogUtils.getInstance().hideProgressDialog();
            // Both the UserPostResult and the String error show the same already-exists toast. Any
            // other non-null type only hides the dialog.
            if (object != null) {
                if (object instanceof UserPostResult) {
                    Toast.makeText(getContext(), R.string.email_already_exists_error, Toast.LENGTH_SHORT).show();
                } else if (object instanceof String) {
                    Toast.makeText(getContext(), R.string.email_already_exists_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.sign_up_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles the Facebook sign-up. Errors other than a missing email are retried as a Facebook
     * login.
     */
    private SequenceExecutionListener signWithFbExecutionListener = new SequenceExecutionListener() {

        @Override
        public void onExecutionSuccess() {
            logFirebaseSuccessfullSignUpEvent(true);
            logFacebookSuccessfullSignUpEvent(true);
            openMainActivty(false);
        }

        @Override
        public void onExecutionError(Object object) {
            DialogUtils.getInstance().hideProgressDialog();
            if (object != null) {
                if (object instanceof UserPostResult) {
                    UserPostResult status = (UserPostResult) object;
                    // A missing email still counts as signed in: MainActivity opens with the flag
                    // that asks for an email.
                    if (status.getUnique() != null && status.getUnique().equals(UserPostResult.EMAIL_MISSING_ID)) {
                        openMainActivty(true);
                    } else {
                        loginFb();
                    }
                } else if (object instanceof String) {
                    loginFb();
                }
            } else {
                loginFb();
            }
        }
    };

    /**
     * Subscribes to topics, posts the finish and logged-in events, hides the dialog and starts
     * MainActivity. The flag check makes repeat calls do nothing.
     */
    private void openMainActivty(boolean emailMissing) {
        if (!openedMainActivity) {
            openedMainActivity = true;
            UserSubscriptionsUtils.subscribeToTopics(getContext());
            // Posted before MainActivity starts, with "main_activity" identifying which screen is
            // excluded from being finished.
            EventBus.getDefault().post(new FinishPreviousActivityEvent("main_activity"));
            Intent mainActivityIntent = new Intent(getContext(), MainActivity.class);
            if (emailMissing) {
                // Set only for the Facebook sign-up path where the server reported no email.
                mainActivityIntent.putExtra("REQUEST_EMAIL_KEY", true);
            }
            EventBus.getDefault().post(new LoggedInEvent());
            DialogUtils.getInstance().hideProgressDialog();
            startActivity(mainActivityIntent);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Records an unsuccessful sign-up on the source path only when the fragment was opened with a
     * path argument. It neither consumes the back press nor changes navigation.
     */
    public void onBackPressed() {
        if (pathType != null) {
            PathEvent pathEvent = new PathEvent(pathType, ActionType.UNSUCCESSFUL_SIGN_UP_ACTION);
            pathEvent.emitCorrespondingEvent(getContext(), getRetrofitRemoteDataRepository());
        }
    }

    /**
     * Success of the email sign-up: logs both analytics events with method "email" before leaving
     * for MainActivity.
     */
    @Override
    public void onExecutionSuccess() {
        logFirebaseSuccessfullSignUpEvent(false);
        logFacebookSuccessfullSignUpEvent(false);
        openMainActivty(false);
    }

    @Override
    public void onExecutionError(Object object) {
        DialogUtils.getInstance().hideProgressDialog();
        if (object != null) {
            // A UserPostResult goes to showError, and a String is shown as a long toast exactly as
            // received. Null shows the generic message, and any other type only hides the dialog.
            if (object instanceof UserPostResult) {
                showError((UserPostResult) object);
            } else if (object instanceof String) {
                Toast.makeText(getContext(), (String) object, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.sign_up_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views; the bound fields must not be used after this point.
        unbinder.unbind();
    }

}
