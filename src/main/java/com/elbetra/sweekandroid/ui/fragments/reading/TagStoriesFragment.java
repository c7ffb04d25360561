/*
 * Shows a paged grid of story metadata for one tag keyword, sorted by number of likes in
 * descending order. onCreateView binds the views and calls initView, which sets up the filter,
 * builds the adapter over storyMetadatas, requests the first page and attaches Paginate for
 * loading driven by scrolling. The response listener appends each network page of up to 12 items,
 * advances currentPage and recomputes the filter offset, so the next loadMoreItems call fetches
 * the following page. The loadingInProgress and hasLoadedAllItems flags, read through the Paginate
 * callbacks, gate further loading. EventBus events reload the list from the network, or from the
 * local database when there is no connection.
 */
package com.elbetra.sweekandroid.ui.fragments.reading;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.paginate.Paginate;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadataList;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.filtering.SearchByObject;
import com.elbetra.sweekandroid.ui.filtering.SortByObject;
import com.elbetra.sweekandroid.datasource.local.DbUtils;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.network.api.HttpCallUtils;
import com.elbetra.sweekandroid.datasource.network.listeners.GetAllStoryMetadatasRequestListener;
import com.elbetra.sweekandroid.eventbus.InternetConnectionChangedEvent;
import com.elbetra.sweekandroid.eventbus.NewStoryEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.adapter.PopularStoriesTabGridAdapter;
import com.elbetra.sweekandroid.ui.fragments.explore.listeners.StoryClickedListener;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import de.greenrobot.event.EventBus;

/**
 * Fragment for showing the stories of a specific tag
 */
public class TagStoriesFragment extends BaseFragment {
    /**
     * Arguments key under which a serializable StoryMetadataList may be supplied.
     */
    private static final String SAVED_INSTANCE_KEY = "SAVED_INSTANCE_KEY";

    /**
     * Page size, used both as the request limit and to detect the last page: a response shorter
     * than this ends pagination.
     */
    private static final int PAGE_LIMIT = 12;
    @Bind(R.id.stories_grid_view)
    RecyclerView storiesGridView;
    @Bind(R.id.progress_window)
    RelativeLayout progressWindow;
    @Bind(R.id.footer)
    RelativeLayout footer;
    @Bind(R.id.no_results_layout)
    RelativeLayout noResultsLayout;
    @Bind(R.id.invisible_footer)
    View invisible_footer;

    // The adapter for the grid list
    private PopularStoriesTabGridAdapter popularStoriesTabGridAdapter;
    /**
     * Kept as a field so the span count can be adjusted after the first layout and the last
     * visible position can be read in onDestroyView.
     */
    private GridLayoutManager mLayoutManager;
    // The metadatas of the displayed stories
    private StoryMetadataList storyMetadatas = new StoryMetadataList();

    private Paginate paginateBuilder;

    // The current page loaded
    private int currentPage = 0;
    // A flag to check if we still loading from network or not
    private boolean loadingInProgress;
    // A flag to check if we loaded already all items from the server
    private boolean hasLoadedAllItems = true;
    // The filter used for the network request( page and sorting)
    private FilterObject filterObject = new FilterObject();

    // The expression we are searching in the tags
    private String tagKeyword = "";

