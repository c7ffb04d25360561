/*
 * Lists stories filtered by a SearchByObject built from a tag keyword, fetched from the remote
 * repository 12 at a time and sorted by number of likes, descending, in a grid whose column count
 * fits its width. initView builds one FilterObject, clears the list through requestFreshData and
 * requests the first page. Each successful page is appended to storyMetadatas, the same list the
 * adapter renders, and advances currentPage so refreshFilter moves the offset on. The Paginate
 * library asks for later pages as the user nears the end, gated by loadingInProgress and
 * hasLoadedAllItems. EventBus events reload the list, using the local database when offline.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.tag;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.paginate.Paginate;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadataList;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetAllStoryMetadatasRequestListener;
import com.elbetra.sweekandroid.eventbus.InternetConnectionChangedEvent;
import com.elbetra.sweekandroid.eventbus.NewStoryEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.adapter.PopularStoriesTabGridAdapter;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.filtering.SearchByObject;
import com.elbetra.sweekandroid.ui.filtering.SortByObject;
import com.elbetra.sweekandroid.ui.fragments.explore.listeners.StoryClickedListener;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.WrapContentGridLayoutManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows the stories matching a tag keyword, loaded page by page.
 */
public class TagStoriesFragment extends BaseFragment {

    private static final String SAVED_INSTANCE_KEY = "SAVED_INSTANCE_KEY";

    @BindView(R.id.popular_stories_grid_view)
    RecyclerView storiesGridView;

    @BindView(R.id.progress_window)
    RelativeLayout progressWindow;

    @BindView(R.id.footer)
    RelativeLayout footer;

    @BindView(R.id.no_results_layout)
    RelativeLayout noResultsLayout;

    @BindView(R.id.invisible_footer)
    View invisible_footer;

    private WrapContentGridLayoutManager mLayoutManager;

    /**
     * Backing list handed by reference to the adapter in setupAdapter, so it is cleared and
     * appended in place and followed by notifyDataSetChanged.
     */
    private StoryMetadataList storyMetadatas = new StoryMetadataList();

    private PopularStoriesTabGridAdapter popularStoriesTabGridAdapter;

    private Unbinder unbinder;

    /**
     * Counts successful responses since the last reset; getPageOffset multiplies it by PAGE_LIMIT,
     * so after two pages the offset is 24.
     */
    private int currentPage = 0;
    private static final int PAGE_LIMIT = 12;
    /**
     * Read by Paginate's hasLoadedAllItems callback; recomputed from each successful response and
     * set true on failure or when offline.
     */
    private boolean hasLoadedAllItems = true;

    private FilterObject filterObject = new FilterObject();
    private Paginate paginateBuilder;
    /**
     * True while a remote request is outstanding, so Paginate's isLoading callback keeps it from
     * asking for another page.
     */
    private boolean loadingInProgress;
    private String tagKeyword = "";

    @Override
    protected int getLayoutId() {
        return R.layout.popular_tab_fragment;
    }

    @Override
    protected void viewCreated(View rootView) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A value under this key that is not a StoryMetadataList is caught as ClassCastException
        // and replaced by an empty list.
        if (getArguments() != null && getArguments().containsKey(SAVED_INSTANCE_KEY)) {
            try {
                storyMetadatas = (StoryMetadataList) getArguments().getSerializable(SAVED_INSTANCE_KEY);
            } catch (ClassCastException ex) {
                ex.printStackTrace();
                storyMetadatas = new StoryMetadataList();
            }
        }
        // tagKeyword stays empty if the argument is absent, and initView searches with it either
        // way.
        if (getArguments() != null && getArguments().containsKey("TAG_KEYWORD")) {
            tagKeyword = getArguments().getString("TAG_KEYWORD");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);

        // Guarded because onResume also registers, and registering twice is avoided.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView();

