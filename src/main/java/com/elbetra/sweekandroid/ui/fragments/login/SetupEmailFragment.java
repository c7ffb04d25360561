/*
 * Shows a screen where the user enters an email address and submits it through a "next" item in
 * the toolbar. Touching that item hides the keyboard and checks that the field is non-empty and
 * well formed. If the checks pass and the device is online, it sends a User carrying only the
 * email through updateUser. getUserRequestListener then either shows the server's error on the
 * input layout, or saves the email locally, posts a SelectedFieldValue event and finishes the
 * activity. Views are bound in onCreateView and released in onDestroyView.
 */
package com.elbetra.sweekandroid.ui.fragments.login;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.User;
import com.elbetra.sweekandroid.datamodels.UserPostResult;
import com.elbetra.sweekandroid.datasource.network.listeners.PostUserRequestListener;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class SetupEmailFragment extends BaseFragment {
    @BindView(R.id.email_text_layout)
    TextInputLayout emaiTextInputLayout;

    @BindView(R.id.email_edit_text)
    EditText emailEditText;

    @BindView(R.id.descriptionTextView)
    TextView descriptionTextView;

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout from getLayoutId, here forgot_pass_layout. Binding
        // must come next so the fields are set before descriptionTextView is used.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(SetupEmailFragment.this, v);
        // Without this call, onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);

        descriptionTextView.setText(R.string.setup_email_description);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.change_email_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_save);
        // Because the item now has a custom action view, touches reach that view rather than
        // onOptionsItemSelected, so the handler goes on save_button below.
        menuItem.setActionView(R.layout.save_menu_item);

        final View menuItemActView = menuItem.getActionView();

        final TextView textView = menuItemActView.findViewById(R.id.save_button);
        textView.setText(R.string.action_next);
        textView.setTextColor(Color.WHITE);
        textView.setVisibility(View.VISIBLE);

        // Returning false leaves each touch event unconsumed.
        textView.setOnTouchListener((view, motionEvent) -> {
            AppUtils.hideKeyboard(getActivity());

            if (detailsAreValid()) {
                if (AppUtils.haveNetworkConnection(getContext())) {
                    // Only the email is set; every other User field stays as a new User leaves it.
                    User user = new User();
                    user.setEmail(emailEditText.getText().toString());

                    // The token comes from the base class, and the response arrives in
                    // getUserRequestListener.
                    getRetrofitRemoteDataRepository().updateUser(getToken(), user, getUserRequestListener);
                } else {
                    DialogUtils.getInstance().showOneButtonDialog(new WeakReference<>(getActivity()) , R.string.ok, R.string.offline_account_edit_error);
                }
            }

            return false;
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Separates the two kinds of result: a server reply that reports an error is shown on the
     * field, any other reply is saved, and a thrown failure gets the offline dialog.
     */
    private PostUserRequestListener getUserRequestListener = new PostUserRequestListener() {
        @Override
        public void onRequestSuccess(UserPostResult result) {
            // A null result is ignored, with no dialog and no navigation.
            if (result == null) return;
            if (result.isError()) {
                DialogUtils.getInstance().hideProgressDialog();
                showError(result);
            } else {
                saveDetails();
            }
        }

        @Override
        public void onRequestFailed(Throwable throwable) {
            // A failed request shows the same message as having no connection. The getActivity
            // check skips the dialog when the fragment is detached.
            throwable.printStackTrace();
            if (getActivity() != null) {
                DialogUtils.getInstance().showOneButtonDialog(new WeakReference<>(getActivity()), R.string.ok, R.string.offline_account_edit_error);
            }
        }
    };

    private void saveDetails() {
        // The field is read again here, so the stored and posted email is whatever the field holds
        // when the response arrives.
        AuthUtils.Companion.getInstance().saveUserEmail(getContext(), emailEditText.getText().toString());
        EventBus.getDefault().post(new SelectedFieldValue(FieldType.EMAIL, emailEditText.getText().toString()));

        // With no activity attached, the email is still saved and posted, but no screen is closed.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void showError(UserPostResult result) {
        // Codes 1 and 3 show the already-exists message, and any other non-null code shows the
        // server's description. A null code leaves the layout untouched. For example, unique 3
        // gives email_already_exists_error, and unique 2 gives getDescription().
        if (result.getUnique() != null) {
            switch (result.getUnique()) {
                case 1:
                    emaiTextInputLayout.setError(getString(R.string.email_already_exists_error));
                    emaiTextInputLayout.setErrorEnabled(true);
                    break;
                default:
                    emaiTextInputLayout.setError(result.getDescription());
                    emaiTextInputLayout.setErrorEnabled(true);
                    break;
                case 3:
                    emaiTextInputLayout.setError(getString(R.string.email_already_exists_error));
                    emaiTextInputLayout.setErrorEnabled(true);
                    break;
            }
        }
    }

    /**
     * Runs two checks in order: emptiness via isEditTextValid, giving email_empty, then format,
     * giving email_error. The first failure sets its message and returns false, so at most one
     * error is shown.
     */
    private boolean detailsAreValid() {
        String emailText = emailEditText.getText().toString();

        if (!AppUtils.isEditTextValid(emailEditText)) {
            emaiTextInputLayout.setError(getString(R.string.email_empty));
            emaiTextInputLayout.setErrorEnabled(true);
            return false;
        }

        if (!AppUtils.isValidEmail(emailText)) {
            emaiTextInputLayout.setError(getString(R.string.email_error));
            emaiTextInputLayout.setErrorEnabled(true);
            return false;
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound fields, and it throws if done twice, so it must pair with the
        // single bind in onCreateView.
        unbinder.unbind();
    }

    @Override
    protected void viewCreated(View view) {}

    @Override
    protected int getLayoutId() {
        return R.layout.forgot_pass_layout;
    }
}
