/*
 * Wires the settings screen's views to a SettingsFragment. The constructor looks up each required
 * view in the source hierarchy, stores the containers and the adult-content switch in the
 * fragment's fields, and attaches click handlers that call the fragment's handler methods. The
 * eight clickable views are also kept in this object's own fields so that unbind can detach their
 * listeners later. Construction comes first, and unbind may run only once: a second call throws,
 * and unbind leaves the fragment's fields and this binder's view references null.
 */
package com.elbetra.sweekandroid.ui.fragments.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields and handlers are bound here; unbind sets it to null, which is how a
   * repeated unbind is detected.
   */
  private SettingsFragment target;

  /**
   * Each of these view fields holds a clicked view only so that unbind can remove the listener
   * that captures the fragment.
   */
  private View adultContentLayoutView;

  private View editProfileDetailsView;

  private View changePassView;

  private View inviteFriendsView;

  private View aboutView;

  private View selfPublishingView;

  private View privacyPolicyView;

  private View termsOfUseView;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once if the id is missing or the view is not of the given type; the
    // quoted text names the member in that error.
    target.loggedOutDetailsContainer = Utils.findRequiredViewAsType(source, R.id.logged_out_details_container, "field 'loggedOutDetailsContainer'", LinearLayout.class);
    target.loggedInDetailsContainer = Utils.findRequiredViewAsType(source, R.id.logged_in_details_container, "field 'loggedInDetailsContainer'", LinearLayout.class);
    target.loggedInAccountDetailsContainer = Utils.findRequiredViewAsType(source, R.id.loggedInAccountDetailsContainer, "field 'loggedInAccountDetailsContainer'", LinearLayout.class);
    target.loggedOutAccountDetailsContainer = Utils.findRequiredViewAsType(source, R.id.loggedOutAccountDetailsContainer, "field 'loggedOutAccountDetailsContainer'", LinearLayout.class);
    target.securitySettingsParent = Utils.findRequiredViewAsType(source, R.id.security_settings_parent, "field 'securitySettingsParent'", LinearLayout.class);
    // This layout is both stored in a fragment field and given a click handler, so one lookup
    // serves both, and its description names both the field and the method.
    view = Utils.findRequiredView(source, R.id.show_adult_content_layout, "field 'showAdultContentLayoutLayout' and method 'onShowAdultContentClick'");
    target.showAdultContentLayoutLayout = Utils.castView(view, R.id.show_adult_content_layout, "field 'showAdultContentLayoutLayout'", RelativeLayout.class);
    adultContentLayoutView = view;
    // The debouncing listener drops a second click that arrives before it re-enables, so a quick
    // double tap runs the fragment handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowAdultContentClick();
      }
    });
    target.showAdultContentLayoutSwitch = Utils.findRequiredViewAsType(source, R.id.show_adult_content_switch, "field 'showAdultContentLayoutSwitch'", Switch.class);
    // From here on the views are only click targets: the fragment gets no field for them, just the
    // listener, and each view is remembered here for unbind.
    view = Utils.findRequiredView(source, R.id.edit_profile_details_layout, "method 'onClick'");
    editProfileDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_pass_layout, "method 'onChangePassClick'");
    changePassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePassClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.social_sweek_details_layout, "method 'onInviteFriendsClick'");
    inviteFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteFriendsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_sweek_details_layout, "method 'onAboutClick'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_selft_publishing_details_layout, "method 'onSelfPubClick'");
    selfPublishingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelfPubClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_policy_details_layout, "method 'onPrivacyPolClick'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.terms_of_use_details_layout, "method 'onTermsOfUseClick'");
    termsOfUseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsOfUseClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads and clears the target before anything else, so a second call sees null and throws
    // instead of nulling fields that are already cleared.
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loggedOutDetailsContainer = null;
    target.loggedInDetailsContainer = null;
    target.loggedInAccountDetailsContainer = null;
    target.loggedOutAccountDetailsContainer = null;
    target.securitySettingsParent = null;
    target.showAdultContentLayoutLayout = null;
    target.showAdultContentLayoutSwitch = null;

    // Removing each listener drops the anonymous class's reference to the fragment, so these views
    // no longer keep the fragment reachable after unbind.
    adultContentLayoutView.setOnClickListener(null);
    adultContentLayoutView = null;
    editProfileDetailsView.setOnClickListener(null);
    editProfileDetailsView = null;
    changePassView.setOnClickListener(null);
    changePassView = null;
    inviteFriendsView.setOnClickListener(null);
    inviteFriendsView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    selfPublishingView.setOnClickListener(null);
    selfPublishingView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    termsOfUseView.setOnClickListener(null);
    termsOfUseView = null;
  }
}
