/*
 * Assigns ProfileListFragment's profilesRecyclerView and progressWindow from its inflated view and
 * nulls them on unbind.
 */
package com.elbetra.sweekandroid.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class ProfileListFragment_ViewBinding implements Unbinder {
  private ProfileListFragment target;

  @UiThread
  public ProfileListFragment_ViewBinding(ProfileListFragment target, View source) {
    this.target = target;

    // Throws if profiles_rv or progress_window is missing from the layout or has another type.
    target.profilesRecyclerView = Utils.findRequiredViewAsType(source, R.id.profiles_rv, "field 'profilesRecyclerView'", RecyclerView.class);
    target.progressWindow = Utils.findRequiredViewAsType(source, R.id.progress_window, "field 'progressWindow'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ProfileListFragment target = this.target;
    // Only the first unbind succeeds, and later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's request callbacks rely on these nulls to detect a destroyed view.
    target.profilesRecyclerView = null;
    target.progressWindow = null;
  }
}