        return view;
    }

    /**
     * Runs after each reset and each successful page so the next request uses the offset for
     * currentPage; the sort is set again each time.
     */
    private void refreshFilter() {
        filterObject.setOffset(getPageOffset());
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC));
    }

    private void initView() {
        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setSearchByObject(new SearchByObject(tagKeyword), true);
        refreshFilter();

        footer.setVisibility(View.GONE);
        invisible_footer.setVisibility(View.GONE);

        //  - - - - - Infinite Scroll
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

        // The adapter exists before requestFreshData so its notifyDataSetChanged reaches the grid;
        // the first page is requested before Paginate is attached.
        setupAdapter();

        requestFreshData();

        paginateBuilder = Paginate.with(storiesGridView, callbacks)
                .setLoadingTriggerThreshold(2)
                .build();

        if (paginateBuilder != null) {
            paginateBuilder.setHasMoreDataToLoad(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops NewStoryEvent and InternetConnectionChangedEvent delivery while paused; onResume
        // registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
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
     * Both paths clear loadingInProgress so Paginate may ask again.
     */
    private GetAllStoryMetadatasRequestListener getAllStoryMetadatasRequestListener = new GetAllStoryMetadatasRequestListener() {
        @Override
        public void onRequestFailed(Throwable ex) {
            // - - - - - Infinite Scroll
            loadingInProgress = false;
            // Stops Paginate from asking for more pages; requestFreshData still calls
            // loadMoreItems directly, and a success recomputes this flag.
            hasLoadedAllItems = true;

            showProgressWindow(false);
        }

        @Override
        public void onRequestSuccess(final StoryMetadataList storyMetadataList) {

            SLog.d(getClass().getName(), "Story metadatas retrieved successfully, total: "
                    + (storyMetadataList != null ? storyMetadataList.size() : 0));

            showProgressWindow(false);

            // - - - - - Infinite Scroll
            hasLoadedAllItems = (storyMetadataList == null || storyMetadataList.isEmpty()
                    || storyMetadataList.size() < PAGE_LIMIT);

            loadingInProgress = false;
            // Advanced even for an empty response; refreshFilter at the end turns it into the next
            // offset.
            currentPage++;

            if (storyMetadataList != null && !storyMetadataList.isEmpty()) {
                storyMetadatas.addAll(storyMetadataList);

                if (storiesGridView != null) {
                    // Triggers data change in the grid view
                    storiesGridView.getRecycledViewPool().clear();
                    storiesGridView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (popularStoriesTabGridAdapter != null) {
                                    popularStoriesTabGridAdapter.notifyDataSetChanged();
                                }
                            } catch (IndexOutOfBoundsException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }

                if (noResultsLayout != null) {
                    noResultsLayout.setVisibility(View.GONE);
                }
            }

            // Checked against the whole accumulated list, so an empty later page after earlier
            // results leaves the no-results layout hidden.
            if (TagStoriesFragment.this.storyMetadatas == null || TagStoriesFragment.this.storyMetadatas.isEmpty()) {
                if (noResultsLayout != null) {
                    noResultsLayout.setVisibility(View.VISIBLE);
                }
            }

            refreshFilter();
        }
    };

    /**
     * Passed to the adapter: it reports the open event to the backend and shows the progress
     * window while a tapped story loads.
     */
    private StoryClickedListener storyClickedListener = new StoryClickedListener() {
        @Override
        public void onStartLoading(Story story) {
            // Sync the story click event with the backend
            new EventFactory(getContext(), AppEventType.OPEN_STORY_PAGE_FROM_OTHER, story)
                    .syncEvent(getRetrofitRemoteDataRepository());

            showProgressWindow(true);
        }

        @Override
        public void onFinishedLoading() {
            showProgressWindow(false);
        }
    };

    /**
     * Single entry point for remote requests, used by Paginate and requestFreshData; the response
     * arrives in getAllStoryMetadatasRequestListener.
     */
    private void loadMoreItems() {
        if (AppUtils.haveNetworkConnection(getContext())) {
            // - - - - - Infinite Scroll
            loadingInProgress = true;

            //  - - - - - - - Request new data page. - - - - - - -
            getRetrofitRemoteDataRepository()
                    .getStoryMetadatas(getToken(), AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(getContext()),
                            filterObject, getAllStoryMetadatasRequestListener, false, false);
        } else {
            // Offline: paging stops and a toast is shown; the InternetConnectionChangedEvent
            // handler reloads when the connection returns.
            loadingInProgress = false;
            hasLoadedAllItems = true;

            showProgressWindow(false);

            if (paginateBuilder != null) {
                paginateBuilder.setHasMoreDataToLoad(false);
            }

            Toast.makeText(getContext(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
        }
    }

    private Integer getPageOffset() {
        return currentPage * PAGE_LIMIT;
    }

    private void setupAdapter() {
        storiesGridView.setHasFixedSize(true);
        // Starts with one column; the layout listener below sets the real span once the grid has a
        // measured width.
        mLayoutManager = new WrapContentGridLayoutManager(getContext(), 1);

        storiesGridView.setLayoutManager(mLayoutManager);

        popularStoriesTabGridAdapter = new PopularStoriesTabGridAdapter(getRetrofitRemoteDataRepository(), getLocalDataRepository(),
                getToken(), getContext(), storyMetadatas, storyClickedListener);

        storiesGridView.setAdapter(popularStoriesTabGridAdapter);

        // Once laid out, fit as many columns as the grid width allows
        storiesGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (storiesGridView != null) {
                    // The listener removes itself on its first call, so the span is computed once;
                    // below API 16 the older removal method is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        storiesGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        storiesGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // Measured width divided by one cell's width plus margin, rounded down; a 1080
                    // px grid with 340 px cells gives floor(3.18) = 3.
                    int spanCount = (int) Math.floor(storiesGridView.getMeasuredWidth() /
                            getActivity().getResources().getDimension(R.dimen.popular_tab_stories_image_width_plus_margin));

                    mLayoutManager.setSpanCount(spanCount);
                    mLayoutManager.requestLayout();
                }
            }
        });
    }

    private void getStoryMetadatasFromDb() {
        // Queries locally stored story metadata, passing title as the third query parameter; used
        // when a new story arrives while offline.
        QueryParam queryParam = new QueryParam(null, null, "title", null,
                RepositoryType.STORY_METADATA_TYPE);

        getLocalDataRepository().makeDbQuery(queryParam, new DbOperationListener() {
            @Override
            public void onSuccess(DbOperationResult finalResults) {
                showProgressWindow(false);

                // A null or empty result leaves the list on screen untouched.
                if (finalResults.getResults() != null && !finalResults.getResults().isEmpty()) {
                    storyMetadatas.clear();
                    storyMetadatas.addAll(new StoryMetadataList(finalResults.getResults()));

                    if (storiesGridView != null) {
                        // Triggers data change in the grid view
                        storiesGridView.getRecycledViewPool().clear();
                        storiesGridView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (popularStoriesTabGridAdapter != null) {
                                        popularStoriesTabGridAdapter.notifyDataSetChanged();
                                    }
                                } catch (IndexOutOfBoundsException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed() {
                showProgressWindow(false);
                storyMetadatas = new StoryMetadataList();
            }
        });
    }

    @Subscribe
    public void onEvent(NewStoryEvent event) {
        // Online, a new story reloads from page zero; offline, local data is shown instead.
        if (AppUtils.haveNetworkConnection(getContext())) {
            showProgressWindow(true);

            requestFreshData();
        } else {
            showProgressWindow(true);

            getStoryMetadatasFromDb();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The last visible position is saved through AppUtils before the views go away.
        if (mLayoutManager != null) {
            int visibleItemIndex = mLayoutManager.findLastVisibleItemPosition();
            AppUtils.setPopularTabScrollPosition(getContext(), visibleItemIndex);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Unbinding nulls the bound view fields, which is why the asynchronous callbacks and
        // posted runnables here check them for null.
        unbinder.unbind();
    }

    /**
     * Posted to the view's queue so repository callbacks can call it; the second null check covers
     * an unbind between posting and running.
     */
    private void showProgressWindow(final boolean show) {
        if (progressWindow != null) {
            progressWindow.post(new Runnable() {
                @Override
                public void run() {
                    if (progressWindow != null) {
                        progressWindow.setVisibility((show) ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Resets to page zero: the shared list is emptied in place, the adapter notified, and the
     * offset recomputed before the first page is requested.
     */
    private void requestFreshData() {
        if (storyMetadatas != null) {
            storyMetadatas.clear();
            if (popularStoriesTabGridAdapter != null) {
                popularStoriesTabGridAdapter.notifyDataSetChanged();
            }

            currentPage = 0;

            refreshFilter();
        }

        loadMoreItems();
    }

    @Subscribe
    public void onEvent(InternetConnectionChangedEvent event) {
        // Only a returning connection triggers a reload; losing it changes nothing.
        if (event.isInternetOn()) {
            requestFreshData();
        }
    }
}
