/*
 * Binds the fragment's view fields to views found by resource ID in a given source, and clears
 * them again on unbind. Each lookup goes through the ButterKnife finder, which gets a field
 * description for its error message, then casts the found view to the field's declared type.
 */
package com.elbetra.sweekandroid.ui.fragments.reading;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;

public class TagStoriesFragment$$ViewBinder<T extends TagStoriesFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.stories_grid_view, "field 'storiesGridView'");
    target.storiesGridView = (RecyclerView) finder.castView(view, R.id.stories_grid_view, "field 'storiesGridView'");
    view = finder.findRequiredView(source, R.id.progress_window, "field 'progressWindow'");
    target.progressWindow = (RelativeLayout) finder.castView(view, R.id.progress_window, "field 'progressWindow'");
    view = finder.findRequiredView(source, R.id.footer, "field 'footer'");
    target.footer = (RelativeLayout) finder.castView(view, R.id.footer, "field 'footer'");
    view = finder.findRequiredView(source, R.id.no_results_layout, "field 'noResultsLayout'");
    target.noResultsLayout = (RelativeLayout) finder.castView(view, R.id.no_results_layout, "field 'noResultsLayout'");
    // No cast is needed here because the field is declared as a plain View.
    view = finder.findRequiredView(source, R.id.invisible_footer, "field 'invisible_footer'");
    target.invisible_footer = view;
  }

  @Override
  public void unbind(T target) {
    target.storiesGridView = null;
    target.progressWindow = null;
    target.footer = null;
    target.noResultsLayout = null;
    target.invisible_footer = null;
  }
}
