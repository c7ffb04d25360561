/*
 * Connects a story dashboard header view holder to the views of its inflated layout and later
 * releases them. The constructor looks up each required view by resource id in the source view and
 * writes it straight into the holder's package-visible fields. unbind() then nulls those same
 * fields. The two calls must run in that order, and unbind() may run only once, because the
 * binding keeps the holder only until unbind() clears it.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class StoryDashboardRecyclerViewAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled. It is set in the constructor and cleared by the first unbind(), which
     * is how a second unbind() is detected.
     */
    private StoryDashboardRecyclerViewAdapter.HeaderViewHolder target;

    public StoryDashboardRecyclerViewAdapter$HeaderViewHolder_ViewBinding(StoryDashboardRecyclerViewAdapter.HeaderViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the source view or the view is
        // not of the given class. The quoted field name appears in that error message.
        target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", ImageView.class);
        target.story_title_text_view = Utils.findRequiredViewAsType(source, R.id.story_title_text_view, "field 'story_title_text_view'", TextView.class);
        target.reads_stats = Utils.findRequiredViewAsType(source, R.id.reads_stats, "field 'reads_stats'", TextView.class);
        target.likes_stats = Utils.findRequiredViewAsType(source, R.id.likes_stats, "field 'likes_stats'", TextView.class);
        target.comments_stats = Utils.findRequiredViewAsType(source, R.id.comments_stats, "field 'comments_stats'", TextView.class);
        target.follwers_stats = Utils.findRequiredViewAsType(source, R.id.follwers_stats, "field 'follwers_stats'", TextView.class);
        target.default_chapter_item = Utils.findRequiredViewAsType(source, R.id.default_chapter_item, "field 'default_chapter_item'", RelativeLayout.class);
        // The default chapter row looks up the content_view, chapter_title, published_status and
        // chapter_published_date ids that the item binding also reads. Since these lookups are
        // required, the header layout must contain all of them.
        target.defaultChapterContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'defaultChapterContentView'", RelativeLayout.class);
        target.default_chapter_title = Utils.findRequiredViewAsType(source, R.id.chapter_title, "field 'default_chapter_title'", TextView.class);
        target.default_published_status = Utils.findRequiredViewAsType(source, R.id.published_status, "field 'default_published_status'", TextView.class);
        target.showOptionsImageView = Utils.findRequiredViewAsType(source, R.id.showOptionsImageView, "field 'showOptionsImageView'", ImageView.class);
        // The divider is bound as a plain View, so only the id has to exist, not any particular
        // widget class.
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
        target.default_chapter_published_date = Utils.findRequiredViewAsType(source, R.id.chapter_published_date, "field 'default_chapter_published_date'", TextView.class);
        target.story_word_count_text_view = Utils.findRequiredViewAsType(source, R.id.story_word_count_text_view, "field 'story_word_count_text_view'", TextView.class);
    }

    @Override
    public void unbind() {
        StoryDashboardRecyclerViewAdapter.HeaderViewHolder target = this.target;
        // A second call throws here because target was already cleared, so no field is nulled
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.coverImage = null;
        target.story_title_text_view = null;
        target.reads_stats = null;
        target.likes_stats = null;
        target.comments_stats = null;
        target.follwers_stats = null;
        target.default_chapter_item = null;
        target.defaultChapterContentView = null;
        target.default_chapter_title = null;
        target.default_published_status = null;
        target.showOptionsImageView = null;
        target.divider = null;
        target.default_chapter_published_date = null;
        target.story_word_count_text_view = null;
    }
}
