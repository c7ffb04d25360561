/*
 * Looks up each view of a MyWorksGridAdapter item by its resource id and stores it in the matching
 * ViewHolder field, then sets those fields back to null on unbind. The constructor fills the
 * fields, and unbind may succeed only once per binding object.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class MyWorksGridAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by the first unbind, and that null is what makes a second unbind fail.
   */
  private MyWorksGridAdapter.ViewHolder target;

  public MyWorksGridAdapter$ViewHolder_ViewBinding(MyWorksGridAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is absent from source or the
    // view is not of the given class. A layout that drops or retypes a view therefore fails here,
    // when the holder is built, rather than later with a null field.
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", ImageView.class);
    target.story_title_text_view = Utils.findRequiredViewAsType(source, R.id.story_title_text_view, "field 'story_title_text_view'", TextView.class);
    target.story_parts_text_view = Utils.findRequiredViewAsType(source, R.id.story_parts_text_view, "field 'story_parts_text_view'", TextView.class);
    target.story_drafts_text_view = Utils.findRequiredViewAsType(source, R.id.story_drafts_text_view, "field 'story_drafts_text_view'", TextView.class);
    target.reads_stats = Utils.findRequiredViewAsType(source, R.id.reads_stats, "field 'reads_stats'", TextView.class);
    target.likes_stats = Utils.findRequiredViewAsType(source, R.id.likes_stats, "field 'likes_stats'", TextView.class);
    target.comments_stats = Utils.findRequiredViewAsType(source, R.id.comments_stats, "field 'comments_stats'", TextView.class);
    target.follwers_stats = Utils.findRequiredViewAsType(source, R.id.follwers_stats, "field 'follwers_stats'", TextView.class);
    target.view_container = Utils.findRequiredViewAsType(source, R.id.view_container, "field 'view_container'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MyWorksGridAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the holder stop keeping the item's views reachable.
    target.coverImage = null;
    target.story_title_text_view = null;
    target.story_parts_text_view = null;
    target.story_drafts_text_view = null;
    target.reads_stats = null;
    target.likes_stats = null;
    target.comments_stats = null;
    target.follwers_stats = null;
    target.view_container = null;
  }
}
