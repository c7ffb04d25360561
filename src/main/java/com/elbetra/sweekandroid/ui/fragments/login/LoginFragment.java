/*
 * Runs the login screen. It validates the e-mail and password fields, deletes stored user data,
 * then passes the credentials or a Facebook access token to SweekLoginManager. The manager answers
 * through onExecutionSuccess or onExecutionError. Facebook results reach onSuccess, onCancel or
 * onError through the CallbackManager, which onActivityResult feeds. A local
 * "registrationComplete" broadcast tells the manager that device registration has finished. A
 * successful login opens MainActivity at most once and finishes the host activity.
 */
package com.elbetra.sweekandroid.ui.fragments.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.textfield.TextInputLayout;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datasource.network.listeners.ResetPassRequestListener;
import com.elbetra.sweekandroid.eventbus.FinishPreviousActivityEvent;
import com.elbetra.sweekandroid.eventbus.LoggedInEvent;
import com.elbetra.sweekandroid.events.path.ActionType;
import com.elbetra.sweekandroid.events.path.PathEvent;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.ui.activities.login.SignUpActivity;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.login.utils.SweekLoginManager;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.SequenceExecutionListener;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.FacebookUtils;
import com.elbetra.sweekandroid.utils.UserSubscriptionsUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

/**
 * Log in with e-mail and password ({@link SweekLoginManager#startSimpleLogin}) or with Facebook
 * ({@link SweekLoginManager#startFbLogin}); "forgot password" asks the server to send a reset
 * e-mail to the address typed in the e-mail field.
 */
public class LoginFragment extends BaseFragment implements SequenceExecutionListener, FacebookCallback<LoginResult> {

    @BindView(R.id.email_edit_text)
    EditText emailEditText;
    @BindView(R.id.password_edit_text)
    EditText passwordEditText;
    @BindView(R.id.email_text_layout)
    TextInputLayout emailTextLayout;
    @BindView(R.id.password_text_layout)
    TextInputLayout passwordTextLayout;
    @BindView(R.id.forgot_pass_text)
    TextView forgotPassText;
    @BindView(R.id.login_fb_button)
    Button loginUpFbButton;

