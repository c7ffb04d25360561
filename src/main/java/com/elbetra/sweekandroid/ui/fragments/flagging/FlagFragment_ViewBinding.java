// Generated code from Butter Knife. Do not modify!
package com.elbetra.sweekandroid.ui.fragments.flagging;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.elbetra.sweekandroid.R;
import java.lang.IllegalStateException;
import java.lang.Override;

public class FlagFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind, where it is set to null so that a repeated unbind can be detected.
   */
  private FlagFragment target;

  @UiThread
  public FlagFragment_ViewBinding(FlagFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType finds the id in source and casts the view. The quoted field name is
    // used in the exception thrown if the view is missing or has the wrong type.
    target.reportUserText = Utils.findRequiredViewAsType(source, R.id.why_report_text_view, "field 'reportUserText'", TextView.class);
    target.reportsRV = Utils.findRequiredViewAsType(source, R.id.reports_grid_view, "field 'reportsRV'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlagFragment target = this.target;
    // Calling unbind a second time throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing both fields lets the fragment drop its references to the view hierarchy being torn
    // down.
    target.reportUserText = null;
    target.reportsRV = null;
  }
}
