/*
 * Looks up the user-flag details fragment's edit text and report list in the inflated view by id
 * and assigns them to its fields, then nulls them again on unbind. A view that is absent or of
 * another type makes the constructor fail. unbind may run only once; a second call throws.
 */
package com.elbetra.sweekandroid.ui.fragments.flagging;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class FlagUserDetailsFragment_ViewBinding implements Unbinder {
  private FlagUserDetailsFragment target;

  @UiThread
  public FlagUserDetailsFragment_ViewBinding(FlagUserDetailsFragment target, View source) {
    // Remembered for unbind; cleared there, so a repeated call can be detected and rejected.
    this.target = target;

    target.additionalDetailsEditText = Utils.findRequiredViewAsType(source, R.id.additional_details, "field 'additionalDetailsEditText'", EditText.class);
    target.reportsRV = Utils.findRequiredViewAsType(source, R.id.reports_recycler_view, "field 'reportsRV'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlagUserDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.additionalDetailsEditText = null;
    target.reportsRV = null;
  }
}
