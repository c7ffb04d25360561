/*
 * Binds a StoryDetailsSimpleSelectionView to five child views found by id under a root view, and
 * clears them again. Construction assigns each field; unbind sets them all to null and forgets the
 * target.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class StoryDetailsSimpleSelectionView_ViewBinding implements Unbinder {
  private StoryDetailsSimpleSelectionView target;

  public StoryDetailsSimpleSelectionView_ViewBinding(StoryDetailsSimpleSelectionView target) {
    // Searches inside the target itself, so the target must already hold all five views when this
    // runs.
    this(target, target);
  }

  public StoryDetailsSimpleSelectionView_ViewBinding(StoryDetailsSimpleSelectionView target, View view) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent or its view has another type, and the
    // quoted field name goes into that error.
    target.noSelectionLayout = Utils.findRequiredViewAsType(view, R.id.no_selection_layout, "field 'noSelectionLayout'", RelativeLayout.class);
    target.hint = Utils.findRequiredViewAsType(view, R.id.hint, "field 'hint'", TextView.class);
    target.withSelectionLayout = Utils.findRequiredViewAsType(view, R.id.with_selection_layout, "field 'withSelectionLayout'", RelativeLayout.class);
    target.hintMinimized = Utils.findRequiredViewAsType(view, R.id.hint_minimized, "field 'hintMinimized'", TextView.class);
    target.selectedText = Utils.findRequiredViewAsType(view, R.id.selected_text, "field 'selectedText'", TextView.class);
  }

  @Override
  public void unbind() {
    StoryDetailsSimpleSelectionView target = this.target;
    // Allows one unbind per binding; a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noSelectionLayout = null;
    target.hint = null;
    target.withSelectionLayout = null;
    target.hintMinimized = null;
    target.selectedText = null;
  }
}
