/*
 * Shows the user's stories as cards with cover, title, published and draft part counts and read,
 * like, comment and follower totals, after sorting the given list once in the constructor. Tapping
 * a card posts an OpenStoryDashboardEvent. Tapping a nonzero follower or like total opens
 * ProfileListActivity for that interaction, and tapping a nonzero comment total fetches the
 * comments through the repository and posts them in a ShowStoryCommentsEvent. Every click handler
 * looks up its story from the holder's adapter position when the click happens, so it reads the
 * shared stories list rather than a captured story.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryCommentsRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.GetCommentsResponseObject;
import com.elbetra.sweekandroid.datasource.network.request.objects.StoryInteractionType;
import com.elbetra.sweekandroid.eventbus.OpenStoryDashboardEvent;
import com.elbetra.sweekandroid.eventbus.ShowStoryCommentsEvent;
import com.elbetra.sweekandroid.ui.activities.profile.ProfileListActivity;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyWorksGridAdapter extends RecyclerView.Adapter<MyWorksGridAdapter.ViewHolder> {

    private final Context context;
    /**
     * Positions reported by RecyclerView index straight into this list, so its order must match
     * what was last shown.
     */
    private List<Story> stories;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;

    public MyWorksGridAdapter(Context context, List<Story> storyList, RetrofitRemoteDataRepository retrofitRemoteDataRepository) {
        this.stories = storyList;
        // Sorts the caller's list in place using Story's natural ordering, so the caller sees the
        // reordered list too.
        Collections.sort(this.stories);
        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View storyItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_works_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(storyItemView);

        // Set once per holder rather than on each bind. The story is looked up at click time, so a
        // recycled holder opens whichever story it currently shows.
        viewHolder.view_container.setOnClickListener(view -> {
            int adapterPosition = viewHolder.getAdapterPosition();

            // NO_POSITION appears while the item is being removed or the layout is pending. The
            // size check keeps get from throwing if the list has shrunk.
            if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < getItemCount()) {
                Story story = stories.get(adapterPosition);
                EventBus.getDefault().post(new OpenStoryDashboardEvent(story.getServerId(), story.getDevice()));
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Binds nothing when the holder has no valid adapter position or that position is past the
        // list end.
        int adapterPosition = viewHolder.getAdapterPosition();
        if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < getItemCount()) {
            Story story = stories.get(adapterPosition);

            // Make sure metadata and statistics exist before binding them
            StoryMetadata storyMetadata = story.getStoryMetadata();
            // Missing metadata or statistics are created and written back onto the Story, so the
            // getters below never dereference null and later binds reuse the same objects.
            if (storyMetadata == null) {
                storyMetadata = new StoryMetadata();
                story.setStoryMetadata(storyMetadata);
            }

            if (storyMetadata.getStatistics() == null) {
                storyMetadata.setStatistics(Statistic.createEmptyInstance());
            }

            ImageManager.newInstance(context).displayImage(ImageManager.ImageType.COVER_IMAGE_TYPE, story.getCoverIdRef(), story.getCoverDeviceRef(),
                    ImageManager.ImageSize.SMALL, viewHolder.coverImage, null);

            viewHolder.story_title_text_view.setText(story.getTitle());
            viewHolder.reads_stats.setText(String.valueOf(storyMetadata.getStatistics().getNrOfReads()));
            viewHolder.likes_stats.setText(String.valueOf(storyMetadata.getStatistics().getNrOfTU()));
            viewHolder.comments_stats.setText(String.valueOf(storyMetadata.getStatistics().getNrOfComments()));
            viewHolder.follwers_stats.setText(String.valueOf(storyMetadata.getStatistics().getNrOfFollowers()));

            // The reads total is never clickable, so any listener on that view is cleared.
            viewHolder.reads_stats.setOnClickListener(null);

            // Each stat listener is either set or cleared on every bind, because holders are
            // recycled. Without the else branches, a holder that once showed a story with
            // followers would stay clickable after being rebound to one with zero.
            if (storyMetadata.getStatistics().getNrOfFollowers() > 0) {
                viewHolder.follwers_stats.setOnClickListener(view -> {
                    int nestedAdapterPosition = viewHolder.getAdapterPosition();

                    if (nestedAdapterPosition != RecyclerView.NO_POSITION && nestedAdapterPosition < getItemCount()) {
                        Story nestedStory = stories.get(nestedAdapterPosition);
                        // The profile list opens only with a network connection; otherwise the tap
                        // does nothing.
                        if (AppUtils.haveNetworkConnection(context) && nestedStory != null) {
                            startProfileListActivity(StoryInteractionType.FOLLOW, nestedStory.getTitle(), nestedStory.getServerId(), nestedStory.getDevice());
                        }
                    }
                });
            } else {
                viewHolder.follwers_stats.setOnClickListener(null);
            }

            if (storyMetadata.getStatistics().getNrOfTU() > 0) {
                viewHolder.likes_stats.setOnClickListener(view -> {
                    int nestedAdapterPosition = viewHolder.getAdapterPosition();

                    if (nestedAdapterPosition != RecyclerView.NO_POSITION && nestedAdapterPosition < getItemCount()) {
                        Story nestedStory = stories.get(nestedAdapterPosition);
                        if (AppUtils.haveNetworkConnection(context) && nestedStory != null) {
                            startProfileListActivity(StoryInteractionType.LIKE, nestedStory.getTitle(), nestedStory.getServerId(), nestedStory.getDevice());
                        }
                    }
                });
            } else {
                viewHolder.likes_stats.setOnClickListener(null);
            }

            if (storyMetadata.getStatistics().getNrOfComments() > 0) {
                viewHolder.comments_stats.setOnClickListener(view -> {
                    int nestedAdapterPosition = viewHolder.getAdapterPosition();

                    if (nestedAdapterPosition != RecyclerView.NO_POSITION && nestedAdapterPosition < getItemCount()) {
                        Story nestedStory = stories.get(nestedAdapterPosition);
                        // No network check here, because getCommentsForStory skips the request
                        // when offline.
                        if (nestedStory != null) {
                            getCommentsForStory(nestedStory.getServerId(), nestedStory.getDevice(), nestedStory.getUserRef());
                        }
                    }
                });
            } else {
                viewHolder.comments_stats.setOnClickListener(null);
            }

            List<Chapter> chapterList = story.getChapterList();
            int numberOfArchivedChapters, numberOfPublishedChapters;
            numberOfArchivedChapters = numberOfPublishedChapters = 0;

            // A chapter counts as published only when getIsPublished is exactly 1, and any other
            // value counts as a draft. For example, flags 1, 1, 0 give 2 published and 1 draft. A
            // null or empty list leaves both counts at 0.
            if (chapterList != null && !chapterList.isEmpty()) {
                for (Chapter chapter : chapterList) {
                    if (chapter.getIsPublished() == 1) {
                        ++numberOfPublishedChapters;
                    } else {
                        ++numberOfArchivedChapters;
                    }
                }
            }

            // A count of exactly 1 uses the singular string. Every other count, including 0, is
            // formatted into the plural string, so 2 published and 1 draft shows the plural parts
            // text with 2 and the singular draft text.
            String partsString = numberOfPublishedChapters == 1 ? context.getString(R.string.published_part) :
                    String.format(context.getString(R.string.published_parts), numberOfPublishedChapters);
            viewHolder.story_parts_text_view.setText(partsString);
            String draftsString = numberOfArchivedChapters == 1 ? context.getString(R.string.draft) :
                    String.format(context.getString(R.string.drafts), numberOfArchivedChapters);
            viewHolder.story_drafts_text_view.setText(draftsString);

        }
    }

    @Override
    public int getItemCount() {
        return this.stories.size();
    }


    /**
     * Requests the story's comments with the stored device token and posts them on the EventBus on
     * success. When offline it makes no request, and on failure it only prints the stack trace, so
     * the user sees no result either way.
     */
    private void getCommentsForStory(Integer storyId, Long device, Long serializableUserRef) {
        if (AppUtils.haveNetworkConnection(context)) {
            final AuthUtils authUtilsInstance = AuthUtils.Companion.getInstance();
            String deviceToken = authUtilsInstance.getDeviceToken(context);

            retrofitRemoteDataRepository.getStoryComments(deviceToken, storyId, device, new GetStoryCommentsRequestListener() {
                @Override
                public void onRequestFailed(Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onRequestSuccess(GetCommentsResponseObject commentsResponseObject) {
                    // The ids are captured from the call, not reread from the list, so the event
                    // names the story that was tapped even if the list changed meanwhile.
                    EventBus.getDefault().post(new ShowStoryCommentsEvent(storyId, device, serializableUserRef, commentsResponseObject.getComments()));
                }
            });
        }
    }

    /**
     * Passes the interaction type, title, story id and device as extras under fixed string keys,
     * which ProfileListActivity must read using the same keys.
     */
    private void startProfileListActivity(StoryInteractionType storyInteractionType, String storyTitle,
                                          Integer storyId, Long storyDevice) {
        Intent profileListIntent = new Intent(context, ProfileListActivity.class);
        profileListIntent.putExtra("STORY_INTERACTION_TYPE_KEY", storyInteractionType);
        profileListIntent.putExtra("STORY_TITLE_KEY", storyTitle);
        profileListIntent.putExtra("STORY_ID_KEY", storyId);
        profileListIntent.putExtra("STORY_DEVICE_KEY", storyDevice);
        context.startActivity(profileListIntent);
    }

    /**
     * Fields are package-private so the binding class in the same package can assign and clear
     * them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cover_image) ImageView coverImage;
        @BindView(R.id.story_title_text_view) TextView story_title_text_view;
        @BindView(R.id.story_parts_text_view) TextView story_parts_text_view;
        @BindView(R.id.story_drafts_text_view) TextView story_drafts_text_view;
        @BindView(R.id.reads_stats) TextView reads_stats;
        @BindView(R.id.likes_stats) TextView likes_stats;
        @BindView(R.id.comments_stats) TextView comments_stats;
        @BindView(R.id.follwers_stats) TextView follwers_stats;
        @BindView(R.id.view_container) LinearLayout view_container;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills each @BindView field from itemView, failing at construction if a required view
            // is missing.
            ButterKnife.bind(this, itemView);
        }
    }

}
