/*
 * Shows one story's writing dashboard as a list: a header row with the cover, title,
 * read/like/comment/follower counts and word totals, then one row per chapter. Row positions map
 * onto the sorted chapter list with an offset of one, because adapter position 0 is the header.
 * Tapping a chapter fetches a fresh copy from the server when online and opens the chapter editor.
 * The options icon opens a popup whose move items go through the shared ChapterSwitchingManager;
 * after a move the adapter rebuilds its chapter list from the updated story and redraws every row.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikhaellopez.hfrecyclerview.HFRecyclerView;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.GetChapterRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryCommentsRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.GetCommentsResponseObject;
import com.elbetra.sweekandroid.datasource.network.request.objects.StoryInteractionType;
import com.elbetra.sweekandroid.eventbus.ShowStoryCommentsEvent;
import com.elbetra.sweekandroid.ui.activities.profile.ProfileListActivity;
import com.elbetra.sweekandroid.ui.activities.writing.CreateChapterActivity;
import com.elbetra.sweekandroid.ui.fragments.writing.service.ChapterSwitchingManager;
import com.elbetra.sweekandroid.ui.managers.StoryManager;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Base class gets the story's raw chapter list, but binding and counting here read the separate
 * sorted chapters field.
 */
public class StoryDashboardRecyclerViewAdapter extends HFRecyclerView<Chapter> {

    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private Story story;

    private String token;

    /**
     * Word totals shown in the header; setWordCount replaces them and redraws the list.
     */
    private int publishedWords, draftsWords;
    private Context context;
    private StoryManager storyManager;
    private ChapterSwitchingManager chapterSwitchingManager;

    /**
     * Chapters in their natural Comparable order, taken from storyManager; chapter rows index into
     * this list with position minus one.
     */
    private List<Chapter> chapters;

    /**
     * Formats modified times as dates only, in the device's default locale.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance();

    /**
     * One listener shared by every bind of the empty-story placeholder row.
     */
    private View.OnClickListener onStartNewChapterClick = view -> startNewChapterScreen();

    public StoryDashboardRecyclerViewAdapter(Story story, Context context, RetrofitRemoteDataRepository repository, String token, int published, int drafts, ChapterSwitchingManager chapterSwitchingManager) {
        // getFooterView returns null, so no footer row is built here.
        super(story.getChapterList(), true, false);
        this.story = story;
        this.publishedWords = published;
        this.draftsWords = drafts;
        this.retrofitRemoteDataRepository = repository;
        this.token = token;
        this.context = context;
        this.storyManager = new StoryManager(story);
        this.chapterSwitchingManager = chapterSwitchingManager;
        this.chapters = storyManager.getChapters();
        // A null list is left unsorted, and getItemCount then reports only the header row.
        if (chapters != null) Collections.sort(chapters);
    }