    /**
     * Created and registered in onCreate; onDestroy unregisters this same instance, so the field
     * must not be replaced in between.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Guards openMainActivity so repeated success callbacks start MainActivity and post the events
     * only once.
     */
    private boolean openedMainActivity;
    private CallbackManager callbackManager;
    private Unbinder unbinder;
    /**
     * Read from the SOURCE_PATH_KEY argument; it stays null when the key is absent, and
     * onBackPressed then reports nothing.
     */
    private PathType pathType;
    /**
     * The token from a successful Facebook login, kept for loginFb to pass to the login manager.
     */
    private AccessToken accessToken;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The manager is notified only when encrypted device info can be read; a broadcast
                // that arrives without it is ignored.
                if (AppUtils.getCryptedDeviceInfo(getContext()) != null) {
                    // Device registered; let the login manager continue.
                    SweekLoginManager.getInstance().notifyDeviceRegistrationComplete();
                }
            }
        };
        if (getArguments() != null && getArguments().containsKey("SOURCE_PATH_KEY")) {
            pathType = (PathType) getArguments().get("SOURCE_PATH_KEY");
        }
        // Registered in onCreate and removed in onDestroy, so the receiver stays active while the
        // view is destroyed and recreated.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
        if (getActivity() != null) {
            // The SDK is initialised before the CallbackManager below is created; when no activity
            // is attached, the call is skipped.
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        }
        // One manager per fragment instance: onCreateView registers this fragment on it, and
        // onActivityResult forwards results into it.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_layout;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflatedView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must run before disableErrors and the listener setup, which use the bound views;
        // onDestroyView releases the bindings through unbinder.
        unbinder = ButterKnife.bind(this, inflatedView);
        disableErrors();
        forgotPassText.setOnClickListener(v -> onForgotPassClick());
        // Registers this fragment as the Facebook callback on its own callbackManager, so login
        // results arrive in onSuccess, onCancel or onError.
        LoginManager.getInstance().registerCallback(callbackManager, this);
        return inflatedView;
    }

    @Override
    protected void viewCreated(View view) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook login result never reaches the registered
        // callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.login_button)
    void onLoginClick() {
        AppUtils.hideKeyboard(getActivity());
        // detailsAreValid also sets or clears the field errors, so after a failed click the error
        // stays visible.
        if (detailsAreValid()) {
            login();
        }
    }

    @OnClick(R.id.login_fb_button)
    void onLoginFBClick() {
        AppUtils.hideKeyboard(getActivity());
        // Clears any current Facebook session before the read-permission login starts, with this
        // fragment receiving the result.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, FacebookUtils.getFacebookPermissionsList());
    }

    @OnClick(R.id.signup_text)
    void onSignUpClick() {
        AppUtils.hideKeyboard(getActivity());
        // The login activity is finished after sign-up starts, so it is removed from the back
        // stack.
        startActivity(new Intent(getContext(), SignUpActivity.class));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void onForgotPassClick() {
        AppUtils.hideKeyboard(getActivity());
        String email = emailEditText.getText().toString().trim();
        if (!AppUtils.isEditTextValid(emailEditText)) {
            emailTextLayout.setError(getString(R.string.email_empty));
            emailTextLayout.setErrorEnabled(true);
            return;
        } else if (!AppUtils.isValidEmail(email)) {
            emailTextLayout.setError(getString(R.string.email_error));
            emailTextLayout.setErrorEnabled(true);
            return;
        }
        emailTextLayout.setError(null);
        emailTextLayout.setErrorEnabled(false);

        // Both callbacks below hide the dialog; a success with a null or empty message shows no
        // toast.
        DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()));
        getRetrofitRemoteDataRepository().forgotPassword(email, new ResetPassRequestListener() {
            @Override
            public void onRequestSuccess(String message) {
                DialogUtils.getInstance().hideProgressDialog();
                // getContext() is checked because the fragment may be detached by the time the
                // response arrives.
                if (getContext() != null && message != null && !message.isEmpty()) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRequestFailed(Throwable throwable) {
                throwable.printStackTrace();
                DialogUtils.getInstance().hideProgressDialog();
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.request_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        accessToken = loginResult.getAccessToken();
        // With a null token nothing is saved and no login starts.
        if (accessToken != null) {
            FacebookUtils.saveFbAccessToken(getContext(), accessToken);
            loginFb();
        }
    }

    @Override
    public void onCancel() {
        DialogUtils.getInstance().hideProgressDialog();
    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        DialogUtils.getInstance().hideProgressDialog();
    }

    private void disableErrors() {
        emailTextLayout.setErrorEnabled(false);
        emailTextLayout.setError(null);
        passwordTextLayout.setErrorEnabled(false);
        passwordTextLayout.setError(null);
    }

    /**
     * Checks the e-mail field first, then the password, and stops at the first field that fails;
     * unlike onForgotPassClick, the e-mail format is not checked here.
     */
    private boolean detailsAreValid() {
        if (!AppUtils.isEditTextValid(emailEditText)) {
            emailTextLayout.setError(getString(R.string.email_empty));
            emailTextLayout.setErrorEnabled(true);
            return false;
        } else {
            emailTextLayout.setError(null);
            emailTextLayout.setErrorEnabled(false);
        }
        if (!AppUtils.isEditTextValid(passwordEditText)) {
            passwordTextLayout.setError(getString(R.string.password_error));
            passwordTextLayout.setErrorEnabled(true);
            return false;
        } else {
            passwordTextLayout.setError(null);
            passwordTextLayout.setErrorEnabled(false);
        }
        return true;
    }

    private void login() {
        DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()));
        // Both login paths delete the local user data before the login manager starts.
        AuthUtils.Companion.getInstance().deleteAllUserData(getContext(), getLocalDataRepository());
        String email = emailEditText.getText().toString().trim();
        // The password is not trimmed, unlike the e-mail, so leading and trailing spaces are sent
        // as typed.
        String password = passwordEditText.getText().toString();
        SweekLoginManager.getInstance()
                .startSimpleLogin(new WeakReference<Context>(getContext()), getRetrofitRemoteDataRepository(),
                        email, password, this);
    }

    private void loginFb() {
        DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(getContext()));
        AuthUtils.Companion.getInstance().deleteAllUserData(getContext(), getLocalDataRepository());
        SweekLoginManager.getInstance()
                .startFbLogin(new WeakReference<Context>(getContext()), getRetrofitRemoteDataRepository(), accessToken,
                        this);
    }

    private void openMainActivity() {
        if (!openedMainActivity) {
            openedMainActivity = true;
            UserSubscriptionsUtils.subscribeToTopics(getContext());
            // Both events are posted and the dialog is hidden before MainActivity starts, and the
            // host activity is then finished.
            EventBus.getDefault().post(new FinishPreviousActivityEvent("main_activity"));
            Intent mainActivityIntent = new Intent(getContext(), MainActivity.class);
            EventBus.getDefault().post(new LoggedInEvent());
            DialogUtils.getInstance().hideProgressDialog();
            startActivity(mainActivityIntent);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Nothing in this class calls this method. When a source path was given, it emits an
     * unsuccessful-login path event for that path.
     */
    public void onBackPressed() {
        if (pathType != null) {
            PathEvent pathEvent = new PathEvent(pathType, ActionType.UNSUCCESSFUL_LOG_IN_ACTION);
            pathEvent.emitCorrespondingEvent(getContext(), getRetrofitRemoteDataRepository());
        }
    }

    @Override
    public void onExecutionSuccess() {
        openMainActivity();
    }

    @Override
    public void onExecutionError(Object object) {
        DialogUtils.getInstance().hideProgressDialog();
        // A String error is shown as it is; any other object shows the generic invalid-credentials
        // text.
        if (object instanceof String) {
            Toast.makeText(getContext(), (String) object, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), R.string.invalid_credentials, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released in each onDestroyView, and onCreateView binds them again.
        unbinder.unbind();
    }
}
