/*
 * Binds the launcher's background ImageView by id and clears it on unbind; a second unbind throws
 * IllegalStateException.
 */
package com.elbetra.sweekandroid.ui.activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class LauncherScreen_ViewBinding implements Unbinder {
  private LauncherScreen target;

  public LauncherScreen_ViewBinding(LauncherScreen target) {
    // Activity form: the view is looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LauncherScreen_ViewBinding(LauncherScreen target, View source) {
    this.target = target;

    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
  }

  @Override
  public void unbind() {
    LauncherScreen target = this.target;
    // target becomes null after the first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
  }
}
