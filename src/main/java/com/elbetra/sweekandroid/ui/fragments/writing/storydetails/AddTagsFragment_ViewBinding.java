/*
 * Connects AddTagsFragment's three annotated view fields to views found by id in the inflated
 * layout, and clears them again on unbind. The constructor fails through ButterKnife's Utils when
 * a view is missing or has the wrong type, naming the field in the message.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.elbetra.sweekandroid.R;

public class AddTagsFragment_ViewBinding implements Unbinder {
  private AddTagsFragment target;

  public AddTagsFragment_ViewBinding(AddTagsFragment target, View source) {
    this.target = target;

    target.input_layout_tag_title = Utils.findRequiredViewAsType(source, R.id.input_layout_tag_title, "field 'input_layout_tag_title'", TextInputLayout.class);
    target.tagNameTextView = Utils.findRequiredViewAsType(source, R.id.tag_name_text_view, "field 'tagNameTextView'", EditText.class);
    target.tagsContainer = Utils.findRequiredViewAsType(source, R.id.tagsContainer, "field 'tagsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AddTagsFragment target = this.target;
    // A second unbind throws rather than doing nothing; the target reference is dropped before the
    // fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input_layout_tag_title = null;
    target.tagNameTextView = null;
    target.tagsContainer = null;
  }
}
