/*
 * Wires the flag-selection screen's views. bind finds the prompt TextView and the reasons
 * RecyclerView by id and casts them into the target's fields. unbind sets both fields to null.
 */
package com.elbetra.sweekandroid.ui.fragments.flagging;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;

public class FlagFragment$$ViewBinder<T extends FlagFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.why_report_text_view, "field 'reportUserText'");
    target.reportUserText = finder.castView(view, R.id.why_report_text_view, "field 'reportUserText'");
    view = finder.findRequiredView(source, R.id.reports_grid_view, "field 'reportsRV'");
    target.reportsRV = finder.castView(view, R.id.reports_grid_view, "field 'reportsRV'");
  }

  /**
   * Clears the two fields that bind filled.
   */
  @Override public void unbind(T target) {
    target.reportUserText = null;
    target.reportsRV = null;
  }
}
