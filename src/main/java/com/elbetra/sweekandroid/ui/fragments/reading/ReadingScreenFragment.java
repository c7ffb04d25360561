/*
 * Shows one chapter of a story inside a scroll view, restores and saves the reader's position in
 * it, and offers follow, like, share and comment actions, with a horizontal list of similar
 * stories at the end of the story. Arguments are read synchronously in onCreateView to build a
 * StoryManager, which later methods use for the current story and chapter. A global layout
 * listener waits for the chapter text to be laid out, then scrolls to the saved character offset
 * and reveals the hidden text after a 500 ms delay. Like, follow and read counts change locally
 * first and are then posted to the server, with failed or offline posts queued in sync tables.
 * Reading preferences and night mode come from shared preferences at start and from EventBus
 * events afterwards.
 */
package com.elbetra.sweekandroid.ui.fragments.reading;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.paginate.Paginate;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datamodels.StoryMetadataList;
import com.elbetra.sweekandroid.datamodels.Subscription;
import com.elbetra.sweekandroid.ui.filtering.FilterByObject;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.filtering.SortByObject;
import com.elbetra.sweekandroid.datasource.local.DbUtils;
import com.elbetra.sweekandroid.datasource.local.generic.DbDeleteObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.network.api.HttpCallUtils;
import com.elbetra.sweekandroid.datasource.network.listeners.DownloadImageRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetAllStoryMetadatasRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryCommentsRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.ShareRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.GetCommentsResponseObject;
import com.elbetra.sweekandroid.datasource.network.request.objects.ShareStoryInteractionObject;
import com.elbetra.sweekandroid.datasource.network.request.objects.StoryInteractionType;
import com.elbetra.sweekandroid.datasync.Synchronizer;
import com.elbetra.sweekandroid.eventbus.CommentsStatsUpdatedEvent;
import com.elbetra.sweekandroid.eventbus.HandleToolbarOnTapEvent;
import com.elbetra.sweekandroid.eventbus.MakeScrollViewFullScreenEvent;
import com.elbetra.sweekandroid.eventbus.NightModeChanged;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.eventbus.SaveReadingProgressEvent;
import com.elbetra.sweekandroid.eventbus.StoryCoverBackClickEvent;
import com.elbetra.sweekandroid.eventbus.StoryFollowedEvent;
import com.elbetra.sweekandroid.eventbus.StoryLikedEvent;
import com.elbetra.sweekandroid.eventbus.UIReadyEvent;
import com.elbetra.sweekandroid.eventbus.UpdateLibraryEvent;
import com.elbetra.sweekandroid.eventbus.UpdateScrollViewPositionEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.ui.adapter.SimilarStoriesListAdapter;
import com.elbetra.sweekandroid.ui.fragments.explore.listeners.StoryClickedListener;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.prefs.ReadingPreferencesFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.prefs.views.FontFaceSelectionView;
import com.elbetra.sweekandroid.ui.fragments.reading.prefs.views.ReadingTextSizePrefView;
import com.elbetra.sweekandroid.ui.fragments.reading.share.ShareDialogFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.ui.managers.StoryManager;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.CustomMovementMethod;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.NpaLinearLayoutManager;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.UserSubscriptionsUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Expects arguments carrying a serialized story under STORY_KEY, and optionally a chapter id and
 * device, scroll flags and a saved character offset, as read in getArgsData and again in
 * saveDataOnClose when no StoryManager exists yet.
 */
public class ReadingScreenFragment extends BaseFragment {

    /**
     * Format of the shared-preferences entry that holds the saved bundle of one story, filled with
     * the story's server id and device. For example, story 7 on device 2 gives
     * STORIES_SHARED_PREF_7_2.
     */
    public static final String STORIES_SHARED_PREF_KEY = "STORIES_SHARED_PREF_%s_%s";
    /**
     * Bundle key for the saved first-visible character offset of one chapter, filled with chapter
     * id and device. For example, chapter 12 on device 3 gives SCROLL_POSITION_12_3.
     * saveDataToBundle writes it and getArgsData reads it back using the same two values.
     */
    public static final String SCROLL_VIEW_POSITION_KEY = "SCROLL_POSITION_%s_%s";
    public static final String CHAPTER_POS_IN_STORY = "CHAPTER_POS_IN_STORY";
    public static final String SCROLL_VIEW_FULL_SCREEN_KEY = "SCROLL_VIEW_FULL_SCREEN";
    public static final String SCROLL_VIEW_SHOW_BOTTOM_KEY = "SCROLL_VIEW_SHOW_BOTTOM";
    public static final String SIMILAR_STORIES_KEY = "SIMILAR_STORIES";
    public static final String SAVE_BUNDLE_SHARED_PREF_KEY = "SAVE_BUNDLE_SHARED_PREF";
    /**
     * Highest page index whose response is still accepted. Responses for pages 0 and 1 are added
     * and any later one only stops pagination, so at most two pages of similar stories are kept.
     */
    private static final int MAX_NO_OF_PAGES = 1;
    /**
     * Page size of the similar-stories request. A response with at least this many items means
     * another page may follow, and the request offset advances by this amount per page.
     */
    private static final int PAGE_LIMIT = 6;

