/*
 * Copies the share dialog's two views onto the fragment's fields. bind looks up each id as a
 * required view and casts it to the field's type, so a layout without one of these ids, or with
 * the wrong view type, fails at bind time.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;

public class ShareDialogFragment$$ViewBinder<T extends com.elbetra.sweekandroid.ui.fragments.reading.share.ShareDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.apps_grid_view, "field 'appsRecyclerView'");
    target.appsRecyclerView = finder.castView(view, R.id.apps_grid_view, "field 'appsRecyclerView'");
    view = finder.findRequiredView(source, R.id.share_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.share_title, "field 'titleTextView'");
  }

  /**
   * Clears both fields so the fragment keeps no views once its view is gone; this runs through
   * ButterKnife.unbind in onDestroyView.
   */
  @Override public void unbind(T target) {
    target.appsRecyclerView = null;
    target.titleTextView = null;
  }
}
