/*
 * Fills each of the fragment's bound view fields by id lookup in the given root view, and unbind
 * clears them again so the fragment's null checks can tell its views are gone.
 */
package com.elbetra.sweekandroid.ui.fragments.explore.categorytab;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class CategoryTabFragment_ViewBinding implements Unbinder {
  private CategoryTabFragment target;

  public CategoryTabFragment_ViewBinding(CategoryTabFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is missing from the layout or the
    // view has another type.
    target.categoriesRecyclerView = Utils.findRequiredViewAsType(source, R.id.category_stories_grid_view, "field 'categoriesRecyclerView'", RecyclerView.class);
    target.progressWindow = Utils.findRequiredViewAsType(source, R.id.progress_window, "field 'progressWindow'", RelativeLayout.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", RelativeLayout.class);
    target.invisible_footer = Utils.findRequiredView(source, R.id.invisible_footer, "field 'invisible_footer'");
    target.createStoryTextView = Utils.findRequiredViewAsType(source, R.id.create_story_text_view, "field 'createStoryTextView'", TextView.class);
    target.noResultsLayout = Utils.findRequiredViewAsType(source, R.id.no_reading_language_results_layout, "field 'noResultsLayout'", RelativeLayout.class);
    target.noResultsText = Utils.findRequiredViewAsType(source, R.id.no_results_text, "field 'noResultsText'", TextView.class);
  }

  @Override
  public void unbind() {
    CategoryTabFragment target = this.target;
    // Target is nulled on the first call, so a second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoriesRecyclerView = null;
    target.progressWindow = null;
    target.footer = null;
    target.invisible_footer = null;
    target.createStoryTextView = null;
    target.noResultsLayout = null;
    target.noResultsText = null;
  }
}
