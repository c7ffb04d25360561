/*
 * Binds TagStoriesFragment's annotated view fields to views looked up by id in the inflated
 * layout, and clears them again on unbind.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.tag;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class TagStoriesFragment_ViewBinding implements Unbinder {
  private TagStoriesFragment target;

  /**
   * findRequiredViewAsType fails when an id is missing or its view has another type;
   * invisible_footer only needs findRequiredView because its field is a plain View.
   */
  public TagStoriesFragment_ViewBinding(TagStoriesFragment target, View source) {
    this.target = target;

    target.storiesGridView = Utils.findRequiredViewAsType(source, R.id.popular_stories_grid_view, "field 'storiesGridView'", RecyclerView.class);
    target.progressWindow = Utils.findRequiredViewAsType(source, R.id.progress_window, "field 'progressWindow'", RelativeLayout.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", RelativeLayout.class);
    target.noResultsLayout = Utils.findRequiredViewAsType(source, R.id.no_results_layout, "field 'noResultsLayout'", RelativeLayout.class);
    target.invisible_footer = Utils.findRequiredView(source, R.id.invisible_footer, "field 'invisible_footer'");
  }

  @Override
  public void unbind() {
    TagStoriesFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storiesGridView = null;
    target.progressWindow = null;
    target.footer = null;
    target.noResultsLayout = null;
    target.invisible_footer = null;
  }
}
