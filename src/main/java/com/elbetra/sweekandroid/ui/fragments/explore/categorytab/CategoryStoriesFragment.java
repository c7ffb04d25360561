/*
 * Shows one category's stories as a paginated grid sorted by likes, descending, on the explore
 * screen. The category id in the fragment arguments seeds a shared FilterObject. Before each
 * request, refreshFilter recomputes that object's offset from currentPage. The paginator calls
 * paginateListener to fetch a page, and the request listener appends each result to
 * storyMetadatas, which is handed to the grid adapter. It then advances currentPage and refreshes
 * the filter for the next page. EventBus events for a reconnect or a new explore filter clear the
 * list and reset paging to page zero.
 */
package com.elbetra.sweekandroid.ui.fragments.explore.categorytab;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadataList;
import com.elbetra.sweekandroid.datasource.network.listeners.GetAllStoryMetadatasRequestListener;
import com.elbetra.sweekandroid.eventbus.InternetConnectionChangedEvent;
import com.elbetra.sweekandroid.eventbus.NewExploreFilterEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.adapter.PopularStoriesTabGridAdapter;
import com.elbetra.sweekandroid.ui.adapter.adscomponent.AppodealWrapperAdapter;
import com.elbetra.sweekandroid.ui.filtering.FilterActivity;
import com.elbetra.sweekandroid.ui.filtering.FilterByObject;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.filtering.FilterUtils;
import com.elbetra.sweekandroid.ui.filtering.SortByObject;
import com.elbetra.sweekandroid.ui.fragments.explore.listeners.StoryClickedListener;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.PaginatedRecyclerView;
import com.elbetra.sweekandroid.utils.WrapContentGridLayoutManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CategoryStoriesFragment extends BaseFragment {
    /**
     * Page size. It is sent as the request limit, it is the multiplier for offsets, and it decides
     * whether another page may exist.
     */
    private static final int PAGE_LIMIT = 12;

    /**
     * Request parameters reused across pages. refreshFilter rewrites its offset and sort before
     * the next load, so this one instance carries paging state between requests.
     */
    private FilterObject filterObject;
    private StoryMetadataList storyMetadatas = new StoryMetadataList();
    private WrapContentGridLayoutManager mLayoutManager;
    private Category category;
    @BindView(R.id.popular_stories_grid_view)
    RecyclerView storiesGridView;
    @BindView(R.id.progress_window)
    RelativeLayout progressWindow;
    @BindView(R.id.footer)
    RelativeLayout footer;
    @BindView(R.id.invisible_footer)
    View invisible_footer;
    private PaginatedRecyclerView paginatedRecyclerView;
    private PopularStoriesTabGridAdapter popularStoriesTabGridAdapter;
    private FilterByObject filterByObject;
    @BindView(R.id.no_reading_language_results_layout)
    RelativeLayout noResultsLayout;
    /**
     * Count of pages appended so far. It sets the offset (currentPage * PAGE_LIMIT) and separates
     * an empty first page from an empty later page.
     */
    private int currentPage = 0;
    private Unbinder unbinder;

    private MenuItem filterMenuItem;
    private AppodealWrapperAdapter<PopularStoriesTabGridAdapter.ViewHolder> appodealWrapperAdapter;

    /**
     * Receives the result of each page request. On failure it switches paging off, so no further
     * pages are requested until requestFreshData turns paging back on.
     */
    private GetAllStoryMetadatasRequestListener getAllStoryMetadatasRequestListener = new GetAllStoryMetadatasRequestListener() {
        @Override
        public void onRequestFailed(Throwable error) {
            error.printStackTrace();
            if (paginatedRecyclerView != null) {
                paginatedRecyclerView.setHasMoreDataToLoad(false);
            }
            showProgressWindow(false);
        }

        @Override
        public void onRequestSuccess(StoryMetadataList response) {
            SLog.d(getClass().getName(), "Story metadatas retrieved successfully, total: " + response.size());

            try {
                showProgressWindow(false);
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.clearRecyclerViewPool();
                    // A full page means more may follow. For example, 12 items gives true, while 7
                    // items or an empty response gives false.
                    paginatedRecyclerView.setHasMoreDataToLoad(response != null
                            && !response.isEmpty() && response.size() >= PAGE_LIMIT);
                }
                // Only an empty first page shows the no-results layout. An empty later page takes
                // the else branch, which appends nothing but still advances currentPage.
                if (currentPage == 0 && response.isEmpty()) {
                    noResultsLayout.setVisibility(View.VISIBLE);
                    storyMetadatas.clear();
                    if (storiesGridView != null) {
                        // The notification is posted to the grid view's queue instead of being
                        // made inline. An IndexOutOfBoundsException from the adapter is caught and
                        // only logged.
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
                    if (noResultsLayout != null) {
                        noResultsLayout.setVisibility(View.GONE);
                    }
                    // currentPage is advanced before refreshFilter so that the next offset points
                    // past the items just added. For example, after the first page currentPage is
                    // 1 and the offset becomes 12.
                    currentPage++;
                    if (storyMetadatas == null) {
                        storyMetadatas = new StoryMetadataList();
                    }
                    storyMetadatas.addAll(response);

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
            } catch (Exception e) {
                SLog.d(CategoryStoriesFragment.class.getName(), "Fragment not attached to activity, do nothing");
                e.printStackTrace();
            }
        }
    };

    /**
     * Called by PaginatedRecyclerView when more items are wanted. It marks loading and requests
     * the page described by filterObject's current offset, using the user's reading language.
     */
    private PaginatedRecyclerView.PaginateListener paginateListener = new PaginatedRecyclerView.PaginateListener() {
        @Override
        public void loadMoreItems() {
            if (AppUtils.haveNetworkConnection(getContext())) {
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.setIsLoading(true);
                }
                String readingLanguage = AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(getContext());
                getRetrofitRemoteDataRepository().getStoryMetadatas(getToken(), readingLanguage,
                        filterObject, getAllStoryMetadatasRequestListener, false, true);
            } else {
                // Without a connection, paging is switched off and a toast is shown. A later
                // InternetConnectionChangedEvent with the connection on re-enables paging through
                // requestFreshData.
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.setHasMoreDataToLoad(false);
                }
                showProgressWindow(false);
                Toast.makeText(getContext(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * When a story is opened, it syncs an app event of type
     * OPEN_STORY_PAGE_FROM_EXPLORE_CATEGORIES and shows the progress overlay until
     * onFinishedLoading hides it.
     */
    private StoryClickedListener storyClickedListener = new StoryClickedListener() {
        @Override
        public void onStartLoading(Story story) {
            EventFactory eventFactory = new EventFactory(
                    getContext(), AppEventType.OPEN_STORY_PAGE_FROM_EXPLORE_CATEGORIES, story);
            eventFactory.syncEvent(getRetrofitRemoteDataRepository());
            showProgressWindow(true);
        }

        @Override
        public void onFinishedLoading() {
            showProgressWindow(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The category is looked up among the default categories by the id passed in the
        // arguments. Without the key, category stays null and initView adds no category condition.
        if (getArguments() != null && getArguments().containsKey("CATEGORY_ID_KEY")) {
            int categoryId = getArguments().getInt("CATEGORY_ID_KEY");
            category = (Category) AppUtils.getDefaultCategories().get(categoryId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popular_tab_fragment;
    }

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

    /**
     * The filter icon shows whether any explore filter values are preselected: none gives the
     * plain icon, otherwise the active icon.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.search_screen_menu, menu);
        filterMenuItem = menu.findItem(R.id.menu_filter);
        if (filterMenuItem != null) {
            filterMenuItem.setIcon(FilterUtils.getPreselectedFilterValues(true).isEmpty() ? R.drawable.filter_vector : R.drawable.filter_active);
        }
    }

    /**
     * Opens the filter screen flagged for explore filtering rather than search filtering.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            Intent intent = new Intent(getActivity(), FilterActivity.class);
            intent.putExtra("SEARCH_FILTERING_KEY", false);
            intent.putExtra("EXPLORE_FILTERING_KEY", true);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the first-page request: limit 12, offset 0, sorted by likes descending, and narrowed
     * to the category if one was given. It then sets up the adapter and attaches the paginator
     * with paginateListener. This must run after view binding because it uses the bound views.
     */
    private void initView() {
        filterByObject = new FilterByObject();
        filterObject = new FilterObject();
        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(0);
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC));
        if (category != null) {
            // The category id becomes an OR condition. The same filterByObject is handed to
            // FilterUtils, and refreshFilter later reapplies it.
            filterByObject.setOrConditionObject(category.getId(), null);
            filterObject.setFilterByObject(filterByObject);
            FilterUtils.addNewValuesToFilterObject(false, filterByObject);
        }
        refreshFilter();
        // Both footers stay hidden on this tab.
        footer.setVisibility(View.GONE);
        invisible_footer.setVisibility(View.GONE);
        setupAdapter();
        paginatedRecyclerView = new PaginatedRecyclerView(storiesGridView, paginateListener);
        paginatedRecyclerView.init();
    }

    /**
     * Reapplies filterByObject only when it has OR conditions. It always recomputes the offset
     * from currentPage and resets the sort to likes, descending.
     */
    private void refreshFilter() {
        if (filterByObject != null && filterByObject.getOrComplexConditionObjects() != null) {
            filterObject.setFilterByObject(filterByObject);
        }
        filterObject.setOffset(getPageOffset());
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is guarded here and in onResume so the fragment registers only once,
        // because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * For example, currentPage 3 gives an offset of 36.
     */
    private Integer getPageOffset() {
        return currentPage * PAGE_LIMIT;
    }

    /**
     * The grid starts with one column, and the real column count is set once the view has been
     * laid out. By then the wrapping adapter built at the end of this method has replaced the grid
     * adapter on the view, so the layout listener can use it.
     */
    private void setupAdapter() {
        storiesGridView.setHasFixedSize(true);
        mLayoutManager = new WrapContentGridLayoutManager(getContext(), 1);
        storiesGridView.setLayoutManager(mLayoutManager);
        popularStoriesTabGridAdapter = new PopularStoriesTabGridAdapter(getRetrofitRemoteDataRepository(), getLocalDataRepository(),
                getToken(), getContext(), storyMetadatas, storyClickedListener);
        storiesGridView.setAdapter(popularStoriesTabGridAdapter);

        storiesGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (storiesGridView != null) {
                            // Ensure we call this only once
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                storiesGridView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                storiesGridView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }

                            // Columns are the number of item widths (plus margin) that fit in the
                            // measured width, rounded down. For example, 1080 px / 340 px = 3.17
                            // gives 3 columns, and a result of 0 falls back to one column.
                            int spanCount = (int) Math.floor(storiesGridView
                                    .getMeasuredWidth()
                                    / getActivity().getResources()
                                    .getDimension(R.dimen.popular_tab_stories_image_width_plus_margin));
                            mLayoutManager.setSpanCount(spanCount > 0 ? spanCount : 1);
                            mLayoutManager.requestLayout();
                            // The wrapper's step is spanCount * 4 + 1, so three columns give 13.
                            appodealWrapperAdapter.setNativeStep(spanCount * 4 + 1);
                            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    // Positions with view type 600 span the whole row, and every
                                    // other position takes one cell.
                                    if (appodealWrapperAdapter.getItemViewType(position) != 600) {
                                        return 1;
                                    } else {
                                        return spanCount;
                                    }
                                }
                            });
                        }
                    }
                });

        // The wrapper takes the grid adapter and a fixed 3, and it replaces the adapter set
        // earlier on the view.
        appodealWrapperAdapter = new AppodealWrapperAdapter<>(popularStoriesTabGridAdapter, 3);
        storiesGridView.setAdapter(appodealWrapperAdapter);
    }

    @Override
    public void onStop() {
        if (mLayoutManager != null) {
            // The last visible position is saved through AppUtils before the fragment stops.
            int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
            AppUtils.setPopularTabScrollPosition(getContext(), lastVisiblePosition);
        }
        super.onStop();
    }

    /**
     * The visibility change is posted to the overlay's queue. The inner null check covers the view
     * being unbound before the posted task runs.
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

    /**
     * Resets to page zero: it clears the shared list, notifies the grid, sets the offset back to 0
     * through refreshFilter and re-enables paging. No request is made in this method.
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
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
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

    @Subscribe
    public void onEvent(InternetConnectionChangedEvent event) {
        // Only a reconnect resets the list, and a lost connection is ignored here.
        if (event.isInternetOn()) {
            requestFreshData();
        }
    }

    @Subscribe
    public void onEvent(NewExploreFilterEvent event) {
        // Only explore filter changes apply. The icon follows event.hasValues(), FilterUtils
        // returns the conditions that replace filterByObject, and the list restarts from page
        // zero.
        if (event.isExplore()) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(event.hasValues() ? R.drawable.filter_active : R.drawable.filter_vector);
            }
            filterByObject = FilterUtils.addNewValuesToFilterObject(false, filterByObject);
            requestFreshData();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the view bindings, leaves EventBus, empties the shared list and notifies the
        // adapter before dropping the reference to it.
        super.onDestroyView();
        unbinder.unbind();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (storyMetadatas != null) {
            storyMetadatas.clear();
        }
        if (popularStoriesTabGridAdapter != null) {
            popularStoriesTabGridAdapter.notifyDataSetChanged();
            popularStoriesTabGridAdapter = null;
        }

        EventBus.getDefault().unregister(this);

    }
}
