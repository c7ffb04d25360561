/*
 * Wires a LoginFragment to views found under a source view. The constructor fills five fields with
 * typed views and stores the login_fb_button in a field while also giving it a click handler. The
 * login button and sign-up text get only handlers, each calling a fragment method. unbind clears
 * the fields and detaches all three listeners, and it throws IllegalStateException if it is called
 * a second time.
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

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  /**
   * Holds the view behind one click listener so unbind can detach it later.
   */
  private View view7f090165;

  private View view7f090164;

  private View view7f09024b;

  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, with the quoted field name in the message, if the id is absent
    // under source or the view is not of the given class, so the layout and fields must match.
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.email_edit_text, "field 'emailEditText'", EditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.password_edit_text, "field 'passwordEditText'", EditText.class);
    target.emailTextLayout = Utils.findRequiredViewAsType(source, R.id.email_text_layout, "field 'emailTextLayout'", TextInputLayout.class);
    target.passwordTextLayout = Utils.findRequiredViewAsType(source, R.id.password_text_layout, "field 'passwordTextLayout'", TextInputLayout.class);
    target.forgotPassText = Utils.findRequiredViewAsType(source, R.id.forgot_pass_text, "field 'forgotPassText'", TextView.class);
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = Utils.findRequiredView(source, R.id.login_fb_button, "field 'loginUpFbButton' and method 'onLoginFBClick'");
    target.loginUpFbButton = Utils.castView(view, R.id.login_fb_button, "field 'loginUpFbButton'", Button.class);
    view7f090165 = view;
    // doClick receives the clicked view, but the fragment handler takes no argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginFBClick();
      }
    });
    // This view is not stored on the fragment; only the view7f090164 field keeps it, so unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.login_button, "method 'onLoginClick'");
    view7f090164 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.signup_text, "method 'onSignUpClick'");
    view7f09024b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUpClick();
      }
    });
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // target is cleared first, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEditText = null;
    target.passwordEditText = null;
    target.emailTextLayout = null;
    target.passwordTextLayout = null;
    target.forgotPassText = null;
    target.loginUpFbButton = null;

    // Removing the listeners drops the anonymous listeners' reference to the fragment, which they
    // captured through the final target.
    view7f090165.setOnClickListener(null);
    view7f090165 = null;
    view7f090164.setOnClickListener(null);
    view7f090164 = null;
    view7f09024b.setOnClickListener(null);
    view7f09024b = null;
  }
}
