/*
 * Binds the profile list RecyclerView and the progress overlay from a root view into
 * ViewProfileFollowingFragment, and nulls them on unbind. The constructor is meant for the UI
 * thread and needs both ids in the layout; a binding can be unbound only once.
 */
package com.elbetra.sweekandroid.ui.fragments.profile;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class ViewProfileFollowingFragment_ViewBinding implements Unbinder {
  private ViewProfileFollowingFragment target;

  @UiThread
  public ViewProfileFollowingFragment_ViewBinding(ViewProfileFollowingFragment target,
      View source) {
    this.target = target;

    // Throws if the id is missing or the view is not of the expected type.
    target.profilesRecyclerView = Utils.findRequiredViewAsType(source, R.id.profiles_rv, "field 'profilesRecyclerView'", RecyclerView.class);
    target.progressWindow = Utils.findRequiredViewAsType(source, R.id.progress_window, "field 'progressWindow'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewProfileFollowingFragment target = this.target;
    // Hit when unbind is called again on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profilesRecyclerView = null;
    // After this the fragment's null checks on these views take effect.
    target.progressWindow = null;
  }
}
