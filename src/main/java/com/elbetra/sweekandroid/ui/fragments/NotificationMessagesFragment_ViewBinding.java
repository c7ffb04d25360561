/*
 * Looks up NotificationMessagesFragment's recycler view, progress overlay and no-results layout in
 * its inflated view and assigns them to its fields. unbind clears those fields and can run only
 * once per binding instance.
 */
package com.elbetra.sweekandroid.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class NotificationMessagesFragment_ViewBinding implements Unbinder {
  private NotificationMessagesFragment target;

  @UiThread
  public NotificationMessagesFragment_ViewBinding(NotificationMessagesFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or has another view type, so the fragment layout must
    // define notifications_rv, progress_window and no_results_layout.
    target.notificationsRecyclerView = Utils.findRequiredViewAsType(source, R.id.notifications_rv, "field 'notificationsRecyclerView'", RecyclerView.class);
    target.progressWindow = Utils.findRequiredViewAsType(source, R.id.progress_window, "field 'progressWindow'", RelativeLayout.class);
    target.noResultsLayout = Utils.findRequiredViewAsType(source, R.id.no_results_layout, "field 'noResultsLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NotificationMessagesFragment target = this.target;
    // Clearing target first makes any later unbind call fail with an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's view fields are null, so code running after view destruction must
    // check them.
    target.notificationsRecyclerView = null;
    target.progressWindow = null;
    target.noResultsLayout = null;
  }
}
