/*
 * Binds the five annotated child views of the font field by id and releases them on unbind.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.prefs.views;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class FontFaceSelectionView_ViewBinding implements Unbinder {
  private FontFaceSelectionView target;

  /**
   * A custom view serves as its own lookup root, because its layout is inflated into it.
   */
  public FontFaceSelectionView_ViewBinding(FontFaceSelectionView target) {
    this(target, target);
  }

  public FontFaceSelectionView_ViewBinding(FontFaceSelectionView target, View source) {
    this.target = target;

    // Each required lookup throws when the id is absent or the view has another type, naming the
    // field from the quoted text.
    target.noSelectionLayout = Utils.findRequiredViewAsType(source, R.id.no_selection_layout, "field 'noSelectionLayout'", RelativeLayout.class);
    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
    target.withSelectionLayout = Utils.findRequiredViewAsType(source, R.id.with_selection_layout, "field 'withSelectionLayout'", RelativeLayout.class);
    target.hintMinimized = Utils.findRequiredViewAsType(source, R.id.hint_minimized, "field 'hintMinimized'", TextView.class);
    target.selectedText = Utils.findRequiredViewAsType(source, R.id.selected_text, "field 'selectedText'", TextView.class);
  }

  @Override
  public void unbind() {
    FontFaceSelectionView target = this.target;
    // target is nulled before the fields are cleared, so a repeated unbind fails at once instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the field view no longer holds references to its child views.
    target.noSelectionLayout = null;
    target.hint = null;
    target.withSelectionLayout = null;
    target.hintMinimized = null;
    target.selectedText = null;
  }
}
