/*
 * Shows popular stories as grid cards with a cover, title, author badge and a collapsible stats
 * panel, and opens a story when it is tapped. Rows are bound from the shared stories list by
 * adapter position. Each ViewHolder keeps its own isStatsContentVisible flag: the header click
 * toggles it, and every bind resets it to hidden. Opening a story first tells the listener that
 * loading has started. With a network connection it then fetches the full story from the server
 * and caches it in the local database; without one, or when the request fails, it reads the story
 * from the database. Each path ends by calling onFinishedLoading, and then starts the cover screen
 * when a story is available.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryRequestListener;
import com.elbetra.sweekandroid.ui.fragments.explore.listeners.StoryClickedListener;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;

import java.util.HashMap;
import java.util.List;

public class PopularStoriesTabGridAdapter extends RecyclerView.Adapter<PopularStoriesTabGridAdapter.ViewHolder> {

    /**
     * Read by adapter position in every bind and click; getItemCount treats a null list as empty.
     */
    private List<StoryMetadata> stories;
    private final Context context;
    private StoryClickedListener listener;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;
    /**
     * Passed unchanged to every server story request made in getStoryFromServer.
     */
    private String token;


    public PopularStoriesTabGridAdapter(RetrofitRemoteDataRepository retrofitRemoteDataRepository, LocalDataRepository localDataRepository,
                                        String token, Context context, List<StoryMetadata> stories, StoryClickedListener listener) {
        this.stories = stories;
        this.context = context;
        this.listener = listener;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
        this.token = token;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.popular_tab_story_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        viewHolder.statsHeaderView.setOnClickListener(vw -> {
            int position = viewHolder.getAdapterPosition();
            // Ignores clicks that arrive while the row has no position, for example during
            // removal, or after the list has shrunk below this index.
            if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
                return;
            }

            // Toggles the stats panel. The flag lives on the holder, so a recycled row starts from
            // the hidden state that onBindViewHolder sets.
            if (viewHolder.isStatsContentVisible) {
                slideUpContainer(viewHolder.statsHeaderView, viewHolder.statsContentLayout);
                viewHolder.isStatsContentVisible = false;
            } else {
                slideDownContainer(viewHolder.statsHeaderView, viewHolder.statsContentLayout);
                viewHolder.isStatsContentVisible = true;
            }
        });

        // The invisible overlay opens the story only while the stats panel is collapsed, so a tap
        // on the expanded stats does not also navigate.
        viewHolder.invisibleLayout.setOnClickListener(view -> {
            int position = viewHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
                return;
            }

            StoryMetadata story = stories.get(position);

            if (!viewHolder.isStatsContentVisible) {
                openStory(story);
            }
        });

        // The title opens the story whatever the state of the stats panel.
        viewHolder.storyNameTextView.setOnClickListener(view -> {
            int position = viewHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
                return;
            }

            StoryMetadata story = stories.get(position);
            openStory(story);
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        // Uses getAdapterPosition rather than the index i that is passed in, and returns early if
        // that position is unset or past the end of the list.
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
            return;
        }

        StoryMetadata story = stories.get(position);

        ImageManager imageManager = ImageManager.newInstance(context);
        imageManager.displayImage(ImageManager.ImageType.COVER_IMAGE_TYPE, story.getCoverIdRef(), story.getCoverDeviceRef(), ImageManager.ImageSize.SMALL, viewHolder.coverImageView, null);

        Profile authorProfile = story.getProfile();

        // Fallback text, used when the story has no profile or the profile has no full name.
        String authorName = context.getString(R.string.author_not_defined);

        if (authorProfile != null && authorProfile.getFullname() != null) {
            authorName = authorProfile.getFullname();
        }

        Statistic statistic = story.getStatistics();

        // A missing statistics object is replaced by an empty instance, so the four counters below
        // can be read without null checks.
        if (story.getStatistics() == null) {
            statistic = Statistic.createEmptyInstance();
        }

        viewHolder.authorNameTextView.setText(authorName);

        // Verified takes precedence over keeper, so a profile that is both shows only the verified
        // badge.
        if(authorProfile != null) {
            if (authorProfile.isVerified()) {
                viewHolder.verifiedImageView.setVisibility(View.VISIBLE);
                viewHolder.keeperImageView.setVisibility(View.GONE);
            } else if (authorProfile.isSweekKeeper()) {
                viewHolder.verifiedImageView.setVisibility(View.GONE);
                viewHolder.keeperImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.verifiedImageView.setVisibility(View.GONE);
                viewHolder.keeperImageView.setVisibility(View.GONE);
            }
        }

        viewHolder.storyNameTextView.setText(story.getTitle());

        // Each count is rendered as a plain decimal string; for example, 1520 likes shows as
        // "1520".
        viewHolder.statsLikesTextView.setText(String.valueOf(statistic.getNrOfTU()));
        viewHolder.statsFollowersTextView.setText(String.valueOf(statistic.getNrOfFollowers()));
        viewHolder.statsCommentsTextView.setText(String.valueOf(statistic.getNrOfComments()));
        viewHolder.statsReadsTextView.setText(String.valueOf(statistic.getNrOfReads()));

        // Collapses the stats panel on every bind, so a recycled holder never shows the previous
        // row's expanded stats.
        viewHolder.statsContentLayout.setVisibility(View.GONE);
        viewHolder.isStatsContentVisible = false;

        // Moves the stats header to the top of its parent's drawing order, so it stays drawn over
        // its siblings and can still be clicked.
        viewHolder.statsHeaderView.bringToFront();
    }

    @Override
    public int getItemCount() {
        if (stories != null) {
            return stories.size();
        }

        return 0;
    }

    /**
     * Brings the header to the front first, so it is drawn over the panel when they share a
     * parent. The panel becomes visible as soon as slide_down starts.
     */
    private void slideDownContainer(View animationRootView, LinearLayout linearLayout) {
        animationRootView.bringToFront();
        final Animation slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        linearLayout.startAnimation(slideDownAnimation);
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of slideDownContainer: it starts slide_up and sets the panel to GONE in the same
     * step.
     */
    private void slideUpContainer(View animationRootView, LinearLayout linearLayout) {
        animationRootView.bringToFront();
        final Animation slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        linearLayout.startAnimation(slideUpAnimation);
        linearLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the write-story footer and reports minimal story details to the listener before any
     * fetch, so a loading state can appear at once. Current connectivity decides whether the
     * server or the database is used.
     */
    public void openStory(StoryMetadata story) {
        AppUtils.setIsWriteStoryFooterHidden(context, true);
        listener.onStartLoading(StoryUtils.getMinimalDetailsFromStoryMetadata(story));

        if (AppUtils.haveNetworkConnection(context)) {
            getStoryFromServer(story);
        } else {
            getStoryFromDb(story);
        }
    }

    /**
     * Requests the full story by server id and device. On failure it prints the stack trace and
     * tries the local copy instead, so a cached story can still open.
     */
    private void getStoryFromServer(StoryMetadata storyMetadata) {
        retrofitRemoteDataRepository.getStory(false,
                token, storyMetadata.getServerId(),
                storyMetadata.getDevice(), new GetStoryRequestListener() {
                    @Override
                    public void onRequestFailed(Throwable t) {
                        t.printStackTrace();
                        getStoryFromDb(storyMetadata);
                    }


                    @Override
                    public void onRequestSuccess(Story story) {
                        // Attaches the list's metadata to the fetched story before it is cached,
                        // so the stored record carries it.
                        story.setStoryMetadata(storyMetadata);
                        saveStoryToDb(story);
                    }
                });
    }

    /**
     * Caches the story, then opens the cover screen whether the insert succeeds or fails, so a
     * failed write does not stop navigation.
     */
    private void saveStoryToDb(Story story) {
        DbInsertObj<Story> insertObj = new DbInsertObj<>(story);
        localDataRepository.makeDbInsert(insertObj, new DbOperationListener<Story>() {
            @Override
            public void onSuccess(DbOperationResult dbOperationResult) {
                listener.onFinishedLoading();
                StoryUtils.openStoryCoverActivity(context,
                        StoryUtils.getMinimalDetailsFromStory(story));
            }

            @Override
            public void onFailed() {
                listener.onFinishedLoading();
                StoryUtils.openStoryCoverActivity(context,
                        StoryUtils.getMinimalDetailsFromStory(story));
            }
        });
    }

    /**
     * Looks up the story in the story repository by its server_id and device pair; only the first
     * result is used.
     */
    private void getStoryFromDb(StoryMetadata story) {
        HashMap<String, Object> searchParams = new HashMap<>();
        searchParams.put("server_id", story.getServerId());
        searchParams.put("device", story.getDevice());
        QueryParam queryParam = new QueryParam(searchParams, RepositoryType.STORY_REPOSITORY_TYPE);
        localDataRepository.makeDbQuery(queryParam, new DbOperationListener<StoryMetadata>() {


            @Override
            public void onSuccess(DbOperationResult dbOperationResult) {
                listener.onFinishedLoading();

                // With a null or empty result, loading ends and nothing is opened.
                if (dbOperationResult != null && dbOperationResult.getResults() != null && !dbOperationResult.getResults().isEmpty()) {
                    Story story = (Story) dbOperationResult.getResults().get(0);
                    StoryUtils.openStoryCoverActivity(context,
                            StoryUtils.getMinimalDetailsFromStory(story));
                }
            }

            @Override
            public void onFailed() {
                listener.onFinishedLoading();
            }
        });
    }


    /**
     * Holds the card's views, looked up by id once per inflation, together with the row's stats
     * panel state.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImageView;
        LinearLayout statsContentLayout;
        View statsHeaderView;
        View invisibleLayout;

        TextView authorNameTextView;
        public ImageView verifiedImageView;
        public ImageView keeperImageView;
        TextView storyNameTextView;
        TextView statsLikesTextView, statsFollowersTextView, statsCommentsTextView, statsReadsTextView;

        /**
         * True while the stats panel is expanded; reset to false on every bind.
         */
        boolean isStatsContentVisible;

        public ViewHolder(View v) {
            super(v);

            coverImageView = v.findViewById(R.id.cover_image);
            statsHeaderView = v.findViewById(R.id.stats_header_layout);
            statsContentLayout = v.findViewById(R.id.stats_content_layout);

            statsReadsTextView = v.findViewById(R.id.stats_reads_text_view);
            statsLikesTextView = v.findViewById(R.id.stats_likes_text_view);
            statsFollowersTextView = v.findViewById(R.id.stats_followers_text_view);
            statsCommentsTextView = v.findViewById(R.id.stats_comments_text_view);

            authorNameTextView = v.findViewById(R.id.authorNameTextView);
            verifiedImageView = v.findViewById(R.id.verifiedImageView);
            keeperImageView = v.findViewById(R.id.keeperImageView);
            storyNameTextView = v.findViewById(R.id.storyNameTextView);

            invisibleLayout = v.findViewById(R.id.invisible_layout);
        }
    }
}
