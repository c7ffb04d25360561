/*
 * Shows a paginated grid of stories that match a search keyword, sorted by like count in
 * descending order and fetched page by page from the remote repository. initView builds the
 * FilterObject with limit 12 and offset 0, sets up the grid adapter inside an ad wrapper, and then
 * attaches PaginatedRecyclerView. PaginatedRecyclerView calls loadMoreItems, which sends the
 * request. Each result arrives in getAllStoryMetadatasRequestListener, which appends it to the
 * shared storyMetadatas list, increments currentPage and moves the filter offset forward. EventBus
 * events for a restored connection or a changed search filter clear the list and reset paging, so
 * the next load starts again from offset 0.
 */
package com.elbetra.sweekandroid.ui.fragments.explore;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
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
import com.elbetra.sweekandroid.ui.filtering.SearchByObject;
import com.elbetra.sweekandroid.ui.filtering.SortByObject;
import com.elbetra.sweekandroid.ui.fragments.explore.listeners.StoryClickedListener;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.PaginatedRecyclerView;
import com.elbetra.sweekandroid.utils.WrapContentGridLayoutManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchResultsFragment extends BaseFragment {

    /**
     * Sent as the request limit and also used as the end-of-results test: a page with fewer items
     * than this stops pagination. The offset is PAGE_LIMIT * currentPage, so page 2 starts at 24.
     */
    private final static int PAGE_LIMIT = 12;
    private Unbinder unbinder;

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
    @BindView(R.id.create_story_text_view)
    TextView createStoryTextView;

    private GridLayoutManager mLayoutManager;

    /**
     * initView creates this list before setupAdapter passes it to the grid adapter, so the adapter
     * shows whatever is added here or cleared here once it is notified.
     */
    private StoryMetadataList storyMetadatas;
    private PopularStoriesTabGridAdapter popularStoriesTabGridAdapter;
    private AppodealWrapperAdapter<PopularStoriesTabGridAdapter.ViewHolder> appodealWrapperAdapter;

    private FilterObject filterObject;

    private PaginatedRecyclerView paginatedRecyclerView;
    /**
     * Counts the pages appended so far. getPageOffset derives the next request offset from this
     * value.
     */
    private int currentPage = 0;
    private String searchKeyword = "";
    private MenuItem filterMenuItem;

    private GetAllStoryMetadatasRequestListener getAllStoryMetadatasRequestListener = new GetAllStoryMetadatasRequestListener(){

        @Override
        public void onRequestFailed(Throwable error) {
            // A failed request turns off further loading and hides the spinner. requestFreshData
            // is what turns loading back on.
            error.printStackTrace();
            if(paginatedRecyclerView != null) {
                paginatedRecyclerView.setHasMoreDataToLoad(false);
            }
            showProgressWindow(false);
        }

        @Override
        public void onRequestSuccess(StoryMetadataList newStoryMetadatas) {
            SLog.d(getClass().getName(), "Story metadatas retrieved successfully, total: " +
                    newStoryMetadatas.size() + ", offset: " + String.valueOf(getPageOffset()));
            try {
                showProgressWindow(false);
                if(paginatedRecyclerView != null) {
                    // Loading continues only after a full page: 12 items keeps paging, 7 items
                    // stops it.
                    paginatedRecyclerView.setHasMoreDataToLoad(newStoryMetadatas != null && !newStoryMetadatas.isEmpty() && newStoryMetadatas.size() >= PAGE_LIMIT);
                }

                // An empty first page means the search found nothing, so the no-results layout is
                // shown and the list is emptied. An empty later page falls through to the else
                // branch and just ends paging.
                if(currentPage == 0 && newStoryMetadatas.isEmpty()) {
                    noResultsLayout.setVisibility(View.VISIBLE);
                    storyMetadatas.clear();
                    if(popularStoriesTabGridAdapter != null && storiesGridView != null) {
                        paginatedRecyclerView.clearRecyclerViewPool();
                        // The refresh is posted to the grid's message queue instead of being run
                        // inline. An IndexOutOfBoundsException raised during it is caught and
                        // printed.
                        storiesGridView.post(() -> {
                            try{
                                if(popularStoriesTabGridAdapter != null) {
                                    popularStoriesTabGridAdapter.notifyDataSetChanged();
                                }
                            }catch(IndexOutOfBoundsException e){
                                e.printStackTrace();
                            }
                        });
                    }
                } else {
                    if(noResultsLayout != null) {
                        noResultsLayout.setVisibility(View.GONE);
                    }

                    // The counter is incremented before refreshFilter so the next offset moves
                    // past the appended items: after the first page, currentPage is 1 and the
                    // offset is 12.
                    currentPage ++;

                    if(storyMetadatas == null) {
                        storyMetadatas = new StoryMetadataList();
                    }
                    storyMetadatas.addAll(newStoryMetadatas);

                    if(popularStoriesTabGridAdapter != null && storiesGridView != null) {
                        paginatedRecyclerView.clearRecyclerViewPool();
                        storiesGridView.post(() -> {
                            try {
                                if (popularStoriesTabGridAdapter != null) {
                                    popularStoriesTabGridAdapter.notifyDataSetChanged();
                                }
                            }catch(IndexOutOfBoundsException e){
                                e.printStackTrace();
                            }
                        });
                    }
                    refreshFilter();
                }

            }
            catch(Exception e){
                SLog.d(PopularStoriesFragment.class.getName(), "Fragment not attached to activity, do nothing");
                e.printStackTrace();
            }
        }
    };

    /**
     * PaginatedRecyclerView calls this listener when the grid needs more items.
     */
    private PaginatedRecyclerView.PaginateListener paginateListener = new PaginatedRecyclerView.PaginateListener() {

        @Override
        public void loadMoreItems() {

            // With no network, pagination is switched off and a toast is shown. An
            // InternetConnectionChangedEvent with the connection on later re-enables it through
            // requestFreshData.
            if (AppUtils.haveNetworkConnection(getContext())) {
                if(paginatedRecyclerView != null){
                    paginatedRecyclerView.setIsLoading(true);
                }
                // The request reuses filterObject, whose offset refreshFilter has already
                // advanced, together with the currently selected search language.
                getRetrofitRemoteDataRepository().getStoryMetadatasForLanguage(getToken(), filterObject, getAllStoryMetadatasRequestListener, false, FilterUtils.getSelectedSearchLanguageCode());

                // The scroll event is recorded only for pages after the first one.
                if(currentPage>0) {
                    new EventFactory(getContext(), AppEventType.SCROLL_SEARCH_RESULTS).syncEvent(getRetrofitRemoteDataRepository());
                }
            }
            else {
                if(paginatedRecyclerView != null) {
                    paginatedRecyclerView.setHasMoreDataToLoad(false);
                }
                showProgressWindow(false);
                Toast.makeText(getContext(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }
    };

    // Called when a story in the results is clicked; shows the progress window while the story loads
    private StoryClickedListener storyClickedListener = new StoryClickedListener() {

        @Override
        public void onStartLoading(Story story) {
            new EventFactory(getContext(), AppEventType.OPEN_STORY_PAGE_FROM_OTHER, story).syncEvent(getRetrofitRemoteDataRepository());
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
        // Needed so onCreateOptionsMenu runs and adds the filter item.
        setHasOptionsMenu(true);
        // The keyword stays "" if the argument is absent. It must be read here because initView,
        // which runs later in onCreateView, puts it into the filter.
        if(getArguments()!=null) {
            if(getArguments().containsKey("SEARCH_BY_KEYWORD")) {
                searchKeyword = getArguments().getString("SEARCH_BY_KEYWORD");
            }
        }
    }

    // Init the fragments content view and requests data
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Views must be bound before initView, which uses them directly.
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popular_tab_fragment;
    }

    @Override
    protected void viewCreated(View view) {

    }

    // Inflate search and filter icon
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_screen_menu, menu);
        filterMenuItem = menu.findItem(R.id.menu_filter);
        if(filterMenuItem != null) {
            // The icon shows the active state when preselected search filter values exist.
            filterMenuItem.setIcon(FilterUtils.getPreselectedFilterValues(false).isEmpty() ? R.drawable.filter_vector : R.drawable.filter_active);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            Intent filterIntent = new Intent(getActivity(), FilterActivity.class);
            // These extras mark the filter screen as search filtering. Its result comes back as a
            // NewExploreFilterEvent whose isExplore is false.
            filterIntent.putExtra("SEARCH_FILTERING_KEY", true);
            filterIntent.putExtra("EXPLORE_FILTERING_KEY", false);
            startActivity(filterIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    // Init the search filter, the adapter and the pagination
    private void initView() {
        // Order matters: the list and filter must exist before setupAdapter and pagination use
        // them.
        storyMetadatas = new StoryMetadataList();

        currentPage = 0;
        filterObject = new FilterObject();
        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(0);
        filterObject.setSearchByObject(new SearchByObject(searchKeyword), false);
        // Sets offset 0 and the descending like-count sort before the first load.
        refreshFilter();

        footer.setVisibility(View.GONE);
        invisible_footer.setVisibility(View.GONE);

        setupAdapter();

        // Created last, once the adapter is in place; init starts the pagination handling.
        paginatedRecyclerView = new PaginatedRecyclerView(storiesGridView, paginateListener);
        paginatedRecyclerView.init();

    }

    private void refreshFilter(){
        // The offset is recomputed from currentPage, and the sort order is set again on every
        // call.
        filterObject.setOffset(getPageOffset());
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is guarded here and again in onResume because EventBus throws when the same
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private Integer getPageOffset(){
        return PAGE_LIMIT * currentPage;
    }

    // Setup the adapter for the grid view
    // The span count is computed from the measured grid width once it is laid out
    private void setupAdapter() {
        storiesGridView.setHasFixedSize(true);

        // Starts with one column; the layout listener below replaces this once the grid width is
        // known.
        mLayoutManager = new WrapContentGridLayoutManager(getContext(), 1);
        storiesGridView.setLayoutManager(mLayoutManager);

        popularStoriesTabGridAdapter = new PopularStoriesTabGridAdapter(getRetrofitRemoteDataRepository(), getLocalDataRepository(), getToken(), getContext(), storyMetadatas, storyClickedListener);
        storiesGridView.setAdapter(popularStoriesTabGridAdapter);
        // Runs once: the listener removes itself on the first layout pass, after the grid has been
        // measured.
        storiesGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (storiesGridView != null) {

                    // Older API levels offer only the differently named removal method.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        storiesGridView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    } else {
                        storiesGridView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }

                    // The float division is floored to get the column count: a 1080px width with a
                    // 340px item dimension gives 3.17, which becomes 3 columns.
                    final int spanCount = (int) Math.floor(storiesGridView.getMeasuredWidth() / getActivity().getResources().getDimension(R.dimen.popular_tab_stories_image_width_plus_margin));
                    mLayoutManager.setSpanCount(spanCount > 0 ? spanCount : 1);
                    mLayoutManager.requestLayout();
                    // Sets the ad interval from the column count, for example 3 columns gives 3 *
                    // 4 + 1 = 13.
                    appodealWrapperAdapter.setNativeStep(spanCount * 4 + 1);

                    // Ad rows span every column; every other item takes one column.
                    GridLayoutManager.SpanSizeLookup spanLookup = new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int pos) {
                            // Native ads take the whole row
                            boolean isNativeAd = appodealWrapperAdapter.getItemViewType(pos) == 600;

                            return isNativeAd ? spanCount : 1;
                        }
                    };
                    mLayoutManager.setSpanSizeLookup(spanLookup);
                }
            }
        });

        //--- Appodeal setup
        int native_step = 3;
        // The wrapper is created with a provisional step of 3 and replaces the plain adapter set
        // above as the grid's adapter. The layout listener reads this field later, after it has
        // been assigned here.
        appodealWrapperAdapter = new AppodealWrapperAdapter<PopularStoriesTabGridAdapter.ViewHolder>(popularStoriesTabGridAdapter, native_step);

        storiesGridView.setAdapter(appodealWrapperAdapter);
        //--- Appodeal setup end
    }

    @Override
    public void onStop() {

        if(mLayoutManager != null) {
            // Saves the last visible position so it can be restored from the stored popular tab
            // scroll position.
            int newScrollPos = mLayoutManager.findLastVisibleItemPosition();
            AppUtils.setPopularTabScrollPosition(getContext(), newScrollPos);
        }

        super.onStop();
    }

    // Shows or hides the progress window
    private void showProgressWindow(final boolean show){
        if(progressWindow != null) {
            progressWindow.post(new Runnable() {
                @Override
                public void run() {
                    if(progressWindow != null) {
                        progressWindow.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Resets paging so the next loadMoreItems fetches the first page again with the current
     * filter.
     */
    private void requestFreshData(){
        if(storyMetadatas != null){
            storyMetadatas.clear();

            if(popularStoriesTabGridAdapter != null && storiesGridView != null){
                storiesGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            if(popularStoriesTabGridAdapter != null){
                                popularStoriesTabGridAdapter.notifyDataSetChanged();
                            }
                        }catch(IndexOutOfBoundsException e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            // currentPage is reset before refreshFilter so the offset becomes 0.
            currentPage = 0;
            refreshFilter();
        }

        if(paginatedRecyclerView != null) {
            paginatedRecyclerView.clearRecyclerViewPool();
            // Re-enables loading after a failure, after no network, or after a short last page had
            // stopped it.
            paginatedRecyclerView.setHasMoreDataToLoad(true);
        }
    }

    // Called when the internet connection state is changed
    // If the internet is turned on, the results are requested again
    @Subscribe
    public void onEvent(InternetConnectionChangedEvent event){
        if(event.isInternetOn()) {
            requestFreshData();
        }
    }

    @Subscribe
    public void onEvent(NewExploreFilterEvent event){

        // Only search filter changes are handled; explore filter events are ignored.
        if(!event.isExplore()) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(event.hasValues() ? R.drawable.filter_active : R.drawable.filter_vector);
            }
            // Builds a new filter-by object from the stored search filter values and replaces the
            // previous one before reloading.
            FilterByObject newFilterByObject = FilterUtils.addNewValuesToFilterObject(true, new FilterByObject());

            filterObject.setFilterByObject(newFilterByObject);

            requestFreshData();
        }
    }

    // Unbinds views and clears the search filter and the loaded stories
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops events from arriving after the views are unbound.
        EventBus.getDefault().unregister(this);

        // Unbinding nulls every bound view field, which is why the callbacks null-check views
        // before using them.
        unbinder.unbind();

        // Clears the stored search filter so that a later search starts unfiltered.
        FilterUtils.clearSearchFilter();

        if (storyMetadatas != null) {
            storyMetadatas.clear();
            storyMetadatas = null;
        }

        if (popularStoriesTabGridAdapter != null) {
            popularStoriesTabGridAdapter.notifyDataSetChanged();
            popularStoriesTabGridAdapter = null;
        }
    }
}
