/*
 * Assigns the TextView with id provide_feedback_text_view from the source view to a
 * ProvideFeedbackFragment's provideFeedbackTextView field, and clears that field in unbind.
 */
package com.elbetra.sweekandroid.ui.fragments.settings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class ProvideFeedbackFragment_ViewBinding implements Unbinder {
  private ProvideFeedbackFragment target;

  public ProvideFeedbackFragment_ViewBinding(ProvideFeedbackFragment target, View source) {
    this.target = target;

    target.provideFeedbackTextView = Utils.findRequiredViewAsType(source, R.id.provide_feedback_text_view, "field 'provideFeedbackTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProvideFeedbackFragment target = this.target;
    // Throws on a second call, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.provideFeedbackTextView = null;
  }
}