    public static final Pattern URL_PATTERN =
            Pattern.compile("(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                            + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                            + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
                        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    @Bind(R.id.parentLayout)
    LinearLayout parentLayout;
    @Bind(R.id.chapterTitleTextView)
    TextView chapterTitleTextView;
    @Bind(R.id.chapterContentTextView)
    TextView chapterContentTextView;
    @Bind(R.id.storyTitleTextView)
    TextView storyTitleTextView;
    @Bind(R.id.follow_text)
    TextView followText;
    @Bind(R.id.share_text)
    TextView shareText;
    @Bind(R.id.likes_text)
    TextView likesText;
    @Bind(R.id.comments_text)
    TextView commentsText;
    @Bind(R.id.finishedReadingTextView)
    TextView finishedReadingTextView;
    @Bind(R.id.continueReadingTextView)
    TextView continueReadingTextView;
    @Bind(R.id.nextChTitleTextView)
    TextView nextChTitleTextView;
    @Bind(R.id.discoverSimilarStoriesTextView)
    TextView discoverSimilarStoriesTextView;
    @Bind(R.id.nextChapterDetailsContainer)
    LinearLayout nextChapterDetailsContainer;
    @Bind(R.id.end_of_chapter_tv)
    TextView end_of_chapter_tv;
    @Bind(R.id.chapterTitleSeparatorLine)
    View chapterTitleSeparatorLine;
    @Bind(R.id.endOfChapterSeparatorColor)
    View endOfChapterSeparatorColor;
    @Bind(R.id.nextChapterSeparatorView)
    View nextChapterSeparatorView;
    @Bind(R.id.start_of_ch_shadow)
    ImageView start_of_ch_shadow;
    @Bind(R.id.endOfStorySeparatorView)
    View endOfStorySeparatorView;
    @Bind(R.id.chapter_content)
    LinearLayout chapterContentLayout;
    @Bind(R.id.endOfStoryDetailsContainer)
    LinearLayout endOfStoryDetailsContainer;
    @Bind(R.id.similar_stories_rv)
    RecyclerView similarStoriesRecyclerView;
    @Bind(R.id.scroll)
    ObservableScrollView parentScrollView;
    @Bind(R.id.progress_window)
    RelativeLayout progressWindow;
    @Bind(R.id.parentContainer)
    FrameLayout parentContainer;
    @Bind(R.id.bottomChapterBar)
    LinearLayout bottomChapterBar;
    @Bind(R.id.bottomChapterBarNightMode)
    LinearLayout bottomChapterBarNightMode;
    @Bind(R.id.nfollow_text)
    TextView nfollowText;
    @Bind(R.id.nshare_text)
    TextView nshareText;
    @Bind(R.id.nlikes_text)
    TextView nlikesText;
    @Bind(R.id.ncomments_text)
    TextView ncommentsText;

    /**
     * True until the first global layout pass has been handled. That first pass is the only one
     * that posts UIReadyEvent and the only one that can trigger scrollToBottom.
     */
    private boolean needGlobalLayoutListenerAction = true;
    /**
     * Set when the arguments carry a non-zero saved character offset. The layout listener then
     * scrolls instead of only revealing the text, and clears the flag only on a later layout pass.
     */
    private boolean needScrollUpdate;
    /**
     * Starts true so Paginate asks for nothing before a response arrives. A response sets it to
     * false only when a full page of PAGE_LIMIT items came back.
     */
    private boolean hasLoadedAllItems = true;
    /**
     * Reported to Paginate through isLoading. It is true from the online request until its
     * response or failure arrives.
     */
    private boolean loadingInProgress;
    /**
     * Asks for a jump to the end of the content once the text is laid out. It is cleared after the
     * jump runs and saved in the bundle under SCROLL_VIEW_SHOW_BOTTOM_KEY.
     */
    private boolean isScrollBottom;
    /**
     * Read from the arguments. When set, onCreateView posts MakeScrollViewFullScreenEvent with the
     * scroll view.
     */
    private boolean isScrollFullScreen;

    private StoryManager storyManager;
    /**
     * Main-looper handler that runs the delayed reveal runnable. onDestroy removes any pending
     * post.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Paginate instance attached to the similar list. It is null before loadSimilarStories runs
     * and after onSaveInstanceState detaches it.
     */
    private Paginate paginateBuilder;
    /**
     * Index of the next page of similar stories. getPageOffset multiplies it by PAGE_LIMIT to form
     * the request offset.
     */
    private int currentPage = 0;
    private SimilarStoriesListAdapter similarStoriesAdapter;
    /**
     * Handed to the similar-stories adapter. Server pages are appended here and the adapter is
     * then notified; the offline query clears and refills it.
     */
    private StoryMetadataList similarStories = new StoryMetadataList(new ArrayList<StoryMetadata>());
    /**
     * Character index into the chapter text of the line the reader was at, read from the
     * arguments. 0 means there is no saved position.
     */
    private int firstVisibleCharacterOffset;
    /**
     * Layout of the chapter text, captured on the first layout pass. saveDataToBundle stores
     * nothing while it is null.
     */
    private Layout contentTextViewLayout;
    /**
     * Zero-based position of the chapter in the story. 0 marks the first chapter, which also shows
     * the story title and a shadow above the chapter title; both scroll calculations count those
     * extra views only in that case.
     */
    private int chapterPosInStory;
    private FilterObject filterObject;
    private FilterByObject filterByObject;
    private CallbackManager callbackManager;
    /**
     * Id and device of the current chapter, captured just before each tracking event. They stay
     * null if no current chapter has been seen.
     */
    private Integer currentChId;
    private Long currentChDevice;

    /**
     * Last values read by applyReadingPrefs from the USER_PREF shared preferences.
     */
    private String prefFont;
    private int prefSize;
    private boolean prefNightMode;


    /**
     * Reveals the chapter title and text and hides the progress window. It is posted with a 500 ms
     * delay after layout or after the restoring scroll, so the text appears at its final position.
     * Running it more than once only sets the same visibilities again.
     */
    final Runnable runnable = new Runnable() {

        public void run() {
            chapterContentTextView.setVisibility(View.VISIBLE);
            chapterTitleTextView.setVisibility(View.VISIBLE);
            progressWindow.setVisibility(View.GONE);
        }
    };

    /**
     * Passed to the cover downloads started for offline similar stories. Success needs no action
     * here; failures are only printed.
     */
    private DownloadImageRequestListener downloadImageRequestListener = new DownloadImageRequestListener() {
        @Override
        public void onRequestSuccess(Void aVoid) {
            // do nothing
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
        }
    };

    /**
     * Given to the similar-stories adapter. It records that a story was opened from the similar
     * list and shows the progress window while that story loads. The null checks cover callbacks
     * that arrive after the views were unbound.
     */
    private StoryClickedListener storyClickedListener = new StoryClickedListener() {
        @Override
        public void onStartLoading(Story story) {
            // EVENT TRACKING
            EventFactory eventFactory = new EventFactory(getContext(), AppEventType.OPEN_STORY_PAGE_FROM_SIMILAR_STORIES, story);
            eventFactory.syncEvent(getSpiceManager());

            if(progressWindow != null) {
                progressWindow.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFinishedLoading() {
            if(progressWindow != null) {
                progressWindow.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shares touch gestures between the horizontal similar list and the vertical scroll view
     * around it. On touch down the parent is told not to intercept, so the list gets the gesture.
     * Once a move exceeds 30 pixels, the larger axis decides: a move of dx 10, dy 40 hands the
     * gesture back to the scroll view, while dx 45, dy 12 keeps it in the list. Returning false
     * lets the list still handle each event itself.
     */
    private View.OnTouchListener recyclerViewTouchListener = new View.OnTouchListener() {
        int dragthreshold = 30;
        int downX;
        int downY;

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    similarStoriesRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_MOVE:
                    int distanceX = Math.abs((int) event.getRawX() - downX);
                    int distanceY = Math.abs((int) event.getRawY() - downY);

                    if (distanceY > distanceX && distanceY > dragthreshold) {
                        similarStoriesRecyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (distanceX > distanceY && distanceX > dragthreshold) {
                        similarStoriesRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;

                // Lifting the finger restores normal interception for the next gesture.
                case MotionEvent.ACTION_UP:
                    similarStoriesRecyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            return false;
        }

    };

    /**
     * Handles one page of similar stories from the server. A failure ends pagination by marking
     * all items loaded.
     */
    private GetAllStoryMetadatasRequestListener getAllStoryMetadatasRequestListener = new GetAllStoryMetadatasRequestListener() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            loadingInProgress = false;
            hasLoadedAllItems = true;
        }

        @Override
        public void onRequestSuccess(StoryMetadataList storyMetadataList) {
            SLog.d(getClass().getName(), "Story metadatas retrieved successfully, total: " + storyMetadataList.size());
            SLog.d(getClass().getName(), "Current page: " + currentPage);

            if (currentPage <= MAX_NO_OF_PAGES) {
                // A response with 6 items leaves more to load. One with 4 items, or none, marks
                // the list complete.
                hasLoadedAllItems = storyMetadataList != null && !storyMetadataList.isEmpty() && storyMetadataList.size() >= PAGE_LIMIT ? false : true;
                loadingInProgress = false;
                // The page is advanced before refreshFilter runs, so the next request starts at
                // currentPage * PAGE_LIMIT, for example offset 6 after the first page.
                currentPage++;

                // leave out the story that is currently being read
                if (storyMetadataList != null && !storyMetadataList.isEmpty()) {
                    // Only the first entry with the current story's server id is removed. Breaking
                    // right after the removal ends the loop before the modified list is iterated
                    // further.
                    for (StoryMetadata storyMetadata : storyMetadataList) {
                        if (storyMetadata.getServerId() == storyManager.getStory().getServerId()) {
                            storyMetadataList.remove(storyMetadata);
                            break;
                        }
                    }
                }

                // The header and list are hidden only when neither this page nor earlier pages had
                // any story.
                if (storyMetadataList.isEmpty() && similarStories.isEmpty()) {
                    similarStoriesRecyclerView.setVisibility(View.GONE);
                    discoverSimilarStoriesTextView.setVisibility(View.INVISIBLE);
                } else {
                    similarStoriesRecyclerView.setVisibility(View.VISIBLE);
                    discoverSimilarStoriesTextView.setVisibility(View.VISIBLE);
                }

                similarStories.addAll(storyMetadataList);
                // Clearing the recycled view pool makes the notified adapter create every item
                // view afresh rather than reuse pooled ones.
                similarStoriesRecyclerView.getRecycledViewPool().clear();
                similarStoriesAdapter.notifyDataSetChanged();

                refreshFilter();
            } else {
                // Beyond the page limit the response is dropped, and Paginate is told there is
                // nothing more to load.
                hasLoadedAllItems = true;
                loadingInProgress = false;

                if (paginateBuilder != null) {
                    paginateBuilder.setHasMoreDataToLoad(false);
                }
            }
        }
    };

    /**
     * Offline source for similar stories. It takes stored story metadata from the local database
     * and skips the story being read. For each kept story without a cover file on disk, a cover
     * download into the covers folder is started. The list is cleared first, so this replaces
     * earlier results, and setupSimilarStories then builds a new adapter over it.
     */
    private DbOperationListener queryStoriesOpListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult dbOperationResult) {
            similarStories.clear();

            for (StoryMetadata storyMetadata : (ArrayList<StoryMetadata>) dbOperationResult.getResults()) {
                if(storyMetadata.getServerId() != storyManager.getStoryId()) {
                    similarStories.add(storyMetadata);

                    if (AppUtils.getCoverImageFile(storyMetadata.getCoverIdRef(), storyMetadata.getCoverDeviceRef(), new WeakReference<Context>(getContext())) == null) {
                        HttpCallUtils.getInstance().downloadImage(new WeakReference<Context>(getContext()), getSpiceManager(), AppUtils.getStorageDeviceCoversFolder(getContext()).getAbsolutePath(),
                                storyMetadata.getCoverIdRef(), storyMetadata.getCoverDeviceRef(), downloadImageRequestListener);
                    }
                }
            }

            similarStoriesRecyclerView.setVisibility(View.VISIBLE);

            setupSimilarStories();
        }

        @Override
        public void onFailed() {

        }
    };


    /**
     * Registers for EventBus here and unregisters in onDestroy, so every onEvent handler below is
     * active for the fragment's whole lifetime.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Created once per fragment and passed to every ShareRequestListener. onActivityResult
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout named by getLayoutId. ButterKnife then binds the
        // annotated views, which every later step needs.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);

        filterObject = new FilterObject();
        filterByObject = new FilterByObject();

        // The text stays invisible behind the progress window until the delayed runnable reveals
        // it after layout.
        progressWindow.setVisibility(View.VISIBLE);
        chapterContentTextView.setVisibility(View.INVISIBLE);
        chapterTitleTextView.setVisibility(View.INVISIBLE);

        // getArgsData must run before showStoryDetails. It builds storyManager and sets
        // chapterPosInStory and the scroll flags that the rest of this method reads.
        getArgsData();
        showStoryDetails();

        if(isScrollFullScreen) {
            EventBus.getDefault().post(new MakeScrollViewFullScreenEvent(parentScrollView));
        }

        // Similar stories are requested only when there is no next chapter, which is when the
        // end-of-story section holding the list is shown.
        if(storyManager.getNextChapter() == null) {
            requestFreshData();
            loadSimilarStories();
        }

        // Links are found both by the web-URL auto-link mask and by URL_PATTERN. Taps on the text
        // are handled by CustomMovementMethod, which receives the context and the spice manager.
        chapterContentTextView.setLinksClickable(false);
        chapterContentTextView.setAutoLinkMask(Linkify.WEB_URLS);
        chapterContentTextView.setMovementMethod(new CustomMovementMethod(getContext(), getSpiceManager()));
        Linkify.addLinks(chapterContentTextView, URL_PATTERN,"");

        return view;
    }

    /**
     * Reads the story, chapter and scroll state from the arguments and builds the filter for
     * similar stories. The Runnable is invoked with run() on the Thread object, which executes it
     * on the calling thread without starting a new thread, so each field is set before
     * onCreateView continues. With no arguments, storyManager stays null.
     */
    private void getArgsData() {
        if (getArguments() != null) {
            new Thread(new Runnable() {
                public void run() {
                    Story story = (Story) getArguments().getSerializable("STORY_KEY");
                    StoryMetadata storyMetadata = story.getStoryMetadata();

                    if (storyMetadata != null && storyMetadata.getProfile() != null) {
                        Profile profile = storyMetadata.getProfile();
                        if (profile.isFamous()) {
                            filterByObject.setIsFamousAuthor(1);
                        }
                    }

                    // The two category references form an OR condition in the filter, added when
                    // either of them exists.
                    if(story.getCategoryRef() != null || story.getCategoryRef1() != null) {
                        filterByObject.setOrConditionObject(story.getCategoryRef(), story.getCategoryRef1());
                    }

                    filterObject.setFilterByObject(filterByObject);
                    filterObject.setLimit(PAGE_LIMIT);

                    // -1 marks a missing chapter id, in which case StoryManager is built from the
                    // story alone.
                    int chapterId = getArguments().getInt("CURRENT_CHAPTER_ID_KEY", -1);
                    long chapterDevice = getArguments().getLong("CURRENT_CHAPTER_DEVICE_KEY", -1);
                    isScrollFullScreen = getArguments().getBoolean(SCROLL_VIEW_FULL_SCREEN_KEY);
                    isScrollBottom = getArguments().getBoolean(SCROLL_VIEW_SHOW_BOTTOM_KEY);
                    storyManager = chapterId != -1 ? new StoryManager(story, chapterId, chapterDevice) : new StoryManager(story);
                    // The key uses the same chapter id and device read above, so it matches what
                    // saveDataToBundle wrote for that chapter. A missing key yields 0, which
                    // leaves needScrollUpdate false.
                    firstVisibleCharacterOffset = getArguments().getInt(String.format(SCROLL_VIEW_POSITION_KEY, chapterId, chapterDevice));
                    chapterPosInStory = getArguments().getInt(CHAPTER_POS_IN_STORY);

                    if (firstVisibleCharacterOffset != 0) {
                        needScrollUpdate = true;
                    }
                }
            }).run();
        }
    }

    @Override
    protected void viewCreated(View rootView) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reading_screen_fragment;
    }

    /**
     * Applies the new mode to the views and records a night-mode on or off tracking event with the
     * current chapter.
     */
    public void onEvent(NightModeChanged nightModeChanged) {
        if(storyManager.getCurrentChapter() != null) {
            currentChId = storyManager.getCurrentChapter().getServerId();
            currentChDevice = storyManager.getCurrentChapter().getDevice();
        }

        setNightMode(nightModeChanged.isNightModeOn());

        EventFactory eventFactory;
        if(nightModeChanged.isNightModeOn()) {
            eventFactory = new EventFactory(getContext(), AppEventType.NIGHT_MODE_ON, storyManager.getStory(), currentChId, currentChDevice);
        } else {
            eventFactory = new EventFactory(getContext(), AppEventType.NIGHT_MODE_OFF, storyManager.getStory(), currentChId, currentChDevice);
        }

        if(eventFactory != null) {
            eventFactory.syncEvent(getSpiceManager());
        }
    }

    @Override
    public void onPause() {
        // Hides any dialog shown through DialogUtils, such as the unfollow or dislike
        // confirmation, when the screen pauses.
        DialogUtils.getInstance().hideDialog();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration from onCreate, releases the bound views, and drops a pending
        // reveal runnable so it cannot run on unbound views.
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);

        if(handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the callback manager shared by the ShareRequestListeners.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves reading progress first, then detaches pagination and empties the similar list, so
        // a recreated view starts pagination from an empty list.
        saveDataOnClose();

        if(paginateBuilder != null) {
            paginateBuilder.setHasMoreDataToLoad(false);
            paginateBuilder.unbind();
            paginateBuilder = null;
            similarStories.clear();
        }
    }

    /**
     * Builds a new adapter over similarStories, using a horizontal NpaLinearLayoutManager, and
     * attaches the touch listener. Paginate is built around whatever adapter the list holds, so
     * this runs before Paginate is attached.
     */
    private void setupSimilarStories() {
        if(similarStoriesRecyclerView != null) {
            similarStoriesRecyclerView.setVisibility(View.VISIBLE);
            similarStoriesAdapter = new SimilarStoriesListAdapter(getSpiceManager(), getContext(), similarStories, storyClickedListener);
            NpaLinearLayoutManager mLayoutManager = new NpaLinearLayoutManager(getContext());
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            similarStoriesRecyclerView.setLayoutManager(mLayoutManager);
            similarStoriesRecyclerView.setAdapter(similarStoriesAdapter);
            similarStoriesRecyclerView.setNestedScrollingEnabled(false);
            similarStoriesRecyclerView.setOnTouchListener(recyclerViewTouchListener);
        }
    }

    public ObservableScrollView getScrollView() {
        return parentScrollView;
    }

    /**
     * Resets paging to page 0 with offset 0, creates the adapter, and then attaches Paginate with
     * a trigger threshold of 2 items from the end. Paginate is told right away that there is no
     * more data to load. Its callbacks read loadingInProgress and hasLoadedAllItems and call
     * loadMoreItems.
     */
    private void loadSimilarStories() {
        currentPage = 0;

        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(0);

        // this needs to be before paginate builder
        setupSimilarStories();
        refreshFilter();

        Paginate.Callbacks callbacks = new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                loadMoreItems();
            }

            @Override
            public boolean isLoading() {
                return loadingInProgress;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return hasLoadedAllItems;
            }
        };

        paginateBuilder = Paginate.with(similarStoriesRecyclerView, callbacks).setLoadingTriggerThreshold(2).build();

        if(paginateBuilder != null) {
            paginateBuilder.setHasMoreDataToLoad(false);
        }
    }

