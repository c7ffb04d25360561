/*
 * Shows a grid of story metadata sorted by likes, fetched one page at a time from the remote
 * repository, with native ad rows mixed in. onCreateView binds the views and calls initView, which
 * builds the filter, sets up the optional create-story footer and the adapter chain, then creates
 * the PaginatedRecyclerView whose listener sends the requests. Each non-empty response is appended
 * to storyMetadatas, advances currentPage and calls refreshFilter, so the shared filterObject
 * carries the next offset. Paging stops after a short page, a failure or MAX_NO_OF_PAGES pages.
 * EventBus events for filter, category and connectivity changes clear the list and restart from
 * page 0, and onDestroyView unbinds the views and drops the filter state.
 */
package com.elbetra.sweekandroid.ui.fragments.explore;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.nineoldandroids.view.ViewHelper;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadataList;
import com.elbetra.sweekandroid.datasource.network.listeners.GetAllStoryMetadatasRequestListener;
import com.elbetra.sweekandroid.eventbus.FilterChangedEvent;
import com.elbetra.sweekandroid.eventbus.HideCreateStoryFooterEvent;
import com.elbetra.sweekandroid.eventbus.InternetConnectionChangedEvent;
import com.elbetra.sweekandroid.eventbus.NewExploreFilterEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.ui.activities.writing.CreateStoryActivity;
import com.elbetra.sweekandroid.ui.adapter.PopularStoriesTabGridAdapter;
import com.elbetra.sweekandroid.ui.adapter.adscomponent.AppodealWrapperAdapter;
import com.elbetra.sweekandroid.ui.filtering.FilterByObject;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.filtering.FilterUtils;
import com.elbetra.sweekandroid.ui.filtering.SortByObject;
import com.elbetra.sweekandroid.ui.fragments.explore.listeners.StoryClickedListener;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.PaginatedRecyclerView;
import com.elbetra.sweekandroid.utils.WrapContentGridLayoutManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PopularStoriesFragment extends ExplorePagerFragment {
    /**
     * Key under which createPageBundle stores the grid's vertical scroll offset.
     */
    private static final String SCROLL_VIEW_POSITION_KEY = "SCROLL_VIEW_POSITION_KEY";

    /**
     * Page size sent as the request limit; a response shorter than this is treated as the last
     * page.
     */
    private static final int PAGE_LIMIT = 10;
    /**
     * Cap on appended pages: once currentPage reaches 5, further responses are ignored and paging
     * is switched off, so at most 5 * 10 = 50 stories are shown.
     */
    private static final int MAX_NO_OF_PAGES = 5;
    /**
     * Column count computed from the measured width on first layout; the span-size lookup also
     * uses it as the full-row width.
     */
    private int spanCount;

    /**
     * Request parameters (limit, offset, filter, sort) passed to every getStoryMetadatas call;
     * refreshFilter changes it in place between pages.
     */
    private FilterObject filterObject;
    /**
     * Filter conditions (featured, classic, excluded categories, selected category) attached to
     * filterObject; set to null by clearAlloc in onDestroyView.
     */
    private FilterByObject filterByObject;

    private WrapContentGridLayoutManager mLayoutManager;
    /**
     * Backing list handed to the grid adapter in setupAdapter; adding or clearing here changes
     * what the adapter shows once it is notified.
     */
    private StoryMetadataList storyMetadatas = new StoryMetadataList();

    private PopularStoriesTabGridAdapter popularStoriesTabGridAdapter;

    /**
     * Count of pages appended so far; it sets the request offset (currentPage * PAGE_LIMIT) and
     * marks the first-page cases.
     */
    private int currentPage = 0;

    @BindView(R.id.popular_stories_grid_view)
    RecyclerView storiesGridView;
    @BindView(R.id.progress_window)
    RelativeLayout progressWindow;
    @BindView(R.id.footer)
    RelativeLayout footer;
    @BindView(R.id.invisible_footer)
    View invisible_footer;
    @BindView(R.id.no_reading_language_results_layout)
    RelativeLayout noResultsLayout;
    @BindView(R.id.create_story_text_view)
    TextView createStoryTextView;

    /**
     * Calls paginateListener.loadMoreItems when more items are wanted; the request callbacks set
     * its loading and has-more flags.
     */
    private PaginatedRecyclerView paginatedRecyclerView;

    private Unbinder unbinder;
    /**
     * Set true in initView and false by hideFooter; the scroll listener hides the footer only
     * while this is true.
     */
    private boolean footerIsVisible;

    private AppodealWrapperAdapter<PopularStoriesTabGridAdapter.ViewHolder> appodealWrapperAdapter;

    /**
     * Receives the result of each page request; both callbacks hide the progress window.
     */
    private GetAllStoryMetadatasRequestListener getAllStoryMetadatasRequestListener = new GetAllStoryMetadatasRequestListener() {
        @Override
        public void onRequestFailed(Throwable t) {
            t.printStackTrace();
            // After a failure paging is disabled, so no more page requests happen until
            // requestFreshData turns it back on.
            if (paginatedRecyclerView != null) {
                paginatedRecyclerView.setHasMoreDataToLoad(false);
            }
            showProgressWindow(false);
        }

        @Override
        public void onRequestSuccess(StoryMetadataList newStoryMetadatas) {
            SLog.d(getClass().getName(), "Story metadatas retrieved successfully, total: " + newStoryMetadatas.size());

            // Any exception in this block, including view access after the views were unbound, is
            // logged and swallowed.
            try {
                showProgressWindow(false);
                // For example, after five non-empty pages currentPage is 5, and the else branch
                // stops paging without appending anything.
                if (currentPage < MAX_NO_OF_PAGES) {
                    // hide the loading footer
                    if (paginatedRecyclerView != null) {
                        paginatedRecyclerView.clearRecyclerViewPool();
                        // More data is expected only after a full page: a page of 10 keeps paging
                        // on, while a page of 7 or 0 ends it.
                        paginatedRecyclerView.setHasMoreDataToLoad((newStoryMetadatas != null && !newStoryMetadatas.isEmpty() && newStoryMetadatas.size() >= PAGE_LIMIT));
                    }

                    // if the first page comes back empty, show the no results message
                    if (
                            currentPage == 0
                                    && newStoryMetadatas.isEmpty()
                    ) {
                        noResultsLayout.setVisibility(View.VISIBLE);
                        // clear the current collection and notify the adapter
                        storyMetadatas.clear();
                        if(popularStoriesTabGridAdapter != null && storiesGridView != null) {
                            // The adapter refresh is posted to the view's message queue rather
                            // than run inline; an IndexOutOfBoundsException thrown inside it is
                            // caught and logged.
                            storiesGridView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if(popularStoriesTabGridAdapter != null) {
                                            popularStoriesTabGridAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    catch(IndexOutOfBoundsException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        if(noResultsLayout != null) {
                            noResultsLayout.setVisibility(View.GONE);
                        }
                        // An empty page after the first also lands here, so it still advances
                        // currentPage and moves the offset on by PAGE_LIMIT.
                        currentPage++;
                        // now add the retrieved list to the existing list
                        if(storyMetadatas == null) {
                            storyMetadatas = new StoryMetadataList();
                        }
                        // Appends the new page after the existing items, so the grid grows in page
                        // order.
                        storyMetadatas.addAll(newStoryMetadatas);
                        if(popularStoriesTabGridAdapter != null && storiesGridView != null) {
                            paginatedRecyclerView.clearRecyclerViewPool();
                            storiesGridView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if(popularStoriesTabGridAdapter != null) {
                                            popularStoriesTabGridAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    catch(IndexOutOfBoundsException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                        // Recomputes the offset from the incremented currentPage so the next
                        // loadMoreItems asks for the following page; for example, currentPage 2
                        // gives offset 20.
                        refreshFilter();
                    }
                } else { // user has reached the page limit
                    // At the page cap the response is dropped and paging is stopped.
                    if (paginatedRecyclerView != null) {
                        // stop listener.
                        paginatedRecyclerView.setIsLoading(false);
                        paginatedRecyclerView.setHasMoreDataToLoad(false);
                    }
                }
            } catch (Exception ex) {
                SLog.d(PopularStoriesFragment.class.getName(), "Fragment not attached to activity, do nothing");
                ex.printStackTrace();
            }
        }
    };

    /**
     * Called by PaginatedRecyclerView when more items are needed; it reads filterObject as it
     * stands, so refreshFilter must already have set the offset.
     */
    private PaginatedRecyclerView.PaginateListener paginateListener = new PaginatedRecyclerView.PaginateListener() {
        @Override
        public void loadMoreItems() {
            if (AppUtils.haveNetworkConnection(getContext())) {
                if (paginatedRecyclerView != null) {
                    // Marks a request as in flight while it runs.
                    paginatedRecyclerView.setIsLoading(true);
                }
                // The request uses the logged-in user's reading language; its result arrives in
                // getAllStoryMetadatasRequestListener.
                String userReadingLanguage = AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(getContext());
                getRetrofitRemoteDataRepository().getStoryMetadatas(getToken(), userReadingLanguage, filterObject, getAllStoryMetadatasRequestListener, false, true);
                if(currentPage > 0) { // do not fire events for the first page
                    EventFactory eventFactory = new EventFactory(getContext(), AppEventType.SCROLL_POPULAR_LIST);
                    eventFactory.syncEvent(getRetrofitRemoteDataRepository());
                }
            } else {
                // With no connection, paging is switched off and a toast is shown; a later
                // InternetConnectionChangedEvent with the connection on calls requestFreshData,
                // which turns paging back on.
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.setHasMoreDataToLoad(false);
                }
                showProgressWindow(false);
                Toast.makeText(getContext(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Called by the adapter around opening a story: sends an analytics event and shows the
     * progress window until loading finishes.
     */
    private StoryClickedListener storyClickedListener = new StoryClickedListener() {
        @Override
        public void onStartLoading(Story selectedStory) {
            EventFactory eventFactory = new EventFactory(getContext(), AppEventType.OPEN_STORY_PAGE_FROM_EXPLORE_POPULAR, selectedStory);
            eventFactory.syncEvent(getRetrofitRemoteDataRepository());

            showProgressWindow(true);
        }

        @Override
        public void onFinishedLoading() {
            showProgressWindow(false);
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.popular_tab_fragment;
    }

    /**
     * Does nothing; view setup happens in initView, which onCreateView calls once ButterKnife has
     * bound the fields.
     */
    @Override
    protected void viewCreated(final View rootView) {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        // Binding must come before initView, which reads the bound views; onDestroyView releases
        // the unbinder.
        unbinder = ButterKnife.bind(this, parentView);

        initView();

        return parentView;
    }

    /**
     * Prepares filterObject for the next request: reattaches the filter conditions, sets the
     * offset from currentPage and sorts by number of likes, descending. It does nothing while
     * filterByObject is null, as it is after onDestroyView.
     */
    private void refreshFilter() {
        if(filterByObject != null) {
            // The conditions are reattached only when OR-condition objects exist; otherwise
            // filterObject keeps the filter it already holds.
            if (filterByObject.getOrComplexConditionObjects() != null) {
                filterObject.setFilterByObject(filterByObject);
            }

            filterObject.setOffset(getPageOffset());

            filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC));

            // filterByObject is replaced by the result of FilterUtils.addNewValuesToFilterObject,
            // so the next refresh attaches that instance.
            filterByObject = FilterUtils.addNewValuesToFilterObject(false, filterByObject);
        }
    }

    /**
     * Wires the create-story footer: any scroll state change marks it hidden, and a press either
     * closes it or starts story creation or shows the login dialog.
     */
    private void setupFooter() {
        // Raises the footer above its siblings so it is drawn over the grid and gets touches
        // first.
        footer.bringToFront();
        footer.requestFocusFromTouch();

        storiesGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * Callback method to be invoked when RecyclerView's scroll state changes.
             *
             * @param recyclerView The RecyclerView whose scroll state has changed.
             * @param newState The updated scroll state. One of {@link RecyclerView#SCROLL_STATE_IDLE},
             *                 {@link RecyclerView#SCROLL_STATE_DRAGGING} or {@link RecyclerView#SCROLL_STATE_SETTLING}.
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Hiding only clears the flag and stores the preference; this listener does not
                // move the footer view.
                if(footerIsVisible) {
                    hideFooter();
                }
            }
        });

        footer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

            // Only the initial press is handled. A press whose raw X is at or past the text view's
            // right edge minus the width of drawable index 2 counts as a close tap; for example,
            // right edge 1000 and a 48px icon make any x of 952 or more close the footer.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // a touch on the right compound drawable closes the footer
                if (event.getRawX() >= createStoryTextView.getRight() - createStoryTextView
                        .getCompoundDrawables()[2].getBounds().width()) {
                    hideFooter();
                    return true;
                }

                EventFactory eventFactory = new EventFactory(getContext(), AppEventType.START_NEW_STORY_FROM_EXPLORE);
                eventFactory.syncEvent(getRetrofitRemoteDataRepository());

                // Logged-in users get CreateStoryActivity, and MainActivity's navigation item 2 is
                // selected; others get the login dialog.
                if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {

                    Intent createStoryIntent = new Intent(getContext(), CreateStoryActivity.class);
                    startActivity(createStoryIntent);
                    ((MainActivity) getActivity()).selectNavigationItem(2);

                } else {
                    DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
                }

                // Either way the footer is recorded as hidden, so later calls to initView hide it
                // instead of calling setupFooter.
                AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
                hideFooter();
            }
                // Returns true only for the close tap; every other event, including the
                // create-story path, returns false.
                return false;
            }

        });
    }

    /**
     * Saves the last visible grid position through AppUtils before the fragment stops.
     */
    @Override
    public void onStop() {
        if(mLayoutManager != null) {
            int location = mLayoutManager.findLastVisibleItemPosition();
            AppUtils.setPopularTabScrollPosition(getContext(), location);
        }
        super.onStop();
    }

    /**
     * Drops the filter state; refreshFilter and the event handlers use these fields, so they are
     * valid again only after initView runs.
     */
    private void clearAlloc() {
        filterByObject = null;
        filterObject = null;
    }

    /**
     * Registration is attempted here and in onStart; the isRegistered check keeps it from
     * happening twice.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Resets paging and filter state for a freshly bound view. Filters are built and refreshed
     * first, then the footer and adapters, and the paginator last, because its listener requests
     * data with filterObject.
     */
    private void initView() {
        footerIsVisible = true;
        currentPage = 0;
        filterObject = new FilterObject();
        filterByObject = new FilterByObject();

        storyMetadatas = new StoryMetadataList();

        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(0);

        // Restrictions on Filters
        filterByObject.setIsFeatured(0);
        filterByObject.setIsClassic(0); // ignoring all classics
        filterByObject.setExcludedCategoryRef(18); // excluded category
        filterByObject.setExcludedExtraCategoryRef(18);
        filterObject.setFilterByObject(filterByObject);

        // The selected category becomes an OR condition only when an id is set and it is not 0;
        // the inner ternary repeats the 0 check, so categoryId is never 0 here.
        if (AppUtils.getSelectedCategoryId() != null && !AppUtils.getSelectedCategoryId().equals(0)) {
            Integer categoryId = AppUtils.getSelectedCategoryId() != 0 ? AppUtils.getSelectedCategoryId() : null;
            filterByObject.setOrConditionObject(categoryId, null);
        }

        // With currentPage 0 this sets offset 0 and the sort by likes before the first request.
        refreshFilter();

        // The footer is wired only if the user has not dismissed it before; otherwise the footer
        // and its placeholder are both hidden.
        if (!AppUtils.isWriteStoryFooterHidden(getContext())) {
            setupFooter();
        } else {
            footer.setVisibility(View.GONE);
            invisible_footer.setVisibility(View.GONE);
        }

        setupAdapter();

        // Created after the adapters so that loadMoreItems works against the list and filter set
        // up above.
        paginatedRecyclerView = new PaginatedRecyclerView(storiesGridView, paginateListener);
        paginatedRecyclerView.init();
    }

    /**
     * Offset of the next page; for example, currentPage 3 gives 30.
     */
    private Integer getPageOffset() {
        return currentPage * PAGE_LIMIT;
    }

    /**
     * Sets up a grid that starts with one column, the story adapter and an ad wrapper that
     * replaces it as the RecyclerView adapter; the real column count is set on first layout.
     */
    private void setupAdapter() {
        storiesGridView.setHasFixedSize(true);
        mLayoutManager = new WrapContentGridLayoutManager(getContext(), 1);
        storiesGridView.setLayoutManager(mLayoutManager);


        popularStoriesTabGridAdapter = new PopularStoriesTabGridAdapter(
                getRetrofitRemoteDataRepository(),
                getLocalDataRepository(),
                getToken(),
                getContext(),
                storyMetadatas,
                storyClickedListener
        );
        // set the adapter object to the Recyclerview
        storiesGridView.setAdapter(popularStoriesTabGridAdapter);

        // One-shot listener: runs on the first layout, once the grid's width is known, then
        // removes itself.
        storiesGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(storiesGridView == null) {
                    return;
                }
                // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older versions
                // only have removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    storiesGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    storiesGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int width = storiesGridView.getMeasuredWidth();
                float singleColumnWidth = getActivity().getResources().getDimension(R.dimen.popular_tab_stories_image_width_plus_margin);
                // Columns are the whole column widths that fit; for example, 1080px wide with
                // 320px per column gives floor(3.375) = 3.
                spanCount = (int) Math.floor(width / singleColumnWidth);
                // A width smaller than one column gives 0, so at least one column is kept.
                mLayoutManager.setSpanCount(spanCount > 0 ? spanCount : 1);
                mLayoutManager.requestLayout();

                // The native step passed to the wrapper grows with the column count: 3 columns
                // give 3 * 4 + 1 = 13.
                appodealWrapperAdapter.setNativeStep((spanCount * 4) + 1);
                mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int i) {
                        // ad items take the full row
                        if(appodealWrapperAdapter.getItemViewType(i) != 600) {
                            return 1;
                        }

                        return spanCount;
                    }
                });
            }
        });

        // The listener above uses appodealWrapperAdapter; it is assigned here, before the layout
        // pass that runs the listener.
        appodealWrapperAdapter = new AppodealWrapperAdapter<PopularStoriesTabGridAdapter.ViewHolder>(popularStoriesTabGridAdapter, 3);
        // Replaces the plain adapter set above, so the grid shows the wrapper, which delegates to
        // popularStoriesTabGridAdapter.
        storiesGridView.setAdapter(appodealWrapperAdapter);
    }

    /**
     * Releases the wrapper's native ads before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if(appodealWrapperAdapter != null) {
            appodealWrapperAdapter.destroyNativeAds();
        }
        super.onDestroy();
    }

    /**
     * Slides the footer down by its own height over 300 ms.
     */
    @Subscribe
    public void onEvent(HideCreateStoryFooterEvent hideCreateStoryFooterEvent) {
        endOfScrollToolbarAnimate(footer.getHeight());
    }

    /**
     * The visibility change is posted to the view's queue; the field is checked again when the
     * runnable runs, because unbinding in the meantime sets it to null.
     */
    private void showProgressWindow(final boolean show) {
        if (progressWindow != null) {
            progressWindow.post(new Runnable() {
                @Override
                public void run() {
                    if (progressWindow != null) {
                        progressWindow.setVisibility(show ?
                                View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Returns the arguments bundle, or a new one, with the grid's vertical scroll offset added;
     * the offset is written only while storyMetadatas and the grid exist.
     */
    @Override
    protected Bundle createPageBundle() {
        Bundle bundle = new Bundle();
        if(storyMetadatas != null) {
            if(getArguments() != null) { // reuse the arguments bundle if there is one
                bundle = getArguments();
            }
            if(storiesGridView != null) {
                bundle.putInt(SCROLL_VIEW_POSITION_KEY, storiesGridView.getScrollY());
            }
        }
        return bundle;
    }

    @Override
    public int getPageIndex() {
        // Looks up key 2 in ExploreFragment.tabPositionsMap; unboxing throws NullPointerException
        // if the key is absent.
        return ExploreFragment.tabPositionsMap.get(2);
    }

    /**
     * Only records the hidden state; the footer's position changes through
     * endOfScrollToolbarAnimate.
     */
    private void hideFooter() {
        footerIsVisible = false;
        AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
    }

    private void endOfScrollToolbarAnimate(float finishValue) {
        // Animates from the footer's current translation to finishValue, so a repeated event
        // continues from wherever the last one stopped.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(footer), finishValue).setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (Float) animation.getAnimatedValue();

                // If the views are unbound mid-animation, the animation cancels itself instead of
                // touching null views.
                if (footer != null && invisible_footer != null) {
                    ViewHelper.setTranslationY(footer, value);
                    invisible_footer.setVisibility(View.GONE);
                } else {
                    valueAnimator.cancel();
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * A category change replaces the OR condition with the event's category and reloads from the
     * first page.
     */
    @Subscribe
    public void onEvent(FilterChangedEvent filterChangedEvent) {
        filterByObject.setOrConditionObject(filterChangedEvent.getCategoryRef(), null);
        requestFreshData();
    }

    @Subscribe
    public void onEvent(NewExploreFilterEvent newExploreFilterEvent) {
        // Only events flagged for explore trigger a reload.
        if (newExploreFilterEvent.isExplore()) {
            filterByObject = FilterUtils.addNewValuesToFilterObject(false, filterByObject);
            requestFreshData();
        }
    }

    /**
     * Clears the shown list, resets currentPage to 0 and refilters to offset 0, then marks more
     * data as available so paging can start again. If storyMetadatas is null the reset is skipped,
     * but paging is still re-enabled.
     */
    private void requestFreshData() {
        if(storyMetadatas != null) {
            storyMetadatas.clear();
            if(popularStoriesTabGridAdapter != null && storiesGridView != null) {
                storiesGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(popularStoriesTabGridAdapter != null) {
                                popularStoriesTabGridAdapter.notifyDataSetChanged();
                            }
                        }
                        catch(IndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            currentPage = 0;
            refreshFilter();
        }

        if(paginatedRecyclerView != null) {
            paginatedRecyclerView.clearRecyclerViewPool();
            paginatedRecyclerView.setHasMoreDataToLoad(true);
        }

    }

    @Subscribe
    public void onEvent(InternetConnectionChangedEvent internetConnectionChangedEvent) {
        // Only a reconnect reloads; losing the connection changes nothing here.
        if (internetConnectionChangedEvent.isInternetOn()) {
            requestFreshData();
        }
    }

    /**
     * Unregisters from EventBus, unbinds the views, empties the list and drops the adapter and
     * filter state; event handlers read footer and filterByObject, so unregistering comes before
     * those are cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // UnRegister EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Unbind Butter Knife.
        unbinder.unbind();

        // The shared list is cleared and the adapter notified before the adapter reference is
        // dropped.
        if(storyMetadatas != null) {
            storyMetadatas.clear();
        }
        if(popularStoriesTabGridAdapter != null) {
            popularStoriesTabGridAdapter.notifyDataSetChanged();
            popularStoriesTabGridAdapter = null;
        }

        clearAlloc();
    }
}
