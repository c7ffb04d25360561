/*
 * Binds the views of a ProfileListAdapter.ViewHolder by resource id and clears them again.
 * ButterKnife.bind, called in the holder's constructor, locates and runs this binder. The
 * constructor looks up each required view by id and expected type. Unbind releases the target and
 * nulls every field, and may run only once.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class ProfileListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProfileListAdapter.ViewHolder target;

  @UiThread
  public ProfileListAdapter$ViewHolder_ViewBinding(ProfileListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup passes the field's name, so a view missing from the layout, or one of the wrong
    // type, fails at bind time with a message naming that field.
    target.profileItemParent = Utils.findRequiredViewAsType(source, R.id.profile_item_parent, "field 'profileItemParent'", LinearLayout.class);
    target.defaultProfileImage = Utils.findRequiredViewAsType(source, R.id.default_profile_image, "field 'defaultProfileImage'", RelativeLayout.class);
    target.usernameLetterText = Utils.findRequiredViewAsType(source, R.id.usernameLetterText, "field 'usernameLetterText'", TextView.class);
    target.profileImageContainer = Utils.findRequiredViewAsType(source, R.id.profile_image_container, "field 'profileImageContainer'", RelativeLayout.class);
    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profile_image_view, "field 'profileImageView'", ImageView.class);
    target.verifiedImageView = Utils.findRequiredViewAsType(source, R.id.verifiedImageView, "field 'verifiedImageView'", ImageView.class);
    target.keeperImageView = Utils.findRequiredViewAsType(source, R.id.keeperImageView, "field 'keeperImageView'", ImageView.class);
    target.fullnameTextView = Utils.findRequiredViewAsType(source, R.id.fullname_text_view, "field 'fullnameTextView'", TextView.class);
    target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.username_text_view, "field 'usernameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileListAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is released before its fields are nulled, so the binder holds no reference to the
    // holder afterwards.
    this.target = null;

    target.profileItemParent = null;
    target.defaultProfileImage = null;
    target.usernameLetterText = null;
    target.profileImageContainer = null;
    target.profileImageView = null;
    target.verifiedImageView = null;
    target.keeperImageView = null;
    target.fullnameTextView = null;
    target.usernameTextView = null;
  }
}