    /**
     * Points the filter at the current page, for example offset 6 for page 1, and sorts by number
     * of likes, highest first.
     */
    private void refreshFilter() {
        filterObject.setOffset(getPageOffset());
        SortByObject sortByObject = new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC);
        filterObject.setSortByObject(sortByObject);
    }

    /**
     * Restarts the similar list from page 0 with an empty list and requests the first page.
     */
    private void requestFreshData() {
        if(similarStories != null) {
            similarStories.clear();
            currentPage = 0;
            refreshFilter();
        }

        loadMoreItems();
    }

    /**
     * Online, marks loading in progress and requests one page of stories in the story's language
     * with the current filter. Offline, it queries stored story metadata instead;
     * queryStoriesOpListener handles that result and ignores paging.
     */
    private void loadMoreItems() {
        if (AppUtils.haveNetworkConnection(getContext())) {
            loadingInProgress = true;
            HttpCallUtils.getInstance().getStoryMetadatasForLanguage(getContext(), getSpiceManager(), filterObject, getAllStoryMetadatasRequestListener, false, storyManager.getStory().getStoryLanguage());
        } else {
            QueryParam queryParam = new QueryParam(null, null, "title", null, RepositoryType.STORY_METADATA_TYPE);
            DbUtils.makeDbQuery(queryParam, queryStoriesOpListener);
        }
    }

    /**
     * Offset of the first item of the current page, for example 2 * 6 = 12 for page 2.
     */
    private Integer getPageOffset() {
        return currentPage * PAGE_LIMIT;
    }

    /**
     * Counts one read per chapter. A boolean in the story_prefs shared preferences, keyed by
     * chapter id and device such as 12_3, records chapters already counted. When the flag is
     * unset, the read count goes up by one: 41 becomes 42, or 0 becomes 1 when the story has no
     * statistic yet. The database row is then updated, the flag set, and a READ interaction
     * posted.
     */
    private void incrementReads() {
        if(storyManager != null && storyManager.getCurrentChapter() != null) {

            boolean wasChapterRead =
                    SharedPreferencesManager.getInstance().getBooleanSetting(
                            new WeakReference<Context>(getContext()),
                            "story_prefs",
                            SharedPreferencesManager.getChapterReadsPrefsName(getContext()),
                            storyManager.getCurrentChapter().getServerId() + "_" + storyManager.getCurrentChapter().getDevice()
                    );

            StoryMetadata storyMetadata = storyManager.getStoryMetadata();
            if (storyMetadata != null) {
                int readsNr = 0;
                Statistic statistic = storyMetadata.getStatistics();

                if (!wasChapterRead) {
                    if (statistic != null) {
                        readsNr = statistic.getNrOfReads();
                    } else {
                        statistic = new Statistic();
                        statistic.setStoryMetadata(storyMetadata);
                    }

                    readsNr++;
                    statistic.setNrOfReads(readsNr);
                    DbUpdateObj<Statistic> updateDbObject = new DbUpdateObj<Statistic>(
                            statistic,
                            "nr_of_reads",
                            readsNr
                    );
                    DbUtils.makeDbUpdate(updateDbObject);

                    SharedPreferencesManager.getInstance().updateBooleanSetting(
                            new WeakReference<Context>(getContext()),
                            "story_prefs",
                            SharedPreferencesManager.getChapterReadsPrefsName(getContext()),
                            true,
                            storyManager.getCurrentChapter().getServerId() + "_" + storyManager.getCurrentChapter().getDevice()
                    );

                    storyMetadata.setStatistics(statistic);
                    storyManager.getStoryMetadata().setStatistics(statistic);

                    updateReadsOnServer();
                }
            }
        }
    }

    /**
     * Posts a READ interaction for the story. Server posts here follow one pattern: when offline
     * or on failure, the interaction is saved in a sync table for later upload. When the listener
     * asks for a reauthorized retry, the post is sent once more with the retry flag true.
     */
    private void updateReadsOnServer() {

        final ShareStoryInteractionObject shareStoryInteractionObject = new ShareStoryInteractionObject(
                StoryInteractionType.READ,
                storyManager.getStoryMetadata().getServerId(),
                storyManager.getStoryMetadata().getDevice()
        );

        if (AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().postStoryInteractionEvent(getContext(), getSpiceManager(), shareStoryInteractionObject,
                    new ShareRequestListener(callbackManager, this, getSpiceManager(), false) {
                        @Override
                        public void onRequestFailure(PostResult postResult) {
                            uploadStoryInteractionOnServerFailed(shareStoryInteractionObject);
                        }

                        @Override
                        public void onReauthorizedRetry() {
                            retryPostStoryInteractionOnServer(shareStoryInteractionObject);
                        }

                        @Override
                        public void onRequestSuccess(PostResult postResult) {
                            SLog.d(getClass().getName(), postResult.getMessage());
                        }
                    }
            );
        } else {
            uploadStoryInteractionOnServerFailed(shareStoryInteractionObject);
        }
    }

    /**
     * The single retry after reauthorization. A second reauthorization request is not retried; it
     * is queued in the sync table like a failure.
     */
    private void retryPostStoryInteractionOnServer(final ShareStoryInteractionObject shareStoryInteractionObject) {
        if (AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().postStoryInteractionEvent(getContext(), getSpiceManager(), shareStoryInteractionObject,
                    new ShareRequestListener(callbackManager, this, getSpiceManager(), true) {
                        @Override
                        public void onRequestFailure(PostResult postResult) {
                            uploadStoryInteractionOnServerFailed(shareStoryInteractionObject);
                        }

                        @Override
                        public void onReauthorizedRetry() {
                            uploadStoryInteractionOnServerFailed(shareStoryInteractionObject);
                        }

                        @Override
                        public void onRequestSuccess(PostResult postResult) {
                            SLog.d(getClass().getName(), postResult.getMessage());
                        }
                    }
            );
        } else {
            uploadStoryInteractionOnServerFailed(shareStoryInteractionObject);
        }
    }

    /**
     * Stores the interaction in the story-interaction sync table for later upload.
     */
    private void uploadStoryInteractionOnServerFailed(ShareStoryInteractionObject shareStoryInteractionObject) {
        Synchronizer<ShareStoryInteractionObject> storySynchronizer = Synchronizer.uploadStoryInteractionSync();
        storySynchronizer.saveEntryInSyncTable(shareStoryInteractionObject);
    }

    private void updateScrollPos() {
        int topHeight = 0;

        // add the number of pixels to the scroll position that are in the top ui elements
        // such as the title and the chapter title
        if(chapterPosInStory == 0) {
            // first chapter
            topHeight += this.storyTitleTextView.getHeight();
            topHeight += this.start_of_ch_shadow.getHeight();
        }
        // add the height of the chapter title
        topHeight += this.chapterTitleTextView.getHeight();
        // and the height of the separator line below it
        topHeight += this.chapterTitleSeparatorLine.getHeight();
        final int topScrollMargin = topHeight;

        if(this.chapterContentTextView != null && this.chapterContentTextView.getLayout() != null) {
            int firstVisibleLineOffset = chapterContentTextView.getLayout().getLineForOffset(firstVisibleCharacterOffset);
            final int pixelOffset = this.chapterContentTextView.getLayout().getLineTop(firstVisibleLineOffset > 0 ? firstVisibleLineOffset + 2 : 0);
            parentScrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (parentScrollView != null) {
                        parentScrollView.smoothScrollTo(0, pixelOffset > 0 ? pixelOffset + topScrollMargin : 0);
                        // The reveal runs 500 ms after the scroll starts, so the text shows up
                        // already at the restored position.
                        handler.postDelayed(runnable, 500);
                    }
                }
            });

            // Reports the text-relative pixel offset, without the top margin, to listeners of
            // scroll position.
            EventBus.getDefault().post(new UpdateScrollViewPositionEvent(parentScrollView, 0, pixelOffset));
        }
    }

    /**
     * Used when there is no position to restore; the text is revealed after 500 ms.
     */
    private void showChapterContents() {
        handler.postDelayed(runnable, 500);
    }

    /**
     * Fills the header, counters and chapter content from storyManager. The reading preferences
     * are applied last, so the saved font, size and night mode override the layout's styles.
     */
    private void showStoryDetails() {
        storyTitleTextView.setText(storyManager.getStoryName());

        boolean isFirstChapter = this.chapterPosInStory == 0;
        storyTitleTextView.setVisibility(isFirstChapter ? View.VISIBLE : View.GONE);
        start_of_ch_shadow.setVisibility(isFirstChapter ? View.VISIBLE : View.GONE);

        StoryMetadata storyMetadata = storyManager.getStoryMetadata();
        if(storyMetadata != null && storyMetadata.getStatistics() != null) {
            Statistic statistic = storyMetadata.getStatistics();
            // The like counter shows the statistic's TU count. Counters are written to both the
            // day bar and the night-mode bar, which setNightMode shows one at a time.
            likesText.setText(String.valueOf(statistic.getNrOfTU()));
            nlikesText.setText(String.valueOf(statistic.getNrOfTU()));
            commentsText.setText(String.valueOf(statistic.getNrOfComments()));
            ncommentsText.setText(String.valueOf(statistic.getNrOfComments()));
        }

        // Only the active state is set here; otherwise the layout's own state is kept.
        if(storyManager.getStory().getAddedToLib()) {
            followText.setActivated(true);
            nfollowText.setActivated(true);
        }

        if(StoryUtils.isStoryLiked(getContext(), storyManager.getStory().getServerId(), storyManager.getStory().getDevice())) {
            likesText.setActivated(true);
            nlikesText.setActivated(true);
        }

        if(storyManager.getNoOfChapters() > 0) {
            showNextChDetails();

            chapterTitleTextView.setText(storyManager.getCurrentChapter().getTitle());
            // Chapter content is HTML and is rendered with Html.fromHtml. Null content shows the
            // no_content string.
            chapterContentTextView.setText(storyManager.getCurrentChapter().getContent() != null ?
                    Html.fromHtml(storyManager.getCurrentChapter().getContent()) :
                    getString(R.string.no_content));

            chapterContentTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Event to notify activity to hide/show toolbar onTap event
                    EventBus.getDefault().post(new HandleToolbarOnTapEvent(parentScrollView));
                }
            });

            ViewTreeObserver vto = chapterContentTextView.getViewTreeObserver();
            // The listener stays registered and runs on each layout pass; see
            // onGlobalLayoutListener.
            vto.addOnGlobalLayoutListener(onGlobalLayoutListener);
        }

        applyReadingPrefs();
    }

    /**
     * Requires a logged-in user and otherwise shows the login dialog. A story not yet followed is
     * followed at once. A followed one asks for confirmation, whose positive button runs the
     * listener from getUnfollowClickListener.
     */
    private void onFollowClicked() {
        if(AuthUtils.getInstance().isUserLoggedIn(getContext())) {

            if(!storyManager.getStory().getAddedToLib()) {
                followText.setActivated(true);
                nfollowText.setActivated(true);
                followStory(storyManager.getStory());
                updateFollowers(true);
            } else {

                DialogUtils.getInstance().showTextDialog(
                        new WeakReference<>(getActivity()),
                        null,
                        getUnfollowClickListener(),
                        R.string.cancel_text,
                        R.string.unfollow_text,
                        R.string.unfollow_story_from_reading_dialog_title
                );
            }

        } else {
            DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
        }
    }

    /**
     * Changes the follower count by one on the story's metadata, never going below 0, and creates
     * a statistic if none exists. For example, 5 with increase gives 6, while 0 without increase
     * stays 0. A statistic with a database id is updated and one without is inserted. The new
     * count is posted in StoryFollowedEvent. Nothing happens when the story has no metadata.
     */
    private void updateFollowers(boolean increase) {
        Story story = storyManager.getStory();
        StoryMetadata storyMetadata = story.getStoryMetadata();

        if (storyMetadata != null) {
            Statistic statistic = storyMetadata.getStatistics();
            int nrOfFollowers = 0;

            if (statistic != null) {
                nrOfFollowers = statistic.getNrOfFollowers();
            } else {
                statistic = new Statistic();
            }

            if (increase) {
                nrOfFollowers += 1;
            } else {
                if (nrOfFollowers > 0) {
                    nrOfFollowers -= 1;
                }
            }

            statistic.setNrOfFollowers(nrOfFollowers);
            statistic.setStoryMetadata(storyMetadata);

            storyMetadata.setStatistics(statistic);
            story.setStoryMetadata(storyMetadata);

            if (statistic.get_id() != null) {
                DbUpdateObj<Statistic> updateDbObject =
                        new DbUpdateObj<Statistic>(statistic, "nr_of_followers", nrOfFollowers);
                DbUtils.makeDbUpdate(updateDbObject);
            } else {
                DbInsertObj<Statistic> dbObject = new DbInsertObj<>(statistic);
                DbUtils.makeDbInsert(dbObject);
            }

            EventBus.getDefault().post(new StoryFollowedEvent(increase, nrOfFollowers));
        }
    }

    /**
     * The follow buttons in the day and night-mode bars share one handler.
     */
    @OnClick(R.id.follow_text)
    void OnFollowClick() {
        onFollowClicked();
    }

    @OnClick(R.id.nfollow_text)
    void OnNFollowClick() {
        onFollowClicked();
    }

    /**
     * Keeps both follow buttons in step with any StoryFollowedEvent, including the one
     * updateFollowers posts.
     */
    public void onEvent(StoryFollowedEvent event) {
        followText.setActivated(event.isFollowed());
        nfollowText.setActivated(event.isFollowed());
    }

    /**
     * Keeps both like buttons and counters in step with any StoryLikedEvent, including the one
     * likeStory posts.
     */
    public void onEvent(StoryLikedEvent event) {
        likesText.setActivated(event.isLiked());
        likesText.setText(String.valueOf(event.getNrOfLikes()));

        nlikesText.setActivated(event.isLiked());
        nlikesText.setText(String.valueOf(event.getNrOfLikes()));
    }

    /**
     * Toggles the like. The state is read before it flips: a story not yet liked gains one like
     * and is then marked liked, while a liked one loses one, never going below 0. For example, 9
     * likes and not liked gives 10 and liked. Without a statistic the count used is 0 and nothing
     * is written to the database. The change is posted to the server and broadcast in
     * StoryLikedEvent.
     */
    private void likeStory(Story story) {
        int likesNr = 0;

        if(story.getStoryMetadata() != null) {
            Statistic statistic = story.getStoryMetadata().getStatistics();

            if (statistic != null) {
                likesNr = statistic.getNrOfTU();

                if (!story.isLiked(getContext())) {
                    likesNr += 1;
                } else {
                    if (likesNr > 0) {
                        likesNr -= 1;
                    }
                }

                story.getStoryMetadata().getStatistics().setNrOfTU(likesNr);
                DbUpdateObj<Statistic> updateDbObject =
                        new DbUpdateObj<Statistic>(statistic, "nr_of_tu", likesNr);
                DbUtils.makeDbUpdate(updateDbObject);
            }
        }

        // The liked flag changes only after the count above is computed, because both steps decide
        // their direction by reading isLiked.
        if(!story.isLiked(getContext())) {
            story.likeStory(getContext(), true);
        } else {
            story.likeStory(getContext(), false);
        }

        likeOnServer();

        // notify listeners
        EventBus.getDefault().post(new StoryLikedEvent(story.isLiked(getContext()), likesNr));
        likesText.setActivated(story.isLiked(getContext()));
        likesText.setText(String.valueOf(likesNr));

        nlikesText.setActivated(story.isLiked(getContext()));
        nlikesText.setText(String.valueOf(likesNr));
    }

    /**
     * Posts a LIKE interaction for the story with the same retry and sync-table handling as
     * updateReadsOnServer. A like and an unlike both post this type.
     */
    private void likeOnServer() {
        final ShareStoryInteractionObject shareStoryInteractionObject
                = new ShareStoryInteractionObject(
                    StoryInteractionType.LIKE,
                    storyManager.getStory().getServerId(),
                    storyManager.getStory().getDevice());

        if (AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().postStoryInteractionEvent(getContext(), getSpiceManager(), shareStoryInteractionObject,
                    new ShareRequestListener(callbackManager, this, getSpiceManager(), false) {
                        @Override
                        public void onRequestFailure(PostResult postResult) {
                            uploadStoryInteractionOnServerFailed(shareStoryInteractionObject);
                        }

                        @Override
                        public void onReauthorizedRetry() {
                            retryPostStoryInteractionOnServer(shareStoryInteractionObject);
                        }

                        @Override
                        public void onRequestSuccess(PostResult postResult) {
                            SLog.d(getClass().getName(), postResult.getMessage());
                        }
                    }
            );
        } else {
            uploadStoryInteractionOnServerFailed(shareStoryInteractionObject);
        }
    }

    /**
     * Positive action of the unfollow confirmation. It resets both buttons, lowers the follower
     * count, records an UNFOLLOW event, removes the library entry and closes the dialog.
     */
    private View.OnClickListener getUnfollowClickListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followText.setActivated(false);
                nfollowText.setActivated(false);
                updateFollowers(false);

                if(storyManager.getCurrentChapter() != null) {
                    currentChId = storyManager.getCurrentChapter().getServerId();
                    currentChDevice = storyManager.getCurrentChapter().getDevice();
                }

                // EVENT TRACKING
                EventFactory eventFactory = new EventFactory(getContext(), AppEventType.UNFOLLOW, storyManager.getStory(), currentChId, currentChDevice);
                eventFactory.syncEvent(getSpiceManager());

                Story story = storyManager.getStory();
                unfollowStory(story);

                DialogUtils.getInstance().hideDialog();
            }
        };

        return onClickListener;
    }

    /**
     * Marks the story as in the library, inserts a local LibraryItem for the logged-in user, and
     * then posts that item to the server.
     */
    private void followStory(Story story) {
        story.setAddedToLib(true);

        // also add local library entry
        LibraryItem libraryItem = new LibraryItem(
                AuthUtils.getInstance().getLoggedUserId(getContext()),
                story.getServerId(),
                story.getDevice(),
                story);
        DbInsertObj<LibraryItem> dbObject = new DbInsertObj<>(libraryItem);
        DbUtils.makeDbInsert(dbObject);

        addOnServer(libraryItem);
    }

    /**
     * Subscribes the user to the story's topics, then posts the library addition with the current
     * time. The copy sent to the server carries only the user, story id and device, with no story
     * object. Failures and offline cases go to the add-to-library sync table.
     */
    private void addOnServer(final LibraryItem libraryItem) {
        UserSubscriptionsUtils.addSubscriptionsToUser(getContext(),
                Subscription.createStoryTopicSubscriptions(libraryItem.getStory()));

        final LibraryItem libraryItemForServer = new LibraryItem(
                libraryItem.getUserRef(),
                libraryItem.getStoryIdRef(),
                libraryItem.getStoryDeviceRef(),
                null);

        if (AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().addStoryToLibrary(getContext(), getSpiceManager(), libraryItemForServer, new Date().getTime(), new ShareRequestListener(callbackManager, this, getSpiceManager(), false) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    addStoryToLibUploadFailed(libraryItemForServer);
                }

                @Override
                public void onReauthorizedRetry() {
                    retryAddOnServer(libraryItemForServer);
                }

                @Override
                public void onRequestSuccess(PostResult postResult) {
                    SLog.d(getClass().getName(), postResult.getMessage());
                }
            });
        } else {
            addStoryToLibUploadFailed(libraryItemForServer);
        }
    }

    /**
     * Single retry after reauthorization. Any further failure or reauthorization request is queued
     * for sync.
     */
    private void retryAddOnServer(final LibraryItem libraryItem) {
        if (AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().addStoryToLibrary(getContext(), getSpiceManager(), libraryItem, new Date().getTime(), new ShareRequestListener(callbackManager, this, getSpiceManager(), true) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    addStoryToLibUploadFailed(libraryItem);
                }

                @Override
                public void onReauthorizedRetry() {
                    addStoryToLibUploadFailed(libraryItem);
                }

                @Override
                public void onRequestSuccess(PostResult postResult) {
                    SLog.d(getClass().getName(), postResult.getMessage());
                }
            });
        } else {
            addStoryToLibUploadFailed(libraryItem);
        }
    }

    /**
     * Queues a library addition for later upload.
     */
    private void addStoryToLibUploadFailed(LibraryItem libraryItem) {
        Synchronizer<LibraryItem> storySynchronizer = Synchronizer.addStoryToLibSync();
        storySynchronizer.saveEntryInSyncTable(libraryItem);
    }

    /**
     * Queues a library removal for later upload.
     */
    private void removeStoryFromLibUploadFailed(LibraryItem libraryItem) {
        Synchronizer<LibraryItem> storySynchronizer = Synchronizer.removeStoryFromLibSync();
        storySynchronizer.saveEntryInSyncTable(libraryItem);
    }

    /**
     * Marks the story as not in the library, deletes the local library entries matching its id and
     * device, and then removes it on the server.
     */
    private void unfollowStory(Story story) {
        story.setAddedToLib(false);

        // also remove local library entry
        DbDeleteObj<LibraryItem> dbObject = new DbDeleteObj<>(
                "story_idref",
                story.getServerId(),
                "story_deviceref",
                story.getDevice(),
                RepositoryType.LIBRARY_ITEM_TYPE);
        DbUtils.makeDbDelete(dbObject);

        removeFromServer(story);
    }

    /**
     * Unsubscribes from the story's topics and posts the removal with the current time for the
     * logged-in user. Failures and offline cases go to the remove-from-library sync table.
     */
    private void removeFromServer(final Story story) {
        UserSubscriptionsUtils.removeSubscriptionsFromUser(getContext(), Subscription.createStoryTopicSubscriptions(story));
        final LibraryItem libraryItem = new LibraryItem(
                AuthUtils.getInstance().getLoggedUserId(getContext()),
                story.getServerId(),
                story.getDevice(),
                null);

        if (AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().removeStoryFromLibrary(getContext(), getSpiceManager(), libraryItem, new Date().getTime(), new ShareRequestListener(callbackManager, this, getSpiceManager(), false) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    removeStoryFromLibUploadFailed(libraryItem);
                }

                @Override
                public void onReauthorizedRetry() {
                    retryRemoveFromServer(libraryItem);
                }

                @Override
                public void onRequestSuccess(PostResult postResult) {
                    SLog.d(getClass().getName(), postResult.getMessage());
                }
            });
        } else {
            removeStoryFromLibUploadFailed(libraryItem);
        }
    }

    /**
     * Single retry after reauthorization. Any further failure is queued for sync.
     */
    private void retryRemoveFromServer(final LibraryItem libraryItem) {
        if (AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().removeStoryFromLibrary(getContext(), getSpiceManager(), libraryItem, new Date().getTime(), new ShareRequestListener(callbackManager, this, getSpiceManager(), true) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    removeStoryFromLibUploadFailed(libraryItem);
                }

                @Override
                public void onReauthorizedRetry() {
                    removeStoryFromLibUploadFailed(libraryItem);
                }

                @Override
                public void onRequestSuccess(PostResult postResult) {
                    SLog.d(getClass().getName(), postResult.getMessage());
                }
            });
        } else {
            removeStoryFromLibUploadFailed(libraryItem);
        }
    }

    @OnClick(R.id.share_text)
    void OnShareClick() {
        shareStory();
    }

    @OnClick(R.id.nshare_text)
    void OnNShareClick() {
        shareStory();
    }

    /**
     * Opens the share dialog, passing the whole story under STORY_KEY.
     */
    private void shareStory() {
        // LAUNCH SHARE FRAGMENT
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("STORY_KEY", storyManager.getStory());
        shareDialogFragment.setArguments(args);
        shareDialogFragment.show(getFragmentManager(), ShareDialogFragment.class.getName());
    }

    /**
     * Toggles the like from the day bar. A liked story asks for confirmation before unliking. Both
     * paths record a tracking event with the current chapter, which is captured first. Logged-out
     * users see the login dialog instead.
     */
    @OnClick(R.id.likes_text)
    void OnLikesClick() {
        if(storyManager.getCurrentChapter() != null) {
            currentChId = storyManager.getCurrentChapter().getServerId();
            currentChDevice = storyManager.getCurrentChapter().getDevice();
        }

        if(AuthUtils.getInstance().isUserLoggedIn(getContext())) {
            if(storyManager.getStory().isLiked(getContext())) {

                DialogUtils.getInstance().showTextDialog(
                        new WeakReference<>(getActivity()),
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                likeStory(storyManager.getStory());

                                // EVENT TRACKING
                                EventFactory eventFactory = new EventFactory(getContext(), AppEventType.DISLIKE_READING_SCREEN, storyManager.getStory(), currentChId, currentChDevice);
                                eventFactory.syncEvent(getSpiceManager());

                                DialogUtils.getInstance().hideDialog();
                            }
                        },
                        R.string.cancel_text,
                        R.string.yes_text,
                        R.string.dislike_story
                );
            } else {
                likeStory(storyManager.getStory());

                // EVENT TRACKING
                EventFactory eventFactory = new EventFactory(getContext(), AppEventType.LIKE_READING_SCREEN, storyManager.getStory(), currentChId, currentChDevice);
                eventFactory.syncEvent(getSpiceManager());
            }
        } else {
            DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
        }
    }

    /**
     * Night-mode counterpart of OnLikesClick. It toggles the like in the same way but records no
     * tracking events.
     */
    @OnClick(R.id.nlikes_text)
    void OnNLikesClick() {
        if(AuthUtils.getInstance().isUserLoggedIn(getContext())) {
            if(storyManager.getStory().isLiked(getContext())) {

                DialogUtils.getInstance().showTextDialog(
                        new WeakReference<>(getActivity()),
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                likeStory(storyManager.getStory());
                                DialogUtils.getInstance().hideDialog();
                            }
                        },
                        R.string.cancel_text,
                        R.string.yes_text,
                        R.string.dislike_story
                );
            } else {
                likeStory(storyManager.getStory());
            }
        } else {
            DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
        }
    }

    /**
     * Applies a new comment count only when both story id and device match. The count is set on
     * each statistic the story carries, the story is written to the database, and both comment
     * counters are updated.
     */
    public void onEvent(CommentsStatsUpdatedEvent commentsStatsUpdatedEvent) {
        if (storyManager.getStory() != null
                && storyManager.getStory().getServerId() == commentsStatsUpdatedEvent.getStoryId()
                && storyManager.getStory().getDevice() == commentsStatsUpdatedEvent.getStoryDevice() ) {
            int nrOfComments = commentsStatsUpdatedEvent.getNrComments();

            if (storyManager.getStory().getStoryMetadata() != null && storyManager.getStory().getStoryMetadata().getStatistics() != null) {
                storyManager.getStory().getStoryMetadata().getStatistics().setNrOfComments(nrOfComments);
            }

            if (storyManager.getStory().getStatistic() != null) {
                storyManager.getStory().getStatistic().setNrOfComments(nrOfComments);
            }

            DbUtils.makeDbUpdate(new DbUpdateObj(storyManager.getStory()));

            this.commentsText.setText(String.valueOf(nrOfComments));
            this.ncommentsText.setText(String.valueOf(nrOfComments));
        }
    }

    @OnClick(R.id.comments_text)
    void OnCommentsClick() {
        getCommentsForStory();
    }

    @OnClick(R.id.ncomments_text)
    void OnNCommentsClick() {
        getCommentsForStory();
    }

    /**
     * Online only: fetches the story's comments and opens them in a CommentsFragment; offline
     * nothing happens. The chapter number passed is 1-based, so position 0 gives 1. A failure
     * while showing the dialog is printed rather than thrown.
     */
    private void getCommentsForStory() {
        if (AppUtils.haveNetworkConnection(getContext())) {
            if(storyManager.getCurrentChapter() != null) {
                currentChId = storyManager.getCurrentChapter().getServerId();
                currentChDevice = storyManager.getCurrentChapter().getDevice();
            }

            HttpCallUtils.getInstance().getStoryComments(getContext(), getSpiceManager(), storyManager.getStory().getServerId(), storyManager.getStory().getDevice(), new GetStoryCommentsRequestListener() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    spiceException.printStackTrace();
                }

                @Override
                public void onRequestSuccess(GetCommentsResponseObject getCommentsResponseObject) {
                    // EVENT TRACKING
                    EventFactory eventFactory = new EventFactory(getActivity(), AppEventType.VIEW_COMMENT_READING_SCREEN, storyManager.getStory(), currentChId, currentChDevice);
                    eventFactory.syncEvent(getSpiceManager());

                    try {
                        CommentsFragment commentsFragment = CommentsFragment.newInstance(
                                getCommentsResponseObject.getComments(),
                                storyManager.getStory().getServerId(),
                                storyManager.getStory().getDevice(),
                                storyManager.getStory().getUserRef(),
                                PathType.READING_SCREEN_PATH,
                                chapterPosInStory + 1, currentChId, currentChDevice
                        );
                        commentsFragment.show(getFragmentManager(), CommentsFragment.class.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs on each layout pass. The first pass, if the text already has a layout, restores the
     * saved position or just reveals the text, and jumps to the bottom when asked. It posts
     * UIReadyEvent in every case. Later passes, when the first pass found a layout, apply the
     * restore once more and then clear needScrollUpdate, or otherwise post the reveal runnable
     * again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (needGlobalLayoutListenerAction) {
                contentTextViewLayout = chapterContentTextView.getLayout();
                if (contentTextViewLayout != null) {
                    if (needScrollUpdate) {
                        updateScrollPos();
                    } else {
                        showChapterContents();
                    }

                    if (isScrollBottom) {
                        scrollToBottom();
                    }
                }

                EventBus.getDefault().post(new UIReadyEvent(parentScrollView));

                // Cleared even when no layout existed yet, so the first-pass steps run at most
                // once.
                needGlobalLayoutListenerAction = false;
            } else {
                if (contentTextViewLayout != null) {
                    if (needScrollUpdate) {
                        updateScrollPos();
                        needScrollUpdate = false;
                    } else {
                        showChapterContents();
                    }
                }
            }
        }
    };

    /**
     * Tapping anywhere in the layout toggles the toolbar, the same as tapping the chapter text.
     */
    @OnClick(R.id.parentLayout)
    void OnParentClick() {
        // Event to notify activity to hide/show toolbar onTap event
        EventBus.getDefault().post(new HandleToolbarOnTapEvent(parentScrollView));
    }

    /**
     * Posted so it runs after the current layout. The flag is cleared only once the jump has
     * happened.
     */
    private void scrollToBottom() {
        parentScrollView.post(new Runnable() {
            @Override
            public void run() {
                parentScrollView.fullScroll(View.FOCUS_DOWN);
                isScrollBottom = false;
            }
        });
    }

    /**
     * Shows the next chapter's title, or the end-of-story section when there is no next chapter. A
     * story whose finished flag is not 1 gets the to-be-continued heading.
     */
    private void showNextChDetails() {
        Chapter nextCh = storyManager.getNextChapter();

        if(nextCh != null) {
            nextChapterDetailsContainer.setVisibility(View.VISIBLE);
            nextChTitleTextView.setText(nextCh.getTitle());
            endOfStoryDetailsContainer.setVisibility(View.GONE);
        } else {
            nextChapterDetailsContainer.setVisibility(View.GONE);

            if(storyManager.getStory().getIsFinished() != 1) {
                finishedReadingTextView.setText(R.string.end_of_story_heading_tbc);
            } else {
                finishedReadingTextView.setText(R.string.end_of_story_heading);
            }

            endOfStoryDetailsContainer.setVisibility(View.VISIBLE);
        }
    }

    private void saveDataToBundle(Bundle outState) {
        if(this.contentTextViewLayout != null) {
            int topHeight = 0;
            // add the top ui elements heights, which are not part of the contentTextViewLayout
            if(chapterPosInStory == 0) {
                // if this is the first chapter add the height of the title
                topHeight += this.storyTitleTextView.getHeight();
                topHeight += this.start_of_ch_shadow.getHeight();
            }
            // add the height of the chapter title
            topHeight += this.chapterTitleTextView.getHeight();
            // and the height of the separator line below it
            topHeight += this.chapterTitleSeparatorLine.getHeight();
            // now, lets find out where approximately is the scroll position
            int firstVisibleLineOffset = this.contentTextViewLayout.getLineForVertical(parentScrollView.getScrollY() > 0 ? parentScrollView.getScrollY() - topHeight : 0);
            int firstVisibleCharacterOffset = this.contentTextViewLayout.getLineStart(firstVisibleLineOffset >= 2 ? firstVisibleLineOffset - 2 : firstVisibleLineOffset);
            outState.putInt(String.format(SCROLL_VIEW_POSITION_KEY, storyManager.getCurrentChapter().getServerId(), storyManager.getCurrentChapter().getDevice()), firstVisibleCharacterOffset);
            outState.putBoolean(SCROLL_VIEW_SHOW_BOTTOM_KEY, isScrollBottom);
        }
    }

    /**
     * Saves reading progress. storyManager is rebuilt from the arguments when the view was never
     * created, and stories with server id -1 are skipped. For a followed story, the library item
     * receives the current chapter and character offset and is updated locally. The bundle, with
     * the chapter keys that getArgsData reads, is then stored in shared preferences under the
     * story's id and device.
     */
    public void saveDataOnClose() {
        if(this.storyManager == null) {
            Story story = (Story) getArguments().getSerializable("STORY_KEY");
            int chapterId = getArguments().getInt("CURRENT_CHAPTER_ID_KEY", -1);
            long chapterDevice = getArguments().getLong("CURRENT_CHAPTER_DEVICE_KEY", -1);
            this.storyManager = chapterId == -1 ? new StoryManager(story) : new StoryManager(story, chapterId, chapterDevice);
        }
        if(this.storyManager.getStory().getServerId() != -1) {
            Bundle b = new Bundle();
            saveDataToBundle(b);
            // Save reading progress
            if(this.storyManager.getStory().getAddedToLib() && this.storyManager.getCurrentChapter() != null) {
                LibraryItem item = new LibraryItem(
                        AuthUtils.getInstance().getLoggedUserId(getContext()),
                        this.storyManager.getStory().getServerId(),
                        this.storyManager.getStory().getDevice(),
                        null);
                item.setProfile(this.storyManager.getStory().getStoryMetadata() != null ? this.storyManager.getStory().getStoryMetadata().getProfile() : null);
                item.setRpChapterId(this.storyManager.getCurrentChapter().getServerId());
                item.setRpChapterDevice(this.storyManager.getCurrentChapter().getDevice());
                // Reads back the offset saveDataToBundle just wrote; the value is 0 when no layout
                // existed yet.
                item.setRpChapterPosition(b.getInt(String.format(SCROLL_VIEW_POSITION_KEY, this.storyManager.getCurrentChapter().getServerId(), this.storyManager.getCurrentChapter().getDevice())));
                updateLibrary(item);
            }
            if(this.storyManager.getCurrentChapter() != null) {
                b.putInt("CURRENT_CHAPTER_ID_KEY", this.storyManager.getCurrentChapter().getServerId());
                b.putLong("CURRENT_CHAPTER_DEVICE_KEY", this.storyManager.getCurrentChapter().getDevice());
                // getContext() returns null once the fragment is detached, and the bundle is not
                // written then.
                if(getContext() != null) {
                    SharedPreferencesManager.getInstance().savePreferencesBundle(
                            new WeakReference<Context>(getContext()),
                            SAVE_BUNDLE_SHARED_PREF_KEY,
                            String.format(STORIES_SHARED_PREF_KEY, this.storyManager.getStory().getServerId(), this.storyManager.getStory().getDevice()),
                            b);
                }
            }
        }
    }

    /**
     * Stamps the item with the current time, updates it in the local database and, on success,
     * posts UpdateLibraryEvent with the item.
     */
    public void updateLibrary(final LibraryItem libraryItem) {
        final long updateTime = new Date().getTime();
        libraryItem.setModifiedTime(updateTime);
        DbUtils.makeDbUpdate(new DbUpdateObj<>(libraryItem), new DbOperationListener() {
            @Override
            public void onSuccess(DbOperationResult dbOperationResult) {
                EventBus.getDefault().post(new UpdateLibraryEvent(libraryItem));
            }

            @Override
            public void onFailed() {
                SLog.d(getClass().getName(), "Failed to update library item");
            }
        });
    }

    private void updateLibOnServer(final LibraryItem libraryItem, final long updateTime) {
        if (AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().updateLibraryItem(getContext(), getSpiceManager(), libraryItem, updateTime, new ShareRequestListener(callbackManager, this, getSpiceManager(), false) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                    updateLibUploadFailed(libraryItem);
                }

                @Override
                public void onReauthorizedRetry() {
                    retryUpdateLibOnServer(libraryItem, updateTime);
                }

                @Override
                public void onRequestSuccess(PostResult postResult) {
                    SLog.d(getClass().getName(), postResult.getMessage());
                }
            });
        } else {
            updateLibUploadFailed(libraryItem);
        }
    }

    private void retryUpdateLibOnServer(final LibraryItem libraryItem, long updateTime) {
        if (AppUtils.haveNetworkConnection(getContext())) {
            HttpCallUtils.getInstance().updateLibraryItem(getContext(), getSpiceManager(), libraryItem, updateTime, new ShareRequestListener(callbackManager, this, getSpiceManager(), true) {
                @Override
                public void onRequestFailure(PostResult postResult) {
                  updateLibUploadFailed(libraryItem);
                }

                @Override
                public void onReauthorizedRetry() {
                    updateLibUploadFailed(libraryItem);
                }

                @Override
                public void onRequestSuccess(PostResult postResult) {
                    SLog.d(getClass().getName(), postResult.getMessage());
                }
            });
        } else {
            updateLibUploadFailed(libraryItem);
        }
    }

    private void updateLibUploadFailed(LibraryItem libraryItem) {
        Synchronizer<LibraryItem> storySynchronizer = Synchronizer.updateLibSync();
        storySynchronizer.saveEntryInSyncTable(libraryItem);
    }

    /**
     * Counts the current chapter as read and returns the story, or null when no StoryManager was
     * ever built.
     */
    public Story updateReadsOnClose() {
        Story story = null;
        if(storyManager != null) {
            // Increment reads count
            incrementReads();
            story = storyManager.getStory();
        }
        return story;
    }

    /**
     * Acts only when the event names the current chapter by id and device; the Long device is
     * unboxed for the comparison. It saves progress and counts the read. When the activity is
     * finishing, it also asks for a content refresh and posts StoryCoverBackClickEvent with the
     * story.
     */
    public void onEvent(SaveReadingProgressEvent event) {
        if(storyManager.getCurrentChapter() != null && event.getChapterId() == storyManager.getCurrentChapter().getServerId() && event.getChapterDevice() == storyManager.getCurrentChapter().getDevice().longValue()) {
            saveDataOnClose();
            updateReadsOnClose();
            if(event.isFinishActivity()) {
                EventBus.getDefault().post(new RefreshContentEvent());
                EventBus.getDefault().post(new StoryCoverBackClickEvent(storyManager.getStory()));
            }
        }
    }

    /**
     * Sizes 1 to 4 select the small, medium, large and huge styles for the three text views; any
     * other value changes nothing. setTextAppearance can replace the typeface, so the typeface
     * read beforehand is applied again afterwards.
     */
    private void applySizeToViews(int selSize) {
        Typeface currentTypeface = storyTitleTextView.getTypeface();

        switch(selSize) {
            case 1:
                storyTitleTextView.setTextAppearance(getContext(), R.style.SmallStoryTitleTextViewStyle);
                chapterTitleTextView.setTextAppearance(getContext(), R.style.SmallChapterTitleStyle);
                chapterContentTextView.setTextAppearance(getContext(), R.style.SmallChapterContentStyle);

                applyTypeface(currentTypeface);
                break;
            case 2:
                storyTitleTextView.setTextAppearance(getContext(), R.style.MediumStoryTitleTextViewStyle);
                chapterTitleTextView.setTextAppearance(getContext(), R.style.MediumChapterTitleStyle);
                chapterContentTextView.setTextAppearance(getContext(), R.style.MediumChapterContentStyle);

                applyTypeface(currentTypeface);
                break;
            case 3:
                storyTitleTextView.setTextAppearance(getContext(), R.style.LargeStoryTitleTextViewStyle);
                chapterTitleTextView.setTextAppearance(getContext(), R.style.LargeChapterTitleStyle);
                chapterContentTextView.setTextAppearance(getContext(), R.style.LargeChapterContentStyle);

                applyTypeface(currentTypeface);
                break;
            case 4:
                storyTitleTextView.setTextAppearance(getContext(), R.style.HugeStoryTitleTextViewStyle);
                chapterTitleTextView.setTextAppearance(getContext(), R.style.HugeChapterTitleStyle);
                chapterContentTextView.setTextAppearance(getContext(), R.style.HugeChapterContentStyle);

                applyTypeface(currentTypeface);
                break;
        }
    }

    /**
     * Handles choices from the reading preference views. A text size is applied and tracked; a
     * font name is turned into a Typeface, applied and tracked.
     */
    public void onEvent(SelectedFieldValue SelectedFieldValue) {

        if (SelectedFieldValue.getFieldType() == FieldType.TEXT_SIZE) {
            applySizeToViews(SelectedFieldValue.getSelectedIntValue());

            emitEvent(SelectedFieldValue.getSelectedIntValue());
        }

        if (SelectedFieldValue.getFieldType() == FieldType.FONT_FACE) {
            Typeface selectedTypeface = AppUtils.getTypeface(
                    SelectedFieldValue.getSelectedStringValue()
            );
            applyTypeface(selectedTypeface);

            emitEvent(SelectedFieldValue.getSelectedStringValue());
        }
    }

    /**
     * Tracks a font choice. Only the three known font names, compared with their string resources,
     * produce an event.
     */
    private void emitEvent(String selectedFontName) {
        if(storyManager.getCurrentChapter() != null) {
            currentChId = storyManager.getCurrentChapter().getServerId();
            currentChDevice = storyManager.getCurrentChapter().getDevice();
        }

        EventFactory eventFactory = null;

        if(selectedFontName.equals(getString(R.string.not_translatable_roboto_font_face))) {
            eventFactory = new EventFactory(getContext(), AppEventType.SELECT_FONT_TYPE_ROBOTO, storyManager.getStory(), currentChId, currentChDevice);

        } else if(selectedFontName.equals(getString(R.string.not_translatable_noto_serif_font_face))) {
            eventFactory = new EventFactory(getContext(), AppEventType.SELECT_FONT_TYPE_NOTO_SERIF, storyManager.getStory(), currentChId, currentChDevice);

        } else if(selectedFontName.equals(getString(R.string.not_translatable_raleway_font_face))) {
            eventFactory = new EventFactory(getContext(), AppEventType.SELECT_FONT_TYPE_RALEWAY, storyManager.getStory(), currentChId, currentChDevice);
        }

        if(eventFactory != null) {
            eventFactory.syncEvent(getSpiceManager());
        }
    }

    /**
     * Tracks a size choice from 1 (small) to 4 (huge); other values produce no event.
     */
    private void emitEvent(int selectedFontSize) {
        if(storyManager.getCurrentChapter() != null) {
            currentChId = storyManager.getCurrentChapter().getServerId();
            currentChDevice = storyManager.getCurrentChapter().getDevice();
        }

        EventFactory eventFactory = null;

        switch(selectedFontSize) {
            case 1:
                eventFactory = new EventFactory(getContext(), AppEventType.SELECT_FONT_SIZE_SMALL, storyManager.getStory(), currentChId, currentChDevice);

                break;
            case 2:
                eventFactory = new EventFactory(getContext(), AppEventType.SELECT_FONT_SIZE_MEDIUM, storyManager.getStory(), currentChId, currentChDevice);

                break;
            case 3:
                eventFactory = new EventFactory(getContext(), AppEventType.SELECT_FONT_SIZE_LARGE, storyManager.getStory(), currentChId, currentChDevice);

                break;
            case 4:
                eventFactory = new EventFactory(getContext(), AppEventType.SELECT_FONT_SIZE_HUGE, storyManager.getStory(), currentChId, currentChDevice);

                break;
            default:
                break;
        }

        if(eventFactory != null) {
            eventFactory.syncEvent(getSpiceManager());
        }
    }

    /**
     * Switches each colored view between day and night colors and shows exactly one of the two
     * bottom bars. The night bar has its own follow, share, like and comment views, which the
     * n-prefixed handlers serve.
     */
    private void setNightMode(boolean nightOn) {
        storyTitleTextView.setTextColor(getResources().getColor(nightOn ?
                R.color.story_title_night_mode_color :
                R.color.reading_screen_story_title_text_color
        ));

        chapterTitleTextView.setTextColor(getResources().getColor(nightOn ?
                R.color.chapter_title_night_mode_color :
                R.color.chapter_content_text_color
        ));

        chapterContentTextView.setTextColor(getResources().getColor(nightOn ?
                R.color.chapter_content_night_mode_color :
                R.color.chapter_content_text_color
        ));

        nextChTitleTextView.setTextColor(getResources().getColor(nightOn ?
                R.color.chapter_title_night_mode_color :
                R.color.next_chapter_title_text_color
        ));

        discoverSimilarStoriesTextView.setTextColor(getResources().getColor(nightOn ?
                R.color.list_divider_color :
                R.color.next_chapter_title_text_color
        ));

        finishedReadingTextView.setTextColor(getResources().getColor(nightOn ?
                R.color.list_divider_color :
                R.color.story_header_color
        ));

        continueReadingTextView.setTextColor(getResources().getColor(nightOn ?
                android.R.color.white :
                R.color.next_chapter_title_text_color
        ));

        nextChapterSeparatorView.setBackgroundColor(getResources().getColor(nightOn ?
                R.color.chapter_content_night_mode_bg :
                R.color.next_chapter_separator_color
        ));

        endOfStorySeparatorView.setBackgroundColor(getResources().getColor(nightOn ?
                R.color.chapter_content_night_mode_bg :
                R.color.next_chapter_separator_color
        ));

        parentContainer.setBackgroundColor(getResources().getColor(nightOn ?
                R.color.night_mode_story_title_bg :
                R.color.story_header_color
        ));

        parentLayout.setBackgroundColor(getResources().getColor(nightOn ?
                R.color.night_mode_story_title_bg :
                R.color.story_header_color
        ));

        chapterTitleSeparatorLine.setBackgroundColor(getResources().getColor(nightOn ?
                R.color.night_mode_story_title_bg :
                R.color.separators_color
        ));

        endOfChapterSeparatorColor.setBackgroundColor(getResources().getColor(nightOn ?
                R.color.night_mode_story_title_bg :
                R.color.separators_color
        ));

        storyTitleTextView.setBackgroundColor(getResources().getColor(nightOn ?
                R.color.night_mode_story_title_bg :
                R.color.story_header_color
        ));

        chapterContentTextView.setBackgroundColor(getResources().getColor(nightOn ?
                R.color.chapter_content_night_mode_bg :
                android.R.color.white
        ));

        chapterContentLayout.setBackgroundColor(getResources().getColor(nightOn ?
                R.color.chapter_content_night_mode_bg :
                android.R.color.white
        ));

        continueReadingTextView.setBackgroundColor(getResources().getColor(nightOn ?
                R.color.night_mode_story_title_bg :
                R.color.story_header_color
        ));

        nextChTitleTextView.setBackgroundColor(getResources().getColor(nightOn ?
                R.color.night_mode_story_title_bg :
                R.color.story_header_color
        ));

        discoverSimilarStoriesTextView.setBackgroundColor(getResources().getColor(nightOn ?
                R.color.night_mode_story_title_bg :
                R.color.story_header_color
        ));

        finishedReadingTextView.setBackgroundColor(getResources().getColor(nightOn ?
                R.color.night_mode_story_title_bg :
                R.color.story_header_color
        ));

        bottomChapterBarNightMode.setVisibility(nightOn ? View.VISIBLE : View.GONE);
        bottomChapterBar.setVisibility(nightOn ? View.GONE : View.VISIBLE);

        // Similar items are rebuilt rather than taken from the pool, so all of them are bound
        // again after the switch.
        if(similarStoriesAdapter != null) {
            similarStoriesRecyclerView.getRecycledViewPool().clear();
            similarStoriesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads font, size and night mode from the USER_PREF shared preferences and applies them. A
     * size of -1 is skipped, and night mode is applied only when it is on. A missing font falls
     * back to the Roboto font name resource.
     */
    public void applyReadingPrefs() {
        prefFont = SharedPreferencesManager.getInstance().getStringSetting(new WeakReference<Context>(getContext()),
                "USER_PREF",
                FontFaceSelectionView.PREFERRED_TEXT_FONT_PREF_KEY);

        prefSize = SharedPreferencesManager.getInstance().getIntSetting(new WeakReference<Context>(getContext()),
                "USER_PREF",
                ReadingTextSizePrefView.PREFERRED_TEXT_SIZE_PREF_KEY);

        prefNightMode = SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<Context>(getContext()),
                "USER_PREF",
                ReadingPreferencesFragment.PREFERRED_NIGHT_MODE_PREF_KEY);

        if(prefSize != -1) {
            applySizeToViews(prefSize);
        }

        if(prefNightMode) {
            setNightMode(prefNightMode);
        }

        Typeface typeface;

        if(prefFont != null) {
            typeface = AppUtils.getTypeface(prefFont);
        } else {
            typeface = AppUtils.getTypeface(getString(R.string.not_translatable_roboto_font_face));
        }

        applyTypeface(typeface);
    }

    private void applyTypeface(Typeface typeface) {
        // The same typeface goes to the story title, the chapter title and the chapter text.
        storyTitleTextView.setTypeface(typeface);
        chapterContentTextView.setTypeface(typeface);
        chapterTitleTextView.setTypeface(typeface);
    }
}
