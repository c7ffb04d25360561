/*
 * Binds a category tab story item holder to its cover image, collapsible stats views, author badge
 * views, story title and the invisible_layout click layer, and clears them again on unbind(). The
 * constructor fills all twelve holder fields from the source view in one pass, and each lookup
 * throws if its id is absent. unbind() nulls the same twelve fields and forgets the holder, so it
 * can succeed only once.
 */
package com.elbetra.sweekandroid.ui.adapter.categorytab;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class CategoriesTabAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private CategoriesTabAdapter.ItemViewHolder target;

    /**
     * The source view must come from a layout that has every id below; a single missing id stops
     * binding with an exception.
     */
    public CategoriesTabAdapter$ItemViewHolder_ViewBinding(CategoriesTabAdapter.ItemViewHolder target, View source) {
        this.target = target;

        target.coverImageView = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImageView'", ImageView.class);
        // statsHeaderView and invisibleLayout are plain Views, so only their ids are checked, not
        // their widget classes.
        target.statsHeaderView = Utils.findRequiredView(source, R.id.stats_header_layout, "field 'statsHeaderView'");
        // Typed as LinearLayout because the adapter passes it to its slide methods, which take
        // that type.
        target.statsContentLayout = Utils.findRequiredViewAsType(source, R.id.stats_content_layout, "field 'statsContentLayout'", LinearLayout.class);
        target.statsReadsTextView = Utils.findRequiredViewAsType(source, R.id.stats_reads_text_view, "field 'statsReadsTextView'", TextView.class);
        target.statsLikesTextView = Utils.findRequiredViewAsType(source, R.id.stats_likes_text_view, "field 'statsLikesTextView'", TextView.class);
        target.statsFollowersTextView = Utils.findRequiredViewAsType(source, R.id.stats_followers_text_view, "field 'statsFollowersTextView'", TextView.class);
        target.statsCommentsTextView = Utils.findRequiredViewAsType(source, R.id.stats_comments_text_view, "field 'statsCommentsTextView'", TextView.class);
        target.authorNameTextView = Utils.findRequiredViewAsType(source, R.id.authorNameTextView, "field 'authorNameTextView'", TextView.class);
        target.verifiedImageView = Utils.findRequiredViewAsType(source, R.id.verifiedImageView, "field 'verifiedImageView'", ImageView.class);
        target.keeperImageView = Utils.findRequiredViewAsType(source, R.id.keeperImageView, "field 'keeperImageView'", ImageView.class);
        target.storyNameTextView = Utils.findRequiredViewAsType(source, R.id.storyNameTextView, "field 'storyNameTextView'", TextView.class);
        target.invisibleLayout = Utils.findRequiredView(source, R.id.invisible_layout, "field 'invisibleLayout'");
    }

    @Override
    public void unbind() {
        CategoriesTabAdapter.ItemViewHolder target = this.target;
        // A second unbind() throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.coverImageView = null;
        target.statsHeaderView = null;
        target.statsContentLayout = null;
        target.statsReadsTextView = null;
        target.statsLikesTextView = null;
        target.statsFollowersTextView = null;
        target.statsCommentsTextView = null;
        target.authorNameTextView = null;
        target.verifiedImageView = null;
        target.keeperImageView = null;
        target.storyNameTextView = null;
        target.invisibleLayout = null;
    }
}
