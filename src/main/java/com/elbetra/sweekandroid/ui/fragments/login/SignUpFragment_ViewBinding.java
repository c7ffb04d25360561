/*
 * Connects the sign-up screen's layout views to fields of a SignUpFragment and routes clicks on
 * five views to the fragment's handler methods. The constructor finds each required view in
 * source, casts it, and stores it on the target. It also keeps its own reference to every
 * clickable view. unbind later reverses both steps and may run only once.
 */
package com.elbetra.sweekandroid.ui.fragments.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.elbetra.sweekandroid.R;

public class SignUpFragment_ViewBinding implements Unbinder {
  private SignUpFragment target;

  /**
   * Clickable views are kept here so unbind can detach their listeners after the fragment's fields
   * are nulled. The sign-up and login views have no matching fragment field.
   */
  private View signUpFbButtonView;
  private View termsTextView;
  private View privacyPolicyTextView;
  private View signUpButtonView;
  private View loginTextView;

  public SignUpFragment_ViewBinding(final SignUpFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent from source or the
    // view is not of the given type. The quoted text names the field in that message.
    target.emailTextLayout = Utils.findRequiredViewAsType(source, R.id.email_text_layout, "field 'emailTextLayout'", TextInputLayout.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.email_edit_text, "field 'emailEditText'", EditText.class);
    target.usernameTextLayout = Utils.findRequiredViewAsType(source, R.id.username_text_layout, "field 'usernameTextLayout'", TextInputLayout.class);
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.username_edit_text, "field 'usernameEditText'", EditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.password_edit_text, "field 'passwordEditText'", EditText.class);
    target.passwordTextLayout = Utils.findRequiredViewAsType(source, R.id.password_text_layout, "field 'passwordTextLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.sign_up_fb_button, "field 'signUpFbButton' and method 'onSignUpFBClick'");
    target.signUpFbButton = Utils.castView(view, R.id.sign_up_fb_button, "field 'signUpFbButton'", Button.class);
    signUpFbButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a quick double tap calls onSignUpFBClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUpFBClick();
      }
    });
    target.passRequirement = Utils.findRequiredViewAsType(source, R.id.passRequirement, "field 'passRequirement'", TextView.class);
    view = Utils.findRequiredView(source, R.id.terms_text, "field 'termsTextView' and method 'onTermsClick'");
    target.termsTextView = Utils.castView(view, R.id.terms_text, "field 'termsTextView'", TextView.class);
    termsTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_text, "field 'privacyPolicyTextView' and method 'onPrivacyClick'");
    target.privacyPolicyTextView = Utils.castView(view, R.id.privacy_text, "field 'privacyPolicyTextView'", TextView.class);
    privacyPolicyTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyClick();
      }
    });
    // Only a click handler is bound here. The view is not stored on the fragment, so
    // signUpButtonView holds the only reference kept.
    view = Utils.findRequiredView(source, R.id.sign_up_button, "method 'onSignUpClick'");
    signUpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_text, "method 'onLoginClick'");
    loginTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
  }

  @Override
  public void unbind() {
    SignUpFragment target = this.target;
    // Clearing target just below makes a second unbind call fail here instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailTextLayout = null;
    target.emailEditText = null;
    target.usernameTextLayout = null;
    target.usernameEditText = null;
    target.passwordEditText = null;
    target.passwordTextLayout = null;
    target.signUpFbButton = null;
    target.passRequirement = null;
    target.termsTextView = null;
    target.privacyPolicyTextView = null;

    // Each anonymous listener captures the fragment, so leaving the listeners on the views would
    // keep the fragment reachable from its view tree.
    signUpFbButtonView.setOnClickListener(null);
    signUpFbButtonView = null;
    termsTextView.setOnClickListener(null);
    termsTextView = null;
    privacyPolicyTextView.setOnClickListener(null);
    privacyPolicyTextView = null;
    signUpButtonView.setOnClickListener(null);
    signUpButtonView = null;
    loginTextView.setOnClickListener(null);
    loginTextView = null;
  }
}
