/*
 * Shows the stories in the user's library as a grid of cards with cover, title, author,
 * verification or keeper badge and a "+N" badge for new updates. Tapping a card opens the reading
 * screen when a reading position is saved for that story, otherwise the story cover screen; if the
 * story's author profile is missing, metadata is fetched first. The remove icon asks for
 * confirmation, then removes the item from the list, posts refresh events and deletes it from the
 * local database and the server. When the server delete cannot be done, the removal is saved in a
 * sync table to be sent later. The item list, the token and the current dialog are shared by all
 * these paths.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datamodels.Subscription;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryMetadataRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.eventbus.RemoveLibraryItemEvent;
import com.elbetra.sweekandroid.ui.activities.reading.main.ReadingActivity;
import com.elbetra.sweekandroid.ui.fragments.explore.listeners.StoryClickedListener;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.GenericTextDialogFragment;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.UserSubscriptionsUtils;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds to the caller's list directly, so removals done here also change the list the caller
 * passed in.
 */
public class MyLibraryGridAdapter extends RecyclerView.Adapter<MyLibraryGridAdapter.ViewHolder> {

    private final Context context;
    /**
     * Holds the same list object the caller passed in; positions from the view holders index
     * straight into it.
     */
    private List<LibraryItem> libraryItems;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;
    /**
     * Sent with every metadata request and every server-side removal made by this adapter.
     */
    private String token;
    private CallbackManager callbackManager;
    private Fragment fragment;
    /**
     * Holds the most recently shown confirmation dialog; both dialog buttons dismiss it through
     * this field, so it must be set before they are clicked.
     */
    private GenericTextDialogFragment dialogFragment;
    private StoryClickedListener listener;

