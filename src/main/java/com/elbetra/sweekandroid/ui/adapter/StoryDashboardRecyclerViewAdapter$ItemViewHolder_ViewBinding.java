/*
 * Binds a story dashboard chapter row holder to its views and releases them again. The constructor
 * resolves six views by id from the source view into the holder's fields. unbind() may run only
 * once; it nulls those fields and drops the holder.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class StoryDashboardRecyclerViewAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private StoryDashboardRecyclerViewAdapter.ItemViewHolder target;

    public StoryDashboardRecyclerViewAdapter$ItemViewHolder_ViewBinding(StoryDashboardRecyclerViewAdapter.ItemViewHolder target, View source) {
        this.target = target;

        // Uses the same ids that the header binding reads for its default chapter row.
        target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", RelativeLayout.class);
        target.chapter_title = Utils.findRequiredViewAsType(source, R.id.chapter_title, "field 'chapter_title'", TextView.class);
        target.published_status = Utils.findRequiredViewAsType(source, R.id.published_status, "field 'published_status'", TextView.class);
        target.chapter_published_date = Utils.findRequiredViewAsType(source, R.id.chapter_published_date, "field 'chapter_published_date'", TextView.class);
        target.showOptionsImageView = Utils.findRequiredViewAsType(source, R.id.showOptionsImageView, "field 'showOptionsImageView'", ImageView.class);
        // The divider is looked up as a plain View. A missing id throws, but any widget type is
        // accepted.
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    }

    @Override
    public void unbind() {
        StoryDashboardRecyclerViewAdapter.ItemViewHolder target = this.target;
        // A repeated unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentView = null;
        target.chapter_title = null;
        target.published_status = null;
        target.chapter_published_date = null;
        target.showOptionsImageView = null;
        target.divider = null;
    }
}
