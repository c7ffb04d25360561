/*
 * Connects InviteFriendsFragment's appsRecyclerView field to the apps_grid_view view on
 * construction and clears that field on unbind.
 */
package com.elbetra.sweekandroid.ui.fragments.invitefriends;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class InviteFriendsFragment_ViewBinding implements Unbinder {
  private InviteFriendsFragment target;

  @UiThread
  public InviteFriendsFragment_ViewBinding(InviteFriendsFragment target, View source) {
    this.target = target;

    // Fails with an error naming the field if the view is missing or of another type.
    target.appsRecyclerView = Utils.findRequiredViewAsType(source, R.id.apps_grid_view, "field 'appsRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteFriendsFragment target = this.target;
    // target is nulled by the first unbind, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appsRecyclerView = null;
  }
}
