/*
 * Looks up each view field of a StoryCommentsAdapter.ViewHolder by its resource id inside the row
 * view and later clears them again. The constructor fills every field in one pass. unbind may run
 * only once after that: it drops the target reference, so a second call throws.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class StoryCommentsAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields get filled in. unbind sets it to null, and that null is how a repeated
     * unbind is detected.
     */
    private StoryCommentsAdapter.ViewHolder target;

    /**
     * Each lookup goes through Utils.findRequiredViewAsType, which fails at once if the id is
     * missing from source or the view is not of the given class. The quoted string names the field
     * in that failure, so the row layout must contain all twelve ids with these exact view types.
     */
    @UiThread
    public StoryCommentsAdapter$ViewHolder_ViewBinding(StoryCommentsAdapter.ViewHolder target, View source) {
        this.target = target;

        target.commentItemParent = Utils.findRequiredViewAsType(source, R.id.comment_item_parent, "field 'commentItemParent'", LinearLayout.class);
        target.defaultProfileImage = Utils.findRequiredViewAsType(source, R.id.default_profile_image, "field 'defaultProfileImage'", RelativeLayout.class);
        target.usernameLetterText = Utils.findRequiredViewAsType(source, R.id.usernameLetterText, "field 'usernameLetterText'", TextView.class);
        target.fullnameTextView = Utils.findRequiredViewAsType(source, R.id.fullname_text_view, "field 'fullnameTextView'", TextView.class);
        target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.username_text_view, "field 'usernameTextView'", TextView.class);
        target.commentShortContentTextView = Utils.findRequiredViewAsType(source, R.id.comment_short_content_text_view, "field 'commentShortContentTextView'", TextView.class);
        target.viewMoreButton = Utils.findRequiredViewAsType(source, R.id.view_more, "field 'viewMoreButton'", TextView.class);
        target.statsAndRepliesLayout = Utils.findRequiredViewAsType(source, R.id.stats_and_replies_layout, "field 'statsAndRepliesLayout'", LinearLayout.class);
        target.commentFullContentTextView = Utils.findRequiredViewAsType(source, R.id.comment_full_content_text_view, "field 'commentFullContentTextView'", TextView.class);
        target.commentTimestampTextView = Utils.findRequiredViewAsType(source, R.id.comment_timestamp, "field 'commentTimestampTextView'", TextView.class);
        target.replyCommentImageView = Utils.findRequiredViewAsType(source, R.id.reply_comment, "field 'replyCommentImageView'", ImageView.class);
        target.viewReplies = Utils.findRequiredViewAsType(source, R.id.view_replies, "field 'viewReplies'", TextView.class);
    }

    /**
     * Nulls every view field so the holder no longer points at the row's views.
     */
    @Override
    @CallSuper
    public void unbind() {
        StoryCommentsAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields are, which marks the bindings as gone so any
        // later call fails at the check above.
        this.target = null;

        target.commentItemParent = null;
        target.defaultProfileImage = null;
        target.usernameLetterText = null;
        target.fullnameTextView = null;
        target.usernameTextView = null;
        target.commentShortContentTextView = null;
        target.viewMoreButton = null;
        target.statsAndRepliesLayout = null;
        target.commentFullContentTextView = null;
        target.commentTimestampTextView = null;
        target.replyCommentImageView = null;
        target.viewReplies = null;
    }
}
