/*
 * Shows a CommentList as RecyclerView rows, each with an avatar letter, names, HTML comment text
 * with clickable links, a relative timestamp and reply controls. onBindViewHolder fills a row.
 * setCommentContentView then picks the short or full text view from the escaped text's length, and
 * the view-more button switches that row to full form. Profile clicks and long presses go out
 * through the two listeners passed to the constructor, while the reply controls start
 * RepliesActivity for the clicked comment. Click handlers read the holder's position when the
 * click happens rather than keeping the bound position.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.elbetra.sweekandroid.ui.activities.reading.reply.RepliesActivity;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.CustomMovementMethod;
import com.elbetra.sweekandroid.utils.TimeUtils;

public class StoryCommentsAdapter extends RecyclerView.Adapter<StoryCommentsAdapter.ViewHolder> {

    /**
     * Read by position on every bind and click. getItemCount reports its size, so positions are
     * checked against that size before each get.
     */
    private CommentList comments;
    private final Context context;
    private final View.OnLongClickListener onLongClickListener;
    /**
     * Called with the whole row view, not the clicked name or image, so the receiver can tell
     * which row was tapped.
     */
    private final View.OnClickListener onProfileClickListener;

    public StoryCommentsAdapter(Context context, CommentList commentList, View.OnLongClickListener onLongClickListener, View.OnClickListener onProfileClickListener) {
        this.comments = commentList;
        this.context = context;
        this.onLongClickListener = onLongClickListener;
        this.onProfileClickListener = onProfileClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comments_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Uses the holder's current adapter position instead of the position argument. If it is
        // NO_POSITION or past the list end, binding is skipped and the row keeps its old content.
        final int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < getItemCount()) {
            Comment item = comments.get(adapterPosition);

            setupImageContainer(holder, item.getClientIdRef());

            holder.fullnameTextView.setText(item.getUserFullname());
            holder.usernameTextView.setText(("@" + item.getClientIdRef()));

            // Escapes all HTML in the raw comment, then turns escaped br tags and newline
            // characters back into real br tags, so only line breaks remain as markup for
            // Html.fromHtml. For example, "a<b>" followed by a newline and "c" becomes
            // "a&lt;b&gt;<br>c".
            String replacedComment = TextUtils.htmlEncode(item.getComment()).replaceAll("&lt;br&gt;", "<br>").replaceAll("\n", "<br>");

            // Length is measured after escaping, so entities and br tags count toward the limit of
            // 100. For example, a 40-character comment with 20 ampersands grows by 4 characters
            // each, to 120, and is shown shortened.
            boolean showFullComment = replacedComment.length() < 100;
            setCommentContentView(holder, replacedComment, showFullComment);

            holder.commentTimestampTextView.setText(TimeUtils.toDuration(context, item.getCreatedTime()));

            holder.commentItemParent.setOnLongClickListener(onLongClickListener);

            // All three views report the row view, not themselves, to the profile listener.
            holder.fullnameTextView.setOnClickListener(getProfileContainerViewClickListener(holder.itemView));
            holder.usernameTextView.setOnClickListener(getProfileContainerViewClickListener(holder.itemView));
            holder.defaultProfileImage.setOnClickListener(getProfileContainerViewClickListener(holder.itemView));

            // Reply part
            int numberOfReplies = item.getNrReplies();
            // The replies link is hidden when there are no replies, so a recycled row never keeps
            // a stale link. One reply uses the singular string, and more use the plural string
            // formatted with the count.
            if (numberOfReplies > 0) {
                holder.viewReplies.setVisibility(View.VISIBLE);
                String prevRepliesText = numberOfReplies == 1 ? context.getString(R.string.view_previous_reply)
                        : context.getString(R.string.view_previous_replies, numberOfReplies);
                holder.viewReplies.setText(prevRepliesText);
                holder.viewReplies.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        // The position is read again at click time because the row may have moved
                        // or been removed since it was bound.
                        final int clickedAdapterPosition = holder.getAdapterPosition();
                        if (clickedAdapterPosition != RecyclerView.NO_POSITION && clickedAdapterPosition < getItemCount()) {
                            Comment clickedComment = comments.get(clickedAdapterPosition);
                            openRepliesActivity(clickedComment, clickedAdapterPosition);
                        }
                    }
                });
            } else {
                holder.viewReplies.setVisibility(View.GONE);
            }

            // The reply icon opens the same screen as the replies link, whatever the reply count,
            // including zero.
            holder.replyCommentImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int clickedAdapterPosition = holder.getAdapterPosition();
                    if (clickedAdapterPosition != RecyclerView.NO_POSITION && clickedAdapterPosition < getItemCount()) {
                        Comment clickedComment = comments.get(clickedAdapterPosition);
                        openRepliesActivity(clickedComment, clickedAdapterPosition);
                    }
                }
            });
        }

    }

    /**
     * Exactly one of the two text views is visible, and exactly one of the stats layout and the
     * view-more button. The view-more button calls this again with true to swap a row to full form
     * in place. The next bind decides again from the text length.
     */
    private void setCommentContentView(ViewHolder holder, String text, boolean showFullComment) {
        holder.commentFullContentTextView.setVisibility(showFullComment ? View.VISIBLE : View.GONE);
        holder.commentShortContentTextView.setVisibility(showFullComment ? View.GONE : View.VISIBLE);

        holder.statsAndRepliesLayout.setVisibility(showFullComment ? View.VISIBLE : View.GONE);
        holder.viewMoreButton.setVisibility(showFullComment ? View.GONE : View.VISIBLE);

        if (showFullComment) {
            showFullCommentView(holder, text);
            holder.commentFullContentTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(android.view.View view) {
                    // A long press on the text goes to the row listener with commentItemParent,
                    // the same view the row itself passes. An IndexOutOfBoundsException from that
                    // listener is printed, and returning false leaves the event unconsumed.
                    try {
                        onLongClickListener.onLongClick(holder.commentItemParent);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        } else {
            showShortenedCommentView(holder, text);
            holder.commentShortContentTextView.setOnLongClickListener(view -> {
                try {
                    onLongClickListener.onLongClick(holder.commentItemParent);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                return false;
            });
        }
    }

    /**
     * Html.fromHtml renders the br tags. The web-URL auto-link mask plus Linkify with
     * AppUtils.URL_PATTERN and an empty scheme prefix mark links, and CustomMovementMethod handles
     * taps on them. The view-more listener keeps this text so it can redraw the row in full form.
     */
    private void showShortenedCommentView(ViewHolder holder, String text) {
        holder.commentShortContentTextView.setText(Html.fromHtml(text));
        holder.commentShortContentTextView.setLinksClickable(true);
        holder.commentShortContentTextView.setAutoLinkMask(Linkify.WEB_URLS);
        holder.commentShortContentTextView.setMovementMethod(CustomMovementMethod.getInstance());
        Linkify.addLinks(holder.commentShortContentTextView, AppUtils.URL_PATTERN, "");
        holder.viewMoreButton.setOnClickListener(view -> setCommentContentView(holder, text, true));
    }

    /**
     * Same text and link setup as the short view, applied to the full text view.
     */
    private void showFullCommentView(ViewHolder holder, String text) {
        holder.commentFullContentTextView.setText(Html.fromHtml(text));
        holder.commentFullContentTextView.setLinksClickable(true);
        holder.commentFullContentTextView.setAutoLinkMask(Linkify.WEB_URLS);
        holder.commentFullContentTextView.setMovementMethod(CustomMovementMethod.getInstance());
        Linkify.addLinks(holder.commentFullContentTextView, AppUtils.URL_PATTERN, "");
    }

    /**
     * Sends the comment itself and its adapter position as extras, so Comment must be Serializable
     * or Parcelable for putExtra to accept it.
     */
    private void openRepliesActivity(Comment comment, int position) {
        Intent intent = new Intent(context, RepliesActivity.class);
        intent.putExtra("MAIN_COMMENT_KEY", comment);
        intent.putExtra("MAIN_COMMENT_INDEX_KEY", position);
        context.startActivity(intent);
    }

    /**
     * The avatar letter is the uppercased first character of the username. An empty username makes
     * charAt(0) throw. The background drawable is fetched again on every bind.
     */
    private void setupImageContainer(ViewHolder holder, String username) {
        holder.usernameLetterText.setText((("" + username.charAt(0)).toUpperCase()));
        holder.defaultProfileImage.setVisibility(View.VISIBLE);

        Drawable backgroundDrawable = AppUtils.getRandomProfileDrawable(context);
        holder.defaultProfileImage.setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * Keeps the row view so the listener gets the row no matter which child was clicked.
     */
    private View.OnClickListener getProfileContainerViewClickListener(View view) {
        return v -> onProfileClickListener.onClick(view);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Fields are filled by ButterKnife.bind in the constructor through the generated binding
     * class, and every id must exist in the row layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.comment_item_parent) LinearLayout commentItemParent;
        @BindView(R.id.default_profile_image) RelativeLayout defaultProfileImage;
        @BindView(R.id.usernameLetterText) TextView usernameLetterText;
        @BindView(R.id.fullname_text_view) TextView fullnameTextView;
        @BindView(R.id.username_text_view) TextView usernameTextView;
        @BindView(R.id.comment_short_content_text_view) TextView commentShortContentTextView;
        @BindView(R.id.view_more) TextView viewMoreButton;
        @BindView(R.id.stats_and_replies_layout) LinearLayout statsAndRepliesLayout;
        @BindView(R.id.comment_full_content_text_view) TextView commentFullContentTextView;
        @BindView(R.id.comment_timestamp) TextView commentTimestampTextView;
        @BindView(R.id.reply_comment) ImageView replyCommentImageView;
        @BindView(R.id.view_replies) TextView viewReplies;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
