/*
 * Binds a list of notification records to RecyclerView rows, picking one of seven row builders by
 * the record's numeric type. Each builder fills the message text, an avatar or cover image, a type
 * icon and a relative timestamp, then attaches a click handler. A click looks up the row again
 * from the holder's current position and marks the record read in memory and in the local
 * database. It then redraws the row and, for five of the seven types, sends an analytics event
 * before opening a profile list, a followers screen, a story cover, or a comments dialog loaded
 * from the network. The list is shared by reference with the caller and read on every bind and
 * click, while the signed-in user's profile is read once, at construction.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.NotificationMessageParameters;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryCommentsRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.GetCommentsResponseObject;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.datasource.network.request.objects.StoryInteractionType;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.activities.profile.ProfileListActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileFollowersActivity;
import com.elbetra.sweekandroid.ui.fragments.reading.comments.CommentsFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.TimeUtils;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;

import java.util.List;
import java.util.Objects;

/**
 * All rows share one view type and one layout, so each builder must set the visibility of the
 * image containers itself to undo whatever an earlier bind of a recycled holder left behind.
 */
public class NotificationMessagesAdapter extends RecyclerView.Adapter<NotificationMessagesAdapter.ViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied, and getItemCount reads its size live. Any change the caller
     * makes to this list must be followed by the matching notify call, or positions read from
     * holders will point at the wrong records.
     */
    private List<NotificationMessageParameters> notificationMessageParameterses;
    /**
     * Used both to fetch story comments and as the sink that analytics events are synced through.
     */
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;
    /**
     * Auth token sent with each comment request in the two getCommentsForStory overloads.
     */
    private String token;
    /**
     * Stays null if no user was signed in when the adapter was built, and is never refreshed
     * later. createNewProfileFollowerItem returns early while it is null.
     */
    private Profile myProfile;

    public NotificationMessagesAdapter(RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                                       LocalDataRepository localDataRepository,
                                       String token,
                                       Context context,
                                       List<NotificationMessageParameters> notificationMessageParameterses) {
        super();
        this.notificationMessageParameterses = notificationMessageParameterses;
        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
        this.token = token;
        // The saved profile is read only for a signed-in user, so a signed-out session leaves
        // myProfile null.
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(context)) {
            myProfile = AuthUtils.Companion.getInstance().getSavedUserProfile(context);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; attaching
        // here would add it twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_layout, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Uses the holder's live adapter position rather than the position argument, which can be
        // stale after items have moved without a full rebind.
        final int adapterPosition = holder.getAdapterPosition();

        // NO_POSITION (-1) means the holder is waiting for layout. The upper bound guards against
        // a list that has shrunk since the holder was laid out. Either case skips binding
        // entirely.
        if(adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= getItemCount()) {
            return;
        }

        final NotificationMessageParameters notification = notificationMessageParameterses.get(adapterPosition);

        // The builders look up the record again from the holder, so they depend on the same
        // position check having passed here first.
        createNotificationItem(notification, holder);

        //Mark the item as activated once the message is read
        if(notification.getStatus() == NotificationMessageParameters.NotificationStatus.UNREAD.getStatusId()) {
            // Only the exact UNREAD status id leaves the row unactivated; every other status
            // value, including unknown ones, is shown as read.
            holder.notificationItemParent.setActivated(false);
        } else {
            holder.notificationItemParent.setActivated(true);
        }
    }

    private void createNotificationItem(NotificationMessageParameters notification,
                                        ViewHolder holder) {
        // A recycled holder may have been hidden by the unknown-type branch below, so each bind
        // first makes it visible again.
        holder.itemView.setVisibility(View.VISIBLE);
        // Type ids are compared one by one in a fixed order. For example, a record whose type
        // equals NEW_LIKE's id skips the first test and goes to createNewLikeItem.
        if(notification.getType() ==
                NotificationMessageParameters.NotificationType.NEW_FOLLOWER.getNotificationTypeId()) {
            createNewFollowerItem(holder);
        } else if(notification.getType() ==
                NotificationMessageParameters.NotificationType.NEW_LIKE.getNotificationTypeId()) {
            createNewLikeItem(holder);
        } else if(notification.getType() ==
                NotificationMessageParameters.NotificationType.NEW_CHAPTER.getNotificationTypeId()) {
            createNewChapterItem(holder);
        } else if(notification.getType() ==
                NotificationMessageParameters.NotificationType.NEW_STORY.getNotificationTypeId()) {
            createNewStoryItem(holder);
        } else if(notification.getType() ==
                NotificationMessageParameters.NotificationType.NEW_COMMENT.getNotificationTypeId()) {
            createNewCommentItem(holder);
        } else if(notification.getType() ==
                NotificationMessageParameters.NotificationType.NEW_REPLY.getNotificationTypeId()) {
            createNewReplyItem(holder);
        } else if(notification.getType() ==
                NotificationMessageParameters.NotificationType.NEW_PROFILE_FOLLOWER.getNotificationTypeId()) {
            createNewProfileFollowerItem(holder);
        } else {
            // An unrecognised type still takes up an adapter position and is counted by
            // getItemCount; it is just collapsed so it does not show.
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Story follower row: the story's round cover thumbnail goes in the avatar slot, with the
     * story title inserted into the message. Nothing is drawn unless the record carries story
     * metadata.
     */
    private void createNewFollowerItem(final ViewHolder holder) {
        final int adapterPosition = holder.getAdapterPosition();

        if(adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= getItemCount()) {
            return;
        }

        NotificationMessageParameters notification = notificationMessageParameterses.get(adapterPosition);

        final StoryMetadata story = notification.getStoryMetadata();

        if(story != null) {

            // The cover image slot is shown and the letter avatar hidden, because a recycled
            // holder may still show a letter avatar from a chapter or story row.
            holder.profileImageContainer.setVisibility(View.VISIBLE);
            holder.defaultProfileImage.setVisibility(View.GONE);

            ImageManager.newInstance(context).displayRoundImage(ImageManager.ImageType.COVER_IMAGE_TYPE,
                    story.getCoverIdRef(), story.getCoverDeviceRef(), ImageManager.ImageSize.TINY, holder.profileImageView, null);
            // String.format puts the title into the resource text first, and Html.fromHtml then
            // turns any markup in the result into styled text.
            holder.notificationMessageText.setText(Html.fromHtml(String.format(context.getString(R.string.new_follower_push_notification), story.getTitle())));
            holder.notificationTypeImage.setImageResource(R.drawable.notification_icons_you);
            // Received date is shown relative to now via TimeUtils.
            holder.notificationTimestamp.setText(TimeUtils.toDuration(context, notification.getReceivedDate()));

            holder.notificationItemParent.setOnClickListener((view) -> {
                // The position is read again at click time because rows can move between binding
                // and tapping, so the record captured at bind time might no longer sit here.
                final int clickedAdapterPosition = holder.getAdapterPosition();
                if(clickedAdapterPosition == RecyclerView.NO_POSITION || clickedAdapterPosition >= getItemCount()) {
                    return;
                }

                final StoryMetadata clickedStory = notificationMessageParameterses.get(clickedAdapterPosition).getStoryMetadata();
                if(clickedStory != null) {
                    // Sets the status to READ before notifyItemChanged, so the rebind that follows
                    // sees the new status and activates the row.
                    updateReadStatus(notificationMessageParameterses.get(clickedAdapterPosition));
                    try {
                        // Any IndexOutOfBoundsException is caught and only logged, so a list that
                        // changed underneath does not crash the click; navigation still goes
                        // ahead.
                        notifyItemChanged(clickedAdapterPosition);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    // The tap event is sent with the story metadata before the new screen starts.
                    new EventFactory(context, AppEventType.TAP_FOLLOWER_FROM_NOTIFICATIONS_FEED, clickedStory).syncEvent(retrofitRemoteDataRepository);
                    // FOLLOW tells the profile list which kind of interaction to list for this
                    // story, identified by server id and device.
                    startProfileListActivity(StoryInteractionType.FOLLOW, clickedStory.getTitle(), clickedStory.getServerId(), clickedStory.getDevice());
                }
            });
        }
    }

    /**
     * Extras go under plain string keys, so any rename here must be matched wherever
     * ProfileListActivity reads them.
     */
    private void startProfileListActivity(StoryInteractionType storyInteractionType, String title, Integer storyId, Long storyDevice) {
        final Intent profileActivity = new Intent(context, ProfileListActivity.class);
        profileActivity.putExtra("STORY_INTERACTION_TYPE_KEY", storyInteractionType);
        profileActivity.putExtra("STORY_TITLE_KEY", title);
        profileActivity.putExtra("STORY_ID_KEY", storyId);
        profileActivity.putExtra("STORY_DEVICE_KEY", storyDevice);

        // Starts the activity straight from the adapter's context. A non-Activity context would
        // need FLAG_ACTIVITY_NEW_TASK, which is not set here.
        context.startActivity(profileActivity);
    }

    /**
     * Comment row: draws the same cover thumbnail as the follower row, and a tap fetches the
     * story's comments instead of navigating at once.
     */
    private void createNewCommentItem(final ViewHolder holder) {
        final int adapterPosition = holder.getAdapterPosition();

        if(adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= getItemCount()) {
            return;
        }

        NotificationMessageParameters notification = notificationMessageParameterses.get(adapterPosition);
        StoryMetadata story = notification.getStoryMetadata();

        if(story != null) {

            holder.profileImageContainer.setVisibility(View.VISIBLE);
            holder.defaultProfileImage.setVisibility(View.GONE);

            ImageManager.newInstance(context).displayRoundImage(ImageManager.ImageType.COVER_IMAGE_TYPE,
                    story.getCoverIdRef(), story.getCoverDeviceRef(), ImageManager.ImageSize.TINY, holder.profileImageView, null);
            holder.notificationMessageText.setText(Html.fromHtml(String.format(context.getString(R.string.new_comment_push_notification), story.getTitle())));
            holder.notificationTypeImage.setImageResource(R.drawable.notification_icons_you);
            holder.notificationTimestamp.setText(TimeUtils.toDuration(context, notification.getReceivedDate()));

            holder.notificationItemParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int clickedAdapterPosition = holder.getAdapterPosition();
                    if(clickedAdapterPosition == RecyclerView.NO_POSITION || clickedAdapterPosition >= getItemCount()) {
                        return;
                    }

                    final StoryMetadata clickedStoryMeta = notificationMessageParameterses.get(clickedAdapterPosition).getStoryMetadata();
                    // Returns before any state changes when the metadata is gone, so the record
                    // stays unread.
                    if(clickedStoryMeta == null) {
                        return;
                    }
                    updateReadStatus(notificationMessageParameterses.get(clickedAdapterPosition));
                    try {
                        notifyItemChanged(clickedAdapterPosition);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    new EventFactory(context, AppEventType.TAP_COMMENT_FROM_NOTIFICATIONS_FEED, clickedStoryMeta).syncEvent(retrofitRemoteDataRepository);

                    // Leads to the overload without a main comment, so both comment-id arguments
                    // reach the fragment as null.
                    getCommentsForStory(clickedStoryMeta.getServerId(), clickedStoryMeta.getDevice());
                }
            });
        }

    }

    /**
     * Reply row: the message is a fixed string with no title, and no analytics event is sent. The
     * tap passes the record's comment id and device on to the comments dialog.
     */
    private void createNewReplyItem(final ViewHolder holder) {
        final int adapterPosition = holder.getAdapterPosition();

        if(adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= getItemCount()) {
            return;
        }

        NotificationMessageParameters notification = notificationMessageParameterses.get(adapterPosition);
        StoryMetadata story = notification.getStoryMetadata();

        if(story != null) {

            holder.profileImageContainer.setVisibility(View.VISIBLE);
            holder.defaultProfileImage.setVisibility(View.GONE);

            ImageManager.newInstance(context).displayRoundImage(ImageManager.ImageType.COVER_IMAGE_TYPE,
                    story.getCoverIdRef(), story.getCoverDeviceRef(), ImageManager.ImageSize.TINY, holder.profileImageView, null);
            // Nothing is formatted in; the resource is only run through Html.fromHtml for its
            // markup.
            holder.notificationMessageText.setText(Html.fromHtml(context.getString(R.string.new_reply_push_notification)));
            holder.notificationTypeImage.setImageResource(R.drawable.notification_icons_you);
            holder.notificationTimestamp.setText(TimeUtils.toDuration(context, notification.getReceivedDate()));

            holder.notificationItemParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int clickedAdapterPosition = holder.getAdapterPosition();
                    if(clickedAdapterPosition == RecyclerView.NO_POSITION || clickedAdapterPosition >= getItemCount()) {
                        return;
                    }

                    // The whole record is kept, not just its story, because its comment id and
                    // device are needed for the request below.
                    final NotificationMessageParameters clickedNotification = notificationMessageParameterses.get(clickedAdapterPosition);
                    final StoryMetadata clickedStoryMeta = clickedNotification.getStoryMetadata();
                    updateReadStatus(notificationMessageParameterses.get(clickedAdapterPosition));
                    try {
                        notifyItemChanged(clickedAdapterPosition);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    // The comment id and device are passed as the mainCommentId and
                    // mainCommentDevice arguments of newInstanceMaximized.
                    getCommentsForStory(clickedStoryMeta.getServerId(), clickedStoryMeta.getDevice(), clickedNotification.getCommentId(), clickedNotification.getCommentDevice());
                }
            });
        }
    }

    /**
     * Fetches every comment for a story and shows them in a maximized CommentsFragment with no
     * main comment.
     */
    private void getCommentsForStory(final Integer serverId, final Long device) {
        // With no network connection the method does nothing at all: no request, no dialog and no
        // message to the user.
        if(AppUtils.haveNetworkConnection(context)) {
            retrofitRemoteDataRepository.getStoryComments(token, serverId, device, new GetStoryCommentsRequestListener() {
                @Override
                public void onRequestFailed(Throwable e) {
                    // A failed request is only logged, so the tap appears to do nothing.
                    e.printStackTrace();
                }

                @Override
                public void onRequestSuccess(GetCommentsResponseObject comments) {
                    try {
                        // The context must be an AppCompatActivity to reach its fragment manager.
                        // A ClassCastException, or a show() that fails after the activity state
                        // was saved, is caught below and only logged.
                        CommentsFragment.newInstanceMaximized(comments.getComments(), serverId, device, AuthUtils.Companion.getInstance().getLoggedUserId(context), null, null)
                                .show(((AppCompatActivity)context).getSupportFragmentManager(), CommentsFragment.class.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same flow as the two-argument overload, except that the replied comment's id and device go
     * to the fragment.
     */
    private void getCommentsForStory(final Integer serverId, final Long device, final Integer mainCommentId, final Long mainCommentDevice) {
        if(AppUtils.haveNetworkConnection(context)) {
            retrofitRemoteDataRepository.getStoryComments(token, serverId, device, new GetStoryCommentsRequestListener() {
                @Override
                public void onRequestFailed(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onRequestSuccess(GetCommentsResponseObject comments) {
                    try {
                        // The logged user id is read at response time, not when the request is
                        // sent.
                        CommentsFragment.newInstanceMaximized(comments.getComments(), serverId, device, AuthUtils.Companion.getInstance().getLoggedUserId(context), mainCommentId, mainCommentDevice)
                                .show(((AppCompatActivity)context).getSupportFragmentManager(), CommentsFragment.class.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Like row: draws the cover thumbnail and story title in the same way as the follower row.
     */
    private void createNewLikeItem(final ViewHolder holder) {
        final int adapterPosition = holder.getAdapterPosition();

        if(adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= getItemCount()) {
            return;
        }

        NotificationMessageParameters notification = notificationMessageParameterses.get(adapterPosition);
        StoryMetadata story = notification.getStoryMetadata();

        if(story != null) {
            holder.profileImageContainer.setVisibility(View.VISIBLE);
            holder.defaultProfileImage.setVisibility(View.GONE);

            ImageManager.newInstance(context).displayRoundImage(ImageManager.ImageType.COVER_IMAGE_TYPE,
                    story.getCoverIdRef(), story.getCoverDeviceRef(), ImageManager.ImageSize.TINY, holder.profileImageView, null);
            holder.notificationMessageText.setText(Html.fromHtml(String.format(context.getString(R.string.new_like_push_notification), story.getTitle())));
            holder.notificationTypeImage.setImageResource(R.drawable.notification_icons_you);
            holder.notificationTimestamp.setText(TimeUtils.toDuration(context, notification.getReceivedDate()));

            holder.notificationItemParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int clickedAdapterPosition = holder.getAdapterPosition();
                    if(clickedAdapterPosition == RecyclerView.NO_POSITION || clickedAdapterPosition >= getItemCount()) {
                        return;
                    }

                    final StoryMetadata clickedStory = notificationMessageParameterses.get(clickedAdapterPosition).getStoryMetadata();
                    updateReadStatus(notificationMessageParameterses.get(clickedAdapterPosition));
                    try {
                        notifyItemChanged(clickedAdapterPosition);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    new EventFactory(context, AppEventType.TAP_LIKE_FROM_NOTIFICATIONS_FEED, clickedStory).syncEvent(retrofitRemoteDataRepository);
                    // LIKE selects the likers list in ProfileListActivity for the same story id
                    // and device.
                    startProfileListActivity(StoryInteractionType.LIKE, clickedStory.getTitle(), clickedStory.getServerId(), clickedStory.getDevice());
                }
            });
        }
    }

    /**
     * New-chapter row: shows the author's avatar, or a letter avatar, with the author's name and
     * the story title. It is drawn only when both story and profile are present.
     */
    private void createNewChapterItem(final ViewHolder holder) {
        final int adapterPosition = holder.getAdapterPosition();

        if(adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= getItemCount()) {
            return;
        }

        NotificationMessageParameters notification = notificationMessageParameterses.get(adapterPosition);
        StoryMetadata story = notification.getStoryMetadata();

        // Takes the notification's own profile first, then the story's profile, then null. For
        // example, a record with no profile but with story metadata that has one uses the story's
        // author.
        Profile profile = notification.getProfile() != null ? notification.getProfile() : story != null ? story.getProfile() : null;
        if(story != null && profile != null) {
            String username = null;

            // A profile image URL only decides whether loading is tried. The image itself is
            // fetched by id and device refs, and a load error falls back to the letter avatar.
            if(profile.getProfileImageUrl() != null) {
                holder.defaultProfileImage.setVisibility(View.GONE);
                holder.profileImageContainer.setVisibility(View.VISIBLE);

                // A final copy so the anonymous Picasso callback can capture it.
                final Profile buttonProfile = profile;
                ImageManager.newInstance(context).displayImage(ImageManager.ImageType.PROFILE_IMAGE_TYPE,
                        profile.getProfileImageIdRef(), profile.getProfileImageDeviceRef(),
                        ImageManager.ImageSize.TINY, holder.profileImageView,
                        new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // On a failed load, the letter avatar replaces the image container
                                // for this holder.
                                displayDefaultChapterItemImage(buttonProfile, holder);
                            }
                        });
                username = profile.getUsername();
            } else {
                displayDefaultChapterItemImage(profile, holder);
                username = profile.getUsername();
            }

            // Falls back to the full name when there is no username. For example, username null
            // and full name "Ann Lee" produce "Ann Lee" in the message.
            if(username == null) {
                username = profile.getFullname();
            }

            holder.notificationMessageText.setText(Html.fromHtml(String.format(context.getString(R.string.new_chapter_published_by_push_notification), username, story.getTitle())));
            // Rows about people the user follows get the followers icon, while rows about the
            // user's own stories get the "you" icon.
            holder.notificationTypeImage.setImageResource(R.drawable.notification_icons_followers);
            holder.notificationTimestamp.setText(TimeUtils.toDuration(context, notification.getReceivedDate()));

            holder.notificationItemParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int clickedAdapterPosition = holder.getAdapterPosition();
                    if(clickedAdapterPosition == RecyclerView.NO_POSITION || clickedAdapterPosition >= getItemCount()) {
                        return;
                    }

                    final StoryMetadata clickedStory = notificationMessageParameterses.get(clickedAdapterPosition).getStoryMetadata();
                    updateReadStatus(notificationMessageParameterses.get(clickedAdapterPosition));
                    try {
                        notifyItemChanged(clickedAdapterPosition);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    new EventFactory(context, AppEventType.TAP_NEW_CHAPTER_FROM_NOTIFICATIONS_FEED, clickedStory).syncEvent(retrofitRemoteDataRepository);

                    // Opens the story cover from only the title, server id and device of the
                    // tapped record.
                    openStoryCoverActivity(clickedStory.getTitle(), clickedStory.getServerId(), clickedStory.getDevice());
                }
            });
        }
    }

    /**
     * Builds a letter avatar from the first character of the username, else the full name, else
     * the literal "S", in upper case. For example, "reader" shows "R".
     */
    private void displayDefaultChapterItemImage(Profile profile, final ViewHolder holder) {
        String imageDefaultString = profile.getUsername() != null ? profile.getUsername() :
                profile.getFullname() != null ? profile.getFullname() : "S";
        holder.usernameLetterText.setText(("" + imageDefaultString.charAt(0)).toUpperCase());
        holder.defaultProfileImage.setVisibility(View.VISIBLE);
        holder.profileImageContainer.setVisibility(View.GONE);

        Drawable defaultProfileImageDrawable = null;
        // The saved profile is read fresh on each call. A profile whose server id matches the
        // signed-in user gets the "my" random drawable, and everyone else gets the general one.
        final Profile savedUserProfile = AuthUtils.Companion.getInstance().getSavedUserProfile(context);
        if(savedUserProfile != null) {
            if(!profile.getServerId().equals(savedUserProfile.getServerId())) {
                defaultProfileImageDrawable = AppUtils.getRandomProfileDrawable(context);
            } else {
                defaultProfileImageDrawable = AppUtils.getMyRandomProfileDrawable(context);
            }
        } else {
            defaultProfileImageDrawable = AppUtils.getRandomProfileDrawable(context);
        }

        holder.defaultProfileImage.setBackgroundDrawable(defaultProfileImageDrawable);
    }

    /**
     * Builds a bare Story holding only server id, device and title, which is all StoryUtils gets
     * to open the cover.
     */
    private void openStoryCoverActivity(String storyTitle, Integer storyId, Long storyDevice) {
        final Story story = new Story();
        story.setServerId(storyId);
        story.setDevice(storyDevice);
        story.setTitle(storyTitle);

        StoryUtils.openStoryCoverActivity(context, story);
    }

    /**
     * Profile-follower row: shows the signed-in user's own avatar and a fixed message, and a tap
     * opens that user's followers list.
     */
    private void createNewProfileFollowerItem(final ViewHolder holder) {
        final int adapterPosition = holder.getAdapterPosition();

        if(adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= getItemCount()) {
            return;
        }

        NotificationMessageParameters notification = notificationMessageParameterses.get(adapterPosition);

        // Needs the user to be signed in now and also to have been signed in when the adapter was
        // built, since myProfile is only set in the constructor.
        if(!AuthUtils.Companion.getInstance().isUserLoggedIn(context) || myProfile == null) {
            return;
        }

        if(notification.getType() ==
                NotificationMessageParameters.NotificationType.NEW_PROFILE_FOLLOWER.getNotificationTypeId()) {

            if(myProfile.getProfileImageUrl() != null) {
                holder.defaultProfileImage.setVisibility(View.GONE);
                holder.profileImageContainer.setVisibility(View.VISIBLE);
                // Loads the user's own image by its id and device refs, falling back to the letter
                // avatar on error.
                ImageManager.newInstance(context).displayImage(ImageManager.ImageType.PROFILE_IMAGE_TYPE,
                        myProfile.getProfileImageIdRef(), myProfile.getProfileImageDeviceRef(),
                        ImageManager.ImageSize.TINY, holder.profileImageView,
                        new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                displayDefaultNewProfileFollowerImage(holder);
                            }
                        });
            } else {
                displayDefaultNewProfileFollowerImage(holder);
            }

            // A plain string resource with no formatting and no HTML parsing.
            holder.notificationMessageText.setText(context.getString(R.string.new_follower_notification_message));
            holder.notificationTypeImage.setImageResource(R.drawable.notification_icons_followers);
            holder.notificationTimestamp.setText(TimeUtils.toDuration(context, notification.getReceivedDate()));

            holder.notificationItemParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int clickedAdapterPosition = holder.getAdapterPosition();
                    if(clickedAdapterPosition == RecyclerView.NO_POSITION || clickedAdapterPosition >= getItemCount()) {
                        return;
                    }

                    final NotificationMessageParameters clickedNotification = notificationMessageParameterses.get(clickedAdapterPosition);
                    updateReadStatus(notificationMessageParameterses.get(clickedAdapterPosition));
                    try {
                        notifyItemChanged(clickedAdapterPosition);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    // Always opens the followers of the stored myProfile, whatever the tapped
                    // record holds.
                    openFollowersActivity(myProfile);
                }
            });
        }
    }

    /**
     * Letter avatar for the user's own profile: the first character of myProfile's username, in
     * upper case, on the "my" random background.
     */
    private void displayDefaultNewProfileFollowerImage(final ViewHolder holder) {
        String imageDefaultString = myProfile.getUsername();
        holder.usernameLetterText.setText(("" + imageDefaultString.charAt(0)).toUpperCase());
        holder.defaultProfileImage.setVisibility(View.VISIBLE);
        holder.profileImageContainer.setVisibility(View.GONE);

        Drawable defaultProfileImageDrawable = null;
        // The "my" drawable is always used here, since this avatar always shows the signed-in
        // user.
        defaultProfileImageDrawable = AppUtils.getMyRandomProfileDrawable(context);

        holder.defaultProfileImage.setBackgroundDrawable(defaultProfileImageDrawable);
    }

    /**
     * A null profile is ignored. Otherwise the followers screen gets the profile's server id and
     * device as an ObjectCompositeKey, plus the full name.
     */
    private void openFollowersActivity(Profile profile) {
        if(profile != null) {
            final Intent post = new Intent(context, ViewProfileFollowersActivity.class);
            post.putExtra("PROFILE_COMPOSITE_KEY", new ObjectCompositeKey(profile.getServerId(), profile.getDevice()));

            String fullname = profile.getFullname();

            post.putExtra("PROFILE_FULLNAME_KEY", fullname);

            context.startActivity(post);
        }
    }

    /**
     * New-story row: unlike the chapter row, it uses only the notification's own profile, with no
     * fallback to the story's author, and is skipped if either is missing.
     */
    private void createNewStoryItem(final ViewHolder holder) {

        final int adapterPosition = holder.getAdapterPosition();

        if(adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= getItemCount()) {
            return;
        }

        NotificationMessageParameters notification = notificationMessageParameterses.get(adapterPosition);
        StoryMetadata story = notification.getStoryMetadata();
        final Profile profile = notification.getProfile();

        if(story != null && profile != null) {

            if(profile.getProfileImageUrl() != null) {
                holder.defaultProfileImage.setVisibility(View.GONE);
                holder.profileImageContainer.setVisibility(View.VISIBLE);
                ImageManager.newInstance(context).displayImage(ImageManager.ImageType.PROFILE_IMAGE_TYPE,
                        profile.getProfileImageIdRef(), profile.getProfileImageDeviceRef(),
                        ImageManager.ImageSize.TINY, holder.profileImageView,
                        new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                displayDefaultNewStoryImage(profile, holder);
                            }
                        });
            } else {
                displayDefaultNewStoryImage(profile, holder);
            }

            // Username when present, else the full name, for the message text.
            String username = profile.getUsername() != null ? profile.getUsername() : profile.getFullname();

            // The resource takes two arguments in order: the author name, then the story title.
            holder.notificationMessageText.setText(Html.fromHtml(String.format(context.getString(R.string.create_story_message_push_notification), username, story.getTitle())));
            holder.notificationTypeImage.setImageResource(R.drawable.notification_icons_followers);
            holder.notificationTimestamp.setText(TimeUtils.toDuration(context, notification.getReceivedDate()));

            holder.notificationItemParent.setOnClickListener((view) -> {
                final int clickedAdapterPosition = holder.getAdapterPosition();
                if(clickedAdapterPosition == RecyclerView.NO_POSITION || clickedAdapterPosition >= getItemCount()) {
                    return;
                }

                final StoryMetadata clickedStory = notificationMessageParameterses.get(clickedAdapterPosition).getStoryMetadata();
                updateReadStatus(notificationMessageParameterses.get(clickedAdapterPosition));
                try {
                    notifyItemChanged(clickedAdapterPosition);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // The tap event goes out first, then the cover opens in the same way as for new
                // chapters.
                new EventFactory(context, AppEventType.TAP_NEW_STORY_FROM_NOTIFICATIONS_FEED, clickedStory).syncEvent(retrofitRemoteDataRepository);

                openStoryCoverActivity(clickedStory.getTitle(), clickedStory.getServerId(), clickedStory.getDevice());
            });
        }
    }

    /**
     * Same letter-avatar rules as the chapter row: username, then full name, then "S", first
     * character in upper case.
     */
    private void displayDefaultNewStoryImage(Profile profile, final ViewHolder holder) {
        String imageDefaultString = profile.getUsername() != null ? profile.getUsername() :
                profile.getFullname() != null ? profile.getFullname() : "S";
        holder.usernameLetterText.setText(("" + imageDefaultString.charAt(0)).toUpperCase());
        holder.defaultProfileImage.setVisibility(View.VISIBLE);
        holder.profileImageContainer.setVisibility(View.GONE);

        Drawable defaultProfileImageDrawable = null;

        final Profile savedUserProfile = AuthUtils.Companion.getInstance().getSavedUserProfile(context);
        if(savedUserProfile != null) {
            // Objects.equals also handles null ids. Two null server ids count as a match, so such
            // a profile gets the "my" drawable.
            if(!Objects.equals(profile.getServerId(), savedUserProfile.getServerId())) {
                defaultProfileImageDrawable = AppUtils.getRandomProfileDrawable(context);
            } else {
                defaultProfileImageDrawable = AppUtils.getMyRandomProfileDrawable(context);
            }
        } else {
            defaultProfileImageDrawable = AppUtils.getRandomProfileDrawable(context);
        }

        holder.defaultProfileImage.setBackgroundDrawable(defaultProfileImageDrawable);
    }

    /**
     * Marks a record READ in memory and queues the same object as a local database update with no
     * callback. The in-memory status is what the next rebind reads.
     */
    private void updateReadStatus(NotificationMessageParameters notification) {
        notification.setStatus(NotificationMessageParameters.NotificationStatus.READ.getStatusId());
        final DbUpdateObj dbUpdateObj = new DbUpdateObj(notification);
        localDataRepository.makeDbUpdate(dbUpdateObj, null);
    }

    @Override
    public int getItemCount() {
        // Counts every record in the shared list, including rows hidden for unknown types.
        return notificationMessageParameterses.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.notification_message_text)
        TextView notificationMessageText;
        @BindView(R.id.notification_timestamp)
        TextView notificationTimestamp;
        @BindView(R.id.notification_type_image)
        ImageView notificationTypeImage;
        @BindView(R.id.notification_item_parent)
        LinearLayout notificationItemParent;
        @BindView(R.id.profile_image_container)
        RelativeLayout profileImageContainer;
        @BindView(R.id.profile_image_view)
        ImageView profileImageView;
        @BindView(R.id.default_profile_image)
        RelativeLayout defaultProfileImage;
        @BindView(R.id.usernameLetterText)
        TextView usernameLetterText;

        public ViewHolder(View v) {
            super(v);
            // Binding happens in the constructor, so all fields are set before onBindViewHolder
            // first uses this holder.
            ButterKnife.bind(this, v);
        }
    }
}
