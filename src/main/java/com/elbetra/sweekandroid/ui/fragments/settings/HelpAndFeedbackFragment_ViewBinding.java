/*
 * Connects taps on the report-problem and FAQ rows of a HelpAndFeedbackFragment's view to its
 * onReportItemClick and onFAQItemClick handlers, and removes those listeners in unbind. No view is
 * stored on the fragment; the two rows are kept here only for unbinding.
 */
package com.elbetra.sweekandroid.ui.fragments.settings;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class HelpAndFeedbackFragment_ViewBinding implements Unbinder {
  private HelpAndFeedbackFragment target;

  private View reportProblemLayoutView;

  private View faqLayoutView;

  public HelpAndFeedbackFragment_ViewBinding(final HelpAndFeedbackFragment target, View source) {
    this.target = target;

    View view;
    // The lookup fails if the row is missing from source, and the quoted text names the handler in
    // that error.
    view = Utils.findRequiredView(source, R.id.report_problem_layout, "method 'onReportItemClick'");
    reportProblemLayoutView = view;
    // Debounced, so a quick double tap starts the feedback activity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onReportItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.faq_layout, "method 'onFAQItemClick'");
    faqLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFAQItemClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpAndFeedbackFragment target = this.target;
    // Guards against a second unbind after target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    reportProblemLayoutView.setOnClickListener(null);
    reportProblemLayoutView = null;
    faqLayoutView.setOnClickListener(null);
    faqLayoutView = null;
  }
}
