/*
 * Lists conversations with the sender's avatar, full name, @username, a plain-text preview and a
 * relative time. Binding shows the loaded photo when the profile has an image URL, otherwise a
 * letter placeholder, which is also used when the photo fails to load. The read state decides
 * which of the two message text views is visible, and the parent's activated state follows unread.
 * Tapping a row marks its message read, rebinds that row and opens MessageActivity for the
 * sender's profile.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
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

import com.squareup.picasso.Callback;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Message;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datasource.network.request.objects.MessageList;
import com.elbetra.sweekandroid.ui.activities.messaging.MessageActivity;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.TimeUtils;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;

public class MessageNotificationListAdapter extends RecyclerView.Adapter<MessageNotificationListAdapter.ViewHolder> {
    private final Context context;

    /**
     * Read by position with get and counted with size, both in binding and in the click handler.
     */
    private MessageList messageList;

    public MessageNotificationListAdapter(Context context, MessageList messageList) {
        this.context = context;
        this.messageList = messageList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.message_item_parent) LinearLayout messageItemParent;

        @BindView(R.id.profile_image_container) RelativeLayout profileImageContainer;
        @BindView(R.id.image_container) RelativeLayout imageContainer;
        @BindView(R.id.default_profile_image) RelativeLayout defaultProfileImage;
        @BindView(R.id.profile_image_view) ImageView profileImageView;
        @BindView(R.id.usernameLetterText) TextView usernameLetterText;

        @BindView(R.id.fullname_text_view) TextView fullnameTextView;
        @BindView(R.id.username_text_view) TextView usernameTextView;

        @BindView(R.id.message_content_unread_text_view) TextView messageContentUnreadTextView;
        @BindView(R.id.message_content_read_text_view) TextView messageContentReadTextView;

        @BindView(R.id.message_timestamp) TextView messageTimestampTextView;

        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.notification_message_item_layout, parent, false);

        final ViewHolder holder = new ViewHolder(v);

        // The listener is attached once per holder and looks up the position at click time, so
        // recycled rows open the message they currently show.
        holder.messageItemParent.setOnClickListener(view -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && position < getItemCount()) {
                Message message = messageList.get(position);
                Profile interactedProfile = message.getProfile();

                // The message is marked read before notifyItemChanged, so the rebind shows the
                // read text view and clears the activated state.
                message.setIsRead(context);
                notifyItemChanged(position);

                Intent messageDetailActivityIntent = new Intent(context, MessageActivity.class);
                // MessageActivity must read the profile and position under these same extra keys.
                messageDetailActivityIntent.putExtra("PROFILE_KEY", interactedProfile);
                messageDetailActivityIntent.putExtra("CONVERSATION_POSITION_KEY", position);
                context.startActivity(messageDetailActivityIntent);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        int currentPosition = holder.getAdapterPosition();
        if(currentPosition != RecyclerView.NO_POSITION && currentPosition < getItemCount()) {
            final Message messageItem = messageList.get(currentPosition);
            final Profile profile = messageItem.getProfile();
            // Trailing whitespace is cut before the HTML is parsed.
            String messageContent = AppUtils.trimTrailingWhitespace(messageItem.getMessage());
            // Without a username, the @-name and avatar keep whatever the holder showed before.
            if(profile.getUsername() != null) {
                holder.usernameTextView.setText("@" + profile.getUsername());

                // The choice rests on the image URL being present, but the load itself uses the
                // image id and device references.
                if (profile.getProfileImageUrl() != null) {
                    holder.defaultProfileImage.setVisibility(View.GONE);
                    holder.profileImageContainer.setVisibility(View.VISIBLE);

                    ImageManager
                            .newInstance(context)
                            .displayImage(
                                    ImageManager.ImageType.PROFILE_IMAGE_TYPE,
                                    profile.getProfileImageIdRef(),
                                    profile.getProfileImageDeviceRef(),
                                    ImageManager.ImageSize.TINY,
                                    holder.profileImageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                            // A failed load falls back to the letter placeholder;
                                            // success needs nothing more because visibility was
                                            // already set above.
                                            displayDefaultProfileImage(profile, holder);
                                        }
                                    });
                } else {
                    displayDefaultProfileImage(profile, holder);
                }
            }

            holder.fullnameTextView.setText(profile.getFullname());
            // The parent is activated exactly while the message is unread.
            holder.messageItemParent.setActivated(messageItem.isUnread(context));

            if(messageItem.isUnread(context)) {
                holder.messageContentReadTextView.setVisibility(View.GONE);
                holder.messageContentUnreadTextView.setVisibility(View.VISIBLE);
                // fromHtml turns markup into plain text before trimming; for example, "<b>Hi</b> "
                // is shown as "Hi".
                holder.messageContentUnreadTextView.setText(Html.fromHtml(messageContent).toString().trim());
            } else {
                holder.messageContentUnreadTextView.setVisibility(View.GONE);
                holder.messageContentReadTextView.setVisibility(View.VISIBLE);
                holder.messageContentReadTextView.setText(Html.fromHtml(messageContent).toString().trim());
            }

            // The created time is shown as a duration text from TimeUtils rather than a date.
            String sinceTime = TimeUtils.toDuration(context, messageItem.getCreatedTime());
            holder.messageTimestampTextView.setText(sinceTime);
        }
    }

    private void displayDefaultProfileImage(Profile profile, MessageNotificationListAdapter.ViewHolder holder) {
        // The placeholder shows the username's first character in upper case; for example, "anna"
        // shows "A".
        holder.usernameLetterText.setText((profile.getUsername().charAt(0) + "").toUpperCase());
        holder.defaultProfileImage.setVisibility(View.VISIBLE);
        holder.profileImageContainer.setVisibility(View.GONE);
        // The background drawable comes from AppUtils each time the placeholder is shown.
        Drawable drawable = AppUtils.getRandomProfileDrawable(context);
        holder.defaultProfileImage.setBackgroundDrawable(drawable);
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }
}
