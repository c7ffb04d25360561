/*
 * Shows featured, non-classic stories in a paged grid with ads mixed in, plus an optional footer
 * that invites the user to start writing. initView builds a request filter (limit 10, offset 0,
 * featured only, plus any selected category) and then wires the adapters and a
 * PaginatedRecyclerView. When more items are needed, paginateListener requests a page with that
 * filter, and getAllStoryMetadatasRequestListener appends the results to storyMetadatas, the list
 * the grid adapter reads. It then advances currentPage and recomputes the offset. EventBus events
 * for category, filter and connectivity changes clear the list and reset to page zero; view fields
 * are bound in onCreateView and released in onDestroyView.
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

public class FeaturedStoriesTabFragment extends ExplorePagerFragment {

    /**
     * Key under which createPageBundle writes the grid's vertical scroll into the arguments
     * bundle.
     */
    private static final String SCROLL_VIEW_POSITION_KEY = "SCROLL_VIEW_POSITION_KEY";
    /**
     * Used both as the request limit and as the threshold that decides whether a further page may
     * exist.
     */
    private static final int PAGE_LIMIT = 10;
    /**
     * The same list object is handed to the grid adapter in setupAdapter, so later changes clear
     * it or append to it in place and then notify the adapter, rather than replacing it.
     */
    private StoryMetadataList storyMetadatas = new StoryMetadataList();
    private WrapContentGridLayoutManager mLayoutManager;
    private PopularStoriesTabGridAdapter popularStoriesTabGridAdapter;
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
    private Unbinder unbinder;
    /**
     * Set true in initView and cleared by hideFooter; the scroll listener only calls hideFooter
     * while it is true.
     */
    private boolean footerIsVisible;
    /**
     * Request filter sent with every page load; its offset is rewritten by refreshFilter after
     * each page and on reset.
     */
    private FilterObject filterObject;
    private FilterByObject filterByObject;
    /**
     * Number of non-empty or later pages received so far; the offset for the next request is
     * currentPage * PAGE_LIMIT.
     */
    private int currentPage = 0;
    private PaginatedRecyclerView paginatedRecyclerView;
    /**
     * Wraps the grid adapter and replaces it as the RecyclerView's adapter, so grid positions
     * include ad rows; the span lookup asks it for view types.
     */
    private AppodealWrapperAdapter<PopularStoriesTabGridAdapter.ViewHolder> appodealWrapperAdapter;

    /**
     * Handles each page response: it toggles pagination, shows the empty state or appends the
     * page, and prepares the filter for the next page.
     */
    private GetAllStoryMetadatasRequestListener getAllStoryMetadatasRequestListener =
            new GetAllStoryMetadatasRequestListener() {
                @Override
                public void onRequestSuccess(final StoryMetadataList storyMetadataList) {
                    SLog.d(getClass().getName(),
                            "Story metadatas retrieved successfully, total: " + storyMetadataList.size());
                    // Any exception from the view work below is caught and logged as the fragment
                    // being detached, so a late response after the view is gone does not crash.
                    try {
                        showProgressWindow(false);
                        if (paginatedRecyclerView != null) {
                            paginatedRecyclerView.clearRecyclerViewPool();
                            // A full page may have a successor: 10 results keep loading enabled,
                            // while 7 or 0 results stop further page requests.
                            paginatedRecyclerView.setHasMoreDataToLoad(
                                    storyMetadataList != null &&
                                            !storyMetadataList.isEmpty() &&
                                            storyMetadataList.size() >= PAGE_LIMIT);
                        }

                        // Only an empty first page shows the no-results layout; an empty later
                        // page goes to the else branch and still increments currentPage.
                        if (currentPage == 0 && storyMetadataList.isEmpty()) {
                            noResultsLayout.setVisibility(View.VISIBLE);
                            storyMetadatas.clear();
                            if (popularStoriesTabGridAdapter != null && storiesGridView != null) {
                                // Notifying through post runs after the current layout pass; a
                                // stale index during that pass is caught and only printed.
                                storiesGridView.post(
                                        () -> {
                                            try {
                                                if (popularStoriesTabGridAdapter != null) {
                                                    popularStoriesTabGridAdapter.notifyDataSetChanged();
                                                }
                                            } catch (IndexOutOfBoundsException e) {
                                                e.printStackTrace();
                                            }
                                        });
                            }
                        } else {
                            if(noResultsLayout != null){
                                noResultsLayout.setVisibility(View.GONE);
                            }
                            // Advanced before refreshFilter so the new offset points past this
                            // page: after the first page, currentPage is 1 and the offset becomes
                            // 10.
                            currentPage++;
                            if (storyMetadatas == null) {
                                storyMetadatas = new StoryMetadataList();
                            }
                            // Appends rather than replaces, so the grid grows page by page until
                            // requestFreshData clears it.
                            storyMetadatas.addAll(storyMetadataList);
                            if (popularStoriesTabGridAdapter != null && storiesGridView != null) {
                                paginatedRecyclerView.clearRecyclerViewPool();
                                storiesGridView.post(
                                        () -> {
                                            try {
                                                if (popularStoriesTabGridAdapter != null) {
                                                    popularStoriesTabGridAdapter.notifyDataSetChanged();
                                                }
                                            } catch (IndexOutOfBoundsException e) {
                                                e.printStackTrace();
                                            }
                                        });
                            }

                            // Recomputes the offset and sort on filterObject, ready for the next
                            // loadMoreItems call.
                            refreshFilter();
                        }
                    } catch (Exception e) {
                        SLog.d(PopularStoriesFragment.class.getName(),
                                "Fragment not attached to activity, do nothing");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFailed(Throwable exception) {
                    // Turning loading off stops further page requests until requestFreshData turns
                    // it back on.
                    exception.printStackTrace();
                    if (paginatedRecyclerView != null) {
                        paginatedRecyclerView.setHasMoreDataToLoad(false);
                    }
                    showProgressWindow(false);
                }
            };


    private PaginatedRecyclerView.PaginateListener paginateListener =
            new PaginatedRecyclerView.PaginateListener() {
                @Override
                public void loadMoreItems() {
                    if (AppUtils.haveNetworkConnection(getContext())) {
                        if (paginatedRecyclerView != null) {
                            // Marks a request in flight; the response listener toggles loading
                            // again through setHasMoreDataToLoad.
                            paginatedRecyclerView.setIsLoading(true);
                        }
                        // The logged-in user's reading language is sent with every page request,
                        // next to the filter.
                        String readingLanguage =
                                AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(getContext());
                        getRetrofitRemoteDataRepository()
                                .getStoryMetadatas(
                                        getToken(),
                                        readingLanguage,
                                        filterObject,
                                        getAllStoryMetadatasRequestListener,
                                        false,
                                        true);

                        if (currentPage > 0) {
                            // don't send event on initial call
                            EventFactory eventFactory = new EventFactory(getContext(), AppEventType.SCROLL_FEATURED_LIST);
                            eventFactory.syncEvent(getRetrofitRemoteDataRepository());
                        }
                    } else {
                        // Offline: paging stops and a toast is shown; an
                        // InternetConnectionChangedEvent reporting the connection back calls
                        // requestFreshData to re-enable it.
                        if (paginatedRecyclerView != null) {
                            paginatedRecyclerView.setHasMoreDataToLoad(false);
                        }
                        showProgressWindow(false);
                        Toast.makeText(
                                getContext(),
                                getString(
                                        com.elbetra.sweekandroid.R.string.no_internet_access),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Views must be bound before initView, which reads footer, storiesGridView and the other
        // bound fields.
        unbinder = ButterKnife.bind(this, rootView);

        initView();

        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popular_tab_fragment;
    }

    /**
     * Builds the next request from current state: it attaches filterByObject when it has OR
     * conditions, sets offset = currentPage * 10 (page 2 gives 20) and sorts by like count
     * descending.
     */
    private void refreshFilter() {
        if (filterObject == null) {
            filterObject = new FilterObject();
        }
        if (filterByObject != null && filterByObject.getOrComplexConditionObjects() != null) {
            filterObject.setFilterByObject(filterByObject);
        }
        filterObject.setOffset(getPageOffset());
        filterObject.setSortByObject(
                new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC));
        // The object returned here is stored in filterByObject, but it is only attached to
        // filterObject on the next refreshFilter call.
        filterByObject = FilterUtils.addNewValuesToFilterObject(false, filterByObject);
    }

    @Override
    protected void viewCreated(View rootView) {
    }

    /**
     * Brings the write-story footer above the grid, hides it on any scroll state change, and
     * handles taps on it.
     */
    private void setupFooter() {
        footer.bringToFront();
        footer.requestFocusFromTouch();
        storiesGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(footerIsVisible){
                    hideFooter();
                }
            }
        });

        footer.setOnTouchListener(
                (view, motionEvent) -> {
                    // On a press, a raw X at or beyond the text view's right edge minus the width
                    // of its right compound drawable (index 2) counts as the cancel icon; any
                    // other press starts a new story.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // if user press cancel button
                        if (motionEvent.getRawX()
                                >= (createStoryTextView.getRight()
                                - createStoryTextView.getCompoundDrawables()[2].getBounds().width())) {
                            hideFooter();
                            return true;
                        }
                        // go to story screen to start writting
                        else {
                            EventFactory eventFactory = new EventFactory(getContext(), AppEventType.START_NEW_STORY_FROM_EXPLORE);
                            eventFactory.syncEvent(getRetrofitRemoteDataRepository());

                            // Guests get the login dialog instead of the editor; either way the
                            // footer is marked hidden afterwards.
                            if (!AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
                                DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
                            } else {
                                startActivity(new Intent(getContext(), CreateStoryActivity.class));
                                ((MainActivity) getActivity()).selectNavigationItem(2);
                            }
                            // Persisting this flag means later initView calls skip setupFooter and
                            // hide both footers.
                            AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
                            hideFooter();
                        }
                    }

                    // Returning false for other actions and for the write branch lets the touch
                    // continue to other handlers.
                    return false;
                });
    }

    @Override
    public void onStop() {
        // Saves the last visible grid position in preferences; mLayoutManager is null until
        // setupAdapter has run.
        if (mLayoutManager != null) {
            int scrollPosition = mLayoutManager.findLastVisibleItemPosition();
            AppUtils.setPopularTabScrollPosition(getContext(), scrollPosition);
        }

        super.onStop();
    }

    /**
     * Drops both filter objects on view destruction; initView creates fresh ones on the next
     * onCreateView.
     */
    private void clearAlloc() {
        filterByObject = null;
        filterObject = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both onStart and onResume register; the check avoids registering the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Resets paging and filter state for a new view, then sets up the footer, the adapters and
     * pagination, in that order.
     */
    private void initView() {
        footerIsVisible = true;
        currentPage = 0;
        filterObject = new FilterObject();
        filterByObject = new FilterByObject();
        storyMetadatas = new StoryMetadataList();
        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(0);
        filterByObject.setIsFeatured(1);
        filterByObject.setIsClassic(0);
        filterObject.setFilterByObject(filterByObject);
        // A null or 0 category id adds no category condition; any other id becomes the OR
        // condition.
        if (AppUtils.getSelectedCategoryId() != null && !AppUtils.getSelectedCategoryId().equals(0)) {
            filterByObject.setOrConditionObject(AppUtils.getSelectedCategoryId() != 0 ? AppUtils.getSelectedCategoryId() : null, null);
        }
        refreshFilter();

        // The footer is only wired while the user has not dismissed it; otherwise it and its
        // placeholder are removed from layout.
        if (!AppUtils.isWriteStoryFooterHidden(getContext())) {
            setupFooter();
        } else {
            footer.setVisibility(View.GONE);
            invisible_footer.setVisibility(View.GONE);
        }

        // The adapters must be attached before PaginatedRecyclerView is built on the same grid.
        setupAdapter();

        paginatedRecyclerView = new PaginatedRecyclerView(storiesGridView, paginateListener);
        paginatedRecyclerView.init();
    }

    /**
     * Example: currentPage 3 with PAGE_LIMIT 10 gives offset 30.
     */
    private Integer getPageOffset() {
        return currentPage * PAGE_LIMIT;
    }

    private void setupAdapter() {
        storiesGridView.setHasFixedSize(true);
        // Starts with one column; the real span count is set once the grid has been measured.
        mLayoutManager =
                new WrapContentGridLayoutManager(getContext(), 1);
        storiesGridView.setLayoutManager(mLayoutManager);

        popularStoriesTabGridAdapter = new PopularStoriesTabGridAdapter(getRetrofitRemoteDataRepository(), getLocalDataRepository(),
                getToken(), getContext(), storyMetadatas, storyClickedListener);
        storiesGridView.setAdapter(popularStoriesTabGridAdapter);

        // Runs once after the first layout, when the grid's measured width is known, to fit as
        // many columns as the item width allows.
        storiesGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (storiesGridView == null) {
                    return;
                }
                // removeOnGlobalLayoutListener exists from API 16; older releases only offer
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    storiesGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    storiesGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Example: a measured width of 1080 px with a 340 px item-plus-margin dimension
                // gives floor(3.17) = 3 columns.
                int spanCount = (int) Math.floor(storiesGridView.getMeasuredWidth()
                        / getActivity().getResources().getDimension(R.dimen.popular_tab_stories_image_width_plus_margin));

                mLayoutManager.setSpanCount(spanCount > 0 ? spanCount : 1);
                mLayoutManager.requestLayout();

                // With 3 columns the native step is 13, i.e. four full rows of stories plus one.
                appodealWrapperAdapter.setNativeStep(spanCount * 4 + 1);

                // Every ordinary item takes one span, so ad rows need the full span count to sit
                // on their own row.
                mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int viewType = appodealWrapperAdapter.getItemViewType(position);
                        switch (viewType) {
                            // native ad items fill the whole row
                            case 600: {
                                return spanCount;
                            }

                            default: {
                                return 1;
                            }
                        }
                    }
                });
            }
        });

        // Replaces the adapter set above; the layout listener runs after this assignment, so
        // appodealWrapperAdapter is non-null when it is used there.
        appodealWrapperAdapter = new AppodealWrapperAdapter<>(popularStoriesTabGridAdapter, 3);
        storiesGridView.setAdapter(appodealWrapperAdapter);
    }

    @Subscribe
    public void onEvent(HideCreateStoryFooterEvent hideCreateStoryFooterEvent) {
        // Slides the footer down by its own height instead of changing its visibility.
        endOfScrollToolbarAnimate(footer.getHeight());
    }

    /**
     * Visibility changes are posted to the view's queue, so this may be called from any callback;
     * it is skipped if the view was unbound before the post ran.
     */
    private void showProgressWindow(final boolean show) {
        if (progressWindow != null) {
            progressWindow.post(() -> {
                if (progressWindow != null) {
                    progressWindow.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    protected Bundle createPageBundle() {
        Bundle bundle = new Bundle();

        if (storyMetadatas != null) {
            bundle = getArguments() != null ? getArguments() : bundle;

            if (storiesGridView != null) {
                int scrollViewPosition = storiesGridView.getScrollY();
                bundle.putInt(SCROLL_VIEW_POSITION_KEY, scrollViewPosition);
            }
        }

        return bundle;
    }

    @Override
    public int getPageIndex() {
        return ExploreFragment.tabPositionsMap.get(0);
    }

    /**
     * Only records state and the preference; it does not move or hide the footer view itself.
     */
    private void hideFooter() {
        footerIsVisible = false;
        AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
    }

    private void endOfScrollToolbarAnimate(float y) {
        // Animates translationY from its current value to y over 300 ms; if the views are unbound
        // mid-animation, it cancels itself.
        final ValueAnimator animator =
                ValueAnimator.ofFloat(ViewHelper.getTranslationY(footer), y)
                        .setDuration(300);
        animator.addUpdateListener(
                valueAnimator -> {
                    float val = (Float) valueAnimator.getAnimatedValue();
                    if (footer != null && invisible_footer != null) {
                        ViewHelper.setTranslationY(footer, val);
                        invisible_footer.setVisibility(View.GONE);
                    } else {
                        animator.cancel();
                    }
                });
        animator.start();
    }

    @Subscribe
    public void onEvent(FilterChangedEvent filterChangedEvent) {
        // The event's category replaces the OR condition before the list is reset.
        filterByObject.setOrConditionObject(filterChangedEvent.getCategoryRef(), null);
        requestFreshData();
    }

    @Subscribe
    public void onEvent(NewExploreFilterEvent newFilter) {
        // Only filters meant for explore reset this list; other NewExploreFilterEvents are
        // ignored.
        if (newFilter.isExplore()) {
            filterByObject =
                    FilterUtils.addNewValuesToFilterObject(false, filterByObject);
            requestFreshData();
        }
    }

    /**
     * Does not fetch by itself: it empties the list, resets to page 0 with offset 0, and
     * re-enables loading so PaginatedRecyclerView can request the first page again.
     */
    private void requestFreshData() {
        if (storyMetadatas != null) {
            storyMetadatas.clear();
            if (popularStoriesTabGridAdapter != null && storiesGridView != null) {
                storiesGridView.post(
                        () -> {
                            try {
                                if (popularStoriesTabGridAdapter != null) {
                                    popularStoriesTabGridAdapter.notifyDataSetChanged();
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        });
            }
            currentPage = 0;
            refreshFilter();
        }
        if (paginatedRecyclerView != null) {
            paginatedRecyclerView.clearRecyclerViewPool();
            paginatedRecyclerView.setHasMoreDataToLoad(true);
        }
    }

    @Subscribe
    public void onEvent(InternetConnectionChangedEvent internetConnectionChangedEvent) {
        if (internetConnectionChangedEvent.isInternetOn()) {
            requestFreshData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        if (storyMetadatas != null) {
            storyMetadatas.clear();
        }
        if (popularStoriesTabGridAdapter != null) {
            popularStoriesTabGridAdapter.notifyDataSetChanged();
            popularStoriesTabGridAdapter = null;
        }
        clearAlloc();
    }

    /**
     * Shows the progress window while a tapped story loads and logs an open-story event.
     */
    private StoryClickedListener storyClickedListener = new StoryClickedListener() {
        @Override
        public void onStartLoading(Story story) {
            EventFactory eventFactory = new EventFactory(getContext(), AppEventType.OPEN_STORY_PAGE_FROM_OTHER, story);
            eventFactory.syncEvent(getRetrofitRemoteDataRepository());
            showProgressWindow(true);
        }

        @Override
        public void onFinishedLoading() {
            showProgressWindow(false);
        }
    };

}
