/*
 * Binds the drop-down row's hint and selected-value text views by id and clears them on unbind; a
 * missing or wrongly typed view fails at construction.
 */
package com.elbetra.sweekandroid.ui.fragments.settings.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class AccountSettingsSelectionDropDown_ViewBinding implements Unbinder {
  private AccountSettingsSelectionDropDown target;

  public AccountSettingsSelectionDropDown_ViewBinding(AccountSettingsSelectionDropDown target) {
    // With one argument, the row serves as its own view root to search.
    this(target, target);
  }

  public AccountSettingsSelectionDropDown_ViewBinding(AccountSettingsSelectionDropDown target, View source) {
    this.target = target;

    target.hint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
    target.selectedText = Utils.findRequiredViewAsType(source, R.id.selected_value, "field 'selectedText'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountSettingsSelectionDropDown target = this.target;
    // A second unbind throws, since the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hint = null;
    target.selectedText = null;
  }
}
