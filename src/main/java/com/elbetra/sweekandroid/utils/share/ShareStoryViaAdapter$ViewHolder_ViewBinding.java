/*
 * Looks up the share row's icon and label views in the source view and assigns them to the holder.
 * unbind nulls both fields and the stored target, so a second call throws IllegalStateException.
 */
package com.elbetra.sweekandroid.utils.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class ShareStoryViaAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShareStoryViaAdapter.ViewHolder target;

  public ShareStoryViaAdapter$ViewHolder_ViewBinding(ShareStoryViaAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, with the
    // quoted field name in the message.
    target.appIconImageView = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'appIconImageView'", ImageView.class);
    target.appNameTextView = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appNameTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareStoryViaAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIconImageView = null;
    target.appNameTextView = null;
  }
}
