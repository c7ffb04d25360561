/*
 * Shows a list of similar-story cards and opens the story the user picks. Each card displays a
 * cover, title and author, at most one author badge, and a stats panel that slides open or closed
 * when its header is tapped; the holder's isStatsContentVisible flag tracks that state. Tapping
 * the title, or tapping the card while the stats panel is closed, calls openStory. openStory tells
 * the listener that loading has started, then fetches the story from the server when a network
 * connection is available and saves it to the local database, or reads it from the local database
 * otherwise. Server and save failures fall back to the database query. Every completion path calls
 * onFinishedLoading before it opens a reading screen or shows an error toast.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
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
import com.elbetra.sweekandroid.eventbus.FinishPreviousActivityEvent;
import com.elbetra.sweekandroid.ui.activities.writing.ViewLiveStoryActivity;
import com.elbetra.sweekandroid.ui.fragments.explore.listeners.StoryClickedListener;
import com.elbetra.sweekandroid.ui.fragments.reading.prefs.ReadingPreferencesFragment;
import com.elbetra.sweekandroid.ui.managers.StoryManager;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SimilarStoriesListAdapter extends RecyclerView.Adapter<SimilarStoriesListAdapter.ViewHolder> {

    /**
     * Used only by getStoryFromServer, for the network fetch.
     */
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    /**
     * Used both to insert a fetched story and to query a stored one by server id and device.
     */
    private LocalDataRepository localDataRepository;
    private List<StoryMetadata> stories;
    private final Context context;
    /**
     * Receives onStartLoading when a story is chosen and onFinishedLoading when loading ends,
     * successfully or not.
     */
    private StoryClickedListener listener;

    public SimilarStoriesListAdapter(RetrofitRemoteDataRepository retrofitRemoteDataRepository, LocalDataRepository localDataRepository, Context context, List<StoryMetadata> stories, StoryClickedListener listener) {
        this.stories = stories;
        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
        this.listener = listener;
    }


    @Override
    public @NonNull
    SimilarStoriesListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.similar_stories_item, parent, false);

        final ViewHolder holder = new ViewHolder(v);


        // The flag is flipped after the animation starts, so it describes the state the panel is
        // moving toward. It decides both the animation on the next tap and whether a card tap
        // opens the story.
        holder.statsHeaderView.setOnClickListener(v1 -> {
            if (holder.isStatsContentVisible) {
                slideUpContainer(holder.statsHeaderView, holder.statsContentLayout);
            }
            else {
                slideDownContainer(holder.statsHeaderView, holder.statsContentLayout);
            }
            holder.isStatsContentVisible = !holder.isStatsContentVisible;
        });

        // A tap on the card opens the story only when the stats panel is closed, so tapping over
        // an open panel does not open it. Like the other handlers, it reads the live adapter
        // position and ignores taps when that position is NO_POSITION or out of range.
        holder.invisibleLayout.setOnClickListener(v2 -> {
            final int holderAdapterPosition = holder.getAdapterPosition();
            if (holderAdapterPosition != RecyclerView.NO_POSITION && holderAdapterPosition < getItemCount()) {
                final StoryMetadata selectedStory = stories.get(holderAdapterPosition);
                if (!holder.isStatsContentVisible) {
                    openStory(selectedStory);
                }
            }

        });

        // The title opens the story whether or not the stats panel is open.
        holder.storyNameTextView.setOnClickListener(v3 -> {
            final int holderAdapterPosition = holder.getAdapterPosition();
            if (holderAdapterPosition != RecyclerView.NO_POSITION && holderAdapterPosition < getItemCount()) {
                final StoryMetadata selectedStory = stories.get(holderAdapterPosition);
                openStory(selectedStory);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The night-mode setting is read from SharedPreferences on every bind, so a changed
        // preference takes effect as rows are rebound.
        final boolean isInNightMode = SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<>(context), "USER_PREF", ReadingPreferencesFragment.PREFERRED_NIGHT_MODE_PREF_KEY);

        // Get the data model based on position
        final int holderAdapterPosition = holder.getAdapterPosition();

        if (holderAdapterPosition != RecyclerView.NO_POSITION && holderAdapterPosition < getItemCount()) {
            final StoryMetadata story = stories.get(holderAdapterPosition);
            String authorName = context.getString(R.string.author_not_defined);
            final Profile authorProfile = story.getProfile();
            // Falls back to the author_not_defined string when the profile or its full name is
            // null.
            if(authorProfile != null && authorProfile.getFullname() != null){
                authorName = authorProfile.getFullname();
            }

            if (authorProfile != null) {
                // Verified takes precedence over keeper: a verified author shows only the verified
                // badge, a keeper shows only the keeper badge, and anyone else shows neither. When
                // the profile is null, the badge visibilities are not changed here.
                if (authorProfile.isVerified()) {
                    holder.verifiedImageView.setVisibility(View.VISIBLE);
                    holder.keeperImageView.setVisibility(View.GONE);
                }
                else if(authorProfile.isSweekKeeper()){
                    holder.verifiedImageView.setVisibility(View.GONE);
                    holder.keeperImageView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.verifiedImageView.setVisibility(View.GONE);
                    holder.keeperImageView.setVisibility(View.GONE);
                }
            }

            // The metadata is wrapped in a new Story only so that StoryManager can format the
            // like, follower, read and comment counts shown below.
            final Story storyObj = new Story();
            storyObj.setStoryMetadata(story);
            final StoryManager storyManager = new StoryManager(storyObj);
            ImageManager.newInstance(context).displayImage(ImageManager.ImageType.COVER_IMAGE_TYPE, story.getCoverIdRef(), story.getCoverDeviceRef(), ImageManager.ImageSize.NORMAL, holder.coverImageView, null);

            // Recycled holders may carry an open panel from a previous story, so every bind
            // collapses the panel and resets the flag to match.
            holder.statsContentLayout.setVisibility(View.GONE);
            holder.isStatsContentVisible = false;
            holder.authorNameTextView.setText(authorName);
            // The author colour and the title style both switch on the night-mode flag read at the
            // top of this method.
            holder.authorNameTextView.setTextColor(context.getResources().getColor(isInNightMode ? R.color.reading_screen_story_title_text_color : R.color.similar_stories_author_text_color));
            holder.storyNameTextView.setTextAppearance(context, isInNightMode ? R.style.SimilarStoriesStoryNameNightTextViewStyle : R.style.SimilarStoriesStoryNameTextViewStyle);
            holder.storyNameTextView.setText(story.getTitle());
            holder.statsLikesTextView.setText(storyManager.getNrOfLikes(context));
            holder.statsFollowersTextView.setText(storyManager.getNrOfFollowers(context));
            holder.statsReadsTextView.setText(storyManager.getNrOfReads(context));
            holder.statsCommentsTextView.setText(storyManager.getNrOfComments(context));


        }
    }


    /**
     * When the selected explore page index equals 101, this posts FinishPreviousActivityEvent with
     * "view_live_story_activity" and then starts ViewLiveStoryActivity with the story's minimal
     * details. Otherwise it refreshes the chapter list and opens the story cover screen through
     * StoryUtils.
     */
    private void openReadingScreen(Story story) {
        if(AppUtils.getSelectedExplorePageIndex() == 101){
            EventBus.getDefault().post(new FinishPreviousActivityEvent("view_live_story_activity"));
            Intent intent = new Intent(context, ViewLiveStoryActivity.class);
            intent.putExtra("STORY_KEY", StoryUtils.getMinimalDetailsFromStory(story));
            context.startActivity(intent);
        }
        else {
            story.refreshChapterList();
            StoryUtils.openStoryCoverActivity(context, StoryUtils.getMinimalDetailsFromStory(story));
        }
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    /**
     * The header is brought to the front so that it is drawn above the stats panel while the panel
     * animates. The panel is made visible right after the slide-down animation starts.
     */
    private void slideDownContainer(View parentHeader, LinearLayout statsContentLayout) {
        parentHeader.bringToFront();
        final Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        statsContentLayout.startAnimation(slideDown);
        statsContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors slideDownContainer: it plays slide_up and then sets the panel to GONE.
     */
    private void slideUpContainer(View parentHeader, LinearLayout statsContentLayout) {
        parentHeader.bringToFront();
        final Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        statsContentLayout.startAnimation(slideUp);
        statsContentLayout.setVisibility(View.GONE);
    }

    /**
     * Public entry point, also used by the card and title click handlers. The network check only
     * chooses the first source; a server failure still falls through to the local database.
     */
    public void openStory(StoryMetadata storyMetadata) {
        listener.onStartLoading(StoryUtils.getMinimalDetailsFromStoryMetadata(storyMetadata));
        if(AppUtils.haveNetworkConnection(context)) {
            getStoryFromServer(storyMetadata);
        }
        else {
            getStoryFromDb(storyMetadata);
        }
    }

    /**
     * The list's server id and device identify the story. A failed request prints its stack trace
     * and tries the local database instead.
     */
    private void getStoryFromServer(StoryMetadata storyMetadata) {
        retrofitRemoteDataRepository.getStory(
                false, null,
                storyMetadata.getServerId(), storyMetadata.getDevice(), new GetStoryRequestListener() {
                    @Override
                    public void onRequestFailed(Throwable t) {
                        t.printStackTrace();
                        getStoryFromDb(storyMetadata);
                    }

                    @Override
                    public void onRequestSuccess(Story story) {
                        // Attaches the list's metadata to the fetched story before saving, so a
                        // fallback query after a failed save uses the same server id and device.
                        story.setStoryMetadata(storyMetadata);
                        saveStoryToDb(story);
                    }
                });
    }

    /**
     * The reading screen opens only after a successful insert. A failed insert falls back to
     * reading the story from the database, which may still find an earlier saved copy.
     */
    private void saveStoryToDb(final Story story) {
        localDataRepository.makeDbInsert(new DbInsertObj<>(story), new DbOperationListener<Story>() {
            @Override
            public void onSuccess(DbOperationResult result) {
                listener.onFinishedLoading();
                openReadingScreen(story);
            }

            @Override
            public void onFailed() {
                getStoryFromDb(story.getStoryMetadata());
            }
        });
    }

    /**
     * Queries the story repository by server_id and device and opens the first result. A null or
     * empty result and a failed query both end loading and show the load_story_error toast.
     */
    private void getStoryFromDb(StoryMetadata storyMetadata) {
        HashMap<String, Object> queryData = new HashMap<>();
        queryData.put("server_id", storyMetadata.getServerId());
        queryData.put("device", storyMetadata.getDevice());
        QueryParam queryParam = new QueryParam(queryData, RepositoryType.STORY_REPOSITORY_TYPE);
        localDataRepository.makeDbQuery(queryParam, new DbOperationListener<Story>() {
            @Override
            public void onSuccess(DbOperationResult result) {
                listener.onFinishedLoading();
                if(result != null && result.getResults() != null && !result.getResults().isEmpty()) {
                    Story story = (Story) result.getResults().get(0);
                    openReadingScreen(story);
                }
                else {
                    Toast.makeText(context, R.string.load_story_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                listener.onFinishedLoading();
                Toast.makeText(context, R.string.load_story_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Views are looked up once by id in the constructor. isStatsContentVisible starts false,
     * matching the collapsed state that onBindViewHolder also sets.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        private ImageView coverImageView;
        private View statsHeaderView;
        private LinearLayout statsContentLayout;
        private TextView statsReadsTextView;
        private TextView statsLikesTextView;
        private TextView statsFollowersTextView;
        private TextView statsCommentsTextView;
        private TextView authorNameTextView;
        public ImageView verifiedImageView;
        public ImageView keeperImageView;
        private TextView storyNameTextView;
        private View invisibleLayout;
        private boolean isStatsContentVisible;

        public ViewHolder(View itemView) {
            super(itemView);
            coverImageView = itemView.findViewById(R.id.cover_image);
            statsHeaderView = itemView.findViewById(R.id.stats_header_layout);
            statsContentLayout = itemView.findViewById(R.id.stats_content_layout);
            statsReadsTextView = itemView.findViewById(R.id.stats_reads_text_view);
            statsLikesTextView = itemView.findViewById(R.id.stats_likes_text_view);
            statsFollowersTextView = itemView.findViewById(R.id.stats_followers_text_view);
            statsCommentsTextView = itemView.findViewById(R.id.stats_comments_text_view);
            authorNameTextView = itemView.findViewById(R.id.authorNameTextView);
            verifiedImageView = itemView.findViewById(R.id.verifiedImageView);
            keeperImageView = itemView.findViewById(R.id.keeperImageView);
            storyNameTextView = itemView.findViewById(R.id.storyNameTextView);
            invisibleLayout = itemView.findViewById(R.id.invisible_layout);
        }
    }


}
