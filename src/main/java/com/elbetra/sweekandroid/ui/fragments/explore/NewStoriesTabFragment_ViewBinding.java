/*
 * Generated ButterKnife binding for NewStoriesTabFragment: the constructor looks up the six
 * annotated views in the inflated layout and assigns them to the fragment's fields, and unbind
 * sets them back to null.
 */
package com.elbetra.sweekandroid.ui.fragments.explore;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class NewStoriesTabFragment_ViewBinding implements Unbinder {
  private NewStoriesTabFragment target;

  /**
   * Each lookup is required, so a view missing from the layout or of the wrong type makes
   * ButterKnife throw instead of leaving the field null.
   */
  public NewStoriesTabFragment_ViewBinding(NewStoriesTabFragment target, View source) {
    this.target = target;

    target.storiesGridView = Utils.findRequiredViewAsType(source, R.id.new_stories_grid_view, "field 'storiesGridView'", RecyclerView.class);
    target.progressWindow = Utils.findRequiredViewAsType(source, R.id.progress_window, "field 'progressWindow'", RelativeLayout.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", RelativeLayout.class);
    target.invisible_footer = Utils.findRequiredView(source, R.id.invisible_footer, "field 'invisible_footer'");
    target.createStoryTextView = Utils.findRequiredViewAsType(source, R.id.create_story_text_view, "field 'createStoryTextView'", TextView.class);
    target.noResultsLayout = Utils.findRequiredViewAsType(source, R.id.no_reading_language_results_layout, "field 'noResultsLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NewStoriesTabFragment target = this.target;
    // Unbinding is allowed only once; target is cleared first, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storiesGridView = null;
    target.progressWindow = null;
    target.footer = null;
    target.invisible_footer = null;
    target.createStoryTextView = null;
    target.noResultsLayout = null;
  }
}
