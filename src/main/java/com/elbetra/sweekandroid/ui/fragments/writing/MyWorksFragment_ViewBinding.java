/*
 * Binds the works list screen's views into the fragment's fields and wires a click on the footer
 * to the fragment's footer handler. The constructor looks up each view by id and fails if one is
 * absent. unbind clears the fields and the listener, and it is allowed only once.
 */
package com.elbetra.sweekandroid.ui.fragments.writing;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public final class MyWorksFragment_ViewBinding implements Unbinder {
  private MyWorksFragment target;

  /**
   * Held so that unbind can remove the click listener it set.
   */
  private View footerView;

  public MyWorksFragment_ViewBinding(final MyWorksFragment target, View source) {
    this.target = target;

    View view;
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeContainer'", SwipeRefreshLayout.class);
    target.storiesGridView = Utils.findRequiredViewAsType(source, R.id.storiesGridView, "field 'storiesGridView'", RecyclerView.class);
    target.emptyStateLayout = Utils.findRequiredViewAsType(source, R.id.empty_state_layout, "field 'emptyStateLayout'", RelativeLayout.class);
    target.bottomText = Utils.findRequiredViewAsType(source, R.id.bottom_text, "field 'bottomText'", TextView.class);
    target.emptyMyWorksImageView = Utils.findRequiredViewAsType(source, R.id.empty_my_works_image_view, "field 'emptyMyWorksImageView'", ImageView.class);
    target.progressWindow = Utils.findRequiredViewAsType(source, R.id.progress_window, "field 'progressWindow'", RelativeLayout.class);
    // The description string names both the field and the handler, and it appears in the error if
    // the footer id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.footer, "field 'footer' and method 'onFooterClick$app_release'");
    target.footer = Utils.castView(view, R.id.footer, "field 'footer'", LinearLayout.class);
    footerView = view;
    // The debouncing listener drops further clicks until the current frame has been handled, so a
    // quick double tap invokes the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFooterClick$app_release();
      }
    });
    target.footerText = Utils.findRequiredViewAsType(source, R.id.create_story_text_view, "field 'footerText'", TextView.class);
  }

  @Override
  public void unbind() {
    MyWorksFragment target = this.target;
    // this.target is nulled right after this check, so any later call to unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeContainer = null;
    target.storiesGridView = null;
    target.emptyStateLayout = null;
    target.bottomText = null;
    target.emptyMyWorksImageView = null;
    target.progressWindow = null;
    target.footer = null;
    target.footerText = null;

    // Removing the listener drops its captured reference to the fragment.
    footerView.setOnClickListener(null);
    footerView = null;
  }
}
