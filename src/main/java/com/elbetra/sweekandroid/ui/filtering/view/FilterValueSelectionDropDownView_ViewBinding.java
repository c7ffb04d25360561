/*
 * Connects FilterValueSelectionDropDownView's two TextView fields to the views with ids hint and
 * selected_value, and clears them again on unbind.
 */
package com.elbetra.sweekandroid.ui.filtering.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class FilterValueSelectionDropDownView_ViewBinding implements Unbinder {
  private FilterValueSelectionDropDownView target;

  @UiThread
  public FilterValueSelectionDropDownView_ViewBinding(FilterValueSelectionDropDownView target) {
    // Uses the view itself as the search root for the child ids.
    this(target, target);
  }

  @UiThread
  public FilterValueSelectionDropDownView_ViewBinding(FilterValueSelectionDropDownView target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so the
    // layout must contain both TextViews.
    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
    target.selectedText = Utils.findRequiredViewAsType(source, R.id.selected_value, "field 'selectedText'", TextView.class);
  }

  @Override
  public void unbind() {
    FilterValueSelectionDropDownView target = this.target;
    // A binding can be cleared once, and a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fields so the view no longer references its children after unbinding.
    target.hint = null;
    target.selectedText = null;
  }
}
