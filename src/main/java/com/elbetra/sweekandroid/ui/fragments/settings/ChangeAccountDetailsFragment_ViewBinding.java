/*
 * ButterKnife binding for ChangeAccountDetailsFragment. The constructor finds each required view
 * in source by id and assigns it to the matching package-private field; a missing view or wrong
 * type makes findRequiredViewAsType throw, naming the field in the message. unbind nulls those
 * same fields and drops the target, so it may run only once per binding.
 */
package com.elbetra.sweekandroid.ui.fragments.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.elbetra.sweekandroid.R;

public class ChangeAccountDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null exactly between construction and the first unbind; unbind uses it to detect a
   * repeated call.
   */
  private ChangeAccountDetailsFragment target;

  public ChangeAccountDetailsFragment_ViewBinding(ChangeAccountDetailsFragment target,
      View source) {
    this.target = target;

    // The description string is used only in the exception message when the lookup fails.
    target.emailTextLayout = Utils.findRequiredViewAsType(source, R.id.email_text_layout, "field 'emailTextLayout'", TextInputLayout.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.email_edit_text, "field 'emailEditText'", EditText.class);
    target.usernameTextLayout = Utils.findRequiredViewAsType(source, R.id.username_text_layout, "field 'usernameTextLayout'", TextInputLayout.class);
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.username_edit_text, "field 'usernameEditText'", EditText.class);
    target.locationTextLayout = Utils.findRequiredViewAsType(source, R.id.location_text_layout, "field 'locationTextLayout'", TextInputLayout.class);
    target.locationEditText = Utils.findRequiredViewAsType(source, R.id.location_edit_text, "field 'locationEditText'", EditText.class);
    target.oldPassTextLayout = Utils.findRequiredViewAsType(source, R.id.old_password_text_layout, "field 'oldPassTextLayout'", TextInputLayout.class);
    target.oldPassEditText = Utils.findRequiredViewAsType(source, R.id.old_password_edit_text, "field 'oldPassEditText'", EditText.class);
    target.newPassTextLayout = Utils.findRequiredViewAsType(source, R.id.new_password_text_layout, "field 'newPassTextLayout'", TextInputLayout.class);
    target.newPassEditText = Utils.findRequiredViewAsType(source, R.id.new_password_edit_text, "field 'newPassEditText'", EditText.class);
    target.changePasswordLayout = Utils.findRequiredViewAsType(source, R.id.change_password_layout, "field 'changePasswordLayout'", LinearLayout.class);
    target.passRequirement = Utils.findRequiredViewAsType(source, R.id.passRequirement, "field 'passRequirement'", TextView.class);
  }

  @Override
  public void unbind() {
    ChangeAccountDetailsFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the binding no longer holds the fragment.
    this.target = null;

    // Each field bound in the constructor is reset here, so the fragment holds no views once its
    // view is destroyed.
    target.emailTextLayout = null;
    target.emailEditText = null;
    target.usernameTextLayout = null;
    target.usernameEditText = null;
    target.locationTextLayout = null;
    target.locationEditText = null;
    target.oldPassTextLayout = null;
    target.oldPassEditText = null;
    target.newPassTextLayout = null;
    target.newPassEditText = null;
    target.changePasswordLayout = null;
    target.passRequirement = null;
  }
}
