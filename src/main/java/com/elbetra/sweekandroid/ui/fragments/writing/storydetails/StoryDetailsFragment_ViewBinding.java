/*
 * Assigns the fragment's two view fields by id from the given root view, and fails if either view
 * is missing or of the wrong type. unbind clears both fields.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class StoryDetailsFragment_ViewBinding implements Unbinder {
  private StoryDetailsFragment target;

  public StoryDetailsFragment_ViewBinding(StoryDetailsFragment target, View source) {
    this.target = target;

    target.storyDetailsSubtitle = Utils.findRequiredViewAsType(source, R.id.storyDetailsSubtitle, "field 'storyDetailsSubtitle'", TextView.class);
    target.detailsContainer = Utils.findRequiredViewAsType(source, R.id.details_layout, "field 'detailsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StoryDetailsFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storyDetailsSubtitle = null;
    target.detailsContainer = null;
  }
}
