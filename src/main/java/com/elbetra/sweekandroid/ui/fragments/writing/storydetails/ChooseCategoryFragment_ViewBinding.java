/*
 * Looks up ChooseCategoryFragment's RecyclerView by id when bound, fails with the field name if it
 * is missing or of another type, and nulls it again on unbind.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class ChooseCategoryFragment_ViewBinding implements Unbinder {
  private ChooseCategoryFragment target;

  public ChooseCategoryFragment_ViewBinding(ChooseCategoryFragment target, View source) {
    this.target = target;

    target.categories_recycler_view = Utils.findRequiredViewAsType(source, R.id.categories_recycler_view, "field 'categories_recycler_view'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChooseCategoryFragment target = this.target;
    // Unbinding twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categories_recycler_view = null;
  }
}
