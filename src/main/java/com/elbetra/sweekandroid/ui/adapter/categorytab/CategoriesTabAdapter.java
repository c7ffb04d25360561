/*
 * Shows categories as one flat list in which each category header row is followed by rows for its
 * stories, and opens a story when a row is tapped. addSection appends a header and its story items
 * to one shared list, and that list drives the item count, the view type and binding. Opening a
 * story first tells the listener that loading has started. It then fetches the story from the
 * server when a network is available and stores it locally, falling back to a local lookup by
 * server id and device on failure or when offline. Every path ends in a database callback that
 * tells the listener loading has finished.
 */
package com.elbetra.sweekandroid.ui.adapter.categorytab;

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

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.elbetra.sweekandroid.ui.activities.CategoryStoriesActivity;
import com.elbetra.sweekandroid.ui.fragments.explore.listeners.StoryClickedListener;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoriesTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: getItemViewType returns only these two, and onCreateViewHolder inflates one
     * layout per code.
     */
    private static final int HEADER_VIEW_TYPE = 1;
    private static final int ITEM_VIEW_TYPE = 2;

    private Context context;

    /**
     * Headers and story items in display order; adapter positions index straight into this list.
     */
    private List<CategorySection> categorySections;

    private StoryClickedListener listener;

    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;
    /**
     * Sent with every server story request this adapter makes.
     */
    private String token;

    public CategoriesTabAdapter(
            RetrofitRemoteDataRepository retrofitRemoteDataRepository,
            LocalDataRepository localDataRepository,
            String token,
            Context context,
            StoryClickedListener listener) {
        this.context = context;
        this.categorySections = new ArrayList<>();
        this.listener = listener;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
        this.localDataRepository = localDataRepository;
        this.token = token;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category_tab_header, parent, false);

            return new HeaderViewHolder(view);
        } else if (viewType == ITEM_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.popular_tab_story_item, parent, false);

            return new ItemViewHolder(view);
        }

        // Not reached through getItemViewType, which yields only the two codes above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the holder's current adapter position rather than the position argument. Binding
        // is skipped when the holder is detached or the list has shrunk.
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION || pos >= getItemCount()) {
            return;
        }

        // The cast matches the holder type because getItemViewType chose that type from the same
        // isHeader() check.
        if (categorySections.get(pos).isHeader()) {
            bindHeaderViewHolder((HeaderViewHolder) holder);
        } else {
            bindItemViewHolder((ItemViewHolder) holder);
        }
    }

    private void bindHeaderViewHolder(HeaderViewHolder holder) {
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION || pos >= getItemCount()) {
            return;
        }

        CategorySection categorySection = categorySections.get(pos);
        holder.categoryNameTextView.setText(categorySection.getCategory().getName());

        // The position is read again at click time, so a header that has moved since binding still
        // opens the category it now shows. The category id is sent under the CATEGORY_ID_KEY
        // extra.
        holder.seeAllTextView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (p == RecyclerView.NO_POSITION || p >= getItemCount()) {
                return;
            }

            CategorySection cs = categorySections.get(p);
            if (cs.getCategory() != null) {
                Intent i = new Intent(context, CategoryStoriesActivity.class);
                i.putExtra("CATEGORY_ID_KEY", cs.getCategory().getId());
                context.startActivity(i);
            }
        });
    }

    private void bindItemViewHolder(ItemViewHolder holder) {
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION || pos >= getItemCount()) {
            return;
        }

        // An item without metadata keeps whatever the recycled holder showed before.
        StoryMetadata storyMetadata = categorySections.get(pos).getStoryMetadata();
        if (storyMetadata == null) {
            return;
        }

        Profile profile = storyMetadata.getProfile();
        // The author label defaults to the author_not_defined string when there is no profile or
        // no full name.
        String authorNotDefined = context.getString(R.string.author_not_defined);
        String storyViewsLabel = authorNotDefined;
        if (profile != null && profile.getFullname() != null) {
            storyViewsLabel = profile.getFullname();
        }

        Statistic statistic = storyMetadata.getStatistics();
        // Missing statistics are replaced by Statistic.createEmptyInstance(), so the four counters
        // below always have a source.
        if (storyMetadata.getStatistics() == null) {
            statistic = Statistic.createEmptyInstance();
        }

        ImageManager
                .newInstance(context)
                .displayImage(
                        ImageManager.ImageType.COVER_IMAGE_TYPE,
                        storyMetadata.getCoverIdRef(),
                        storyMetadata.getCoverDeviceRef(),
                        ImageManager.ImageSize.SMALL,
                        holder.coverImageView,
                        null);

        holder.authorNameTextView.setText(storyViewsLabel);

        // Verified wins over keeper: a profile that is both verified and a keeper shows only the
        // verified badge.
        if (profile != null) {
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

        holder.storyNameTextView.setText(storyMetadata.getTitle());

        // getNrOfTU() fills the likes view. All counts are shown unformatted through
        // String.valueOf.
        holder.statsLikesTextView.setText(String.valueOf(statistic.getNrOfTU()));
        holder.statsReadsTextView.setText(String.valueOf(statistic.getNrOfReads()));
        holder.statsFollowersTextView.setText(String.valueOf(statistic.getNrOfFollowers()));
        holder.statsCommentsTextView.setText(String.valueOf(statistic.getNrOfComments()));

        // Holders are recycled, so every bind collapses the stats panel and resets the flag that
        // the click listeners read.
        holder.statsContentLayout.setVisibility(View.GONE);
        holder.isStatsContentVisible = false;

        // Raises the header above its sibling views in drawing order; both slide methods repeat
        // this step.
        holder.statsHeaderView.bringToFront();
        // Click listener on header to slide stats in or out
        holder.statsHeaderView.setOnClickListener(v -> {
            // Example: the first tap on a collapsed item runs slideDownContainer and sets the flag
            // to true. The next tap slides the panel up and sets the flag to false.
            if (holder.isStatsContentVisible) {
                slideUpContainer(holder.statsHeaderView, holder.statsContentLayout);
                holder.isStatsContentVisible = false;
            } else {
                slideDownContainer(holder.statsHeaderView, holder.statsContentLayout);
                holder.isStatsContentVisible = true;
            }
        });

        // Click listener on whole list item to open story
        holder.invisibleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the stats panel is expanded, taps on this layer do nothing. The title
                // listener below has no such check.
                if (!holder.isStatsContentVisible) {
                    int p = holder.getAdapterPosition();

                    if (p == RecyclerView.NO_POSITION || p >= getItemCount()) {
                        return;
                    }

                    StoryMetadata sm = categorySections.get(p).getStoryMetadata();
                    if (sm != null) {
                        openStory(sm);
                    }
                }
            }
        });

        // Click listener on story name to open story
        holder.storyNameTextView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (p == RecyclerView.NO_POSITION) {
                return;
            }

            StoryMetadata sm = categorySections.get(p).getStoryMetadata();
            if (sm != null) {
                openStory(sm);
            }
        });
    }

    private void slideDownContainer(View headerView, LinearLayout statsContentLayout) {
        headerView.bringToFront();
        // The animation starts before the visibility change, so the panel becomes visible and
        // animates in at the same moment.
        Animation slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        statsContentLayout.startAnimation(slideDownAnimation);
        statsContentLayout.setVisibility(View.VISIBLE);
    }

    private void slideUpContainer(View headerView, LinearLayout statsContentLayout) {
        headerView.bringToFront();
        Animation slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        statsContentLayout.startAnimation(slideUpAnimation);
        // Same order as slideDownContainer: start the slide_up animation, then set the panel to
        // GONE.
        statsContentLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Null-safe count. The list is created in the constructor, so in practice this is its
        // size.
        return (categorySections != null) ? categorySections.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return (categorySections != null &&
                position != RecyclerView.NO_POSITION &&
                position < getItemCount() &&
                categorySections.get(position).isHeader()) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    /**
     * Returns false for NO_POSITION and out-of-range positions instead of throwing.
     */
    public boolean isHeaderPosition(int position) {
        if (categorySections != null &&
                position != RecyclerView.NO_POSITION &&
                position < getItemCount()) {
            return categorySections.get(position).isHeader();
        }

        return false;
    }

    /**
     * Appends the section's header, then one item per story in the section's order. For example, a
     * section with three stories adds four entries. A null or empty story list still adds the
     * header.
     */
    public void addSection(Section section) {
        CategoryHeader categoryHeader = new CategoryHeader(section.getCategory());
        categorySections.add(categoryHeader);
        if (section.getStoryMetadatas() != null && !section.getStoryMetadatas().isEmpty()) {
            for (StoryMetadata sm : section.getStoryMetadatas()) {
                CategoryItem ci = new CategoryItem(sm);
                categorySections.add(ci);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Empties the shared list and redraws, so later addSection calls start from an empty list.
     */
    public void removeAllSections() {
        if (categorySections != null) {
            categorySections.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the write-story-footer-hidden flag and signals the start of loading before choosing the
     * server or local storage by network availability.
     */
    public void openStory(StoryMetadata storyMetadata) {
        AppUtils.setIsWriteStoryFooterHidden(this.context, true);
        this.listener.onStartLoading(StoryUtils.getMinimalDetailsFromStoryMetadata(storyMetadata));
        if (AppUtils.haveNetworkConnection(this.context)) {
            this.getStoryFromServer(storyMetadata);
        } else {
            this.getStoryFromDb(storyMetadata);
        }
    }

    private void getStoryFromServer(final StoryMetadata storyMetadata) {
        // Requests the story by its metadata's server id and device, passing the adapter's token.
        retrofitRemoteDataRepository.getStory(false, this.token, storyMetadata.getServerId(), storyMetadata.getDevice(), new GetStoryRequestListener() {
            @Override
            public void onRequestFailed(Throwable ex) {
                // A failed request falls back to the locally stored copy.
                ex.printStackTrace();
                getStoryFromDb(storyMetadata);
            }

            @Override
            public void onRequestSuccess(Story story) {
                // The fetched story receives the list's metadata before saving, and saveStoryToDb
                // relies on it for its fallback lookup.
                story.setStoryMetadata(storyMetadata);
                saveStoryToDb(story);
            }
        });
    }

    private void saveStoryToDb(final Story story) {
        localDataRepository.makeDbInsert(new DbInsertObj<>(story), new DbOperationListener<Story>() {
            @Override
            public void onSuccess(DbOperationResult dbOperationResult) {
                // The cover screen opens only after the insert succeeds, using details taken from
                // the fetched story rather than from the database.
                listener.onFinishedLoading();
                // Start the story cover activity
                StoryUtils.openStoryCoverActivity(
                        context,
                        StoryUtils.getMinimalDetailsFromStory(story));
            }

            @Override
            public void onFailed() {
                // A failed insert still tries the local copy. If no copy is found, nothing opens.
                getStoryFromDb(story.getStoryMetadata());
            }
        });
    }

    private void getStoryFromDb(final StoryMetadata storyMetadata) {
        Map<String, Object> queryFilterData = new HashMap<>();
        queryFilterData.put("server_id", storyMetadata.getServerId());
        queryFilterData.put("device", storyMetadata.getDevice());
        QueryParam queryParam = new QueryParam(queryFilterData, RepositoryType.STORY_REPOSITORY_TYPE);

        // Filtering stories by serverId and device
        localDataRepository.makeDbQuery(queryParam, new DbOperationListener<Story>() {
            @Override
            public void onSuccess(DbOperationResult dbOperationResult) {
                // Loading is ended before the result is inspected, so a null or empty result still
                // ends loading but opens nothing.
                listener.onFinishedLoading();
                if (dbOperationResult == null ||
                        dbOperationResult.getResults() == null ||
                        dbOperationResult.getResults().isEmpty()) {
                    return;
                }

                // Only the first match is used when several stored stories share the server id and
                // device.
                Story story = (Story) dbOperationResult.getResults().get(0);

                // Map minimal story details from the story and open story cover activity
                StoryUtils.openStoryCoverActivity(
                        context,
                        StoryUtils.getMinimalDetailsFromStory(story));
            }

            @Override
            public void onFailed() {
                // A failed query only ends loading; no screen is opened.
                listener.onFinishedLoading();
            }
        });
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.category_name)
        TextView categoryNameTextView;

        @BindView(R.id.see_all_label)
        TextView seeAllTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cover_image)
        ImageView coverImageView;

        @BindView(R.id.stats_header_layout)
        View statsHeaderView;

        @BindView(R.id.stats_content_layout)
        LinearLayout statsContentLayout;

        @BindView(R.id.stats_reads_text_view)
        TextView statsReadsTextView;
        @BindView(R.id.stats_likes_text_view)
        TextView statsLikesTextView;
        @BindView(R.id.stats_followers_text_view)
        TextView statsFollowersTextView;
        @BindView(R.id.stats_comments_text_view)
        TextView statsCommentsTextView;

        @BindView(R.id.authorNameTextView)
        TextView authorNameTextView;

        @BindView(R.id.verifiedImageView)
        ImageView verifiedImageView;

        @BindView(R.id.keeperImageView)
        ImageView keeperImageView;

        @BindView(R.id.storyNameTextView)
        TextView storyNameTextView;

        @BindView(R.id.invisible_layout)
        View invisibleLayout;

        /**
         * True while the stats panel is expanded. The header click toggles it, and each bind
         * resets it to false.
         */
        public boolean isStatsContentVisible;

        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
