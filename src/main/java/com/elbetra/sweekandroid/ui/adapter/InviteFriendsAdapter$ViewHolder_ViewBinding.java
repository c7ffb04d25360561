/*
 * Finds the row's icon and name views by resource id in an inflated row and stores them in the
 * given holder. The constructor fills both fields, and unbind empties them again.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class InviteFriendsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InviteFriendsAdapter.ViewHolder target;

  public InviteFriendsAdapter$ViewHolder_ViewBinding(InviteFriendsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, and it
    // puts the quoted field name in the error.
    target.appIconImageView = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'appIconImageView'", ImageView.class);
    target.appNameTextView = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appNameTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    InviteFriendsAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so any second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIconImageView = null;
    target.appNameTextView = null;
  }
}
