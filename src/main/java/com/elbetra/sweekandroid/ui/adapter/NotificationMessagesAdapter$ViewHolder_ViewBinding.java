/*
 * Looks up each view of a NotificationMessagesAdapter item by its resource id and stores it in the
 * matching ViewHolder field, then sets those fields back to null on unbind. The constructor fills
 * the fields, and unbind may succeed only once per binding object.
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

public class NotificationMessagesAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by the first unbind, and that null is what makes a second unbind fail.
   */
  private NotificationMessagesAdapter.ViewHolder target;

  public NotificationMessagesAdapter$ViewHolder_ViewBinding(NotificationMessagesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each class argument must match the view's real type in the layout. For example, the item
    // parent must be a LinearLayout and the two image containers RelativeLayouts, or the lookup
    // throws, naming the field.
    target.notificationItemParent = Utils.findRequiredViewAsType(source, R.id.notification_item_parent, "field 'notificationItemParent'", LinearLayout.class);
    target.defaultProfileImage = Utils.findRequiredViewAsType(source, R.id.default_profile_image, "field 'defaultProfileImage'", RelativeLayout.class);
    target.usernameLetterText = Utils.findRequiredViewAsType(source, R.id.usernameLetterText, "field 'usernameLetterText'", TextView.class);
    target.profileImageContainer = Utils.findRequiredViewAsType(source, R.id.profile_image_container, "field 'profileImageContainer'", RelativeLayout.class);
    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profile_image_view, "field 'profileImageView'", ImageView.class);
    target.notificationMessageText = Utils.findRequiredViewAsType(source, R.id.notification_message_text, "field 'notificationMessageText'", TextView.class);
    target.notificationTypeImage = Utils.findRequiredViewAsType(source, R.id.notification_type_image, "field 'notificationTypeImage'", ImageView.class);
    target.notificationTimestamp = Utils.findRequiredViewAsType(source, R.id.notification_timestamp, "field 'notificationTimestamp'", TextView.class);
  }

  @Override
  public void unbind() {
    NotificationMessagesAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the holder stop keeping the notification item's views
    // reachable.
    target.notificationItemParent = null;
    target.defaultProfileImage = null;
    target.usernameLetterText = null;
    target.profileImageContainer = null;
    target.profileImageView = null;
    target.notificationMessageText = null;
    target.notificationTypeImage = null;
    target.notificationTimestamp = null;
  }
}
