/*
 * Binds the four size text views by id and clears them on unbind.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.prefs.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class ReadingTextSizePrefView_ViewBinding implements Unbinder {
  private ReadingTextSizePrefView target;

  /**
   * The view is its own lookup root, because its layout is inflated into it.
   */
  public ReadingTextSizePrefView_ViewBinding(ReadingTextSizePrefView target) {
    this(target, target);
  }

  public ReadingTextSizePrefView_ViewBinding(ReadingTextSizePrefView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a TextView, and the quoted text
    // names the field.
    target.smallTextSizeView = Utils.findRequiredViewAsType(source, R.id.small_size_text_view, "field 'smallTextSizeView'", TextView.class);
    target.mediumTextSizeView = Utils.findRequiredViewAsType(source, R.id.medium_size_text_view, "field 'mediumTextSizeView'", TextView.class);
    target.largeTextSizeView = Utils.findRequiredViewAsType(source, R.id.large_size_text_view, "field 'largeTextSizeView'", TextView.class);
    target.hugeTextSizeView = Utils.findRequiredViewAsType(source, R.id.huge_size_text_view, "field 'hugeTextSizeView'", TextView.class);
  }

  @Override
  public void unbind() {
    ReadingTextSizePrefView target = this.target;
    // Nulling target first makes a second unbind throw rather than repeat the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the row's size fields no longer point at its child views.
    target.smallTextSizeView = null;
    target.mediumTextSizeView = null;
    target.largeTextSizeView = null;
    target.hugeTextSizeView = null;
  }
}
