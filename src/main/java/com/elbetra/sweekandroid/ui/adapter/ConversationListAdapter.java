/*
 * Builds each message row in code rather than from a layout file. A row is a horizontal line
 * holding a 36dp avatar and a rounded bubble, and the bubble holds the message and its age.
 * Binding asks each message whether it is the user's own: own messages get a tinted bubble, end
 * alignment and no avatar. Other messages get a grey bubble, start alignment and the sender's
 * picture. The message list is kept by reference, not copied.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Message;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.utils.TimeUtils;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;

import java.util.List;

/**
 * The messages of a private conversation: the user's own messages on the right, the other
 * person's on the left next to their profile picture (or the default picture), each with the
 * time since it was sent. Reads the list given, so the screen's notifyDataSetChanged shows changes.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ViewHolder> {

    /**
     * Used for colours, images and message ownership when binding; the parent's context is used
     * only to build the views.
     */
    private final Context context;
    /**
     * Fallback sender for messages that carry no profile of their own.
     */
    private final Profile profile;
    private final Drawable defaultProfileImage;
    /**
     * Shared with the caller; getItemCount treats null as an empty list.
     */
    private final List<Message> messages;

    public ConversationListAdapter(Context context, Profile profile, Drawable defaultProfileImage, List<Message> messages) {
        this.context = context;
        this.profile = profile;
        this.defaultProfileImage = defaultProfileImage;
        this.messages = messages;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        // 8dp base spacing; at display density 2.0 this is 16px, with half of that (8px) above and
        // below the row.
        int padding = dp(ctx, 8);

        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView profileImage = new ImageView(ctx);
        profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The avatar is 36dp square and has the base spacing to its right, before the bubble.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(ctx, 36), dp(ctx, 36));
        imageParams.rightMargin = padding;
        row.addView(profileImage, imageParams);

        LinearLayout bubble = new LinearLayout(ctx);
        bubble.setOrientation(LinearLayout.VERTICAL);
        // Horizontal padding is 1.5 times the base, multiplied before dividing so that integer
        // maths keeps precision. Example: a base of 21px gives 31px, not 21*(3/2)=21.
        bubble.setPadding(padding * 3 / 2, padding, padding * 3 / 2, padding);
        TextView messageText = new TextView(ctx);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Lets the user select and copy message text.
        messageText.setTextIsSelectable(true);
        TextView timeText = new TextView(ctx);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        bubble.addView(messageText);
        bubble.addView(timeText);
        LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        row.addView(bubble, bubbleParams);

        // The holder stores direct references, since these views have no ids to look up.
        return new ViewHolder(row, profileImage, bubble, messageText, timeText);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Message message = messages.get(position);
        boolean isMine = message.isMyMessage(context);

        holder.messageText.setText(message.getMessage());
        holder.timeText.setText(TimeUtils.toDuration(context, message.getCreatedTime()));

        // A new drawable on each bind, so recycled rows never share or keep an old bubble colour;
        // the corners are 12dp.
        GradientDrawable bubbleBackground = new GradientDrawable();
        bubbleBackground.setCornerRadius(dp(context, 12));
        if (isMine) {
            bubbleBackground.setColor(ContextCompat.getColor(context, R.color.actionBarColor));
            holder.messageText.setTextColor(Color.WHITE);
            holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.semitransparent_white_color));
        } else {
            bubbleBackground.setColor(ContextCompat.getColor(context, R.color.separators_color));
            holder.messageText.setTextColor(ContextCompat.getColor(context, R.color.chapter_content_text_color));
            holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.hint_text_color));
        }
        holder.bubble.setBackground(bubbleBackground);
        // Bubble gravity aligns its two lines inside it; row gravity pushes the whole bubble to
        // the end or the start.
        holder.bubble.setGravity(isMine ? Gravity.END : Gravity.START);
        ((LinearLayout) holder.itemView).setGravity(isMine ? Gravity.END : Gravity.START);

        if (isMine) {
            // GONE rather than INVISIBLE, so the user's own messages keep no space for an avatar.
            holder.profileImage.setVisibility(View.GONE);
        } else {
            holder.profileImage.setVisibility(View.VISIBLE);
            // Uses the message's own profile when present, otherwise the conversation profile.
            Profile sender = message.getProfile() != null ? message.getProfile() : profile;
            // The default picture is set first, so a recycled row never shows the previous
            // sender's picture. It stays when no image can be loaded.
            holder.profileImage.setImageDrawable(defaultProfileImage);
            // Loads only when both image references exist and the id is not 0; otherwise the
            // default picture remains.
            if (sender != null && sender.getProfileImageIdRef() != null && sender.getProfileImageDeviceRef() != null
                    && sender.getProfileImageIdRef() != 0) {
                ImageManager.newInstance(context).displayRoundImage(ImageManager.ImageType.PROFILE_IMAGE_TYPE,
                        sender.getProfileImageIdRef(), sender.getProfileImageDeviceRef(),
                        ImageManager.ImageSize.TINY, holder.profileImage, null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return messages != null ? messages.size() : 0;
    }

    /**
     * Converts dp to pixels and truncates. Example: 36dp at density 2.75 is 99px, and 12dp at 1.5
     * is 18px.
     */
    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView profileImage;
        final LinearLayout bubble;
        final TextView messageText;
        final TextView timeText;

        ViewHolder(View itemView, ImageView profileImage, LinearLayout bubble, TextView messageText, TextView timeText) {
            super(itemView);
            this.profileImage = profileImage;
            this.bubble = bubble;
            this.messageText = messageText;
            this.timeText = timeText;
        }
    }
}
