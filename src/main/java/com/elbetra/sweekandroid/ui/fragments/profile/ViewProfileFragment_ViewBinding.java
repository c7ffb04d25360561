// Generated code from Butter Knife. Do not modify!
package com.elbetra.sweekandroid.ui.fragments.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.elbetra.sweekandroid.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Fills ViewProfileFragment's view fields from an inflated layout and wires the send-message and
 * follow buttons to its click methods; unbind reverses both.
 */
public class ViewProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
   */
  private ViewProfileFragment target;

  /**
   * view7f090271 keeps the send-message button as a plain View, so unbind can detach its listener
   * after it has nulled the fragment's field.
   */
  private View view7f090271;

  /**
   * view7f090270 keeps the follow button, for the same reason.
   */
  private View view7f090270;

  @UiThread
  public ViewProfileFragment_ViewBinding(final ViewProfileFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted field description when the id is missing or has another
    // type, so the layout must contain every one of these views.
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image_view, "field 'profileImage'", ImageView.class);
    target.profileImageContainer = Utils.findRequiredViewAsType(source, R.id.profile_image_container, "field 'profileImageContainer'", RelativeLayout.class);
    target.defaultProfileImageContainer = Utils.findRequiredViewAsType(source, R.id.default_profile_image, "field 'defaultProfileImageContainer'", RelativeLayout.class);
    target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.usernameTextView, "field 'usernameTextView'", TextView.class);
    target.verifiedImageView = Utils.findRequiredViewAsType(source, R.id.verifiedImageView, "field 'verifiedImageView'", ImageView.class);
    target.keeperImageView = Utils.findRequiredViewAsType(source, R.id.keeperImageView, "field 'keeperImageView'", ImageView.class);
    target.fullnameTextView = Utils.findRequiredViewAsType(source, R.id.fullnameTextView, "field 'fullnameTextView'", TextView.class);
    target.usernameLetterTextView = Utils.findRequiredViewAsType(source, R.id.usernameLetterText, "field 'usernameLetterTextView'", TextView.class);
    // This button is both a field and a click target, so it is found once as a View, cast for the
    // field and kept for the listener.
    view = Utils.findRequiredView(source, R.id.sendMessageButton, "field 'sendMessageButton' and method 'onSendMessageClick'");
    // castView checks that the found view is a Button before the field is assigned.
    target.sendMessageButton = Utils.castView(view, R.id.sendMessageButton, "field 'sendMessageButton'", Button.class);
    view7f090271 = view;
    // Rapid repeat clicks are filtered; the handler calls onSendMessageClick on the target
    // captured by the constructor.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendMessageClick();
      }
    });
    target.followersTextView = Utils.findRequiredViewAsType(source, R.id.followersTextView, "field 'followersTextView'", TextView.class);
    target.followingTextView = Utils.findRequiredViewAsType(source, R.id.followingTextView, "field 'followingTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.followButton, "field 'followButton' and method 'onFollowClick'");
    target.followButton = Utils.castView(view, R.id.followButton, "field 'followButton'", Button.class);
    view7f090270 = view;
    // Same pattern as the send-message button: debounced clicks go to onFollowClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowClick();
      }
    });
    // The remaining views only fill fields and get no click handlers.
    target.buttonContainerLayout = Utils.findRequiredViewAsType(source, R.id.buttonContainerLayout, "field 'buttonContainerLayout'", LinearLayout.class);
    target.aboutContainer = Utils.findRequiredViewAsType(source, R.id.aboutContainer, "field 'aboutContainer'", LinearLayout.class);
    target.aboutContent = Utils.findRequiredViewAsType(source, R.id.aboutContent, "field 'aboutContent'", TextView.class);
    target.progressWindow = Utils.findRequiredViewAsType(source, R.id.progress_window, "field 'progressWindow'", RelativeLayout.class);
    target.storiesByText = Utils.findRequiredViewAsType(source, R.id.storiesByTextView, "field 'storiesByText'", TextView.class);
    target.similarStoriesRecyclerView = Utils.findRequiredViewAsType(source, R.id.similar_stories_rv, "field 'similarStoriesRecyclerView'", RecyclerView.class);
    target.parentScrollView = Utils.findRequiredViewAsType(source, R.id.parentScrollView, "field 'parentScrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewProfileFragment target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileImage = null;
    target.profileImageContainer = null;
    target.defaultProfileImageContainer = null;
    target.usernameTextView = null;
    target.verifiedImageView = null;
    target.keeperImageView = null;
    target.fullnameTextView = null;
    target.usernameLetterTextView = null;
    // Nulling the button fields does not remove their listeners; the kept views below handle that.
    target.sendMessageButton = null;
    target.followersTextView = null;
    target.followingTextView = null;
    target.followButton = null;
    target.buttonContainerLayout = null;
    target.aboutContainer = null;
    target.aboutContent = null;
    target.progressWindow = null;
    target.storiesByText = null;
    target.similarStoriesRecyclerView = null;
    target.parentScrollView = null;

    // Removing each listener drops the view's reference to its anonymous class, which holds the
    // fragment.
    view7f090271.setOnClickListener(null);
    view7f090271 = null;
    view7f090270.setOnClickListener(null);
    view7f090270 = null;
  }
}
