/*
 * Shows one chapter of a story inside ReadingActivity and restores and saves the reader's place in
 * it as a character offset. onCreateView reads the arguments that pick the chapter. onStart loads
 * the chapter from the local database, and showStoryDetails fills the views and registers a global
 * layout listener that either scrolls back to the saved offset or simply reveals the text. On the
 * last chapter it also fetches similar stories, paging online through the remote repository or
 * querying locally when offline, and shows them in a horizontal list. Night mode, text size, font,
 * the blur for blocked readers, likes, follows, comments and sharing come from bottom-bar clicks
 * and EventBus events, and most of them also log an analytics event.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;
import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;
import com.facebook.CallbackManager;
import com.paginate.Paginate;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.CommentList;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datamodels.StoryMetadataList;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.DbUpdateObj;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.network.listeners.DownloadImageRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetAllStoryMetadatasRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryCommentsRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.GetCommentsResponseObject;
import com.elbetra.sweekandroid.eventbus.BlurContentEvent;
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
import com.elbetra.sweekandroid.eventbus.UpdateScrollViewPositionEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.events.path.PathType;
import com.elbetra.sweekandroid.ui.activities.adscomponent.AppodealManager;
import com.elbetra.sweekandroid.ui.activities.reading.main.ReadingActivity;
import com.elbetra.sweekandroid.ui.activities.reading.manager.GetChapterListener;
import com.elbetra.sweekandroid.ui.activities.reading.manager.ReadingManager;
import com.elbetra.sweekandroid.ui.activities.reading.observableScrollView.ObservableScrollView;
import com.elbetra.sweekandroid.ui.adapter.SimilarStoriesListAdapter;
import com.elbetra.sweekandroid.ui.filtering.FilterByObject;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.filtering.SortByObject;
import com.elbetra.sweekandroid.ui.fragments.explore.listeners.StoryClickedListener;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.comments.CommentsFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.prefs.ReadingPreferencesFragment;
import com.elbetra.sweekandroid.ui.fragments.reading.prefs.views.FontFaceSelectionView;
import com.elbetra.sweekandroid.ui.fragments.reading.prefs.views.ReadingTextSizePrefView;
import com.elbetra.sweekandroid.ui.fragments.reading.share.ShareStoryDialogFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.CustomMovementMethod;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;
import com.elbetra.sweekandroid.utils.StoryUtils;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;
import com.elbetra.sweekandroid.utils.imageLoading.ImageManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

import eightbitlab.com.blurview.BlurView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ReadingFragment extends BaseFragment {

    @BindView(R.id.parentContainer)
    FrameLayout parentContainer;
    @BindView(R.id.parentBlurLayout)
    FrameLayout parentBlurLayout;
    /**
     * Custom scroll container. Its scrollY is turned into a character offset when the position is
     * saved and back again when it is restored, and it is handed to others inside the toolbar,
     * full-screen, UI-ready and scroll-position events.
     */
    @BindView(R.id.scroll)
    ObservableScrollView parentScrollView;
    @BindView(R.id.chapter_content)
    LinearLayout chapterContentLayout;
    @BindView(R.id.storyTitleTextView)
    TextView storyTitleTextView;
    @BindView(R.id.start_of_ch_shadow)
    ImageView start_of_ch_shadow;
    @BindView(R.id.chapterTitleTextView)
    TextView chapterTitleTextView;
    @BindView(R.id.chapterTitleSeparatorLine)
    View chapterTitleSeparatorLine;
    /**
     * Main chapter text, rendered from HTML. Its Layout is captured into contentTextViewLayout on
     * the first layout pass and is the basis for every offset calculation.
     */
    @BindView(R.id.chapterContentTextView)
    HtmlTextView chapterContentTextView;
    /**
     * Second copy of the chapter text. It is shown only while reading is blocked and the reading
     * manager reports this chapter's content as visible; otherwise it stays hidden.
     */
    @BindView(R.id.chapterContentTextView2)
    HtmlTextView chapterContentTextView2;
    /**
     * Blur overlay over parentBlurLayout, set up by setupBlurView when reading is blocked.
     */
    @BindView(R.id.blurLayout)
    BlurView blurView;
    @BindView(R.id.end_of_chapter_tv)
    TextView end_of_chapter_tv;
    @BindView(R.id.endOfChapterSeparatorColor)
    View endOfChapterSeparatorColor;
    @BindView(R.id.progress_window)
    RelativeLayout progressWindow;
    @BindView(R.id.nextChTitleTextView)
    TextView nextChTitleTextView;
    @BindView(R.id.nextChapterDetailsContainer)
    LinearLayout nextChapterDetailsContainer;
    @BindView(R.id.nextChapterSeparatorView)
    View nextChapterSeparatorView;
    @BindView(R.id.parentLayout)
    LinearLayout parentLayout;
    /**
     * Day-mode bottom bar. setNightMode shows exactly one of this and the night-mode bar, and the
     * like, follow and comment counters on the two bars are updated together so switching modes
     * shows the same state.
     */
    @BindView(R.id.bottomChapterBar)
    LinearLayout bottomChapterBar;
    @BindView(R.id.bottomChapterBarNightMode)
    LinearLayout bottomChapterBarNightMode;
    @BindView(R.id.nlikes_text)
    TextView nlikesText;
    @BindView(R.id.nshare_text)
    TextView nshareText;
    @BindView(R.id.nfollow_text)
    TextView nfollowText;
    @BindView(R.id.ncomments_text)
    TextView ncommentsText;
    @BindView(R.id.similar_stories_rv)
    RecyclerView similarStoriesRecyclerView;
    @BindView(R.id.discoverSimilarStoriesTextView)
    TextView discoverSimilarStoriesTextView;
    @BindView(R.id.continueReadingTextView)
    TextView continueReadingTextView;
    @BindView(R.id.endOfStoryDetailsContainer)
    LinearLayout endOfStoryDetailsContainer;
    @BindView(R.id.endOfStorySeparatorView)
    View endOfStorySeparatorView;
    @BindView(R.id.finishedReadingTextView)
    TextView finishedReadingTextView;
    /**
     * Native ad view, filled by showNativeAd with one of the native ads the ad SDK currently
     * holds.
     */
    @BindView(R.id.native_ad_view_content_stream)
    NativeAdViewContentStream native_ad_view_content_stream;

    //Non Night mode - Bottom bar
    @BindView(R.id.likes_text)
    TextView likesText;
    @BindView(R.id.share_text)
    TextView shareText;
    @BindView(R.id.follow_text)
    TextView followText;
    @BindView(R.id.comments_text)
    TextView commentsText;

    /**
     * Argument key for the chapter's position in the story. Position 0 shows the story title,
     * position + 1 is looked up for the next chapter's title, and it is sent to the comments
     * screen as a chapter number.
     */
    public static final String CHAPTER_POS_IN_STORY = "CHAPTER_POS_IN_STORY";


    /**
     * Format key for a story's saved bundle, filled with the story's server id and device; story
     * 55 on device 2 gives STORIES_SHARED_PREF_55_2, so each story keeps one bundle.
     */
    public static final String STORIES_SHARED_PREF_KEY = "STORIES_SHARED_PREF_%s_%s";
    public static final String SCROLL_VIEW_FULL_SCREEN_KEY = "SCROLL_VIEW_FULL_SCREEN";
    public static final String SCROLL_VIEW_SHOW_BOTTOM_KEY = "SCROLL_VIEW_SHOW_BOTTOM";
    /**
     * Format key for a chapter's saved character offset, filled with chapter id and device;
     * chapter 12 on device 3 gives SCROLL_POSITION_12_3. getArgsData, saveDataOnClose and
     * saveDataToBundle must all build it from the same two values.
     */
    public static final String SCROLL_VIEW_POSITION_KEY = "SCROLL_POSITION_%s_%s";
    /**
     * Name of the preferences file holding the saved reading bundles.
     */
    public static final String SAVE_BUNDLE_SHARED_PREF_KEY = "SAVE_BUNDLE_SHARED_PREF";

    /**
     * Chapter index from the arguments, 0 when absent. It decides whether the story title heights
     * are counted in scroll offsets and which title shows as the next chapter.
     */
    private int chapterPosInStory;
    /**
     * Layout of chapterContentTextView captured on the first layout pass. saveDataToBundle stores
     * no position while it is still null.
     */
    private Layout contentTextViewLayout;
    /**
     * Callback manager handed to each ReadingManager call for library, like and read updates, and
     * fed activity results in onActivityResult.
     */
    private CallbackManager callbackManager;
    private Chapter currentChapter;
    /**
     * Both chapter id and device default to -1 when the arguments lack them. They stay null only
     * when there were no arguments at all, in which case getChapterData loads nothing.
     */
    private Integer chapterId;
    private Long chapterDevice;
    /**
     * Character offset of the first visible text, as saved earlier. A non-zero value sets
     * needScrollUpdate so the layout listener scrolls back to it.
     */
    private int firstVisibleCharacterOffset;
    private boolean isScrollFullScreen;
    /**
     * Set when a logged-out reader opens a blocked story or a BlurContentEvent arrives. It drives
     * the blur and the visible second copy.
     */
    private boolean blockReading;
    /**
     * Set only inside the delayed runnable of setupBlurView, and used to avoid setting the blur up
     * again once it exists.
     */
    private boolean isBlurred;
    /**
     * Requests a scroll to the end after the first layout. scrollToBottom clears it, so the next
     * save stores false.
     */
    private boolean isScrollBottom;
    private ReadingManager readingManager;
    private Unbinder unbinder;

    /**
     * Backing list shared by reference with the similar stories adapter, so each change has to be
     * followed by notifyDataSetChanged. The offline path makes its changes through runnables
     * posted to the RecyclerView.
     */
    private List<StoryMetadata> similarStories = new ArrayList<>();

    /**
     * True while a saved offset still has to be restored. The layout listener runs updateScrollPos
     * on the first pass and again on the following pass, and only then clears it.
     */
    private boolean needScrollUpdate;
    /**
     * Read by Paginate to stop asking for pages. It is set by a short or empty page, a response
     * past the page cap, or a failed request.
     */
    private boolean hasLoadedAllItems;
    /**
     * Read by Paginate as isLoading. It is set before each network request and cleared in both
     * outcomes of the request listener.
     */
    private boolean loadingInProgress;
    /**
     * Number of pages accepted so far; the next request starts at currentPage * PAGE_LIMIT.
     */
    private int currentPage;

    private FilterObject filterObject;
    private FilterByObject filterByObject;
    private Paginate paginateBuilder;
    /**
     * Pages are accepted while currentPage is at most MAX_NO_OF_PAGES. With 1, at most two pages
     * of 6 are added, at offsets 0 and 6, and a third response only switches paging off.
     */
    private static final int MAX_NO_OF_PAGES = 1, PAGE_LIMIT = 6;
    private SimilarStoriesListAdapter similarStoriesAdapter;
    /**
     * Native ads fetched by showNativeAd; only one of them is displayed.
     */
    private List<NativeAd> nativeAds;
    /**
     * Handles each page of similar stories from the network. A failure marks loading as finished
     * so Paginate stops. A success within the page cap decides whether more pages exist, drops the
     * story being read, appends the rest, refreshes the list and moves the filter to the next
     * page.
     */
    private GetAllStoryMetadatasRequestListener getAllStoryMetadatasRequestListener = new GetAllStoryMetadatasRequestListener() {
        @Override
        public void onRequestFailed(Throwable throwable) {
            loadingInProgress = false;
            hasLoadedAllItems = true;
        }

        @Override
        public void onRequestSuccess(StoryMetadataList storyMetadataList) {
            SLog.d(getClass().getName(), "Story metadatas retrieved successfully, total: " + storyMetadataList.size());
            SLog.d(getClass().getName(), "Current page: " + currentPage);
            // Example: currentPage starts at 0, so the first response is accepted and currentPage
            // becomes 1. The second response is also accepted (1 <= 1), making it 2, and any later
            // response takes the else branch.
            if (currentPage <= MAX_NO_OF_PAGES) {
                // A page shorter than PAGE_LIMIT is the last one. With a limit of 6, 4 results end
                // paging while 6 leave it open. The size is taken before the current story is
                // removed below, so removing it does not end paging by itself.
                hasLoadedAllItems = storyMetadataList.isEmpty() || storyMetadataList.size() < PAGE_LIMIT;
                loadingInProgress = false;
                currentPage++;
                //Remove the story that is currently shown
                if (readingManager != null && readingManager.getCurrentStory() != null) {
                    Story currentStory = readingManager.getCurrentStory();
                    if (!storyMetadataList.isEmpty()) {
                        // At most one entry is removed, and the loop breaks right after the
                        // removal so the iterator is never advanced over the changed list.
                        for (StoryMetadata storyMetadata : storyMetadataList) {
                            if (storyMetadata.getServerId().equals(currentStory.getServerId()) &&
                                    storyMetadata.getDevice().equals(currentStory.getDevice())) {
                                storyMetadataList.remove(storyMetadata);
                                break;
                            }
                        }
                    }
                }

                // List and heading updates need the bound view. Once it is unbound the page is
                // dropped, although the paging state above has already been updated.
                if (similarStoriesRecyclerView != null) {
                    // The section is hidden only when this page adds nothing and nothing was shown
                    // before. Otherwise the list and its heading are both made visible.
                    if(storyMetadataList.isEmpty() && similarStories.isEmpty()){
                        similarStoriesRecyclerView.setVisibility(View.GONE);
                        discoverSimilarStoriesTextView.setVisibility(View.INVISIBLE);
                    }else{
                        similarStoriesRecyclerView.setVisibility(View.VISIBLE);
                        discoverSimilarStoriesTextView.setVisibility(View.VISIBLE);
                    }

                    similarStories.addAll(storyMetadataList);
                    // Recycled views are dropped, and the adapter refresh is posted to run after
                    // the current UI work. An IndexOutOfBoundsException during that refresh is
                    // printed instead of crashing.
                    similarStoriesRecyclerView.getRecycledViewPool().clear();
                    similarStoriesRecyclerView.post(() ->{
                        try {
                            if (similarStoriesAdapter != null) {
                                similarStoriesAdapter.notifyDataSetChanged();
                            }
                        }catch (IndexOutOfBoundsException e){
                            e.printStackTrace();
                        }
                    });
                    showEndOfStoryDetails();
                }
                // Moves the filter to the next page, e.g. currentPage 1 gives offset 6.
                refreshFilter();
            } else {
                // Beyond the cap the response is ignored and the Paginate loading row is switched
                // off.
                hasLoadedAllItems = true;
                loadingInProgress = false;
                if (paginateBuilder != null) {
                    paginateBuilder.setHasMoreDataToLoad(false);
                }
            }
        }
    };

    /**
     * Offline fallback that rebuilds the similar stories list from a local story metadata query.
     * The clear and each add are posted to the RecyclerView, so they run on the UI thread in the
     * order posted, ahead of the adapter refresh that is posted after them.
     */
    private DbOperationListener queryStoriesOpListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult dbOperationResult) {
            if (dbOperationResult.getResults() != null) {
                if (similarStoriesRecyclerView != null) {
                    similarStoriesRecyclerView.post(() -> {
                        if (similarStories == null) {
                            similarStories = new StoryMetadataList();
                        } else {
                            similarStories.clear();
                        }
                    });
                }


                //Remove the story that is currently shown
                if (readingManager != null && readingManager.getCurrentStory() != null) {
                    Story currentStory = readingManager.getCurrentStory();
                    // Results are only added when a current story exists, because the loop sits
                    // inside that check. The story being read is skipped.
                    for (StoryMetadata storyMetadata : (ArrayList<StoryMetadata>) dbOperationResult.getResults()) {
                        if (storyMetadata.getServerId().equals(currentStory.getServerId()) &&
                                storyMetadata.getDevice().equals(currentStory.getDevice())) {
                            continue;
                        }
                        if (similarStoriesRecyclerView != null)
                            similarStoriesRecyclerView.post(() -> similarStories.add(storyMetadata));
                        // A cover is downloaded into the device covers folder only when the story
                        // has both cover refs, a remote repository is available and no local cover
                        // file is found.
                        if (storyMetadata.getCoverIdRef() != null &&
                                storyMetadata.getCoverDeviceRef() != null &&
                                getRetrofitRemoteDataRepository() != null &&
                                AppUtils.getCoverImageFile(storyMetadata.getCoverIdRef(),
                                        storyMetadata.getCoverDeviceRef(),
                                        new WeakReference<>(getContext())) == null) {
                            getRetrofitRemoteDataRepository().downloadImage(AppUtils.getStorageDeviceCoversFolder(getContext()).getAbsolutePath(),
                                    storyMetadata.getCoverIdRef(),
                                    storyMetadata.getCoverDeviceRef(),
                                    ImageManager.ImageSize.NORMAL, downloadImageRequestListener);
                        }
                    }
                }
                if (similarStoriesRecyclerView != null) {
                    similarStoriesRecyclerView.setVisibility(View.VISIBLE);
                    similarStoriesRecyclerView.post(() -> {
                        if (similarStoriesAdapter != null) {
                            similarStoriesAdapter.notifyDataSetChanged();
                        }
                    });
                    // A new adapter is created over the same similarStories list each time this
                    // query succeeds.
                    setupSimilarStories();
                }
            }
        }

        @Override
        public void onFailed() {

        }
    };

    /**
     * Cover downloads only print failures; success needs no follow-up here.
     */
    private DownloadImageRequestListener downloadImageRequestListener = new DownloadImageRequestListener() {
        @Override
        public void onRequestFailed(Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void onRequestSuccess(Object o) {
        }
    };

    /**
     * Splits gestures between the horizontal list and the enclosing vertical scroll view. On
     * touch-down the parent is told not to intercept. Once the finger has moved more than 30
     * pixels, the dominant axis decides: vertical movement hands the gesture back to the parent,
     * while horizontal movement keeps it in the list. Returning false lets the RecyclerView still
     * handle every event.
     */
    private View.OnTouchListener recyclerViewTouchListener = new View.OnTouchListener() {
        int dragthreshold = 30;
        int downX, downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    similarStoriesRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }

                case MotionEvent.ACTION_UP:
                    similarStoriesRecyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                    break;

                case MotionEvent.ACTION_MOVE:
                    int distanceX = Math.abs((int) event.getRawX() - downX);
                    int distanceY = Math.abs((int) event.getRawY() - downY);

                    // Example: a move of 40 px sideways and 10 px down counts as horizontal, and 5
                    // px sideways with 35 px down counts as vertical. A move of 20 and 10 px stays
                    // under the threshold and changes nothing.
                    boolean scrollVertical = distanceY > distanceX && distanceY > dragthreshold;
                    boolean scrollHorizontal = distanceX > distanceY && distanceX > dragthreshold;

                    if (scrollVertical) {
                        similarStoriesRecyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (scrollHorizontal) {
                        similarStoriesRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * Given to the similar stories adapter. It logs the opening of a story from the list and
     * covers the screen with the progress window until loading ends.
     */
    private StoryClickedListener storyClickedListener = new StoryClickedListener() {
        @Override
        public void onStartLoading(Story story) {
            EventFactory eventFactory = new EventFactory(getContext(), AppEventType.OPEN_STORY_PAGE_FROM_SIMILAR_STORIES, story);
            eventFactory.syncEvent(getRetrofitRemoteDataRepository());
            if (progressWindow != null)
                progressWindow.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinishedLoading() {
            if (progressWindow != null)
                progressWindow.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive while no view is
        // bound; the handlers that touch views assume the views exist.
        EventBus.getDefault().register(this);
        callbackManager = CallbackManager.Factory.create();

        // Initializes the ad SDK through AppodealManager when it reports itself not initialized
        // for the value checked.
        if (getActivity() != null &&!Appodeal.isInitialized(512)) {
            AppodealManager.Companion.initAppodeal(getActivity());
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.reading_screen_fragment;
    }

    /**
     * All view setup is done in onCreateView.
     */
    @Override
    protected void viewCreated(View view) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The saved instance state is not passed on. The position to restore comes from the
        // arguments, and ButterKnife binding must happen before any view field is used.
        View view = super.onCreateView(inflater, container, null);
        unbinder = ButterKnife.bind(this, view);
        // Arguments are read before showNextChDetails, which needs chapterPosInStory.
        getArgsData();

        // Only ReadingActivity provides a ReadingManager. Under any other activity that activity
        // is finished and readingManager stays null, which the null checks throughout this class
        // cover.
        if (getActivity() != null) {
            if (getActivity() instanceof ReadingActivity) {
                readingManager = ((ReadingActivity) getActivity()).getReadingManager();
                showNextChDetails();
            } else {
                getActivity().finish();
            }
        }

        // The filter objects must exist before setSimilarStoriesFilter and loadSimilarStories use
        // them below.
        filterObject = new FilterObject();
        filterByObject = new FilterByObject();

        // The text and title stay hidden behind the progress window until the layout listener
        // reveals them, so the jump to the saved position is not visible.
        progressWindow.setVisibility(View.VISIBLE);
        chapterContentTextView.setVisibility(View.INVISIBLE);
        chapterTitleTextView.setVisibility(View.INVISIBLE);
        // Runs after readingManager is set, because it asks the manager whether the story is
        // blocked.
        checkIfReadingShouldBeBlocked();

        // A full-screen request from the arguments is posted on EventBus together with this
        // fragment's scroll view.
        if (isScrollFullScreen) {
            EventBus.getDefault().post(new MakeScrollViewFullScreenEvent(parentScrollView));
        }

        if (readingManager != null && readingManager.getCurrentStory() != null) {
            // Similar stories are loaded only on the last chapter. requestFreshData clears the
            // list and starts the first request, then loadSimilarStories resets paging, builds the
            // adapter and attaches Paginate.
            if (readingManager.isLastChapter(chapterPosInStory)) {
                setSimilarStoriesFilter(readingManager.getCurrentStory());
                requestFreshData();
                loadSimilarStories(readingManager.getCurrentStory().getStoryLanguage());
            }
        }

        // Web URLs and the AppUtils pattern are linkified, but links are not clickable by default;
        // taps go through CustomMovementMethod instead.
        chapterContentTextView.setLinksClickable(false);
        chapterContentTextView.setAutoLinkMask(Linkify.WEB_URLS);
        chapterContentTextView.setMovementMethod(new CustomMovementMethod(getContext(), getRetrofitRemoteDataRepository()));
        Linkify.addLinks(chapterContentTextView, AppUtils.URL_PATTERN, "");

        // Chooses a native ad from those currently cached; no ad is shown if none is cached.
        showNativeAd();

        return view;
    }



    @Override
    public void onStart() {
        super.onStart();
        // The chapter is reloaded from the database each time the fragment starts.
        getChapterData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null){
            // Forwards the resume to the ad SDK for this activity with the value it is given.
            Appodeal.onResume(getActivity(), 515);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to callbackManager, the same instance passed to ReadingManager calls.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The reading position is written to shared preferences here rather than to outState.
        saveDataOnClose();
    }

    private void getArgsData() {
        if (getArguments() != null) {
            // A value of -1 marks a missing chapter id or device.
            chapterId = getArguments().getInt("CURRENT_CHAPTER_ID_KEY", -1);
            chapterDevice = getArguments().getLong("CURRENT_CHAPTER_DEVICE_KEY", -1);
            isScrollFullScreen = getArguments().getBoolean(SCROLL_VIEW_FULL_SCREEN_KEY);
            isScrollBottom = getArguments().getBoolean(SCROLL_VIEW_SHOW_BOTTOM_KEY);
            // The key is built from chapterId and chapterDevice, so both are read first. A missing
            // key yields 0, which means there is no position to restore.
            firstVisibleCharacterOffset = getArguments().getInt(String.format(SCROLL_VIEW_POSITION_KEY, chapterId, chapterDevice));
            chapterPosInStory = getArguments().getInt(CHAPTER_POS_IN_STORY);

            if (firstVisibleCharacterOffset != 0) {
                needScrollUpdate = true;
            }
        }
    }

    private void getChapterData() {
        if (chapterId != null && chapterDevice != null) {
            showProgressWindow(true);
            SLog.d("getChapterFromDb", "getChapterFromDb: " + chapterId + ", " + chapterDevice);
            // On success the chapter is stored and showStoryDetails is posted to the content
            // layout. The activity is checked both before posting and when the runnable runs,
            // since it may finish in between. On error the activity is finished.
            ReadingManager.getChapterFromDb(getLocalDataRepository(), chapterId, chapterDevice, new GetChapterListener() {
                @Override
                public void onChapterRetrievedSuccess(Chapter chapter) {
                    SLog.d("getChapterFromDb", "onChapterRetrievedSuccess: " + chapter.getServerId() + ", " + chapter.getDevice() + ", " + chapter.getTitle());
                    showProgressWindow(false);
                    currentChapter = chapter;
                    if (chapterContentLayout != null) {
                        if(getActivity() != null && !getActivity().isFinishing()){
                            chapterContentLayout.post(() -> {
                                if(getActivity() != null && !getActivity().isFinishing())
                                    showStoryDetails();
                            });
                        }
                    }
                }

                @Override
                public void onError() {
                    showProgressWindow(false);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /** Similar stories: by a famous author when this one's author is, and in this story's categories. */
    private void setSimilarStoriesFilter(Story currentStory) {
        StoryMetadata storyMetadata = currentStory.getStoryMetadata();
        // The famous-author flag is only ever set here, never reset, and filterByObject is reused
        // on every call.
        if (storyMetadata != null && storyMetadata.getProfile() != null && storyMetadata.getProfile().isFamous()) {
            filterByObject.setIsFamousAuthor(1);
        }

        // The categories are added as an OR condition when at least one of the two refs is set.
        if (!(currentStory.getCategoryRef() == null && currentStory.getCategoryRef1() == null)) {
            filterByObject.setOrConditionObject(currentStory.getCategoryRef(), currentStory.getCategoryRef1());
        }

        filterObject.setFilterByObject(filterByObject);
    }

    /**
     * Fills the views once the chapter has loaded: the story title, counters and the liked and
     * followed state, then the chapter HTML and the layout listener that restores the scroll
     * position. Reading preferences are applied after that, and when reading is blocked the second
     * copy and the blur are set up. Everything but the preferences and the blur needs a bound
     * title view and a current story.
     */
    private void showStoryDetails() {

        if (storyTitleTextView != null && readingManager != null && readingManager.getCurrentStory() != null) {
            Story currentStory = readingManager.getCurrentStory();
            if (currentStory != null) {
                storyTitleTextView.setText(currentStory.getTitle());

                // Only the first chapter (position 0) shows the story title and its shadow.
                // updateScrollPos and saveDataToBundle count their heights only in that case.
                boolean shouldShowStoryTitle = chapterPosInStory == 0;
                storyTitleTextView.setVisibility(shouldShowStoryTitle ? View.VISIBLE : View.GONE);
                start_of_ch_shadow.setVisibility(shouldShowStoryTitle ? View.VISIBLE : View.GONE);


                StoryMetadata storyMetadata = currentStory.getStoryMetadata();
                // The filter and page size are set here on every chapter, not only on the last
                // one.
                setSimilarStoriesFilter(currentStory);
                filterObject.setLimit(PAGE_LIMIT);

                if (storyMetadata != null && storyMetadata.getStatistics() != null) {
                    Statistic statistic = storyMetadata.getStatistics();
                    likesText.setText(String.valueOf(statistic.getNrOfTU()));
                    nlikesText.setText(String.valueOf(statistic.getNrOfTU()));
                    commentsText.setText(String.valueOf(statistic.getNrOfComments()));
                    ncommentsText.setText(String.valueOf(statistic.getNrOfComments()));
                }

                if (currentStory.getAddedToLib()) {
                    followText.setActivated(true);
                    nfollowText.setActivated(true);
                }

                if (StoryUtils.isStoryLiked(getContext(), currentStory.getServerId(), currentStory.getDevice())) {
                    likesText.setActivated(true);
                    nlikesText.setActivated(true);
                }

                chapterTitleTextView.setText(currentChapter.getTitle());
                // Null content shows the no_content string, and images in the HTML are fetched
                // through HtmlHttpImageGetter.
                chapterContentTextView.setHtml(currentChapter.getContent() != null ? currentChapter.getContent() : getString(R.string.no_content), new HtmlHttpImageGetter(chapterContentTextView));
                chapterContentTextView.setOnClickListener(view -> EventBus.getDefault().post(new HandleToolbarOnTapEvent(parentScrollView)));
                // The listener is never removed, so it runs on every layout pass;
                // needGlobalLayoutListenerAction separates the first pass from later ones.
                chapterContentTextView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
            }
        }
        applyReadingPrefs();
        // Blocking found in onCreateView takes effect here, after the content is set.
        if (blockReading) {
            adjustChapterVisibility();
            setupBlurView();
        }
    }

    /**
     * Shows one of the cached native ads: the only one when there is one, otherwise one at a
     * random index. nextInt(maxIndex + 1) equals nextInt(size), so with 3 ads the index is 0, 1 or
     * 2. With no ads the view is left without an ad.
     */
    private void showNativeAd() {
        nativeAds = Appodeal.getNativeAds(Appodeal.getAvailableNativeAdsCount());
        if (nativeAds.size() > 0) {
            if (nativeAds.size() == 1) {
                native_ad_view_content_stream.setNativeAd(nativeAds.get(0));
            } else {
                Random random = new Random();
                int maxIndex = nativeAds.size() - 1;
                int randomNumber = random.nextInt(maxIndex + 1);
                SLog.d("Appodeal", "Random nr: " + randomNumber);
                native_ad_view_content_stream.setNativeAd(nativeAds.get(randomNumber));
            }
        }
    }


    /**
     * Creates a new adapter over the shared similarStories list with a horizontal layout manager.
     * Nested scrolling is disabled, and the touch listener decides between horizontal and vertical
     * drags.
     */
    private void setupSimilarStories() {
        if (similarStoriesRecyclerView != null) {
            similarStoriesRecyclerView.setVisibility(View.VISIBLE);
            similarStoriesAdapter = new SimilarStoriesListAdapter(getRetrofitRemoteDataRepository(), getLocalDataRepository(), getContext(), similarStories, storyClickedListener);
            WrapContentLinearLayoutManager similarStoriesLayoutManager = new WrapContentLinearLayoutManager(getContext());
            similarStoriesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            similarStoriesRecyclerView.setLayoutManager(similarStoriesLayoutManager);
            similarStoriesRecyclerView.setAdapter(similarStoriesAdapter);
            similarStoriesRecyclerView.setNestedScrollingEnabled(false);
            similarStoriesRecyclerView.setOnTouchListener(recyclerViewTouchListener);
        }
    }

    /**
     * Resets paging to page 0 and attaches Paginate. Paginate calls loadMoreItems when the list
     * comes within 2 items of its end while it is neither loading nor finished.
     */
    private void loadSimilarStories(String language) {
        currentPage = 0;
        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(0);
        setupSimilarStories();
        refreshFilter();

        Paginate.Callbacks callbacks = new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                loadMoreItems(language);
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

        paginateBuilder = Paginate.with(similarStoriesRecyclerView, callbacks)
                .setLoadingTriggerThreshold(2)
                .build();

        // The Paginate loading row is switched off from the start; pages still load through the
        // callbacks.
        if (paginateBuilder != null) {
            paginateBuilder.setHasMoreDataToLoad(false);
        }
    }

    /**
     * The offset follows currentPage, and results are sorted by number of likes, highest first.
     */
    private void refreshFilter() {
        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(getPageOffset());
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC));
    }

    /**
     * Clears what is shown, resets to page 0 and requests the first page in the current story's
     * language.
     */
    private void requestFreshData() {
        if (readingManager != null && readingManager.getCurrentStory() != null) {
            Story currentStory = readingManager.getCurrentStory();
            if (similarStories != null) {
                similarStories.clear();
                if (similarStoriesAdapter != null)
                    similarStoriesAdapter.notifyDataSetChanged();
                currentPage = 0;
                refreshFilter();
            }
            loadMoreItems(currentStory.getStoryLanguage());
        }
    }

    private void loadMoreItems(String language) {
        // Online, the next page is requested with the current filter. Offline, a local story
        // metadata query is run that does not use filterObject, and queryStoriesOpListener
        // replaces the list with its results.
        if (AppUtils.haveNetworkConnection(getContext())) {
            loadingInProgress = true;
            getRetrofitRemoteDataRepository().getStoryMetadatasForLanguage(null, filterObject, getAllStoryMetadatasRequestListener, false, language);
        } else {
            QueryParam queryParam = new QueryParam(null, null, "title", null, RepositoryType.STORY_METADATA_TYPE);
            getLocalDataRepository().makeDbQuery(queryParam, queryStoriesOpListener);
        }

    }

    private Integer getPageOffset() {
        // Example: page 1 with a limit of 6 starts at offset 6.
        return currentPage * PAGE_LIMIT;
    }

    /**
     * Method used to scroll the scrollview to the end
     */
    private void scrollToBottom() {
        // Waits 200 ms so the content has been laid out before scrolling to the end.
        if (parentScrollView != null) {
            parentScrollView.postDelayed(() -> {
                if (parentScrollView != null) {
                    parentScrollView.fullScroll(View.FOCUS_DOWN);
                    isScrollBottom = false;
                }
            }, 200);
        }
    }

    /**
     * Method used to scroll the scrollview to a specific position instead of the bottom
     */
    private void updateScrollPos() {
        // Turns the saved character offset back into a scroll position. The line holding the
        // offset is looked up in the text layout, and the heights of the views above the text are
        // added to its top.
        if (chapterTitleTextView != null && storyTitleTextView != null) {
            int titleOffset = 0;
            // Example: a 120 px story title and a 20 px shadow count only on the first chapter.
            // With an 80 px chapter title and a 2 px separator the offset is 222 there and 82 on
            // other chapters.
            if (chapterPosInStory == 0) {
                titleOffset += storyTitleTextView.getHeight();
                titleOffset += start_of_ch_shadow.getHeight();
            }
            titleOffset += chapterTitleTextView.getHeight();
            titleOffset += chapterTitleSeparatorLine.getHeight();
            int totalOffset = titleOffset;

            if (chapterContentTextView != null && chapterContentTextView.getLayout() != null) {
                try {
                    // getLineForOffset gives the line that holds the saved character.
                    int line = chapterContentTextView.getLayout().getLineForOffset(firstVisibleCharacterOffset);

                    //Show 2 lines above the first visible character
                    int scrollY = chapterContentTextView.getLayout().getLineTop(line > 0 ? line + 2 : 0);
                    parentScrollView.post(() -> {
                        if (parentScrollView != null) {
                            parentScrollView.smoothScrollTo(0, scrollY > 0 ? scrollY + totalOffset : 0);
                            showChapterContents();
                        }
                    });
                    // The event carries scrollY without the title offset.
                    EventBus.getDefault().post(new UpdateScrollViewPositionEvent(parentScrollView, 0, scrollY));

                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Method used to show chapter contents
     */
    private void showChapterContents() {
        // Reveals the text and title and hides the progress window. If reading is blocked and the
        // blur does not exist yet, it is set up here as well.
        if (chapterContentTextView != null) {
            chapterContentTextView.setVisibility(View.VISIBLE);
            if (blockReading && !isBlurred) {
                setupBlurView();
                adjustChapterVisibility();
            }
            chapterTitleTextView.setVisibility(View.VISIBLE);
            progressWindow.setVisibility(View.GONE);
        }
    }

    /**
     * Method that does the True/False logic on the not blurred textview for the chapter contents
     */
    private void adjustChapterVisibility() {
        // Shows the second text copy only when the manager reports this chapter's content as
        // visible; without a context or manager it is hidden.
        if (readingManager != null && getContext() != null
                && readingManager.isChapterContentVisible(getContext(), chapterId, chapterDevice)) {
            setupNotBlurredContentView();
        } else {
            chapterContentTextView2.setVisibility(View.GONE);
        }
    }

    /**
     * Method used to set the blur layout contents and properties
     */
    private void setupBlurView() {

        // Limits the blurred text to 200 lines.
        chapterContentTextView.setMaxLines(200);
        blurView.setVisibility(View.VISIBLE);

        // The blur samples the window background and blurs parentBlurLayout with radius 2. It is
        // set up 10 ms later, and only then is isBlurred set.
        if (blurView != null &&
                getActivity() != null &&
                getActivity().getWindow() != null &&
                getActivity().getWindow().getDecorView() != null) {
            Drawable windowBackground = getActivity().getWindow().getDecorView().getBackground();

            blurView.postDelayed(()->{
                isBlurred = true;
                blurView.setupWith(parentBlurLayout)
                        .windowBackground(windowBackground)
                        .blurAlgorithm(new SupportRenderScriptBlur(getActivity()))
                        .blurRadius(2f);
            }, 10);


        }
    }

    /**
     * Method that shows the chapter contents when the text is not blurred
     */
    private void setupNotBlurredContentView() {
        // Renders the same chapter HTML into the second view with the same link and tap handling
        // as the main view. Nothing happens before the chapter has loaded.
        if (currentChapter != null) {
            chapterContentTextView2.setVisibility(View.VISIBLE);
            chapterContentTextView2.setHtml(currentChapter.getContent() != null ? currentChapter.getContent() : getString(R.string.no_content), new HtmlHttpImageGetter(chapterContentTextView));

            chapterContentTextView2.setLinksClickable(false);
            chapterContentTextView2.setAutoLinkMask(Linkify.WEB_URLS);
            chapterContentTextView2.setMovementMethod(new CustomMovementMethod(getContext(), getRetrofitRemoteDataRepository()));
            Linkify.addLinks(chapterContentTextView2, AppUtils.URL_PATTERN, "");
            chapterContentTextView2.setOnClickListener(view -> EventBus.getDefault().post(new HandleToolbarOnTapEvent(parentScrollView)));
        }
    }

    /**
     * Method used to check whether reading should be blocked
     * for a user who is not logged in
     */
    private void checkIfReadingShouldBeBlocked() {
        // Only logged-out readers can be blocked, and only when the blur does not yet exist and
        // the manager reports the story as blocked. Without a readingManager reading is left
        // unblocked.
        if (!AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
            if (!isBlurred) {
                if (readingManager != null && readingManager.isStoryBlockedFromReading(getContext())) {
                    blockReading = true;
                }
            }
        }
    }

    /**
     * Method used to apply the saved reading prefs
     */
    private void applyReadingPrefs() {

        // All three preferences live in the USER_PREF file. A null font falls back to Roboto, and
        // a text size of -1 keeps the sizes from the layout.
        String font = SharedPreferencesManager.getInstance().getStringSetting(new WeakReference<Context>(getContext()),
                "USER_PREF",
                FontFaceSelectionView.PREFERRED_TEXT_FONT_PREF_KEY);

        int textSize = SharedPreferencesManager.getInstance().getIntSetting(new WeakReference<Context>(getContext()),
                "USER_PREF", ReadingTextSizePrefView.PREFERRED_TEXT_SIZE_PREF_KEY);

        boolean isNightModeOn = SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<Context>(getContext()),
                "USER_PREF", ReadingPreferencesFragment.PREFERRED_NIGHT_MODE_PREF_KEY);

        if (textSize != -1) {
            applySizeToViews(textSize);
        }

        setNightMode(isNightModeOn);

        applyTypeface(font != null ? AppUtils.getTypeface(font) : AppUtils.getTypeface(getString(R.string.not_translatable_roboto_font_face)));

    }

    /**
     * Method used to set the typeface that the user has selected
     * on all text views
     *
     * @param typeface Typeface
     */
    private void applyTypeface(Typeface typeface) {
        // A null typeface is ignored, and the second text view gets the typeface only while it is
        // visible.
        if (typeface != null) {
            storyTitleTextView.setTypeface(typeface);
            chapterContentTextView.setTypeface(typeface);

            if (chapterContentTextView2.getVisibility() == View.VISIBLE)
                chapterContentTextView2.setTypeface(typeface);

            chapterTitleTextView.setTypeface(typeface);
        }
    }

    /**
     * Method used to set the text size that the user has selected
     * on all text views
     *
     * @param textSize Integer option: 1, 2, 3, 4
     */
    private void applySizeToViews(int textSize) {
        // setTextAppearance can apply a typeface from the style, so the current one is read first
        // and applied again afterwards. Values other than 1 to 4 change nothing.
        Typeface typeface = storyTitleTextView.getTypeface();
        switch (textSize) {
            case 1:
                storyTitleTextView.setTextAppearance(getContext(), R.style.SmallStoryTitleTextViewStyle);
                chapterTitleTextView.setTextAppearance(getContext(), R.style.SmallChapterTitleStyle);
                chapterContentTextView.setTextAppearance(getContext(), R.style.SmallChapterContentStyle);
                if (chapterContentTextView2.getVisibility() == View.VISIBLE)
                    chapterContentTextView2.setTextAppearance(getContext(), R.style.SmallChapterContentStyle);
                applyTypeface(typeface);
                break;
            case 2:
                storyTitleTextView.setTextAppearance(getContext(), R.style.MediumStoryTitleTextViewStyle);
                chapterTitleTextView.setTextAppearance(getContext(), R.style.MediumChapterTitleStyle);
                chapterContentTextView.setTextAppearance(getContext(), R.style.MediumChapterContentStyle);
                if (chapterContentTextView2.getVisibility() == View.VISIBLE)
                    chapterContentTextView2.setTextAppearance(getContext(), R.style.MediumChapterContentStyle);
                applyTypeface(typeface);
                break;
            case 3:
                storyTitleTextView.setTextAppearance(getContext(), R.style.LargeStoryTitleTextViewStyle);
                chapterTitleTextView.setTextAppearance(getContext(), R.style.LargeChapterTitleStyle);
                chapterContentTextView.setTextAppearance(getContext(), R.style.LargeChapterContentStyle);
                if (chapterContentTextView2.getVisibility() == View.VISIBLE)
                    chapterContentTextView2.setTextAppearance(getContext(), R.style.LargeChapterContentStyle);
                applyTypeface(typeface);
                break;
            case 4:
                storyTitleTextView.setTextAppearance(getContext(), R.style.HugeStoryTitleTextViewStyle);
                chapterTitleTextView.setTextAppearance(getContext(), R.style.HugeChapterTitleStyle);
                chapterContentTextView.setTextAppearance(getContext(), R.style.HugeChapterContentStyle);
                if (chapterContentTextView2.getVisibility() == View.VISIBLE)
                    chapterContentTextView2.setTextAppearance(getContext(), R.style.HugeChapterContentStyle);
                applyTypeface(typeface);
                break;
            default:
                break;
        }
    }

    /**
     * Method used to set NightMode selected from user
     *
     * @param nightModeEnabled boolean - true if the night mode is selected, false otherwise
     */
    private void setNightMode(boolean nightModeEnabled) {
        // Night mode recolors every reading view, gives the blur a dark overlay and switches to
        // the night bottom bar.
        if (nightModeEnabled) {
            storyTitleTextView.setTextColor(getResources().getColor(R.color.story_title_night_mode_color));
            chapterTitleTextView.setTextColor(getResources().getColor(R.color.chapter_title_night_mode_color));
            chapterContentTextView.setTextColor(getResources().getColor(R.color.chapter_content_night_mode_color));
            if (chapterContentTextView2 != null) {
                chapterContentTextView2.setTextColor(getResources().getColor(R.color.chapter_content_night_mode_color));
            }
            if (blurView != null) {
                blurView.setOverlayColor(getResources().getColor(R.color.colorOverlayBlack));
                parentBlurLayout.setBackgroundColor(getResources().getColor(R.color.chapter_content_night_mode_bg));
            }
            nextChTitleTextView.setTextColor(getResources().getColor(R.color.chapter_title_night_mode_color));
            discoverSimilarStoriesTextView.setTextColor(getResources().getColor(R.color.list_divider_color));
            finishedReadingTextView.setTextColor(getResources().getColor(R.color.list_divider_color));
            continueReadingTextView.setTextColor(getResources().getColor(android.R.color.white));

            nextChapterSeparatorView.setBackgroundColor(getResources().getColor(R.color.chapter_content_night_mode_bg));
            endOfStorySeparatorView.setBackgroundColor(getResources().getColor(R.color.chapter_content_night_mode_bg));

            parentContainer.setBackgroundColor(getResources().getColor(R.color.night_mode_story_title_bg));
            parentLayout.setBackgroundColor(getResources().getColor(R.color.night_mode_story_title_bg));
            chapterTitleSeparatorLine.setBackgroundColor(getResources().getColor(R.color.night_mode_story_title_bg));
            endOfChapterSeparatorColor.setBackgroundColor(getResources().getColor(R.color.night_mode_story_title_bg));

            storyTitleTextView.setBackgroundColor(getResources().getColor(R.color.night_mode_story_title_bg));
            chapterContentTextView.setBackgroundColor(getResources().getColor(R.color.chapter_content_night_mode_bg));
            if (chapterContentTextView2 != null)
                chapterContentTextView2.setBackgroundColor(getResources().getColor(R.color.chapter_content_night_mode_bg));
            chapterContentLayout.setBackgroundColor(getResources().getColor(R.color.chapter_content_night_mode_bg));
            continueReadingTextView.setBackgroundColor(getResources().getColor(R.color.night_mode_story_title_bg));
            nextChTitleTextView.setBackgroundColor(getResources().getColor(R.color.night_mode_story_title_bg));
            discoverSimilarStoriesTextView.setBackgroundColor(getResources().getColor(R.color.night_mode_story_title_bg));
            finishedReadingTextView.setBackgroundColor(getResources().getColor(R.color.night_mode_story_title_bg));
            bottomChapterBarNightMode.setVisibility(View.VISIBLE);
            bottomChapterBar.setVisibility(View.GONE);

        } else {
            // Day mode restores the day text colors, a white content background, the light overlay
            // and the day bottom bar.
            storyTitleTextView.setTextColor(getResources().getColor(R.color.reading_screen_story_title_text_color));
            chapterTitleTextView.setTextColor(getResources().getColor(R.color.chapter_content_text_color));
            chapterContentTextView.setTextColor(getResources().getColor(R.color.chapter_content_text_color));
            if (chapterContentTextView2 != null)
                chapterContentTextView2.setTextColor(getResources().getColor(R.color.chapter_content_text_color));
            if (blurView != null) {
                blurView.setOverlayColor(getResources().getColor(R.color.colorOverlay));
                parentBlurLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
            nextChTitleTextView.setTextColor(getResources().getColor(R.color.next_chapter_title_text_color));
            discoverSimilarStoriesTextView.setTextColor(getResources().getColor(R.color.next_chapter_title_text_color));
            finishedReadingTextView.setTextColor(getResources().getColor(R.color.next_chapter_title_text_color));
            continueReadingTextView.setTextColor(getResources().getColor(R.color.next_chapter_title_text_color));

            nextChapterSeparatorView.setBackgroundColor(getResources().getColor(R.color.next_chapter_separator_color));
            endOfStorySeparatorView.setBackgroundColor(getResources().getColor(R.color.next_chapter_separator_color));

            parentContainer.setBackgroundColor(getResources().getColor(R.color.story_header_color));
            parentLayout.setBackgroundColor(getResources().getColor(R.color.story_header_color));
            chapterTitleSeparatorLine.setBackgroundColor(getResources().getColor(R.color.separators_color));
            endOfChapterSeparatorColor.setBackgroundColor(getResources().getColor(R.color.separators_color));

            storyTitleTextView.setBackgroundColor(getResources().getColor(R.color.story_header_color));
            chapterContentTextView.setBackgroundColor(getResources().getColor(android.R.color.white));
            if (chapterContentTextView2 != null)
                chapterContentTextView2.setBackgroundColor(getResources().getColor(android.R.color.white));
            chapterContentLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
            continueReadingTextView.setBackgroundColor(getResources().getColor(R.color.story_header_color));
            nextChTitleTextView.setBackgroundColor(getResources().getColor(R.color.story_header_color));
            discoverSimilarStoriesTextView.setBackgroundColor(getResources().getColor(R.color.story_header_color));
            finishedReadingTextView.setBackgroundColor(getResources().getColor(R.color.story_header_color));

            bottomChapterBarNightMode.setVisibility(View.GONE);
            bottomChapterBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Method used to show the next chapter details on the bottom part of chapter content
     */
    private void showNextChDetails() {
        // Looks up the title at the next position. A null title means this is the last chapter, so
        // the end-of-story block is shown instead.
        String nextChTitle = readingManager.getChapterTitleForPosition(chapterPosInStory + 1);

        if (nextChTitle != null) {
            nextChapterDetailsContainer.setVisibility(View.VISIBLE);
            nextChTitleTextView.setText(nextChTitle);
            endOfStoryDetailsContainer.setVisibility(View.GONE);
        } else {
            showEndOfStoryDetails();
        }
    }

    /**
     * Show the bottom details view which shows messages like end of story or To Be Continued
     */
    private void showEndOfStoryDetails() {

        // readingManager must not be null here. The heading reads as to be continued unless the
        // story is marked finished (value 1); with no current story the finished heading is used.
        nextChapterDetailsContainer.setVisibility(View.GONE);

        if (readingManager.getCurrentStory() != null && readingManager.getCurrentStory().getIsFinished() != 1) {
            finishedReadingTextView.setText(R.string.end_of_story_heading_tbc);
        } else {
            finishedReadingTextView.setText(R.string.end_of_story_heading);
        }
        endOfStoryDetailsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        // Closes any dialog still open, such as an unfollow or dislike confirmation.
        DialogUtils.getInstance().hideDialog();
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Before the fragment goes away, an interstitial ad may be shown, and the ad manager's
        // read-chapter counter is then reset.
        if (getActivity() != null && AppodealManager.Companion.shouldShowReadChapterAd(getActivity())) {
            AppodealManager.Companion.showInterstitialAd(getActivity());
            AppodealManager.Companion.resetAdReadChapterIndex(getActivity());
        }

        super.onDestroy();
        // Unregisters to pair with the registration in onCreate; the views are unbound last.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * Method used to show the progress window when a chapter is loading its contents
     *
     * @param show boolean
     */
    private void showProgressWindow(boolean show) {
        // Posted so the change runs on the UI thread; it has no effect once the content layout is
        // unbound.
        if (chapterContentLayout != null) {
            chapterContentLayout.post(() -> {
                if (progressWindow != null) {
                    progressWindow.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Save user scroll position in shared preferences and, for followed stories,
     * in the library entry
     */
    public void saveDataOnClose() {

        // Nothing is saved for a story whose server id is -1. The bundle goes to preferences, and
        // for a story in the library the saved character offset is also sent to its library entry.
        // When the text layout was not captured yet, the key is absent and that offset reads as 0.
        if (readingManager != null && readingManager.getCurrentStory() != null) {
            Story story = readingManager.getCurrentStory();

            if (story.getServerId() != -1) {
                Bundle bundle = new Bundle();
                saveDataToBundle(bundle, story);

                if (story.getAddedToLib()) {
                    int scrollPos = bundle.getInt(String.format(SCROLL_VIEW_POSITION_KEY, chapterId, chapterDevice));
                    readingManager.updateLibraryEntry(getContext(), scrollPos, chapterId, chapterDevice, callbackManager, this);
                }
            }
        }
    }

    private void saveDataToBundle(Bundle bundle, Story story) {

        if (story.getServerId() != -1) {
            // Chapter id and device are stored under the same keys that getArgsData reads.
            bundle.putInt("CURRENT_CHAPTER_ID_KEY", chapterId);
            bundle.putLong("CURRENT_CHAPTER_DEVICE_KEY", chapterDevice);

            //Pass saved scroll view characters position
            if (contentTextViewLayout != null) {
                // Adds up the same title heights that updateScrollPos adds, so saving and
                // restoring use matching offsets.
                int titleOffset = 0;
                if (chapterPosInStory == 0) {
                    titleOffset += storyTitleTextView.getHeight();
                    titleOffset += start_of_ch_shadow.getHeight();
                }

                titleOffset += chapterTitleTextView.getHeight();
                titleOffset += chapterTitleSeparatorLine.getHeight();


                int visibleLineNum = contentTextViewLayout.getLineForVertical(parentScrollView.getScrollY() > 0 ? parentScrollView.getScrollY() - titleOffset : 0);
                int startChar = contentTextViewLayout.getLineStart(visibleLineNum >= 2 ? visibleLineNum - 2 : visibleLineNum);

                bundle.putInt(String.format(SCROLL_VIEW_POSITION_KEY, chapterId, chapterDevice), startChar);

                // Whether to scroll to the end next time; scrollToBottom clears it once it has
                // scrolled.
                bundle.putBoolean(SCROLL_VIEW_SHOW_BOTTOM_KEY, isScrollBottom);
            }

            if (getContext() != null) {
                // Stored under the story's key, so a later save from another chapter of the same
                // story replaces this one.
                SharedPreferencesManager.getInstance().savePreferencesBundle(new WeakReference<>(getContext()), SAVE_BUNDLE_SHARED_PREF_KEY, String.format(STORIES_SHARED_PREF_KEY, story.getServerId(), story.getDevice()), bundle);
            }
        }
    }

    /**
     * Follow clicks from the day and night bars go to the same handler.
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
     * Logged-out users get the login dialog. Otherwise a story not yet in the library is followed
     * at once, with both follow buttons activated before the library call, and a story already in
     * the library asks for confirmation before it is removed.
     */
    private void onFollowClicked() {
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
            if (readingManager != null && readingManager.getCurrentStory() != null) {
                Story currentStory = readingManager.getCurrentStory();
                if (!currentStory.getAddedToLib()) {
                    followText.setActivated(true);
                    nfollowText.setActivated(true);
                    followStory();
                } else {
                    //Already following this story, ask whether to unfollow it
                    DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()),
                            R.string.unfollow_story_from_reading_dialog_title, R.string.cancel_text, R.string.unfollow_text,
                            null, getUnfollowClickListener(currentStory));
                }
            }
        } else {
            DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
        }
    }

    /**
     * On confirmation it deactivates both follow buttons, removes the story from the library, logs
     * the unfollow with this chapter and closes the dialog.
     */
    private View.OnClickListener getUnfollowClickListener(Story currentStory) {
        return view -> {
            followText.setActivated(false);
            nfollowText.setActivated(false);
            unfollowStory();
            new EventFactory(getContext(), AppEventType.UNFOLLOW, currentStory, chapterId, chapterDevice).
                    syncEvent(getRetrofitRemoteDataRepository());
            DialogUtils.getInstance().hideDialog();
        };
    }

    private void followStory() {
        readingManager.addStoryToLibrary(getContext(), callbackManager, this);
    }

    private void unfollowStory() {
        readingManager.removeFromLibrary(getContext(), callbackManager, this);
    }

    /**
     * Method used to handle the Share button click event
     */
    @OnClick(R.id.share_text)
    void OnShareClick() {
        shareStory();
    }

    /**
     * Method used to handle the Share button click event when on night mode
     */
    @OnClick(R.id.nshare_text)
    void OnNShareClick() {
        shareStory();
    }

    /**
     * Opens the share dialog with the current story serialized in its arguments. The chapter list
     * of the story returned by getCurrentStory is emptied first, so no chapters are serialized.
     */
    private void shareStory() {
        ShareStoryDialogFragment shareStoryDialogFragment = new ShareStoryDialogFragment();
        Bundle bundle = new Bundle();
        if (getFragmentManager() != null) {

            if (readingManager != null && readingManager.getCurrentStory() != null) {
                Story currentStory = readingManager.getCurrentStory();
                if (currentStory.getChapterList() != null) {
                    currentStory.getChapterList().clear();
                }
                bundle.putSerializable("STORY_KEY", currentStory);
                shareStoryDialogFragment.setArguments(bundle);
                shareStoryDialogFragment.show(getFragmentManager(), ShareStoryDialogFragment.class.getName());
            }
        }
    }


    @OnClick(R.id.likes_text)
    void OnLikesClick() {
        onLikeClicked();
    }

    @OnClick(R.id.nlikes_text)
    void OnNLikesClick() {
        onLikeClicked();
    }

    /**
     * Logged-out users get the login dialog. A liked story asks for confirmation before it is
     * unliked. Both paths call likeStory, show the count it returns together with the new state,
     * and log a like or dislike event for this chapter.
     */
    private void onLikeClicked() {
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
            if (readingManager != null && readingManager.getCurrentStory() != null) {
                Story currentStory = readingManager.getCurrentStory();
                if (currentStory.isLiked(getContext())) {
                    DialogUtils.getInstance().showTextDialog(new WeakReference<>(getActivity()),
                            R.string.dislike_story, R.string.cancel_text, R.string.yes_text,
                            null, view -> {
                                showStoryLiked(false, readingManager.likeStory(getContext(), callbackManager, this));
                                EventFactory eventFactory = new EventFactory(getContext(), AppEventType.DISLIKE_READING_SCREEN,
                                        currentStory, chapterId, chapterDevice);
                                eventFactory.syncEvent(getRetrofitRemoteDataRepository());
                                DialogUtils.getInstance().hideDialog();
                            });
                } else {
                    showStoryLiked(true, readingManager.likeStory(getContext(), callbackManager, this));
                    EventFactory eventFactory = new EventFactory(getContext(), AppEventType.LIKE_READING_SCREEN,
                            currentStory, chapterId, chapterDevice);
                    eventFactory.syncEvent(getRetrofitRemoteDataRepository());
                }

            }
        } else {
            DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
        }
    }

    /**
     * Keeps the like state and count of both bars in step.
     */
    private void showStoryLiked(boolean likeStory, int nrOfLikes) {
        likesText.setActivated(likeStory);
        likesText.setText(String.valueOf(nrOfLikes));
        nlikesText.setActivated(likeStory);
        nlikesText.setText(String.valueOf(nrOfLikes));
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
     * Does nothing without a network connection or a current story. On success it logs the view
     * and opens the comments dialog; failures are only printed.
     */
    private void getCommentsForStory() {
        if (AppUtils.haveNetworkConnection(getContext())) {
            if (readingManager != null && readingManager.getCurrentStory() != null) {
                Story story = readingManager.getCurrentStory();
                getRetrofitRemoteDataRepository().getStoryComments(getToken(), story.getServerId(), story.getDevice(),
                        new GetStoryCommentsRequestListener() {
                            @Override
                            public void onRequestFailed(Throwable throwable) {
                                throwable.printStackTrace();
                            }

                            @Override
                            public void onRequestSuccess(GetCommentsResponseObject comments) {
                                EventFactory eventFactory = new EventFactory(getActivity(), AppEventType.VIEW_COMMENT_READING_SCREEN,
                                        story, chapterId, chapterDevice);
                                eventFactory.syncEvent(getRetrofitRemoteDataRepository());
                                showCommentsScreen(comments.getComments(), story.getServerId(), story.getDevice(), story.getUserRef());
                            }
                        });
            }
        }
    }

    /**
     * The chapter is passed as position + 1, so the first chapter is 1. Errors while opening the
     * dialog are printed instead of thrown.
     */
    private void showCommentsScreen(CommentList comments, Integer storyId, Long storyDevice, Long storyUserRef) {
        if (getFragmentManager() != null) {
            try {
                CommentsFragment commentsFragment = CommentsFragment.newInstance(comments, storyId, storyDevice, storyUserRef, PathType.READING_SCREEN_PATH,
                        chapterPosInStory + 1, chapterId, chapterDevice);
                commentsFragment.show(getFragmentManager(), CommentsFragment.class.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method used to handle the onclick event on the parent container
     * by notifying the toolbar about the tap
     */
    @OnClick(R.id.parentContainer)
    void OnParentClick() {
        // A tap on the container is posted for the toolbar with this fragment's scroll view, just
        // like taps on the text.
        EventBus.getDefault().post(new HandleToolbarOnTapEvent(parentScrollView));
    }

    /**
     * Called every time the reading content view is laid out
     * We will handle the scroll position of the view at this very moment
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // On the first pass it captures the text layout, then either restores the saved position
        // or reveals the text, scrolls to the end if asked, and posts UIReadyEvent once. Later
        // passes act only after a layout was captured: a restore still pending runs once more and
        // clears needScrollUpdate, and otherwise the text is revealed again.
        @Override
        public void onGlobalLayout() {
            if (needGlobalLayoutListenerAction) {
                if (chapterContentTextView != null) {
                    //First layout pass: keep the text layout for later position calculations
                    contentTextViewLayout = chapterContentTextView.getLayout();
                    if (needScrollUpdate) {
                        updateScrollPos();
                    } else {
                        showChapterContents();
                    }


                    if (isScrollBottom) {
                        scrollToBottom();
                    }

                }

                // Posted on the first pass even when chapterContentTextView is not bound.
                EventBus.getDefault().post(new UIReadyEvent(parentScrollView));
                needGlobalLayoutListenerAction = false;
            } else {
                //Later layout passes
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
     * Starts true so the first layout pass takes the setup branch; once set to false it is never
     * set back.
     */
    private boolean needGlobalLayoutListenerAction = true;

    /**
     * Method used to get the current scrollview in order to handle it from outside this class
     *
     * @return our custom Scrollview
     */
    public ObservableScrollView getScrollView() {
        return parentScrollView;
    }

    /**
     * Method used by event bus to know when to blur the content
     *
     * @param event BlurContentEvent
     */
    @Subscribe
    public void onEvent(BlurContentEvent event) {
        // Blocks reading at any time. The second copy's visibility is decided again, and the blur
        // is set up unless it already exists.
        blockReading = true;
        adjustChapterVisibility();
        if (!isBlurred)
            setupBlurView();
    }

    @Subscribe
    public void onEvent(NightModeChanged event) {
        // Applies the new colors and logs night mode on or off for this chapter.
        setNightMode(event.isNightModeOn());

        if (readingManager != null && readingManager.getCurrentStory() != null) {
            Story currentStory = readingManager.getCurrentStory();

            EventFactory eventFactory;
            if (event.isNightModeOn()) {
                eventFactory = new EventFactory(getContext(), AppEventType.NIGHT_MODE_ON, currentStory, chapterId, chapterDevice);
            } else {
                eventFactory = new EventFactory(getContext(), AppEventType.NIGHT_MODE_OFF, currentStory, chapterId, chapterDevice);
            }

            eventFactory.syncEvent(getRetrofitRemoteDataRepository());
        }
    }


    @Subscribe
    public void onEvent(StoryFollowedEvent event) {
        // Keeps both follow buttons in line with follow changes made elsewhere.
        followText.setActivated(event.isFollowed());
        nfollowText.setActivated(event.isFollowed());
    }

    @Subscribe
    public void onEvent(StoryLikedEvent event) {
        // Keeps both like buttons and counts in line with like changes made elsewhere.
        likesText.setActivated(event.isLiked());
        likesText.setText(String.valueOf(event.getNrOfLikes()));
        nlikesText.setActivated(event.isLiked());
        nlikesText.setText(String.valueOf(event.getNrOfLikes()));
    }

    @Subscribe
    public void onEvent(CommentsStatsUpdatedEvent event) {
        if (readingManager != null && readingManager.getCurrentStory() != null) {
            Story currentStory = readingManager.getCurrentStory();
            // Applies only to the story being read. The new count goes into both statistics
            // holders, the manager's story and the local database, and both comment counters show
            // it.
            if (currentStory.getServerId() == event.getStoryId() &&
                    currentStory.getDevice() == event.getStoryDevice()) {
                int nrComments = event.getNrComments();
                if (currentStory.getStoryMetadata() != null) {
                    if (currentStory.getStoryMetadata().getStatistics() != null) {
                        currentStory.getStoryMetadata().getStatistics().setNrOfComments(nrComments);
                    }
                }

                if (currentStory.getStatistic() != null) {
                    currentStory.getStatistic().setNrOfComments(nrComments);
                }
                readingManager.updateStory(currentStory);
                // The null listener means the outcome of the database update is not observed.
                getLocalDataRepository().makeDbUpdate(new DbUpdateObj<>(currentStory), null);
                commentsText.setText(String.valueOf(nrComments));
                ncommentsText.setText(String.valueOf(nrComments));
            }
        }
    }

    @Subscribe
    public void onEvent(SaveReadingProgressEvent event) {
        //Save chapter first
        if (event.getChapterId() == chapterId && event.getChapterDevice() == chapterDevice) {
            // Acts only for the chapter named in the event. It saves the position and counts a
            // read, and when the activity is finishing it also asks for a content refresh and
            // posts the back event for the story.
            saveDataOnClose();
            if (readingManager != null && readingManager.getCurrentStory() != null) {
                readingManager.incrementReads(getContext(), chapterPosInStory, callbackManager, this);
            }

            if (event.isFinishActivity()) {
                EventBus.getDefault().post(new RefreshContentEvent());
                if (readingManager != null && readingManager.getCurrentStory() != null) {
                    Story currentStory = readingManager.getCurrentStory();
                    EventBus.getDefault().post(new StoryCoverBackClickEvent(currentStory));
                }
            }
        }
    }

    @Subscribe
    public void onEvent(SelectedFieldValue event) {
        // Text size and font changes are applied right away and logged as analytics events.
        if (event.getFieldType() == FieldType.TEXT_SIZE) {
            applySizeToViews(event.getSelectedIntValue());
            emitEvent(event.getSelectedIntValue());
        }
        if (event.getFieldType() == FieldType.FONT_FACE) {
            applyTypeface(AppUtils.getTypeface(event.getSelectedStringValue()));
            emitEvent(event.getSelectedStringValue());
        }
    }

    /**
     * Only the three known fonts, compared with their non-translatable resource names, produce an
     * event; any other value logs nothing.
     */
    private void emitEvent(String font) {
        if (readingManager != null && readingManager.getCurrentStory() != null) {
            Story currentStory = readingManager.getCurrentStory();
            EventFactory eventFactory = null;
            if (font.equals(getString(R.string.not_translatable_roboto_font_face))) {
                eventFactory = new EventFactory(getContext(), AppEventType.SELECT_FONT_TYPE_ROBOTO, currentStory, chapterId, chapterDevice);
            } else if (font.equals(getString(R.string.not_translatable_noto_serif_font_face))) {
                eventFactory = new EventFactory(getContext(), AppEventType.SELECT_FONT_TYPE_NOTO_SERIF, currentStory, chapterId, chapterDevice);
            } else if (font.equals(getString(R.string.not_translatable_raleway_font_face))) {
                eventFactory = new EventFactory(getContext(), AppEventType.SELECT_FONT_TYPE_RALEWAY, currentStory, chapterId, chapterDevice);
            }

            if (eventFactory != null) {
                eventFactory.syncEvent(getRetrofitRemoteDataRepository());
            }
        }
    }

    /**
     * Sizes 1 to 4 map to small, medium, large and huge, as in applySizeToViews; other values log
     * nothing.
     */
    private void emitEvent(int selectedIntValue) {
        if (readingManager != null && readingManager.getCurrentStory() != null) {
            Story currentStory = readingManager.getCurrentStory();
            EventFactory eventFactory = null;
            switch (selectedIntValue) {
                case 1:
                    eventFactory = new EventFactory(getContext(), AppEventType.SELECT_FONT_SIZE_SMALL, currentStory, chapterId, chapterDevice);
                    break;
                case 2:
                    eventFactory = new EventFactory(getContext(), AppEventType.SELECT_FONT_SIZE_MEDIUM, currentStory, chapterId, chapterDevice);
                    break;
                case 3:
                    eventFactory = new EventFactory(getContext(), AppEventType.SELECT_FONT_SIZE_LARGE, currentStory, chapterId, chapterDevice);
                    break;
                case 4:
                    eventFactory = new EventFactory(getContext(), AppEventType.SELECT_FONT_SIZE_HUGE, currentStory, chapterId, chapterDevice);
                    break;
            }

            if (eventFactory != null) {
                eventFactory.syncEvent(getRetrofitRemoteDataRepository());
            }
        }
    }
}
