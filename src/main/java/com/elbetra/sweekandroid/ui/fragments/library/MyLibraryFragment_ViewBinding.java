// Generated code from Butter Knife. Do not modify!
package com.elbetra.sweekandroid.ui.fragments.library;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.elbetra.sweekandroid.R;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Fills the fragment's view fields from an inflated layout and routes clicks on the explore layout
 * to onFooterClick; unbind undoes both.
 */
public class MyLibraryFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, so a null value marks bindings that were already
   * cleared.
   */
  private MyLibraryFragment target;

  /**
   * view7f0901b5 keeps the explore layout, which has no field in the fragment, so unbind can still
   * remove the click listener installed on it.
   */
  private View view7f0901b5;

  @UiThread
  public MyLibraryFragment_ViewBinding(final MyLibraryFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup finds the id under source and casts it to the given class; the quoted text names
    // the field in the error Butter Knife raises when the view is missing or of another type.
    target.storiesGridView = Utils.findRequiredViewAsType(source, R.id.library_stories_grid_view, "field 'storiesGridView'", RecyclerView.class);
    target.progressWindow = Utils.findRequiredViewAsType(source, R.id.progress_window, "field 'progressWindow'", RelativeLayout.class);
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeContainer'", SwipeRefreshLayout.class);
    target.emptyStateLayout = Utils.findRequiredViewAsType(source, R.id.empty_state_layout, "field 'emptyStateLayout'", RelativeLayout.class);
    target.emptyLibraryFooter = Utils.findRequiredViewAsType(source, R.id.empty_library_footer, "field 'emptyLibraryFooter'", LinearLayout.class);
    target.emptyLibraryImageView = Utils.findRequiredViewAsType(source, R.id.empty_library_image_view, "field 'emptyLibraryImageView'", ImageView.class);
    target.footerImage = Utils.findRequiredViewAsType(source, R.id.footer_image_view, "field 'footerImage'", ImageView.class);
    target.footerText = Utils.findRequiredViewAsType(source, R.id.create_story_text_view, "field 'footerText'", TextView.class);
    // invisible_footer is kept as a plain View, so no cast is applied.
    target.invisible_footer = Utils.findRequiredView(source, R.id.invisible_footer, "field 'invisible_footer'");
    view = Utils.findRequiredView(source, R.id.explore_layout, "method 'onFooterClick'");
    view7f0901b5 = view;
    // The debouncing listener filters rapid repeat clicks, so one double tap does not run
    // onFooterClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFooterClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyLibraryFragment target = this.target;
    // Calling unbind a second time throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storiesGridView = null;
    target.progressWindow = null;
    target.swipeContainer = null;
    target.emptyStateLayout = null;
    target.emptyLibraryFooter = null;
    target.emptyLibraryImageView = null;
    target.footerImage = null;
    target.footerText = null;
    target.invisible_footer = null;

    // Detaching the listener drops the view's reference to the anonymous class, which holds the
    // fragment.
    view7f0901b5.setOnClickListener(null);
    view7f0901b5 = null;
  }
}
