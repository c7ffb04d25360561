/*
 * Fills the six @BindView fields of a StoryDetailsDropDownSelectionView by finding each id under a
 * source view, and nulls them again on unbind. findRequiredViewAsType throws an exception naming
 * the field when an id is missing or has another view type.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class StoryDetailsDropDownSelectionView_ViewBinding implements Unbinder {
  private StoryDetailsDropDownSelectionView target;

  /**
   * With only a target given, the target view itself is searched for the child ids.
   */
  public StoryDetailsDropDownSelectionView_ViewBinding(
      StoryDetailsDropDownSelectionView target) {
    this(target, target);
  }

  public StoryDetailsDropDownSelectionView_ViewBinding(
      StoryDetailsDropDownSelectionView target, View source) {
    this.target = target;

    target.noSelectionLayout = Utils.findRequiredViewAsType(source, R.id.no_selection_layout, "field 'noSelectionLayout'", RelativeLayout.class);
    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
    target.withSelectionLayout = Utils.findRequiredViewAsType(source, R.id.with_selection_layout, "field 'withSelectionLayout'", RelativeLayout.class);
    target.hintMinimized = Utils.findRequiredViewAsType(source, R.id.hint_minimized, "field 'hintMinimized'", TextView.class);
    target.selectedText = Utils.findRequiredViewAsType(source, R.id.selected_value, "field 'selectedText'", TextView.class);
    target.noSelectedValue = Utils.findRequiredViewAsType(source, R.id.no_selected_value, "field 'noSelectedValue'", TextView.class);
  }

  /**
   * A second call throws IllegalStateException, because the first call sets target to null.
   */
  @Override
  public void unbind() {
    StoryDetailsDropDownSelectionView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noSelectionLayout = null;
    target.hint = null;
    target.withSelectionLayout = null;
    target.hintMinimized = null;
    target.selectedText = null;
    target.noSelectedValue = null;
  }
}
