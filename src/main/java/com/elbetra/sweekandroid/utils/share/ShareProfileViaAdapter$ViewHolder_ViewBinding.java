/*
 * Connects a ShareProfileViaAdapter.ViewHolder to its row layout. The constructor looks up the
 * icon and name views by id and stores them in the holder's fields, and it fails if either view is
 * missing or has the wrong type. unbind clears the fields again.
 */
package com.elbetra.sweekandroid.utils.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class ShareProfileViaAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShareProfileViaAdapter.ViewHolder target;

  public ShareProfileViaAdapter$ViewHolder_ViewBinding(ShareProfileViaAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.appIconImageView = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'appIconImageView'", ImageView.class);
    target.appNameTextView = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appNameTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareProfileViaAdapter.ViewHolder target = this.target;
    // Guards against a second unbind: the target reference is cleared before the fields, so any
    // later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIconImageView = null;
    target.appNameTextView = null;
  }
}
