/*
 * Shows a paginated grid of stories, sorted by likes and filtered by the FilterByObject built in
 * initView, with a dismissible create-story footer and full-width native ad rows. initView builds
 * the filter and adapter and hands paginateListener to a PaginatedRecyclerView. Each loadMoreItems
 * call sends filterObject to the remote repository; the success handler then appends the page to
 * storyMetadatas, advances currentPage and calls refreshFilter, so the next request's offset moves
 * forward. EventBus events for filter, connectivity and footer changes either reset paging through
 * requestFreshData or animate the footer. Bound views are nulled in onDestroyView, so posted
 * callbacks check them again before use.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class CompetitionsFragment extends ExplorePagerFragment {

    private static final String SCROLL_VIEW_POSITION_KEY = "SCROLL_VIEW_POSITION_KEY";
    /**
     * Page size sent as the request limit; it is also the threshold for deciding whether another
     * page may exist.
     */
    private static final int PAGE_LIMIT = 10;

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

    private AppodealWrapperAdapter<PopularStoriesTabGridAdapter.ViewHolder> appodealWrapperAdapter;
    private PopularStoriesTabGridAdapter popularStoriesTabGridAdapter;
    private FilterObject filterObject;
    private FilterByObject filterByObject;
    private StoryMetadataList storyMetadatas;
    /**
     * Number of non-empty pages appended since the last reset; getPageOffset multiplies it by
     * PAGE_LIMIT.
     */
    private int currentPage = 0;
    private boolean footerIsVisible;
    private PaginatedRecyclerView paginatedRecyclerView;
    private WrapContentGridLayoutManager mLayoutManager;
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must happen before initView, which reads footer, storiesGridView and the other
        // bound views.
        unbinder = ButterKnife.bind(this, view);

        initView();
        return view;
    }

    /**
     * Brings filterObject up to date for the next request. The offset comes from currentPage, so
     * after two full pages it is 2 * 10 = 20. The FilterByObject is copied into filterObject only
     * when it has or-complex conditions, and the sort is always reset to likes, descending.
     */
    private void refreshFilter() {
        if (filterObject == null) {
            filterObject = new FilterObject();
        }
        if (filterByObject != null && filterByObject.getOrComplexConditionObjects() != null) {
            filterObject.setFilterByObject(filterByObject);
        }
        filterObject.setOffset(getPageOffset());
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC));
        filterByObject = FilterUtils.addNewValuesToFilterObject(false, filterByObject);
    }

    /**
     * Installs the two ways of dismissing the footer: scrolling the grid, or tapping its
     * right-hand drawable. A tap elsewhere on the footer starts story creation or asks the user to
     * log in.
     */
    private void setupFooter() {
        footer.bringToFront();
        footer.requestFocusFromTouch();
        storiesGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // hideFooter only clears the flag and stores the preference, so any scroll state
                // change after the first one does nothing here.
                if (footerIsVisible) {
                    hideFooter();
                }
            }
        });
        footer.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Index 2 of getCompoundDrawables is the end (right) drawable. With a right edge
                // of 1000 and a drawable width of 48, a touch at raw x 952 or more counts as a tap
                // on that icon: the footer is dismissed and the event is consumed.
                if (event.getRawX() >= (createStoryTextView.getRight() - createStoryTextView
                        .getCompoundDrawables()[2].getBounds().width())) {
                    hideFooter();
                    return true;
                }
                new EventFactory(getContext(), AppEventType.START_NEW_STORY_FROM_EXPLORE)
                        .syncEvent(getRetrofitRemoteDataRepository());
                if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
                    startActivity(new Intent(getContext(), CreateStoryActivity.class));
                    ((MainActivity) getActivity()).selectNavigationItem(2);
                } else {
                    DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
                }
                // Whichever branch ran, the footer is marked hidden in preferences, so the next
                // initView hides it instead of calling setupFooter.
                AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
                hideFooter();
            }

            return false;
        });
    }

    /**
     * Saves the last visible adapter position before stopping. mLayoutManager is null if initView
     * never ran.
     */
    @Override
    public void onStop() {
        if (mLayoutManager != null) {
            int scrollPosition = mLayoutManager.findLastVisibleItemPosition();
            AppUtils.setPopularTabScrollPosition(getContext(), scrollPosition);
        }
        super.onStop();
    }

    private void clearAlloc() {
        filterObject = null;
        filterByObject = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus throws if a subscriber registers twice, and both onStart and onResume register,
        // so each checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private GetAllStoryMetadatasRequestListener getAllStoryMetadatasRequestListener = new GetAllStoryMetadatasRequestListener() {

        @Override
        public void onRequestFailed(@NonNull Throwable exception) {
            exception.printStackTrace();
            if (paginatedRecyclerView != null) {
                paginatedRecyclerView.setHasMoreDataToLoad(false);
            }
            showProgressWindow(false);
        }

        @Override
        public void onRequestSuccess(@NonNull StoryMetadataList items) {
            SLog.d(getClass().getName(), "Story metadatas retrieved successfully, total: " + items.size());
            try {
                showProgressWindow(false);
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.clearRecyclerViewPool();
                    // A page shorter than PAGE_LIMIT ends paging. For example, 7 items at a limit
                    // of 10 means there is no more data, while exactly 10 leaves paging on.
                    paginatedRecyclerView.setHasMoreDataToLoad(items != null && !items.isEmpty() && items
                            .size() >= PAGE_LIMIT);
                }
                // On the first page the old list is emptied, so a refresh replaces the stories
                // instead of appending to them.
                if (currentPage == 0) {
                    storyMetadatas.clear();
                }
                    if (currentPage == 0 && items.isEmpty()) {
                        noResultsLayout.setVisibility(View.VISIBLE);
                        if (popularStoriesTabGridAdapter != null && storiesGridView != null) {
                            // notifyDataSetChanged is posted to the view's queue instead of being
                            // called inside a layout or scroll callback, and
                            // IndexOutOfBoundsException from the grid is caught and logged.
                            storiesGridView.post(() -> {
                                try {
                                    if (popularStoriesTabGridAdapter != null) {
                                        popularStoriesTabGridAdapter.notifyDataSetChanged();
                                    }
                                } catch (IndexOutOfBoundsException exception) {
                                    exception.printStackTrace();
                                }
                            });
                        }
                    } else if (!items.isEmpty()) {
                        if (noResultsLayout != null) {
                            noResultsLayout.setVisibility(View.GONE);
                        }
                        // currentPage advances only for a non-empty page. For example, after a
                        // first page of 10 items it becomes 1, and refreshFilter below sets the
                        // next offset to 10.
                        currentPage++;
                        if (storyMetadatas == null) {
                            storyMetadatas = new StoryMetadataList();
                        }
                        storyMetadatas.addAll(items);

                        if (popularStoriesTabGridAdapter != null && storiesGridView != null) {
                            paginatedRecyclerView.clearRecyclerViewPool();
                            storiesGridView.post(() -> {
                                try {
                                    if (popularStoriesTabGridAdapter != null) {
                                        popularStoriesTabGridAdapter.notifyDataSetChanged();
                                    }
                                } catch (IndexOutOfBoundsException exception) {
                                    exception.printStackTrace();
                                }
                            });
                        }
                        refreshFilter();
                    }
            } catch (Exception ex) {
                SLog.d(PopularStoriesFragment.class.getName(), "Fragment not attached to activity, do nothing");
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Resets paging to page 0 and builds a fresh filter: limit 10, offset 0, and a category
     * condition when a non-zero category id is selected. It then wires the footer, the adapters
     * and the paginator. setupAdapter must run before the PaginatedRecyclerView is created,
     * because the paginator wraps storiesGridView.
     */
    private void initView() {
        footerIsVisible = true;
        currentPage = 0;
        filterObject = new FilterObject();
        filterByObject = new FilterByObject();
        storyMetadatas = new StoryMetadataList();
        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(0);
        filterByObject.setIsFeatured(2);
        filterByObject.setIsClassic(0);
        filterObject.setFilterByObject(filterByObject);
        if (AppUtils.getSelectedCategoryId() != null && !AppUtils.getSelectedCategoryId().equals(0)) {
            filterByObject.setOrConditionObject(AppUtils.getSelectedCategoryId() != 0 ? AppUtils
                    .getSelectedCategoryId() : null, null);
        }
        refreshFilter();
        if (!AppUtils.isWriteStoryFooterHidden(getContext())) {
            setupFooter();
        } else {
            footer.setVisibility(View.GONE);
            invisible_footer.setVisibility(View.GONE);
        }
        setupAdapter();
        paginatedRecyclerView = new PaginatedRecyclerView(storiesGridView, paginateListener);
        paginatedRecyclerView.init();
    }

    /**
     * Offset of the next page to fetch; 0 on the first request.
     */
    private Integer getPageOffset() {
        return (currentPage * PAGE_LIMIT);
    }

    /**
     * Sets up a one-column grid at first, then changes the column count after the first layout,
     * once the grid's width is known. The story adapter receives the storyMetadatas instance that
     * the request listener clears and fills before notifying.
     */
    private void setupAdapter() {
        storiesGridView.setHasFixedSize(true);
        mLayoutManager = new WrapContentGridLayoutManager(getContext(), 1);
        storiesGridView.setLayoutManager(mLayoutManager);
        popularStoriesTabGridAdapter = new PopularStoriesTabGridAdapter(getRetrofitRemoteDataRepository(),
                getLocalDataRepository(), getToken(), getContext(), storyMetadatas, storyClickedListener);
        storiesGridView.setAdapter(popularStoriesTabGridAdapter);
        // The listener removes itself on its first call, so the span count is computed only once.
        // It reads appodealWrapperAdapter, which is assigned at the end of this method; that has
        // already run by the time layout happens.
        storiesGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (storiesGridView != null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        storiesGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        storiesGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // Column count is the grid width divided by the width of one item plus its
                    // margin, rounded down. For example, 1080 / 340 gives 3 columns and a
                    // native-ad step of 3 * 4 + 1 = 13. A result of 0 is raised to 1 for the
                    // layout manager.
                    int spanCount = (int) Math.floor(storiesGridView.getMeasuredWidth() /
                            getActivity().getResources().getDimension(R.dimen.popular_tab_stories_image_width_plus_margin));

                    mLayoutManager.setSpanCount(spanCount > 0 ? spanCount : 1);
                    mLayoutManager.requestLayout();
                    appodealWrapperAdapter.setNativeStep(spanCount * 4 + 1);
                    mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // view type 600 is a native ad row, which spans the whole grid width
                            switch (appodealWrapperAdapter.getItemViewType(position)) {
                                case 600:
                                    return spanCount;
                                default:
                                    return 1;
                            }
                        }
                    });
                }
            }
        });
        // The wrapper replaces the story adapter as the grid's adapter, so positions seen by the
        // span lookup include ad rows.
        appodealWrapperAdapter = new AppodealWrapperAdapter<>(popularStoriesTabGridAdapter, 3);
        storiesGridView.setAdapter(appodealWrapperAdapter);
    }

    /**
     * Shows the progress window while a clicked story loads and hides it when loading finishes,
     * logging an open-story event on start.
     */
    private StoryClickedListener storyClickedListener = new StoryClickedListener() {
        @Override
        public void onStartLoading(@NonNull Story story) {
            new EventFactory(getContext(), AppEventType.OPEN_STORY_PAGE_FROM_OTHER, story)
                    .syncEvent(getRetrofitRemoteDataRepository());
            showProgressWindow(true);
        }

        @Override
        public void onFinishedLoading() {
            showProgressWindow(false);
        }
    };

    private PaginatedRecyclerView.PaginateListener paginateListener = new PaginatedRecyclerView.PaginateListener() {
        @Override
        public void loadMoreItems() {
            if (AppUtils.haveNetworkConnection(getContext())) {
                boolean showStoryCompleteProgressBar = false;
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.setIsLoading(true);
                }

                String readingLanguage = AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(getContext());
                getRetrofitRemoteDataRepository().getStoryMetadatas(getToken(), readingLanguage, filterObject,
                        getAllStoryMetadatasRequestListener, showStoryCompleteProgressBar, true);
                // The scroll event is logged only for pages after the first, so the initial load
                // is not counted as scrolling.
                if (currentPage > 0) {
                    new EventFactory(getContext(), AppEventType.SCROLL_FEATURED_LIST)
                            .syncEvent(getRetrofitRemoteDataRepository());
                }
            } else {
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.setHasMoreDataToLoad(false);
                }
                showProgressWindow(false);
                Toast.makeText(getContext(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(HideCreateStoryFooterEvent event) {
        // Animates the footer's translation to its own height, moving it down by that distance.
        endOfScrollToolbarAnimate(footer.getHeight());
    }

    /**
     * Visibility changes are posted to the view's queue. The field is checked again inside the
     * runnable because onDestroyView can null it before the runnable runs.
     */
    private void showProgressWindow(final boolean show) {
        if (progressWindow != null) {
            progressWindow.post(new Runnable() {
                @Override
                public void run() {
                    if (progressWindow != null) {
                        progressWindow.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popular_tab_fragment;
    }

    /**
     * When stories exist, it returns the fragment's arguments bundle itself (not a copy) with the
     * grid's scroll offset added; otherwise it returns a new empty bundle.
     */
    @NonNull
    @Override
    protected Bundle createPageBundle() {
        Bundle pageSavedState = new Bundle();
        if (storyMetadatas != null) {

            if (getArguments() != null) {
                pageSavedState = getArguments();
            }
            if (storiesGridView != null) {
                pageSavedState.putInt(SCROLL_VIEW_POSITION_KEY, storiesGridView.getScrollY());
            }
        }
        return pageSavedState;
    }

    @Override
    protected void viewCreated(View view) {

    }

    @Override
    public int getPageIndex() {
        return ExploreFragment.tabPositionsMap.get(1);
    }

    /**
     * Records the dismissal only; the footer's visibility is not changed here.
     */
    private void hideFooter() {
        footerIsVisible = false;
        AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
    }

    /**
     * Moves the footer from its current translation to positionY over 300 ms. If the views are
     * unbound mid-animation, the next frame cancels the animator instead of touching the null
     * views.
     */
    private void endOfScrollToolbarAnimate(float positionY) {
        final ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(footer), positionY)
                .setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                float translationY = (float) updatedAnimation.getAnimatedValue();
                if (footer != null && invisible_footer != null) {
                    ViewHelper.setTranslationY(footer, translationY);
                    invisible_footer.setVisibility(View.GONE);
                } else {
                    animator.cancel();
                }
            }
        });
        animator.start();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(FilterChangedEvent event) {
        // Replaces the category condition, then resets paging so the next load uses the new
        // category.
        filterByObject.setOrConditionObject(event.getCategoryRef(), null);
        requestFreshData();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(NewExploreFilterEvent event) {
        if (event.isExplore()) {
            filterByObject = FilterUtils.addNewValuesToFilterObject(false, filterByObject);
            requestFreshData();
        }
    }

    /**
     * Empties the grid, rewinds currentPage to 0, resets the offset through refreshFilter, and
     * turns paging back on. It does not call getStoryMetadatas itself. The list reset is skipped
     * when storyMetadatas is null, but paging is still re-enabled.
     */
    private void requestFreshData() {
        if (storyMetadatas != null) {
            storyMetadatas.clear();
            if (popularStoriesTabGridAdapter != null && storiesGridView != null) {
                storiesGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (popularStoriesTabGridAdapter != null) {
                                popularStoriesTabGridAdapter.notifyDataSetChanged();
                            }
                        } catch (IndexOutOfBoundsException exception) {
                            exception.printStackTrace();
                        }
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

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(InternetConnectionChangedEvent event) {
        // Only a change to connected triggers a reload; losing the connection changes nothing
        // here.
        if (event.isInternetOn()) {
            requestFreshData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound view fields are null, which is why the posted runnables and
        // animator listeners check them before use. Unregistering stops further EventBus callbacks
        // from reaching this view-less fragment.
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
}
