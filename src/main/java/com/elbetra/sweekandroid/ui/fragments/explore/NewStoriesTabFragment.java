/*
 * Shows a grid of stories sorted by first-published time, newest first, loaded ten at a time for
 * at most five pages, with native ad rows and a create-story footer that can be dismissed.
 * initView builds the filter, adapter and paginator. The paginate listener sends requests built
 * from filterObject, and the success listener appends each result to storyMetadatas, which is the
 * same list the adapter draws from. Each success then advances currentPage and recomputes the
 * offset. EventBus events reset the list through requestFreshData. Subscriptions last from onStart
 * until onDestroyView, which also unbinds the views, so deferred callbacks recheck their views for
 * null.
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

public class NewStoriesTabFragment extends ExplorePagerFragment {

    @BindView(R.id.new_stories_grid_view)
    RecyclerView storiesGridView;

    @BindView(R.id.create_story_text_view)
    TextView createStoryTextView;

    @BindView(R.id.progress_window)
    RelativeLayout progressWindow;

    @BindView(R.id.footer)
    RelativeLayout footer;

    @BindView(R.id.invisible_footer)
    View invisible_footer;

    @BindView(R.id.no_reading_language_results_layout)
    RelativeLayout noResultsLayout;

    private PopularStoriesTabGridAdapter popularStoriesTabGridAdapter;
    private StoryMetadataList storyMetadatas = new StoryMetadataList();

    /**
     * Page size sent as the request limit; each appended page advances the offset by this amount.
     */
    private static final int PAGE_LIMIT = 10;
    /**
     * Caps the grid at five appended pages (fifty stories); responses after that are dropped and
     * paging stops.
     */
    private static final int MAX_NO_OF_PAGES = 5;
    /**
     * Number of pages appended so far; getPageOffset multiplies it by PAGE_LIMIT, so after two
     * pages the next request starts at offset 20.
     */
    private int currentPage = 0;

    private WrapContentGridLayoutManager mLayoutManager;

    private Unbinder unbinder;

    private PaginatedRecyclerView paginatedRecyclerView;

    /**
     * Cleared by hideFooter so the scroll listener runs hideFooter only on the first scroll state
     * change.
     */
    private boolean footerIsVisible = true;

    private static final String SCROLL_VIEW_POSITION_KEY = "SCROLL_VIEW_POSITION_KEY";
    private FilterObject filterObject;
    private FilterByObject filterByObject;
    private AppodealWrapperAdapter<PopularStoriesTabGridAdapter.ViewHolder> appodealWrapperAdapter;

    /**
     * Called by PaginatedRecyclerView when more rows are wanted; it reuses filterObject as
     * prepared by the last refreshFilter call, so its offset already points past the appended
     * pages.
     */
    private PaginatedRecyclerView.PaginateListener paginateListener = new PaginatedRecyclerView.PaginateListener() {
        @Override
        public void loadMoreItems() {
            if (AppUtils.haveNetworkConnection(getContext())) {
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.setIsLoading(true);
                }
                String loggedUserReadingLanguage = AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(getContext());
                getRetrofitRemoteDataRepository().getStoryMetadatas(getToken(), loggedUserReadingLanguage, filterObject, getAllStoryMetadatasRequestListener, false, true);
                // The scroll event is logged only for pages after the first, so the initial load
                // does not count as scrolling.
                if (currentPage > 0) {
                    new EventFactory(getContext(), AppEventType.SCROLL_UNDISCOVERED_LIST).syncEvent(getRetrofitRemoteDataRepository());
                }
            } else {
                // Without a connection, paging is switched off and only requestFreshData turns it
                // back on, for example when connectivity returns.
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.setHasMoreDataToLoad(false);
                }
                showProgressWindow(false);
                Toast.makeText(getContext(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Passed to the adapter: the progress overlay stays up between the start and finish of opening
     * a story.
     */
    private StoryClickedListener storyClickedListener = new StoryClickedListener() {
        @Override
        public void onStartLoading(Story item) {
            new EventFactory(getContext(), AppEventType.OPEN_STORY_PAGE_FROM_EXPLORE_UNDISCOVERED, item).syncEvent(getRetrofitRemoteDataRepository());
            showProgressWindow(true);
        }

        @Override
        public void onFinishedLoading() {
            showProgressWindow(false);
        }
    };

    /**
     * Receives every page request; the outcome decides whether rows are appended, the empty layout
     * is shown or paging ends.
     */
    private GetAllStoryMetadatasRequestListener getAllStoryMetadatasRequestListener = new GetAllStoryMetadatasRequestListener() {

        @Override
        public void onRequestSuccess(StoryMetadataList storyMetadataList) {
            SLog.d(getClass().getName(), "Story metadatas retrieved successfully, total: " + storyMetadataList.size());

            try {
                showProgressWindow(false);
                // Once five pages have been appended, further responses are discarded and both
                // loading and paging are stopped.
                if (currentPage < MAX_NO_OF_PAGES) {

                    if (paginatedRecyclerView != null) {
                        paginatedRecyclerView.clearRecyclerViewPool();
                        // Only a full page suggests more data: seven items ends paging, and ten
                        // keeps it going.
                        paginatedRecyclerView.setHasMoreDataToLoad(storyMetadataList != null && !storyMetadataList.isEmpty() && storyMetadataList.size() >= 10);
                    }

                    // An empty first page means no stories match, so the no-results layout is
                    // shown instead of the grid rows.
                    if (currentPage == 0 && storyMetadataList.isEmpty()) {
                        noResultsLayout.setVisibility(View.VISIBLE);
                        storyMetadatas.clear();

                        if (storiesGridView != null) {
                            // Posting defers the adapter notification until the current layout or
                            // scroll pass ends; an IndexOutOfBoundsException during the refresh is
                            // printed and ignored.
                            storiesGridView.post(() -> {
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
                        if (noResultsLayout != null)
                            noResultsLayout.setVisibility(View.GONE);
                        // The page is counted before refreshFilter runs, so the next request's
                        // offset moves past it: after the first page, 1 × 10 = 10.
                        currentPage++;

                        if (storyMetadatas == null) {
                            storyMetadatas = new StoryMetadataList();
                        }
                        // storyMetadatas is the list instance given to the adapter, so appending
                        // here is what makes the new rows visible once notified.
                        storyMetadatas.addAll(storyMetadataList);

                        paginatedRecyclerView.clearRecyclerViewPool();
                        if (storiesGridView != null) {
                            storiesGridView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (popularStoriesTabGridAdapter != null) {
                                            popularStoriesTabGridAdapter.notifyDataSetChanged();
                                        }
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        refreshFilter();
                    }
                } else {
                    if (paginatedRecyclerView != null) {
                        paginatedRecyclerView.setIsLoading(false);
                        paginatedRecyclerView.setHasMoreDataToLoad(false);
                    }
                }
            } catch (Exception e) {
                SLog.d(PopularStoriesFragment.class.getName(), "Fragment not attached to activity, do nothing");
                e.printStackTrace();
            }
        }

        // A failure stops paging, so further scrolling does not retry until requestFreshData
        // re-enables loading.
        @Override
        public void onRequestFailed(Throwable t) {
            t.printStackTrace();
            if (paginatedRecyclerView != null) {
                paginatedRecyclerView.setHasMoreDataToLoad(false);
            }
            showProgressWindow(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    protected void viewCreated(View view) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.undiscovered_tab_fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Resets paging and builds the default filter. The category condition is set only when a
     * non-zero category is selected. The footer is either wired up or hidden according to the
     * stored preference. The adapter must exist before PaginatedRecyclerView is attached to the
     * grid.
     */
    private void initView() {

        //set current page to 0
        currentPage = 0;

        //init filter object
        filterObject = new FilterObject();
        filterByObject = new FilterByObject();

        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(0);
        filterByObject.setIsClassic(0);

        if (AppUtils.getSelectedCategoryId() != null && !AppUtils.getSelectedCategoryId().equals(0)) {
            filterByObject.setOrConditionObject(AppUtils.getSelectedCategoryId() != 0 ? AppUtils.getSelectedCategoryId() : null, null);
        }

        filterObject.setFilterByObject(filterByObject);

        //refresh filter and add default settings
        refreshFilter();

        //init footer
        if (!AppUtils.isWriteStoryFooterHidden(getContext())) {
            setupFooter();
        } else {
            footer.setVisibility(View.GONE);
            invisible_footer.setVisibility(View.GONE);
        }

        //setup adapter
        setupAdapter();

        //add pagination listener
        paginatedRecyclerView = new PaginatedRecyclerView(storiesGridView, paginateListener);
        paginatedRecyclerView.init();
    }

    /**
     * Prepares filterObject for the next request. It sets the offset from currentPage and forces
     * newest-first sorting. filterObject takes the current filterByObject only when that object
     * carries complex OR conditions. The value FilterUtils returns at the end becomes
     * filterByObject, so the next call is the one that attaches it.
     */
    private void refreshFilter() {
        if (filterByObject != null && filterByObject.getOrComplexConditionObjects() != null) {
            filterObject.setFilterByObject(filterByObject);
        }
        if (filterByObject != null) {
            filterByObject.setIsClassic(0);
        }
        if (filterObject != null) {
            filterObject.setOffset(getPageOffset());
            filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.FIRST_PUBLISHED_TIME, SortByObject.SortOrder.DESC));
        }

        filterByObject = FilterUtils.addNewValuesToFilterObject(false, filterByObject);
    }

    /**
     * Any scroll state change marks the footer hidden on the first occurrence. A touch on the
     * footer either closes it or starts story creation.
     */
    private void setupFooter() {
        footer.bringToFront();
        footer.requestFocusFromTouch();
        storiesGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (footerIsVisible) {
                    hideFooter();
                }
            }
        });

        footer.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // getCompoundDrawables()[2] is the end (right) drawable, so with a right edge of
                // 1000 px and a 48 px drawable, touches at raw X 952 or more count as the close
                // icon.
                if (event.getRawX() >= (createStoryTextView.getRight() - createStoryTextView.getCompoundDrawables()[2].getBounds().width())) {
                    // touch on the right drawable closes the footer
                    hideFooter();
                    return true;
                }

                // Any other down touch logs the event, then opens story creation for a logged-in
                // user or the login dialog otherwise; either way the footer is marked hidden for
                // good.
                new EventFactory(getContext(), AppEventType.START_NEW_STORY_FROM_EXPLORE).syncEvent(getRetrofitRemoteDataRepository());
                if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
                    Intent createStory = new Intent(getContext(), CreateStoryActivity.class);
                    startActivity(createStory);

                    ((MainActivity) getActivity()).selectNavigationItem(2);

                } else {
                    DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
                }
                AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
                hideFooter();
            }
            // Only the close-icon touch consumes the event.
            return false;
        });
    }

    /**
     * Offset of the next page: currentPage 3 gives 30.
     */
    private Integer getPageOffset() {
        return currentPage * PAGE_LIMIT;
    }

    /**
     * The grid starts with one column and is resized once its width is known. The adapter finally
     * attached is the ad wrapper around the story adapter, replacing the plain adapter set first.
     */
    private void setupAdapter() {
        storiesGridView.setHasFixedSize(true);
        mLayoutManager = new WrapContentGridLayoutManager(getContext(), 1);
        storiesGridView.setLayoutManager(mLayoutManager);

        popularStoriesTabGridAdapter = new PopularStoriesTabGridAdapter(getRetrofitRemoteDataRepository(), getLocalDataRepository(),
                getToken(), getContext(), storyMetadatas, storyClickedListener);
        storiesGridView.setAdapter(popularStoriesTabGridAdapter);
        if (storiesGridView.getViewTreeObserver() != null) {
            storiesGridView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // This runs on a later layout pass, after appodealWrapperAdapter has
                            // been created below, and removes itself so the column count is
                            // computed once.
                            if (storiesGridView != null) {
                                if (Build.VERSION.SDK_INT
                                        >= Build.VERSION_CODES.JELLY_BEAN) {
                                    storiesGridView.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                } else {
                                    storiesGridView.getViewTreeObserver()
                                            .removeGlobalOnLayoutListener(this);
                                }
                                // Column count is the measured width divided by one item's width
                                // plus margin, rounded down: 1080 px over 300 px gives 3 columns,
                                // and an ad step of 3 × 4 + 1 = 13.
                                int widthDivider = (int) Math.floor(storiesGridView.getMeasuredWidth() / getActivity().getResources().getDimension(R.dimen.popular_tab_stories_image_width_plus_margin));
                                mLayoutManager.setSpanCount(widthDivider > 0 ? widthDivider : 1);
                                mLayoutManager.requestLayout();

                                appodealWrapperAdapter.setNativeStep(widthDivider * 4 + 1);
                                // Items of view type 600 span all columns; every other item takes
                                // one column.
                                mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {

                                        // native ads take the whole row
                                        if (appodealWrapperAdapter.getItemViewType(position) == 600) {
                                            return widthDivider;
                                        } else return 1;
                                    }
                                });

                            }
                        }
                    });
        }

        appodealWrapperAdapter = new AppodealWrapperAdapter<PopularStoriesTabGridAdapter.ViewHolder>(popularStoriesTabGridAdapter, 3);
        storiesGridView.setAdapter(appodealWrapperAdapter);

    }

    /**
     * Slides the footer down by its own height, moving it out of view.
     */
    @Subscribe
    public void onEvent(HideCreateStoryFooterEvent event) {
        endOfScrollToolbarAnimate(footer.getHeight());
    }

    /**
     * Saves the last visible item position before stopping.
     */
    @Override
    public void onStop() {
        if (mLayoutManager != null) {
            int scrollPosition = mLayoutManager.findLastVisibleItemPosition();
            AppUtils.setPopularTabScrollPosition(getContext(), scrollPosition);
        }
        super.onStop();
    }

    /**
     * The visibility change is posted to the view's queue and rechecked there, because the view
     * may be unbound by the time it runs.
     */
    private void showProgressWindow(boolean isActive) {
        if (progressWindow != null)
            progressWindow.post(() -> {
                if (progressWindow != null) progressWindow.setVisibility(isActive ? View.VISIBLE : View.GONE);
            });
    }

    /**
     * Reuses the fragment's arguments bundle when there is one, adding the grid's vertical scroll
     * offset; if storyMetadatas is null, an empty bundle is returned.
     */
    @Override
    protected Bundle createPageBundle() {
        Bundle bundle = new Bundle();

        if (storyMetadatas != null) {
            if (getArguments() != null) {
                bundle = getArguments();
            }

            if (storiesGridView != null) {
                bundle.putInt(SCROLL_VIEW_POSITION_KEY, storiesGridView.getScrollY());
            }
        }

        return bundle;
    }

    @Override
    public int getPageIndex() {
        // Returns the position stored under key 4 in ExploreFragment.tabPositionsMap.
        return ExploreFragment.tabPositionsMap.get(4);
    }

    /**
     * Only clears the flag and stores the hidden preference; the sliding animation is started by
     * onEvent(HideCreateStoryFooterEvent).
     */
    private void hideFooter() {
        footerIsVisible = false;
        AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
    }

    /**
     * Animates the footer's translationY from its current value to the given value over 300 ms,
     * also hiding invisible_footer on each frame.
     */
    private void endOfScrollToolbarAnimate(float to) {
        ValueAnimator slideAnimator = ValueAnimator
                .ofFloat(ViewHelper.getTranslationY(footer), to).setDuration(300);

        slideAnimator.addUpdateListener(animation -> {
            float value = ((Float) (animation.getAnimatedValue()));

            if (footer != null && invisible_footer != null) {
                ViewHelper.setTranslationY(footer, value);
                invisible_footer.setVisibility(View.GONE);
            }

        });

        slideAnimator.start();
    }

    /**
     * A category change replaces the OR condition with the new category and restarts loading from
     * the first page.
     */
    @Subscribe
    public void onEvent(FilterChangedEvent event) {
        filterByObject.setOrConditionObject(event.getCategoryRef(), null);
        requestFreshData();
    }

    /**
     * Empties the shared list, resets currentPage to zero and sets the filter offset back to 0. It
     * then re-enables paging. It sends no request itself; loading resumes through the paginate
     * listener.
     */
    private void requestFreshData() {
        if (storyMetadatas != null) {
            storyMetadatas.clear();
            if (popularStoriesTabGridAdapter != null) {
                if (storiesGridView != null) {
                    storiesGridView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (popularStoriesTabGridAdapter != null) {
                                    popularStoriesTabGridAdapter.notifyDataSetChanged();
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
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
    public void onEvent(InternetConnectionChangedEvent event) {
        if (event.isInternetOn()) {
            requestFreshData();
        }
    }

    @Subscribe
    public void onEvent(NewExploreFilterEvent event) {
        if (event.isExplore()) {
            filterByObject = FilterUtils.addNewValuesToFilterObject(false, filterByObject);
            requestFreshData();
        }
    }

    /**
     * Clears the list and adapter and drops the filters before unbinding, so late callbacks find
     * null references. Unregistering here balances the registration in onStart.
     */
    @Override
    public void onDestroyView() {

        if (storyMetadatas != null) {
            storyMetadatas.clear();
        }

        if (popularStoriesTabGridAdapter != null) {
            popularStoriesTabGridAdapter.notifyDataSetChanged();
            popularStoriesTabGridAdapter = null;
        }

        clearAlloc();

        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    private void clearAlloc() {
        filterByObject = null;
        filterObject = null;
    }
}
