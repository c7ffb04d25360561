/*
 * Wires an EditProfileFragment's views into its fields and routes taps on four views to its
 * handler methods, then undoes all of it in unbind. The constructor looks up each view by id in
 * the source view, stores ten of them in fields on the fragment, and keeps the four clickable
 * views here so their listeners can be removed later. unbind may run only once after construction.
 */
package com.elbetra.sweekandroid.ui.fragments.settings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.elbetra.sweekandroid.R;

public class EditProfileFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; setting it to null marks the bindings as cleared, which a second unbind
   * call detects.
   */
  private EditProfileFragment target;

  /**
   * Kept so unbind can detach its click listener; the same view is also given to the fragment as
   * uploadImageButton.
   */
  private View uploadImageButtonView;

  /**
   * This view and the two below have click handlers but no fragment field, so they are stored only
   * for unbind to clear their listeners.
   */
  private View changeImageButtonView;

  private View closeIconView;

  private View rotateIconView;

  /**
   * source must contain every listed id with the expected type, or the lookup fails; the quoted
   * text names the field or method in that error.
   */
  public EditProfileFragment_ViewBinding(final EditProfileFragment target, View source) {
    this.target = target;

    target.uploadImageContainer = Utils.findRequiredViewAsType(source, R.id.uploadImageContainer, "field 'uploadImageContainer'", RelativeLayout.class);
    target.usernameLetterTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'usernameLetterTextView'", TextView.class);
    View view;
    // A single lookup serves both the uploadImageButton field and its click handler, so the same
    // View is cast, stored and given a listener.
    view = Utils.findRequiredView(source, R.id.upload_image_button, "field 'uploadImageButton' and method 'onUploadClick'");
    target.uploadImageButton = Utils.castView(view, R.id.upload_image_button, "field 'uploadImageButton'", Button.class);
    uploadImageButtonView = view;
    // The debouncing listener ignores rapid repeated taps, so a fast double tap calls
    // onUploadClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onUploadClick();
      }
    });
    target.changeImageContainer = Utils.findRequiredViewAsType(source, R.id.changeImageContainer, "field 'changeImageContainer'", RelativeLayout.class);
    target.defaultProfileImageContainer = Utils.findRequiredViewAsType(source, R.id.default_profile_image, "field 'defaultProfileImageContainer'", RelativeLayout.class);
    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profile_image_view, "field 'profileImageView'", ImageView.class);
    target.inputLayoutFullname = Utils.findRequiredViewAsType(source, R.id.input_layout_fullname, "field 'inputLayoutFullname'", TextInputLayout.class);
    target.fullnameEditText = Utils.findRequiredViewAsType(source, R.id.fullname_edit_view, "field 'fullnameEditText'", EditText.class);
    target.inputLayoutAbout = Utils.findRequiredViewAsType(source, R.id.input_layout_about, "field 'inputLayoutAbout'", TextInputLayout.class);
    target.aboutEditText = Utils.findRequiredViewAsType(source, R.id.about_edit_view, "field 'aboutEditText'", EditText.class);
    // The view variable is reused for each click-only lookup, so each result is copied into its
    // own field before the next reassignment.
    view = Utils.findRequiredView(source, R.id.change_image_button, "method 'onChangeButtonClick'");
    changeImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onChangeButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_icn, "method 'onCloseButtonClick'");
    closeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rotate_icn, "method 'onRotateButtonClick'");
    rotateIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRotateButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileFragment target = this.target;
    // A second call fails here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the view tree be released while the fragment object
    // itself lives on.
    target.uploadImageContainer = null;
    target.usernameLetterTextView = null;
    target.uploadImageButton = null;
    target.changeImageContainer = null;
    target.defaultProfileImageContainer = null;
    target.profileImageView = null;
    target.inputLayoutFullname = null;
    target.fullnameEditText = null;
    target.inputLayoutAbout = null;
    target.aboutEditText = null;

    // Each listener holds a reference to the fragment, so it is removed before the view reference
    // is dropped.
    uploadImageButtonView.setOnClickListener(null);
    uploadImageButtonView = null;
    changeImageButtonView.setOnClickListener(null);
    changeImageButtonView = null;
    closeIconView.setOnClickListener(null);
    closeIconView = null;
    rotateIconView.setOnClickListener(null);
    rotateIconView = null;
  }
}