    @Override
    protected RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent) {
        // No footer holder is ever created.
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.story_dashboard_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.story_dashboard_header_layout, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Reads the holder's live position instead of the position argument, and rejects
            // NO_POSITION and the header's 0 before indexing chapters.
            int pos = itemHolder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || pos <= 0 || (pos - 1) >= getItemCount()) {
                return;
            }
            // Offset by one for the header: with three chapters, adapter position 2 shows
            // chapters.get(1).
            Chapter chapter = chapters.get(pos - 1);
            itemHolder.chapter_title.setText(chapter.getTitle());
            itemHolder.published_status.setVisibility(chapter.getIsPublished() == 1 ? View.VISIBLE : View.GONE);

            Date date = new Date();
            // A modified time of 0 is treated as unset, so the row shows today's date instead of
            // the epoch.
            if (chapter.getModifiedTime() != 0) {
                date = new Date(chapter.getModifiedTime());
            }

            String chapterModified = dateFormat.format(date);
            // Published chapters use the on_date text and drafts the draft_saved text; both get
            // the same formatted date.
            itemHolder.chapter_published_date.setText(chapter.getIsPublished() == 1 ?
                    String.format(context.getString(R.string.on_date), chapterModified) :
                    String.format(context.getString(R.string.draft_saved), chapterModified));

            // These listeners are set again on every bind, so a recycled holder never keeps the
            // previous chapter's handler.
            itemHolder.contentView.setOnClickListener((view) -> {

                // Lights the divider as tap feedback; nothing in this code clears it again.
                itemHolder.divider.setActivated(true);
                // The position is read again at click time because rows can move after binding. A
                // click that arrives after a rebind therefore opens the chapter now at that spot.
                int adapterPos = itemHolder.getAdapterPosition();
                if (adapterPos == RecyclerView.NO_POSITION || adapterPos <= 0 || (adapterPos - 1) >= getItemCount()) {
                    return;
                }
                refreshChapterFromServer(chapters.get(adapterPos - 1));
            });

            itemHolder.showOptionsImageView.setOnClickListener((view) -> {
                int adapterPos = itemHolder.getAdapterPosition();
                if (adapterPos == RecyclerView.NO_POSITION || adapterPos <= 0 || (adapterPos - 1) >= getItemCount()) {
                    return;
                }
                Chapter selectedChapter = chapters.get(adapterPos - 1);
                showPopup(itemHolder.itemView, selectedChapter);
            });

        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // A story without chapters still gets a tappable placeholder row inside the header,
            // which opens a blank chapter editor.
            if (chapters == null || chapters.isEmpty()) {
               headerHolder.default_chapter_item.setVisibility(View.VISIBLE);
               headerHolder.default_chapter_title.setText(context.getString(R.string.untitled_chapter));
               headerHolder.default_published_status.setVisibility(View.GONE);
               headerHolder.showOptionsImageView.setVisibility(View.GONE);
               headerHolder.default_chapter_published_date.setText(context.getString(R.string.tap_to_start_writing));
               headerHolder.defaultChapterContentView.setOnClickListener(onStartNewChapterClick);
               // Lights the divider while a finger is down. Returning false leaves the event
               // unconsumed, so the click listener above still fires.
               headerHolder.defaultChapterContentView.setOnTouchListener((v,m) -> {
                   if (m.getAction() == MotionEvent.ACTION_DOWN) {
                       headerHolder.divider.setActivated(true);
                   } else if (m.getAction() == MotionEvent.ACTION_UP) {
                       headerHolder.divider.setActivated(false);
                   }

                   return false;
               });
            } else  {
                // Hidden again when chapters exist, because header holders are recycled across
                // binds.
                headerHolder.default_chapter_item.setVisibility(View.GONE);
            }

            // Runs for both branches, so the story details are refreshed on every header bind.
            showStoryMetadataDetails(headerHolder);
        }

    }

    private void startNewChapterScreen() {
        Intent intent = new Intent(context, CreateChapterActivity.class);
        // Only the story's minimal details are sent to the editor, with no chapter and no insert
        // position.
        intent.putExtra("STORY_KEY", StoryUtils.getMinimalDetailsFromStory(story));
        context.startActivity(intent);
    }

    /**
     * Each insert neighbour is added only when both its id and its device are non-null. The popup
     * sets exactly one side, so the editor gets either an above pair or a below pair.
     */
    private void startNewChapterScreen(Integer insertAboveId, Long insertAboveDevice, Integer insertBelowId, Long insertBelowDevice) {
        Intent intent = new Intent(context, CreateChapterActivity.class);
        intent.putExtra("STORY_KEY", StoryUtils.getMinimalDetailsFromStory(story));
        if (insertAboveId != null && insertAboveDevice != null) {
            intent.putExtra("CHAPTER_INSERT_ABOVE_ID_KEY", insertAboveId);
            intent.putExtra("CHAPTER_INSERT_ABOVE_DEVICE_KEY", insertAboveDevice);
        }

        if (insertBelowId != null && insertBelowDevice != null) {
            intent.putExtra("CHAPTER_INSERT_BELOW_ID_KEY", insertBelowId);
            intent.putExtra("CHAPTER_INSERT_BELOW_DEVICE_KEY", insertBelowDevice);
        }

        context.startActivity(intent);
    }

    private void startEditChapterScreen(Chapter chapter) {
        Intent intent = new Intent(context, CreateChapterActivity.class);
        intent.putExtra("STORY_KEY", StoryUtils.getMinimalDetailsFromStory(story));
        // Clears the story reference on the passed chapter object itself before its minimal
        // details are built. In the offline and failure paths that object is the one held in
        // chapters.
        chapter.setStory(null);
        intent.putExtra("CHAPTER_KEY", StoryUtils.getMinimalDetailsFromChapter(chapter));
        intent.putExtra("edit_chapter", true);
        // Closes the progress dialog opened by refreshChapterFromServer. Every path into the
        // editor passes through here, including the offline one, where no dialog was shown.
        DialogUtils.getInstance().hideProgressDialog();
        context.startActivity(intent);
    }


    /**
     * The server copy of the chapter is preferred when online. A failed request falls back to the
     * local chapter, so a tap always ends in the editor.
     */
    private void refreshChapterFromServer(Chapter localCh) {
        if (AppUtils.haveNetworkConnection(context)) {
            DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(context));
            // The request is keyed by the local chapter's server id and device; the first argument
            // is passed as true.
            retrofitRemoteDataRepository.getChapter(true, token, localCh.getServerId(), localCh.getDevice(), new GetChapterRequestListener() {
                @Override
                public void onRequestFailed(Throwable throwable) {
                    throwable.printStackTrace();
                    startEditChapterScreen(localCh);
                }

                @Override
                public void onRequestSuccess(Chapter chapter) {
                    // The fetched chapter takes the local id and story, so the editor works on the
                    // same local record as before.
                    chapter.setId(localCh.getId());
                    chapter.setStory(localCh.getStory());
                    startEditChapterScreen(chapter);
                }
            });
        } else {
            startEditChapterScreen(localCh);
        }
    }

    private void showStoryMetadataDetails(HeaderViewHolder headerHolder) {
        // Hidden first so that a recycled header never shows stale totals; setStoryWordsCountValue
        // at the end decides whether it reappears.
        headerHolder.story_word_count_text_view.setVisibility(View.GONE);

        StoryMetadata metadata;

        headerHolder.story_title_text_view.setText(story.getTitle());
        metadata = story.getStoryMetadata();

        // Missing metadata and statistics are created and stored back on the story, so the
        // statistic reads below cannot hit null. A story without stats shows the values of
        // Statistic.createEmptyInstance().
        if (metadata == null) {
            metadata = new StoryMetadata();
            story.setStoryMetadata(metadata);
        }
        if (metadata.getStatistics() == null) {
            metadata.setStatistics(Statistic.createEmptyInstance());
        }


        ImageManager.newInstance(context)
                .displayImage(ImageManager.ImageType.COVER_IMAGE_TYPE,
                        story.getCoverIdRef(),
                        story.getCoverDeviceRef(),
                        ImageManager.ImageSize.SMALL,
                        headerHolder.coverImage,
                        null);
        headerHolder.story_title_text_view.setText(story.getTitle());

        headerHolder.reads_stats.setText(String.valueOf(metadata.getStatistics().getNrOfReads()));
        headerHolder.likes_stats.setText(String.valueOf(metadata.getStatistics().getNrOfTU()));
        headerHolder.comments_stats.setText(String.valueOf(metadata.getStatistics().getNrOfComments()));
        headerHolder.follwers_stats.setText(String.valueOf(metadata.getStatistics().getNrOfFollowers()));

        // Reads have no detail screen; the listener is cleared so a recycled view has no click
        // action.
        headerHolder.reads_stats.setOnClickListener(null);

        // Follower and like counts are clickable only when above zero; with a count of 0 the
        // listener is set to null. Comments stay clickable at any count.
        headerHolder.follwers_stats.setOnClickListener(metadata.getStatistics().getNrOfFollowers() > 0 ?
            getOnStatsFollowersClickListener(story.getTitle(), story.getServerId(), story.getDevice()) : null);
        headerHolder.likes_stats.setOnClickListener(metadata.getStatistics().getNrOfTU() > 0 ?
                getOnStatsLikesClickListener(story.getTitle(), story.getServerId(), story.getDevice()) : null);
        headerHolder.comments_stats.setOnClickListener(getOnStatsCommentsClickListener(story.getServerId(), story.getDevice(), story.getUserRef()));

        setStoryWordsCountValue(headerHolder, publishedWords, draftsWords);
    }

    /**
     * Changing the totals needs a full rebind because the header is drawn in onBindViewHolder.
     */
    public void setWordCount(int published, int drafts) {
        this.publishedWords = published;
        this.draftsWords = drafts;
        try {
            notifyDataSetChanged();
        } catch (IndexOutOfBoundsException exc) {
            exc.printStackTrace();
        }

    }

    /**
     * Picks one of four strings by whether each total equals exactly 1, so 0 counts as plural.
     * Example: published 1 and drafts 5 gives the single-published, many-drafts text with 5.
     * Published 0 and drafts 1 gives the many-published, single-draft text with 0.
     */
    private void setStoryWordsCountValue(HeaderViewHolder headerHolder, int publishedWords, int draftsWords) {

        // The line is hidden only when both totals are zero.
        if (publishedWords == 0 && draftsWords == 0) {
            headerHolder.story_word_count_text_view.setVisibility(View.GONE);
            return;
        } else {
            headerHolder.story_word_count_text_view.setVisibility(View.VISIBLE);
        }

        if (publishedWords == 1) {
            if (draftsWords == 1) {
                // This string takes no numbers because both counts are 1.
                headerHolder.story_word_count_text_view.setText(R.string.word_count_dashboard_single_published_single_draft);
            } else {
                headerHolder.story_word_count_text_view.setText(context.getString(R.string.word_count_dashboard_single_published_more_draft, draftsWords));
            }
        } else {
            if (draftsWords == 1) {
                headerHolder.story_word_count_text_view.setText(context.getString(R.string.word_count_dashboard_more_published_single_draft, publishedWords));
            } else {
                headerHolder.story_word_count_text_view.setText(context.getString(R.string.word_count_dashboard_more_published_more_draft, publishedWords, draftsWords));
            }
        }


    }

    @Override
    public int getItemCount() {
        // One extra row for the header; with no chapters the header is the only row, and it
        // carries the placeholder chapter.
        return chapters != null && !chapters.isEmpty() ? chapters.size() + 1 : 1;
    }

    /**
     * Captures the title and ids at bind time. An offline tap does nothing, with no message.
     */
    private View.OnClickListener getOnStatsLikesClickListener(String storyTitle, Integer storyId, Long storyDevice){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.haveNetworkConnection(context)) {
                    startProfileListActivity(StoryInteractionType.LIKE, storyTitle, storyId, storyDevice);
                }
            }
        };
    }

    /**
     * Same as the likes listener but opens the follower list; it is attached only when the
     * follower count is above zero.
     */
    private View.OnClickListener getOnStatsFollowersClickListener(String storyTitle, Integer storyId, Long storyDevice){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.haveNetworkConnection(context)) {
                    startProfileListActivity(StoryInteractionType.FOLLOW, storyTitle, storyId, storyDevice);
                }
            }
        };
    }

    private View.OnClickListener getOnStatsCommentsClickListener(Integer storyId, Long storyDevice, Long storyUserRef){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comments are not opened here; the click triggers a fetch whose result goes out
                // on the event bus.
                getCommentsForStory(storyId, storyDevice, storyUserRef);
            }
        };
    }

    private void getCommentsForStory(Integer storyId, Long storyDevice, Long storyUserRef){
        // Offline taps and failed requests end silently, with the error only printed.
        if (AppUtils.haveNetworkConnection(context)) {
            retrofitRemoteDataRepository.getStoryComments(token, storyId, storyDevice, new GetStoryCommentsRequestListener() {
                @Override
                public void onRequestFailed(Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onRequestSuccess(GetCommentsResponseObject responseObject) {
                    // Hands the fetched comments to EventBus subscribers together with the story
                    // ids and owner ref; whatever shows them lives outside this adapter.
                    EventBus.getDefault().post(new ShowStoryCommentsEvent(storyId, storyDevice, storyUserRef, responseObject.getComments()));
                }
            });
        }
    }

    private void startProfileListActivity(StoryInteractionType type, String storyTitle, Integer storyId, Long storyDevice){
        Intent intent = new Intent(context, ProfileListActivity.class);
        // The interaction type decides which profile list opens, likes or follows; the title and
        // ids identify the story.
        intent.putExtra("STORY_INTERACTION_TYPE_KEY", type);
        intent.putExtra("STORY_TITLE_KEY", storyTitle);
        intent.putExtra("STORY_ID_KEY", storyId);
        intent.putExtra("STORY_DEVICE_KEY", storyDevice);
        context.startActivity(intent);
    }

    private void showPopup(View v, Chapter chapter) {
        // The manager gets the current story first, so the unavailable options are computed
        // against the latest chapter order.
        chapterSwitchingManager.updateStory(this.story);
        // Returns the move directions that do not apply to this chapter; those menu items are
        // removed before the popup opens.
        List<ChapterSwitchingManager.ChapterSwitchOption> unvailableChapterOptions = chapterSwitchingManager.getUnvailableChapterOptions(chapter);
        PopupMenu popup = new PopupMenu(this.context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.chapter_switch_options_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(getOnChapterOptionClickListener(chapter));

        // The whole menu is inflated first and then trimmed, so insert above and insert below are
        // always offered.
        if (!unvailableChapterOptions.isEmpty() && popup.getMenu() != null) {
            removeOptionsFromMenu(unvailableChapterOptions, popup.getMenu());
        }

        // PopupMenu.setGravity exists only from API 23; older devices use the default alignment.
        if (Build.VERSION.SDK_INT >= 23) popup.setGravity(Gravity.RIGHT);

        popup.show();
    }

    /**
     * Only the two move options map to menu items here; any other option in the list is ignored.
     */
    private void removeOptionsFromMenu(List<ChapterSwitchingManager.ChapterSwitchOption> unvailableChapterOptions, Menu menu) {
        for (ChapterSwitchingManager.ChapterSwitchOption option : unvailableChapterOptions) {
            if (option == ChapterSwitchingManager.ChapterSwitchOption.MOVE_UP) {
                menu.removeItem(R.id.move_up_item);
            }

            if (option == ChapterSwitchingManager.ChapterSwitchOption.MOVE_DOWN) {
                menu.removeItem(R.id.move_down_item);
            }
        }
    }

    private PopupMenu.OnMenuItemClickListener getOnChapterOptionClickListener(Chapter selectedChapter) {
        return new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Both move cases let the manager reorder the chapters and then rebuild
                // storyManager and chapters from its updated story. Positions then match the new
                // order before the full redraw.
                switch (item.getItemId()) {
                    case R.id.move_up_item:
                        chapterSwitchingManager.onChapterMoveOptionSelected(selectedChapter, ChapterSwitchingManager.ChapterSwitchOption.MOVE_UP);
                        // The returned story replaces the adapter's story field even when it is
                        // null; only the list rebuild is skipped in that case.
                        story = chapterSwitchingManager.getUpdatedStory();
                        if (story != null) {
                            storyManager = new StoryManager(story);
                            chapters = storyManager.getChapters();
                            if (chapters != null) {
                                Collections.sort(chapters);
                            }

                        }
                        // A full redraw, since a move changes at least two rows and the header
                        // binds from the same story.
                        notifyDataSetChanged();
                        break;
                    case R.id.move_down_item:
                        chapterSwitchingManager.onChapterMoveOptionSelected(selectedChapter, ChapterSwitchingManager.ChapterSwitchOption.MOVE_DOWN);
                        story = chapterSwitchingManager.getUpdatedStory();
                        if (story != null) {
                            storyManager = new StoryManager(story);
                            chapters = storyManager.getChapters();
                            if (chapters != null) {
                                Collections.sort(chapters);
                            }

                        }
                        notifyDataSetChanged();
                        break;
                    case R.id.insert_above_item:
                        // Insert above sends only the above pair, built from the selected
                        // chapter's server id and device.
                        startNewChapterScreen(selectedChapter.getServerId(), selectedChapter.getDevice(), null, null);
                        break;
                    case R.id.insert_below_item:
                        // Insert below sends only the below pair for the selected chapter.
                        startNewChapterScreen(null, null, selectedChapter.getServerId(), selectedChapter.getDevice());
                        break;
                }
                // Returns false after every item, so the click is reported as not consumed.
                return false;
            }
        };
    }

    /**
     * Binds the header layout, which contains both the story summary and a placeholder chapter
     * row. That row uses the same view ids as a chapter item, so the default_ fields point to its
     * views.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cover_image)
        ImageView coverImage;
        @BindView(R.id.story_title_text_view)
        TextView story_title_text_view;
        @BindView(R.id.story_word_count_text_view)
        TextView story_word_count_text_view;
        @BindView(R.id.reads_stats)
        TextView reads_stats;
        @BindView(R.id.likes_stats)
        TextView likes_stats;
        @BindView(R.id.comments_stats)
        TextView comments_stats;
        @BindView(R.id.follwers_stats)
        TextView follwers_stats;
        @BindView(R.id.published_status)
        TextView default_published_status;
        @BindView(R.id.chapter_title)
        TextView default_chapter_title;
        @BindView(R.id.chapter_published_date)
        TextView default_chapter_published_date;
        @BindView(R.id.content_view)
        RelativeLayout defaultChapterContentView;
        @BindView(R.id.divider)
        View divider;
        @BindView(R.id.default_chapter_item)
        RelativeLayout default_chapter_item;
        @BindView(R.id.showOptionsImageView)
        ImageView showOptionsImageView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Holds one chapter row. Its views are bound once here and refilled on every onBindViewHolder
     * call.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.chapter_title)
        TextView chapter_title;
        @BindView(R.id.published_status)
        TextView published_status;
        @BindView(R.id.chapter_published_date)
        TextView chapter_published_date;
        @BindView(R.id.content_view)
        RelativeLayout contentView;
        @BindView(R.id.divider)
        View divider;
        @BindView(R.id.showOptionsImageView)
        ImageView showOptionsImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
