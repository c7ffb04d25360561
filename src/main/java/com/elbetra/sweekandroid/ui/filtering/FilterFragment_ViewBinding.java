/*
 * Connects FilterFragment's filterContainer and clearAllText fields to views found under the given
 * root, and routes debounced clicks on the clear-all text to onClearAllClicked. unbind nulls those
 * fields and removes the click listener; a second call throws IllegalStateException.
 */
package com.elbetra.sweekandroid.ui.filtering;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class FilterFragment_ViewBinding implements Unbinder {
  private FilterFragment target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View view2131296398;

  public FilterFragment_ViewBinding(final FilterFragment target, View source) {
    this.target = target;

    View view;
    target.filterContainer = Utils.findRequiredViewAsType(source, R.id.filter_container, "field 'filterContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.clear_all_text, "field 'clearAllText' and method 'onClearAllClicked'");
    target.clearAllText = Utils.castView(view, R.id.clear_all_text, "field 'clearAllText'", TextView.class);
    view2131296398 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearAllClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FilterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterContainer = null;
    target.clearAllText = null;

    view2131296398.setOnClickListener(null);
    view2131296398 = null;
  }
}
