/*
 * Connects ShareStoryDialogFragment's two annotated view fields to the views with matching ids in
 * the inflated layout, and clears them again on unbind.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.share;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class ShareStoryDialogFragment_ViewBinding implements Unbinder {
  private ShareStoryDialogFragment target;

  @UiThread
  public ShareStoryDialogFragment_ViewBinding(ShareStoryDialogFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing from the layout or the view has a
    // different type.
    target.appsRecyclerView = Utils.findRequiredViewAsType(source, R.id.apps_grid_view, "field 'appsRecyclerView'", RecyclerView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.share_title, "field 'titleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareStoryDialogFragment target = this.target;
    // Clearing target first makes a second unbind call throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appsRecyclerView = null;
    target.titleTextView = null;
  }
}
