/*
 * Fills the fragment's three annotated view fields from the inflated layout and clears them again
 * on unbind.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.prefs;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class ReadingPreferencesFragment_ViewBinding implements Unbinder {
  private ReadingPreferencesFragment target;

  public ReadingPreferencesFragment_ViewBinding(ReadingPreferencesFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted text
    // names the field in that error.
    target.textSizeContainer = Utils.findRequiredViewAsType(source, R.id.text_size_layout, "field 'textSizeContainer'", LinearLayout.class);
    target.fontFaceContainer = Utils.findRequiredViewAsType(source, R.id.font_face, "field 'fontFaceContainer'", LinearLayout.class);
    target.nightModeSwitch = Utils.findRequiredViewAsType(source, R.id.night_mode_switch, "field 'nightModeSwitch'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    ReadingPreferencesFragment target = this.target;
    // Clearing target first makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textSizeContainer = null;
    target.fontFaceContainer = null;
    target.nightModeSwitch = null;
  }
}