    /**
     * Shared cancel action for every confirmation dialog; it closes whichever dialog was shown
     * last.
     */
    private View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogFragment.dismiss();
        }
    };

    /**
     * Caches the card's subviews so binding does not repeat the view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImageView;
        ImageView removeStoryImageView;
        TextView updatesBadge;
        TextView authorNameTextView;
        TextView storyNameTextView;
        public ImageView verifiedImageView;
        public ImageView keeperImageView;
        View invisibleLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            coverImageView = (ImageView) itemView.findViewById(R.id.cover_image);
            removeStoryImageView = (ImageView) itemView.findViewById(R.id.remove_story_icon);
            updatesBadge = (TextView) itemView.findViewById(R.id.updates_badge);
            authorNameTextView = (TextView) itemView.findViewById(R.id.authorNameTextView);
            storyNameTextView = (TextView) itemView.findViewById(R.id.storyNameTextView);
            verifiedImageView = (ImageView) itemView.findViewById(R.id.verifiedImageView);
            keeperImageView = (ImageView) itemView.findViewById(R.id.keeperImageView);

            // The whole card acts as the click target for opening the story.
            invisibleLayout = itemView;
        }
    }

    public MyLibraryGridAdapter(RetrofitRemoteDataRepository retrofitRemoteDataRepository, LocalDataRepository localDataRepository, String token,
                                CallbackManager callbackManager, Fragment fragment, List<LibraryItem> libraryItems, StoryClickedListener listener) {
        // The context comes from the fragment, so the fragment must already be attached; it is
        // later cast to FragmentActivity to show dialogs.
        context = fragment.getContext();
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
        this.token = token;
        this.libraryItems = libraryItems;
        this.callbackManager = callbackManager;
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public MyLibraryGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.library_item, parent, false);

        final ViewHolder vh = new ViewHolder(v);

        // Listeners are attached once per holder and read the holder's current adapter position at
        // click time, so recycled holders always act on the item they now show.
        vh.invisibleLayout.setOnClickListener(v1 -> {
            int position = vh.getAdapterPosition();
            // Guards against clicks that arrive while the holder is detached or after items were
            // removed, which would otherwise index past the end of the list.
            if (position != RecyclerView.NO_POSITION && position < getItemCount()) {
                openStoryScreen(libraryItems.get(position).getStory());
            }
        });

        vh.storyNameTextView.setOnClickListener(view -> {
            int position = vh.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && position < getItemCount()) {
                openStoryScreen(libraryItems.get(position).getStory());
            }
        });

        // The dialog is stored in the field so that both of its buttons can close it; the confirm
        // action is built here so it can read the holder's position when clicked.
        vh.removeStoryImageView.setOnClickListener(view -> dialogFragment = DialogUtils.getInstance().showTextDialog(
                new WeakReference<>((FragmentActivity) context), R.string.unfollow_story_dialog_title, R.string.cancel_text,
                R.string.unfollow_text, cancelClick, view1 -> {
                    // The position is read again on confirm because the list may have changed
                    // while the dialog was open.
                    int position = vh.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && position < getItemCount()) {

                        // The item is captured before removal because the events and the delete
                        // steps below still need it after it has left the list.
                        LibraryItem libraryItem = libraryItems.get(position);
                        libraryItems.remove(position);

                        try {
                            // Redraws the whole grid; an IndexOutOfBoundsException during the
                            // redraw is only logged so the delete steps below still run.
                            notifyDataSetChanged();
                        } catch (IndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }

                        //Trigger event of refresh activities or fragments
                        EventBus.getDefault().post(new RefreshContentEvent());
                        // Lets other screens drop this item; it carries the removed item itself,
                        // not its position.
                        EventBus.getDefault().post(new RemoveLibraryItemEvent(libraryItem));
                        // Runs after the item has left the list, so a failure while deleting does
                        // not bring the card back.
                        removeStory(libraryItem);

                        dialogFragment.dismiss();
                    }
                }));

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Uses the holder's live position instead of the position argument and skips binding when
        // it is no longer valid.
        int pos = holder.getAdapterPosition();

        if (pos != RecyclerView.NO_POSITION && pos < getItemCount()) {
            LibraryItem libraryItem = libraryItems.get(pos);
            Story story = libraryItem.getStory();

            if (story != null) {

                // The key is built from the story's server id and device, e.g. server id 42 and
                // device 7 give "STORIES_SHARED_PREF_42_7"; openStoryScreen reads the same key.
                Bundle savedBundle = SharedPreferencesManager.getInstance()
                        .loadPreferencesBundle(new WeakReference<>(context), "SAVE_BUNDLE_SHARED_PREF", String.format("STORIES_SHARED_PREF_%s_%s", story.getServerId(), story.getDevice()));

                // Seeds a local reading position from the one stored on the library item only when
                // none is saved on the device, so a local position is never overwritten. Example:
                // chapter 5 on device 3 at position 120 stores SCROLL_POSITION_5_3 = 120,
                // CURRENT_CHAPTER_ID_KEY = 5 and CURRENT_CHAPTER_DEVICE_KEY = 3.
                if ((savedBundle == null || savedBundle.getInt("CURRENT_CHAPTER_ID_KEY", -1) == -1) && libraryItem.getRpChapterId() != null && libraryItem.getRpChapterPosition() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(String.format("SCROLL_POSITION_%s_%s", libraryItem.getRpChapterId(), libraryItem.getRpChapterDevice()), libraryItem.getRpChapterPosition());
                    bundle.putInt("CURRENT_CHAPTER_ID_KEY", libraryItem.getRpChapterId());
                    bundle.putLong("CURRENT_CHAPTER_DEVICE_KEY", libraryItem.getRpChapterDevice());
                    SharedPreferencesManager.getInstance().savePreferencesBundle(new WeakReference<>(context), "SAVE_BUNDLE_SHARED_PREF", String.format("STORIES_SHARED_PREF_%s_%s", story.getServerId(), story.getDevice()), bundle);
                }

                if (story != null) {
                    StoryMetadata storyMetadata = story.getStoryMetadata();
                    // Missing metadata and statistics are replaced by empty objects stored on the
                    // story itself, so later code can read them without null checks.
                    if (storyMetadata == null) {
                        storyMetadata = new StoryMetadata();
                        story.setStoryMetadata(storyMetadata);
                    }
                    if (storyMetadata.getStatistics() == null) {
                        storyMetadata.setStatistics(Statistic.createEmptyInstance());

                    }

                    String authorName;
                    // Prefers the profile from the story metadata and falls back to the one on the
                    // library item; with neither, the author text is set to null.
                    Profile profile = storyMetadata.getProfile() != null ? storyMetadata.getProfile() : libraryItem.getProfile();
                    authorName = profile != null && profile.getFullname() != null ? profile.getFullname() : null;

                    // When there is no profile, both badges keep whatever visibility the recycled
                    // holder had before.
                    if (profile != null) {
                        // Verified takes priority, so at most one of the two badges is shown.
                        if (profile.isVerified()) {
                            holder.verifiedImageView.setVisibility(View.VISIBLE);
                            holder.keeperImageView.setVisibility(View.GONE);
                        } else if (profile.isSweekKeeper()) {
                            holder.verifiedImageView.setVisibility(View.GONE);
                            holder.keeperImageView.setVisibility(View.VISIBLE);
                        } else {
                            holder.verifiedImageView.setVisibility(View.GONE);
                            holder.keeperImageView.setVisibility(View.GONE);
                        }
                    }
                    // Set new chapter badge if there are new updates
                    int newUpdatesBadgeCount = StoryUtils.getStoryNewUpdates(context, story.getServerId(), story.getDevice());

                    // A count of 3 shows "+3"; zero or a negative count hides the badge, so
                    // recycled holders never keep an old count.
                    if (newUpdatesBadgeCount > 0) {
                        holder.updatesBadge.setVisibility(View.VISIBLE);
                        holder.updatesBadge.setText("+" + String.valueOf(newUpdatesBadgeCount));
                    } else {
                        holder.updatesBadge.setVisibility(View.GONE);
                    }

                    ImageManager.newInstance(context).displayImage(ImageManager.ImageType.COVER_IMAGE_TYPE, story.getCoverIdRef(),
                            story.getCoverDeviceRef(), ImageManager.ImageSize.SMALL, holder.coverImageView, null);

                    holder.authorNameTextView.setText(authorName);
                    holder.storyNameTextView.setText(story.getTitle());
                }
            }
        }
    }

    /**
     * Picks the target screen from the saved reading position and makes sure the author profile is
     * loaded first. The loading indicator started here is stopped by both screen-opening methods.
     */
    private void openStoryScreen(Story story) {
        if (story != null) {
            listener.onStartLoading(story);

            Bundle scrollingSavedBundle = SharedPreferencesManager.getInstance()
                    .loadPreferencesBundle(new WeakReference<>(context), "SAVE_BUNDLE_SHARED_PREF", String.format("STORIES_SHARED_PREF_%s_%s", story.getServerId(), story.getDevice()));

            // A position counts as saved when the scroll value for the stored chapter is not zero
            // or when a chapter id other than -1 is stored; with no saved bundle the cover screen
            // is chosen.
            if (scrollingSavedBundle != null &&
                    (scrollingSavedBundle.getInt(String.format("SCROLL_POSITION_%s_%s", scrollingSavedBundle.getInt("CURRENT_CHAPTER_ID_KEY", -1), scrollingSavedBundle.getLong("CURRENT_CHAPTER_DEVICE_KEY", -1)), 0) != 0
                            || scrollingSavedBundle.getInt("CURRENT_CHAPTER_ID_KEY", -1) != -1)) {

                // Metadata is fetched only when the profile is missing; the callbacks open the
                // same screen whether the fetch succeeds or fails.
                if (story.getStoryMetadata() != null && story.getStoryMetadata().getProfile() != null) {
                    openReadingScreen(story, scrollingSavedBundle);
                } else {
                    getStorymetadata(story, getOpenReadingScreenRequestListener(story, scrollingSavedBundle));
                }
            } else {
                if (story.getStoryMetadata() != null && story.getStoryMetadata().getProfile() != null) {
                    openStoryCoverScreen(story);
                } else {
                    getStorymetadata(story, getOpenStoryCoverScreenRequestListener(story));
                }
            }
        }
    }

    /**
     * On failure the reading screen still opens with the metadata the story already had; on
     * success the new metadata is saved locally and set on the story before opening.
     */
    private GetStoryMetadataRequestListener getOpenReadingScreenRequestListener(Story story, Bundle scrollingSavedBundle) {
        return new GetStoryMetadataRequestListener() {
            @Override
            public void onRequestFailed(Throwable e) {
                e.printStackTrace();
                openReadingScreen(story, scrollingSavedBundle);
            }

            @Override
            public void onRequestSuccess(StoryMetadata storyMetadata) {
                // Saves the fetched metadata locally without waiting for a result, so the next tap
                // can skip the network request.
                localDataRepository.makeDbUpdate(new DbUpdateObj<>(storyMetadata), null);
                story.setStoryMetadata(storyMetadata);
                openReadingScreen(story, scrollingSavedBundle);
            }
        };
    }

    /**
     * Same as the reading-screen callback but ends on the cover screen; both outcomes stop the
     * loading indicator.
     */
    private GetStoryMetadataRequestListener getOpenStoryCoverScreenRequestListener(Story story) {
        return new GetStoryMetadataRequestListener() {
            @Override
            public void onRequestFailed(Throwable e) {
                e.printStackTrace();
                openStoryCoverScreen(story);
            }

            @Override
            public void onRequestSuccess(StoryMetadata storyMetadata) {
                localDataRepository.makeDbUpdate(new DbUpdateObj<>(storyMetadata), null);
                story.setStoryMetadata(storyMetadata);
                openStoryCoverScreen(story);
            }
        };
    }

    /**
     * The listener passed in decides which screen opens once the request ends.
     */
    private void getStorymetadata(Story story, GetStoryMetadataRequestListener getStoryMetadataRequestListener) {
        retrofitRemoteDataRepository.getStoryMetadata(token,
                story.getServerId(), story.getDevice(), getStoryMetadataRequestListener);
    }

    private void openReadingScreen(Story story, Bundle scrollingSavedBundle) {
        Intent intent = new Intent(context, ReadingActivity.class);

        // The whole saved bundle becomes intent extras, so the reading screen gets the current
        // chapter id, device and scroll position under the same keys saved during binding.
        if (scrollingSavedBundle != null) {
            intent.putExtras(scrollingSavedBundle);
        }

        // Only a reduced copy of the story is put in the intent.
        intent.putExtra("STORY_KEY", StoryUtils.getMinimalDetailsFromStory(story));
        // Stops the loading indicator before the activity starts, on every path that reaches this
        // method.
        listener.onFinishedLoading();
        context.startActivity(intent);
    }


    /**
     * Every path through openStoryScreen that does not open the reading screen ends here, which
     * also stops the loading indicator.
     */
    private void openStoryCoverScreen(Story story) {
        listener.onFinishedLoading();
        StoryUtils.openStoryCoverActivity(context, story);
    }

    @Override
    public int getItemCount() {
        return libraryItems.size();
    }

    /**
     * Unlike the confirm action built in onCreateViewHolder, this removes the index fixed when the
     * listener is created and does not post RemoveLibraryItemEvent.
     */
    private View.OnClickListener getUnfollowClickListener(final int position, final LibraryItem libraryItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                libraryItems.remove(position);

                try {
                    MyLibraryGridAdapter.this.notifyDataSetChanged();
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }

                //Trigger event of refresh activities or fragments
                EventBus.getDefault().post(new RefreshContentEvent());

                removeStory(libraryItem);

                dialogFragment.dismiss();
            }
        };
    }

    /**
     * Unsubscribes the user from the story's topic, deletes the local row, then asks the server to
     * remove it; the local delete does not depend on the server result.
     */
    private void removeStory(LibraryItem libraryItem) {

        UserSubscriptionsUtils.removeSubscriptionFromUser(context, Subscription.createStoryTopicSubscription(libraryItem.getStory()));

        //Delete from database
        DbDeleteObj dbDeleteObjJ = new DbDeleteObj<>("story_idref", libraryItem.getStoryIdRef().intValue(), "story_deviceref", libraryItem.getStoryDeviceRef().longValue(), RepositoryType.LIBRARY_ITEM_TYPE);
        localDataRepository.makeDbDelete(dbDeleteObjJ, null);
        //Delete from server
        LibraryItem updateLibraryItem = new LibraryItem(Long.valueOf(AuthUtils.Companion.getInstance().getLoggedUserId(context)), libraryItem.getStoryIdRef(), libraryItem.getStoryDeviceRef(), null);
        deleteStoryFromServer(updateLibraryItem, false);
    }


    /**
     * Makes at most two attempts: the first sends isRetry false, and a reauthorised retry sends
     * true; a second reauthorisation request or any failure queues the removal in the sync table.
     */
    private void deleteStoryFromServer(LibraryItem libraryItem, boolean isRetry) {
        // With no network the request is not sent and the removal goes straight into the sync
        // table.
        if (AppUtils.haveNetworkConnection(context)) {
            // The current time in milliseconds is sent with the removal request.
            retrofitRemoteDataRepository.removeStoryFromLibrary(token, libraryItem, new Date().getTime(), new ShareRequestListener(retrofitRemoteDataRepository, callbackManager, fragment, isRetry) {
                @Override
                public void onRequestSuccess(PostResult postResult) {
                    SLog.d(this.getClass().getName(), postResult.getMessage());
                }

                @Override
                public void onRequestFailure(PostResult postResult) {
                    removeStoryFromLibUploadFailed(libraryItem);
                }

                @Override
                public void onReauthorizedRetry() {
                    // The isRetry check keeps reauthorisation from causing endless resends.
                    if(isRetry)
                        removeStoryFromLibUploadFailed(libraryItem);
                    else
                        deleteStoryFromServer(libraryItem, true);
                }
            });
        } else {
            removeStoryFromLibUploadFailed(libraryItem);
        }
    }

    /**
     * Saves the pending removal so the synchroniser can send it to the server later.
     */
    private void removeStoryFromLibUploadFailed(LibraryItem libraryItem) {
        //Save the removal in the sync table so it can be uploaded later
        Synchronizer.removeStoryFromLibSync().saveEntryInSyncTable(libraryItem);
    }
}
