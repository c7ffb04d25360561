/*
 * Binds a SetupEmailFragment's three view fields by id from a source view and clears them again in
 * unbind. No listeners are attached. unbind throws IllegalStateException on a second call, because
 * it nulls target first.
 */
package com.elbetra.sweekandroid.ui.fragments.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.elbetra.sweekandroid.R;

public class SetupEmailFragment_ViewBinding implements Unbinder {
  private SetupEmailFragment target;

  public SetupEmailFragment_ViewBinding(SetupEmailFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing or the view is not of the
    // given class.
    target.emaiTextInputLayout = Utils.findRequiredViewAsType(source, R.id.email_text_layout, "field 'emaiTextInputLayout'", TextInputLayout.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.email_edit_text, "field 'emailEditText'", EditText.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SetupEmailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emaiTextInputLayout = null;
    target.emailEditText = null;
    target.descriptionTextView = null;
  }
}
