/*
 * Shows a flat list of comment replies in a RecyclerView, using the shared comment row layout.
 * onCreateViewHolder inflates a row, attaches the long-click listener to the row body, and sends
 * clicks on the name, handle and avatar to the profile listener. onBindViewHolder fills the row
 * from the comment at the holder's current adapter position and hides the separator, the reply
 * icon and the view-replies link. Comment text is HTML-escaped and shown either in full or in a
 * short view with a view-more button, chosen by its length.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Comment;
import com.elbetra.sweekandroid.datamodels.CommentList;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.CustomMovementMethod;
import com.elbetra.sweekandroid.utils.TimeUtils;

public class RepliesAdapter extends RecyclerView.Adapter<RepliesAdapter.ViewHolder> {

    private final Context context;
    private final View.OnLongClickListener onLongClickListener;
    private final View.OnClickListener onProfileClickListener;
    /**
     * Read by index in onBindViewHolder and by size in getItemCount; the adapter does not copy it.
     */
    private CommentList comments;

    public RepliesAdapter(Context context, CommentList comments, View.OnLongClickListener onLongClickListener, View.OnClickListener onProfileClickListener) {
        this.comments = comments;
        this.context = context;
        this.onLongClickListener = onLongClickListener;
        this.onProfileClickListener = onProfileClickListener;
    }


    @Override
    public @NonNull
    RepliesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comments_item_layout, parent, false);

        final ViewHolder holder = new ViewHolder(v);

        holder.commentItemParent.setOnLongClickListener(onLongClickListener);
        // Each of the three listeners passes the row's itemView rather than the tapped child. The
        // profile listener can therefore work out the row from one view, whether the name, handle
        // or avatar was tapped.
        holder.fullnameTextView.setOnClickListener(getProfileContainerViewClickListener(holder.itemView));
        holder.usernameTextView.setOnClickListener(getProfileContainerViewClickListener(holder.itemView));
        holder.defaultProfileImage.setOnClickListener(getProfileContainerViewClickListener(holder.itemView));


        // Return a new holder instance
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Get the data model based on position
        int holderAdapterPosition = holder.getAdapterPosition();

        // Uses the holder's live adapter position instead of the position argument, and skips
        // binding when it is NO_POSITION or past the end of the list, so a stale position cannot
        // index out of range.
        if (holderAdapterPosition != RecyclerView.NO_POSITION && holderAdapterPosition < getItemCount()) {
            final Comment comment = comments.get(holderAdapterPosition);
            setupImageContainer(holder, comment.getClientIdRef());

            holder.separatorView.setVisibility(View.GONE);

            holder.fullnameTextView.setText(comment.getUserFullname());
            // The handle is built from getClientIdRef, the same value that supplies the avatar
            // letter.
            holder.usernameTextView.setText("@" + comment.getClientIdRef());
            // The comment is trimmed and HTML-escaped, and then an escaped "<br>" typed by the
            // user is turned back into a real tag. Each newline also becomes "<br>". Example: "hi
            // <b>\nyo" becomes "hi &lt;b&gt;<br>yo". The length test on the next line uses this
            // encoded string, so each "<" counts as four characters toward the 100 limit.
            final String commentContent = TextUtils.htmlEncode(comment.getComment().trim()).replaceAll("&lt;br&gt;", "<br>").replaceAll("\n", "<br>");
            setCommentContentView(holder, commentContent, commentContent.length() < 100);
            holder.commentTimestampTextView.setText(TimeUtils.toDuration(context, comment.getCreatedTime()));


            holder.viewReplies.setVisibility(View.GONE);
            holder.replyCommentImageView.setVisibility(View.GONE);
        }
    }


    /**
     * Toggles four views together. With showFullContent true, the full text and timestamp are
     * visible and the short text and view-more button are gone. With false, the short text and
     * view-more button are visible and the timestamp is hidden. The same method runs on bind and
     * again when view-more is tapped.
     */
    private void setCommentContentView(final ViewHolder holder, final String commentContent, boolean showFullContent) {
        holder.commentFullContentTextView.setVisibility(showFullContent ? View.VISIBLE : View.GONE);
        holder.commentShortContentTextView.setVisibility(showFullContent? View.GONE : View.VISIBLE);
        holder.viewMoreButton.setVisibility(showFullContent? View.GONE : View.VISIBLE);
        holder.commentTimestampTextView.setVisibility(showFullContent? View.VISIBLE : View.GONE);
        if (showFullContent) {
            showFullCommentView(holder, commentContent);
        }
        else {
            showShortenedCommentView(holder, commentContent);
        }
    }

    /**
     * The short view receives the whole encoded content. The view-more listener is set on every
     * bind, so a recycled holder always expands the comment it currently shows.
     */
    private void showShortenedCommentView(final ViewHolder holder, final String commentContent) {
        holder.commentShortContentTextView.setText(Html.fromHtml(commentContent));
        holder.commentShortContentTextView.setLinksClickable(true);
        holder.commentShortContentTextView.setAutoLinkMask(Linkify.WEB_URLS);
        holder.commentShortContentTextView.setMovementMethod(CustomMovementMethod.getInstance());
        holder.viewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands in place by rerunning the visibility toggle with true; no rebind or
                // adapter notification happens.
                setCommentContentView(holder, commentContent, true);
            }
        });
    }

    /**
     * Sets up the full text view the same way as the short one: parsed HTML, clickable web links,
     * and the custom movement method that handles taps on links.
     */
    private void showFullCommentView(final ViewHolder holder, final String commentContent) {
        holder.commentFullContentTextView.setText(Html.fromHtml(commentContent));
        holder.commentFullContentTextView.setLinksClickable(true);
        holder.commentFullContentTextView.setAutoLinkMask(Linkify.WEB_URLS);
        holder.commentFullContentTextView.setMovementMethod(CustomMovementMethod.getInstance());
    }

    private void setupImageContainer(ViewHolder holder, final String username) {
        // Takes the first character of the username, upper-cased, as the avatar letter; the
        // username must therefore be non-empty.
        holder.usernameLetterText.setText(("" + username.charAt(0)).toUpperCase());
        holder.defaultProfileImage.setVisibility(View.VISIBLE);
        // A drawable is fetched from AppUtils on every bind and set as the avatar's background.
        Drawable randomProfileDrawable = AppUtils.getRandomProfileDrawable(context);
        holder.defaultProfileImage.setBackgroundDrawable(randomProfileDrawable);
    }

    /**
     * An IndexOutOfBoundsException thrown by the profile listener is printed and swallowed, so
     * that tap simply has no effect.
     */
    private View.OnClickListener getProfileContainerViewClickListener(final View rvItemView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onProfileClickListener.onClick(rvItemView);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * The fields are package-private so the binding class can assign them. ButterKnife.bind in the
     * constructor fills them from itemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.comment_item_parent)
        LinearLayout commentItemParent;

        @BindView(R.id.default_profile_image)
        RelativeLayout defaultProfileImage;

        @BindView(R.id.usernameLetterText)
        TextView usernameLetterText;

        @BindView(R.id.fullname_text_view)
        TextView fullnameTextView;

        @BindView(R.id.username_text_view)
        TextView usernameTextView;

        @BindView(R.id.comment_short_content_text_view)
        TextView commentShortContentTextView;

        @BindView(R.id.view_more)
        TextView viewMoreButton;

        @BindView(R.id.stats_and_replies_layout)
        LinearLayout statsAndRepliesLayout;

        @BindView(R.id.comment_full_content_text_view)
        TextView commentFullContentTextView;

        @BindView(R.id.comment_timestamp)
        TextView commentTimestampTextView;

        @BindView(R.id.reply_comment)
        ImageView replyCommentImageView;

        @BindView(R.id.view_replies)
        TextView viewReplies;

        @BindView(R.id.separator_view)
        View separatorView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
