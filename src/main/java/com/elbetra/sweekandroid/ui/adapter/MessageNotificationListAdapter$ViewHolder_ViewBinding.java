/*
 * Finds the eleven views of a message row in an inflated layout and stores them in the holder. The
 * views are the clickable parent, the photo and letter-placeholder containers, the name texts,
 * separate read and unread message texts, and the timestamp. unbind clears all of them and the
 * holder reference, and a second call throws.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class MessageNotificationListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MessageNotificationListAdapter.ViewHolder target;

  public MessageNotificationListAdapter$ViewHolder_ViewBinding(
      MessageNotificationListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails when its id is missing from the layout or the view has a different type,
    // and it names the field in the error.
    target.messageItemParent = Utils.findRequiredViewAsType(source, R.id.message_item_parent, "field 'messageItemParent'", LinearLayout.class);
    target.profileImageContainer = Utils.findRequiredViewAsType(source, R.id.profile_image_container, "field 'profileImageContainer'", RelativeLayout.class);
    target.imageContainer = Utils.findRequiredViewAsType(source, R.id.image_container, "field 'imageContainer'", RelativeLayout.class);
    target.defaultProfileImage = Utils.findRequiredViewAsType(source, R.id.default_profile_image, "field 'defaultProfileImage'", RelativeLayout.class);
    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profile_image_view, "field 'profileImageView'", ImageView.class);
    // The letter text sits inside defaultProfileImage and is shown instead of the photo when no
    // image is available.
    target.usernameLetterText = Utils.findRequiredViewAsType(source, R.id.usernameLetterText, "field 'usernameLetterText'", TextView.class);
    target.fullnameTextView = Utils.findRequiredViewAsType(source, R.id.fullname_text_view, "field 'fullnameTextView'", TextView.class);
    target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.username_text_view, "field 'usernameTextView'", TextView.class);
    // Unread and read message texts are separate views; binding shows one and hides the other.
    target.messageContentUnreadTextView = Utils.findRequiredViewAsType(source, R.id.message_content_unread_text_view, "field 'messageContentUnreadTextView'", TextView.class);
    target.messageContentReadTextView = Utils.findRequiredViewAsType(source, R.id.message_content_read_text_view, "field 'messageContentReadTextView'", TextView.class);
    target.messageTimestampTextView = Utils.findRequiredViewAsType(source, R.id.message_timestamp, "field 'messageTimestampTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MessageNotificationListAdapter.ViewHolder target = this.target;
    // target is nulled before the fields, so a repeated unbind stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageItemParent = null;
    target.profileImageContainer = null;
    target.imageContainer = null;
    target.defaultProfileImage = null;
    target.profileImageView = null;
    target.usernameLetterText = null;
    target.fullnameTextView = null;
    target.usernameTextView = null;
    target.messageContentUnreadTextView = null;
    target.messageContentReadTextView = null;
    target.messageTimestampTextView = null;
  }
}
