/*
 * Connects a NavigationDrawerFragment to its views. The constructor looks up each required view in
 * the source hierarchy, stores it in the fragment's fields, and attaches click handlers that call
 * the fragment's methods. unbind later nulls those fields and detaches the handlers. The
 * constructor must run after the layout is inflated, and unbind may run only once per binding,
 * because a second call finds the target already cleared and throws. The five clickable views are
 * kept in this object's own fields because unbind needs them to remove listeners after the
 * fragment's references are gone.
 */
package com.elbetra.sweekandroid.ui.drawer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind and serves as the marker that the bindings have been cleared.
   */
  private NavigationDrawerFragment target;

  /**
   * Held only so unbind can detach the item-click listener from the list.
   */
  private View navDrawerListView;

  private View signUpTextView;

  private View loginTextView;

  private View notificationsParent;

  private View messagesParent;

  /**
   * Each lookup throws if the id is missing from source or the view has the wrong type, and the
   * description string names the field or method in the error. A layout change therefore fails at
   * bind time rather than later as a null field.
   */
  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View source) {
    this.target = target;

    View view;
    // The list view is looked up once and used twice: it is cast into the fragment field and given
    // the item-click listener.
    view = Utils.findRequiredView(source, R.id.nav_drawer_listview, "field 'mDrawerListView' and method 'onListItemClick'");
    target.mDrawerListView = Utils.castView(view, R.id.nav_drawer_listview, "field 'mDrawerListView'", ListView.class);
    navDrawerListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the clicked position is passed on; the row view and row id are dropped, so the
        // fragment must map the position to an item itself.
        target.onListItemClick(p2);
      }
    });
    target.loggedInDrawerHeader = Utils.findRequiredViewAsType(source, R.id.logged_in_drawer_header, "field 'loggedInDrawerHeader'", RelativeLayout.class);
    target.notLoggedInDrawerHeader = Utils.findRequiredViewAsType(source, R.id.not_logged_in_drawer_header, "field 'notLoggedInDrawerHeader'", RelativeLayout.class);
    target.authorUsernameText = Utils.findRequiredViewAsType(source, R.id.author_username_text, "field 'authorUsernameText'", TextView.class);
    target.authorNameText = Utils.findRequiredViewAsType(source, R.id.author_name_text, "field 'authorNameText'", TextView.class);
    target.verifiedImageView = Utils.findRequiredViewAsType(source, R.id.verifiedImageView, "field 'verifiedImageView'", ImageView.class);
    target.keeperImageView = Utils.findRequiredViewAsType(source, R.id.keeperImageView, "field 'keeperImageView'", ImageView.class);
    // Matched by the generic id text, so the first view with that id found under source is the one
    // bound.
    target.usernameLetterText = Utils.findRequiredViewAsType(source, R.id.text, "field 'usernameLetterText'", TextView.class);
    target.defaultProfileImageContainer = Utils.findRequiredViewAsType(source, R.id.profile_image_container, "field 'defaultProfileImageContainer'", RelativeLayout.class);
    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profile_image_view, "field 'profileImageView'", ImageView.class);
    target.notificationsCounterView = Utils.findRequiredViewAsType(source, R.id.counterNotificationsValuePanel, "field 'notificationsCounterView'", RelativeLayout.class);
    target.countTextView = Utils.findRequiredViewAsType(source, R.id.countNotificationsTextView, "field 'countTextView'", TextView.class);
    target.messagesCounterView = Utils.findRequiredViewAsType(source, R.id.counterMessagesValuePanel, "field 'messagesCounterView'", RelativeLayout.class);
    target.countMessagesTextView = Utils.findRequiredViewAsType(source, R.id.countMessagesTextView, "field 'countMessagesTextView'", TextView.class);
    // These four views are not stored on the fragment, since they are only click targets, so they
    // are looked up without a type cast.
    view = Utils.findRequiredView(source, R.id.signUpTextView, "method 'onSignUpClick'");
    signUpTextView = view;
    // The debouncing listener ignores a rapid second tap while the first is still being handled,
    // so a quick double tap does not call onSignUpClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginTextView, "method 'onLoginClick'");
    loginTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.notifications_parent, "method 'onNotificationsClick'");
    notificationsParent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotificationsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.messages_parent, "method 'onMessagesClick'");
    messagesParent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessagesClick();
      }
    });
  }

  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // Clearing target before nulling the fields makes any repeated unbind fail here instead of
    // touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields lets the views be released while the fragment object
    // outlives its view hierarchy.
    target.mDrawerListView = null;
    target.loggedInDrawerHeader = null;
    target.notLoggedInDrawerHeader = null;
    target.authorUsernameText = null;
    target.authorNameText = null;
    target.verifiedImageView = null;
    target.keeperImageView = null;
    target.usernameLetterText = null;
    target.defaultProfileImageContainer = null;
    target.profileImageView = null;
    target.notificationsCounterView = null;
    target.countTextView = null;
    target.messagesCounterView = null;
    target.countMessagesTextView = null;

    ((AdapterView<?>) navDrawerListView).setOnItemClickListener(null);
    navDrawerListView = null;
    // Each stored click target has its listener removed, since every anonymous listener captured
    // the fragment through target.
    signUpTextView.setOnClickListener(null);
    signUpTextView = null;
    loginTextView.setOnClickListener(null);
    loginTextView = null;
    notificationsParent.setOnClickListener(null);
    notificationsParent = null;
    messagesParent.setOnClickListener(null);
    messagesParent = null;
  }
}
