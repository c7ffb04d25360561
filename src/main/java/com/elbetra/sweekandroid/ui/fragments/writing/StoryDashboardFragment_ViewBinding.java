/*
 * Binds the story dashboard's chapter list, footer and progress overlay into the fragment and
 * routes footer clicks to its handler. unbind clears the three fields and the footer listener, and
 * it throws if the bindings were already cleared.
 */
package com.elbetra.sweekandroid.ui.fragments.writing;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class StoryDashboardFragment_ViewBinding implements Unbinder {
  private StoryDashboardFragment target;

  private View footerView;

  public StoryDashboardFragment_ViewBinding(final StoryDashboardFragment target, View source) {
    this.target = target;

    View view;
    target.chaptersRecyclerView = Utils.findRequiredViewAsType(source, R.id.chapters_list, "field 'chaptersRecyclerView'", RecyclerView.class);
    // Fetched once as a View because it is both assigned to a field and given the listener.
    view = Utils.findRequiredView(source, R.id.footer, "field 'footer' and method 'onFooterClick'");
    target.footer = Utils.castView(view, R.id.footer, "field 'footer'", RelativeLayout.class);
    footerView = view;
    // Debounced, so repeated taps within one frame trigger onFooterClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFooterClick();
      }
    });
    target.progressWindow = Utils.findRequiredViewAsType(source, R.id.progress_window, "field 'progressWindow'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    StoryDashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chaptersRecyclerView = null;
    target.footer = null;
    target.progressWindow = null;

    // Detaching the listener stops the footer from holding the fragment through it.
    footerView.setOnClickListener(null);
    footerView = null;
  }
}
