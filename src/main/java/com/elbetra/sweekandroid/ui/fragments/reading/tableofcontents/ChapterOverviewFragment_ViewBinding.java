/*
 * Connects ChapterOverviewFragment's annotated fields to the views in its inflated layout and
 * routes taps on the chapter_overview_header view to onHeaderClick. The constructor fills seven
 * view fields and installs one click listener; unbind reverses all of it and can run only once per
 * binding.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.tableofcontents;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class ChapterOverviewFragment_ViewBinding implements Unbinder {
  private ChapterOverviewFragment target;

  /**
   * Kept so unbind can remove the click listener it installed.
   */
  private View chapterOverviewHeader;

  @UiThread
  public ChapterOverviewFragment_ViewBinding(final ChapterOverviewFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws at bind time if the id is absent from the layout or the view has another
    // type, so the layout must contain all seven ids.
    target.storyTitleTextView = Utils.findRequiredViewAsType(source, R.id.storyTitleTextView, "field 'storyTitleTextView'", TextView.class);
    target.authorTextView = Utils.findRequiredViewAsType(source, R.id.authorTextView, "field 'authorTextView'", TextView.class);
    target.verifiedImageView = Utils.findRequiredViewAsType(source, R.id.verifiedImageView, "field 'verifiedImageView'", ImageView.class);
    target.keeperImageView = Utils.findRequiredViewAsType(source, R.id.keeperImageView, "field 'keeperImageView'", ImageView.class);
    target.noOfPartsTextView = Utils.findRequiredViewAsType(source, R.id.noOfPartsTextView, "field 'noOfPartsTextView'", TextView.class);
    target.tocRecyclerView = Utils.findRequiredViewAsType(source, R.id.toc_recycler_view, "field 'tocRecyclerView'", RecyclerView.class);
    target.storyCoverImageView = Utils.findRequiredViewAsType(source, R.id.storyCoverImageView, "field 'storyCoverImageView'", ImageView.class);
    // The description names the handler method so a missing header view reports which binding
    // failed.
    view = Utils.findRequiredView(source, R.id.chapter_overview_header, "method 'onHeaderClick'");
    chapterOverviewHeader = view;
    // The debouncing listener drops a tap that follows another too quickly, so a double tap does
    // not call onHeaderClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChapterOverviewFragment target = this.target;
    // Clearing target first makes a second call throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storyTitleTextView = null;
    target.authorTextView = null;
    target.verifiedImageView = null;
    target.keeperImageView = null;
    target.noOfPartsTextView = null;
    target.tocRecyclerView = null;
    target.storyCoverImageView = null;

    // Detaching the listener stops the header view from holding a reference back to the fragment.
    chapterOverviewHeader.setOnClickListener(null);
    chapterOverviewHeader = null;
  }
}