    /**
     * Listener used to intercept the network responses
     */
    private GetAllStoryMetadatasRequestListener getAllStoryMetadatasRequestListener = new GetAllStoryMetadatasRequestListener() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed request marks everything as loaded, so no further load is triggered until a
            // later successful response recomputes the flag.
            loadingInProgress = false;
            hasLoadedAllItems = true;
            showProgressWindow(false);
        }

        @Override
        public void onRequestSuccess(final StoryMetadataList storyMetadataList) {
            SLog.d(getClass().getName(), "Story metadatas retrieved successfully, total: " + (storyMetadataList == null ? 0 : storyMetadataList.size()));

            showProgressWindow(false);

            // we check if the server doesn't have more data, so we can disable the load more action
            hasLoadedAllItems = storyMetadataList == null || storyMetadataList.isEmpty() || storyMetadataList.size() < PAGE_LIMIT;
            loadingInProgress = false;
            // The page counter advances even when the response is empty; for example, after a
            // first full page of 12 items currentPage becomes 1 and the next offset is 12.
            currentPage++;

            if (storyMetadataList != null && !storyMetadataList.isEmpty()) {
                // Appends the page to the accumulated list rather than replacing it, and clears
                // the recycled view pool so cached item views are discarded before the adapter is
                // notified.
                storyMetadatas.addAll(storyMetadataList);
                storiesGridView.getRecycledViewPool().clear();
                popularStoriesTabGridAdapter.notifyDataSetChanged();
                noResultsLayout.setVisibility(View.GONE);
            }

            // The empty-state layout appears only when nothing has been accumulated at all, so an
            // empty later page leaves the earlier results visible.
            if (storyMetadatas == null || storyMetadatas.isEmpty()) {
                noResultsLayout.setVisibility(View.VISIBLE);
            }

            // Prepares the offset for the next page from the just-incremented currentPage.
            refreshFilter();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the supplied value is not a StoryMetadataList, the cast fails and the fragment falls
        // back to an empty list.
        if(getArguments() != null && getArguments().containsKey(SAVED_INSTANCE_KEY)){
            try
            {
                storyMetadatas = (StoryMetadataList) getArguments().getSerializable(SAVED_INSTANCE_KEY);
            }
            catch (ClassCastException cce)
            {
                cce.printStackTrace();
                this.storyMetadatas = new StoryMetadataList();
            }
        }
        // The tag keyword stays an empty string when this argument is absent, and it feeds the
        // search part of the filter in initView.
        if(getArguments() != null && getArguments().containsKey("TAG_KEYWORD")) {
            tagKeyword = getArguments().getString("TAG_KEYWORD");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View currentView = super.onCreateView(inflater, container, savedInstanceState);

        // Views must be bound before initView, which uses them immediately.
        ButterKnife.bind(this, currentView);

        // Registration is guarded because onResume also registers, and the check keeps the same
        // subscriber from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView();

        return currentView;
    }

    /**
     * Reset our filter with the sorting and page for the network request
     */
    private void refreshFilter() {
        // The offset is currentPage times PAGE_LIMIT, so page 2 gives 24, and every call sets the
        // sort back to likes, descending.
        filterObject.setOffset(getPageOffset());
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC));
    }

    /**
     * Initializing the view used to show the stories
     */
    private void initView() {
        //initialize the filter
        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setSearchByObject(new SearchByObject(tagKeyword), true);
        // With currentPage still 0, the first offset is 0.
        refreshFilter();

        footer.setVisibility(View.GONE);
        invisible_footer.setVisibility(View.GONE);


        // Paginate reads isLoading and hasLoadedAllItems from these callbacks and calls onLoadMore
        // to fetch the next page using the current filter.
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

        // setupAdapter must run before requestFreshData, which notifies the adapter and would
        // otherwise reach a null field.
        setupAdapter();
        requestFreshData();

        // Passed to Paginate as its loading trigger threshold, counted in items from the end of
        // the list.
        final int scrollingTriggerThreshold = 2;
        paginateBuilder =
                Paginate.with(storiesGridView, callbacks)
                        .setLoadingTriggerThreshold(scrollingTriggerThreshold)
                        .build();

        if (paginateBuilder != null) {
            paginateBuilder.setHasMoreDataToLoad(false);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // While the fragment is paused it receives no events; onResume registers it again.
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
     * Request more items from the server
     */
    private void loadMoreItems() {
        // Offline, no request is made: pagination is stopped, the progress window is hidden and a
        // short toast is shown.
        if(AppUtils.haveNetworkConnection(getContext())) {
            // Set before the request so the isLoading callback reports a pending load until the
            // response listener clears the flag.
            loadingInProgress = true;

            HttpCallUtils.getInstance().getStoryMetadatas(getContext(),
                    getSpiceManager(),
                    filterObject,
                    getAllStoryMetadatasRequestListener,
                    false, false);
        }
        else {
            loadingInProgress = false;
            hasLoadedAllItems = true;

            showProgressWindow(false);

            if(paginateBuilder != null) {
                paginateBuilder.setHasMoreDataToLoad(false);
            }
            Toast.makeText(getContext(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Number of items already requested, used as the offset of the next page.
     */
    private Integer getPageOffset() {
        Integer offset = currentPage * PAGE_LIMIT;

        return offset;
    }

    private void setupAdapter() {
        storiesGridView.setHasFixedSize(true);
        // use a grid layout manager
        mLayoutManager = new GridLayoutManager(getContext(), 1);
        storiesGridView.setLayoutManager(mLayoutManager);

        // this is the adapter that will display the stories
        popularStoriesTabGridAdapter = new PopularStoriesTabGridAdapter(getSpiceManager(), getContext(), storyMetadatas, storyClickedListener);
        storiesGridView.setAdapter(popularStoriesTabGridAdapter);

        ViewTreeObserver viewTreeObserver = storiesGridView.getViewTreeObserver();

        //since we want the layoutManager to know how many columns should be shown on top, we open the view and check the field
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the span calculation run only once, on the
                // first global layout.
                storiesGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int viewWidth = storiesGridView.getMeasuredWidth();
                float cardViewWidth = getActivity().getResources().getDimension(R.dimen.popular_tab_stories_image_width_plus_margin);
                // Columns are the measured width divided by one card's width plus margin, rounded
                // down; for example, 1080 px over 340 px gives about 3.18, so 3 columns.
                int newWidthPx = (int) Math.floor(viewWidth / cardViewWidth);
                mLayoutManager.setSpanCount(newWidthPx);
                mLayoutManager.requestLayout();

            }
        });
    }

    // Listener for clicking on a story
    private StoryClickedListener storyClickedListener = new StoryClickedListener() {
        @Override
        public void onStartLoading(Story story) {
            // Builds an OPEN_STORY_PAGE_FROM_OTHER event for the clicked story and syncs it
            // through the spice manager before showing the progress window.
            EventFactory eventFactory = new EventFactory(getContext(), AppEventType.OPEN_STORY_PAGE_FROM_OTHER, story);
            eventFactory.syncEvent(getSpiceManager());

            showProgressWindow(true);
        }

        @Override
        public void onFinishedLoading() {
            showProgressWindow(false);
        }
    };

    /**
     * Get story metadatas from the local database to show them on the screen
     */
    private void getStoryMetadatasFromDb() {
        QueryParam queryParams = new QueryParam(
                null,
                null,
                "title",
                null,
                RepositoryType.STORY_METADATA_TYPE);

        DbUtils.makeDbQuery(queryParams, new DbOperationListener() {
            @Override
            public void onSuccess(DbOperationResult dbOperationResult) {
                showProgressWindow(false);
                // The shown list is replaced only when the database returns rows, so an empty
                // result keeps whatever was shown before.
                if (dbOperationResult.getResults() != null && !dbOperationResult.getResults().isEmpty()) {
                    storyMetadatas.clear();
                    storyMetadatas.addAll(new StoryMetadataList(dbOperationResult.getResults()));
                    storiesGridView.getRecycledViewPool().clear();
                    popularStoriesTabGridAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed() {
                showProgressWindow(false);
                storyMetadatas = new StoryMetadataList();
            }
        });
    }


    @Override
    protected void viewCreated(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.popular_tab_fragment;
    }


    /**
     * EventBus delivers events to public onEvent methods by event type. Both branches show the
     * progress window, which the network listener or the database callback hides again.
     */
    public void onEvent(final NewStoryEvent newStoryEvent) {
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

        if (mLayoutManager != null) {
            // The last visible position is stored through AppUtils, and it is -1 when no item is
            // visible.
            int scrollPosition = mLayoutManager.findLastVisibleItemPosition();
            AppUtils.setPopularTabScrollPosition(getContext(), scrollPosition);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Unbinding nulls the view fields, which is why showProgressWindow checks progressWindow
        // for null.
        ButterKnife.unbind(this);
    }

    private void showProgressWindow(final boolean show) {
        // The null check covers calls made after the views are unbound. Posting to the view's
        // queue runs the visibility change on the UI thread, so callbacks can call this directly.
        if (progressWindow != null) {
            progressWindow.post(new Runnable() {
                @Override
                public void run() {
                    progressWindow.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Clean the list, reset our filter and call loadMoreItems
     */
    private void requestFreshData() {
        // Resetting to page 0 and recomputing the filter makes the next request start at offset 0
        // over an emptied list.
        if (storyMetadatas != null) {
            storyMetadatas.clear();
            popularStoriesTabGridAdapter.notifyDataSetChanged();
            currentPage = 0;
            refreshFilter();
        }

        loadMoreItems();
    }

    public void onEvent(InternetConnectionChangedEvent event) {
        // Only a connection coming back triggers a reload; losing the connection changes nothing
        // here.
        if (event.isInternetOn()) {
            requestFreshData();
        }
    }
}
