/*
 * Wires the flag-details screen's views. bind looks up the free-text EditText and the RecyclerView
 * of chosen reasons by id and casts them into the target's fields. unbind sets both fields to null
 * so the fragment stops referencing them.
 */
package com.elbetra.sweekandroid.ui.fragments.flagging;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;

public class FlagDetailsFragment$$ViewBinder<T extends FlagDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.additional_details, "field 'additionalDetailsEditText'");
    target.additionalDetailsEditText = finder.castView(view, R.id.additional_details, "field 'additionalDetailsEditText'");
    view = finder.findRequiredView(source, R.id.reports_recycler_view, "field 'reportsRV'");
    target.reportsRV = finder.castView(view, R.id.reports_recycler_view, "field 'reportsRV'");
  }

  /**
   * Undoes bind by clearing both fields.
   */
  @Override public void unbind(T target) {
    target.additionalDetailsEditText = null;
    target.reportsRV = null;
  }
}
