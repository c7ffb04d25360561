// Generated code from Butter Knife. Do not modify!
package com.elbetra.sweekandroid.ui.fragments;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.elbetra.sweekandroid.R;
import java.lang.IllegalStateException;
import java.lang.Override;

public class AppInfoFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind, where it is set to null so that a second unbind can be detected.
   */
  private AppInfoFragment target;

  @UiThread
  public AppInfoFragment_ViewBinding(AppInfoFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up the id in source and casts the view. The quoted field name
    // goes into the exception thrown if the view is missing or has the wrong type.
    target.appVersionText = Utils.findRequiredViewAsType(source, R.id.app_version_text, "field 'appVersionText'", TextView.class);
    target.serverVersionText = Utils.findRequiredViewAsType(source, R.id.server_version_text, "field 'serverVersionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppInfoFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to a view hierarchy that is being
    // destroyed.
    target.appVersionText = null;
    target.serverVersionText = null;
  }
}
