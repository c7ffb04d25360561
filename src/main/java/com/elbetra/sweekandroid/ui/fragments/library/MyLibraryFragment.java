/*
 * Shows the signed-in user's story library as a paged grid, loading three items per page from the
 * remote library service and falling back to the local database when offline or when the request
 * fails. A PaginatedRecyclerView asks for more rows through paginateListener, which calls
 * getStories. The network success path and dbQueryOpListener both append to the stories list the
 * adapter displays, then advance currentPage and recompute the filter offset. Every loaded item is
 * also kept in libraryMap, which EventBus events edit and from which UpdateLibraryEvent rebuilds
 * the whole list sorted newest first. Signed-out users get the empty-state screen and nothing is
 * loaded.
 */
package com.elbetra.sweekandroid.ui.fragments.library;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.LibraryItem;
import com.elbetra.sweekandroid.datamodels.LibraryItemsList;
import com.elbetra.sweekandroid.datamodels.PostResult;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.local.generic.DbInsertObj;
import com.elbetra.sweekandroid.datasource.local.generic.DbOperationResult;
import com.elbetra.sweekandroid.datasource.local.generic.QueryParam;
import com.elbetra.sweekandroid.datasource.local.generic.RepositoryType;
import com.elbetra.sweekandroid.datasource.local.listeners.DbOperationListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetLibraryRequestListener;
import com.elbetra.sweekandroid.eventbus.RefreshContentEvent;
import com.elbetra.sweekandroid.eventbus.RemoveBadgeEvent;
import com.elbetra.sweekandroid.eventbus.RemoveLibraryItemEvent;
import com.elbetra.sweekandroid.eventbus.UpdateLibraryEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.ui.adapter.MyLibraryGridAdapter;
import com.elbetra.sweekandroid.ui.drawer.NavigationItem;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.filtering.SortByObject;
import com.elbetra.sweekandroid.ui.fragments.explore.PopularStoriesFragment;
import com.elbetra.sweekandroid.ui.fragments.explore.listeners.StoryClickedListener;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseNavigationFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.PaginatedRecyclerView;
import com.elbetra.sweekandroid.utils.WrapContentGridLayoutManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyLibraryFragment extends BaseNavigationFragment {
    /**
     * Page size. It sets the request limit, the database query limit and the offset step, and a
     * page of at least this many items means more may follow.
     */
    private static final int PAGE_LIMIT = 3;

    @BindView(R.id.library_stories_grid_view)
    RecyclerView storiesGridView;
    @BindView(R.id.progress_window)
    RelativeLayout progressWindow;
    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.empty_state_layout)
    RelativeLayout emptyStateLayout;
    @BindView(R.id.empty_library_footer)
    LinearLayout emptyLibraryFooter;
    @BindView(R.id.empty_library_image_view)
    ImageView emptyLibraryImageView;
    @BindView(R.id.footer_image_view)
    ImageView footerImage;
    @BindView(R.id.create_story_text_view)
    TextView footerText;
    @BindView(R.id.invisible_footer)
    View invisible_footer;

    private FilterObject filterObject;
    /**
     * The adapter is handed this same list object, so every change is made in place (clear,
     * addAll, sort) and followed by notifyDataSetChanged; assigning a new list would leave the
     * adapter showing the old one.
     */
    private List<LibraryItem> stories;
    private MyLibraryGridAdapter libraryGridAdapter;
    private Unbinder unbinder;
    /**
     * Facebook callback manager shared with the adapter and the library request listeners;
     * onActivityResult forwards results to it.
     */
    private CallbackManager callbackManager;
    /**
     * Number of pages appended so far. It is zero before the first load, which is how an empty
     * first response is told apart from an empty later page.
     */
    private int currentPage = 0;
    private PaginatedRecyclerView paginatedRecyclerView;

    /**
     * Holds every item loaded from any page, plus updates from events, so UpdateLibraryEvent can
     * rebuild the full list. It is not cleared on pull-to-refresh.
     */
    private Map<String, LibraryItem> libraryMap; // key is storyIdRef concatenated with storyDeviceRef

    public static MyLibraryFragment newInstance(NavigationItem navigationItem){
        MyLibraryFragment fragment = new MyLibraryFragment();
        // The navigation item travels in the arguments bundle built by the base class, so it
        // survives fragment re-creation.
        fragment.setArguments(createBundle(navigationItem));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must come before initView, because setupAdapter and the visibility helpers use
        // the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        // Paired with unregister in onDestroyView, so the fragment receives library events only
        // while its view exists.
        EventBus.getDefault().register(this);
        // Created before initView because setupAdapter passes callbackManager to the adapter; in
        // the other order the adapter would get null.
        callbackManager = CallbackManager.Factory.create();
        initView();
        return view;

    }

    private void initView() {
        stories = new ArrayList<>();
        libraryMap = new HashMap<>();
        // At this point the adapter and paginatedRecyclerView are still null, so only the paging
        // fields and filter are set; no redraw is posted.
        resetFilter();
        setupAdapter();

        // Only signed-in users get a pagination listener, so for signed-out users nothing ever
        // calls getStories.
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())){
            paginatedRecyclerView = new PaginatedRecyclerView(storiesGridView, paginateListener);
            paginatedRecyclerView.init();
            // Pull-to-refresh empties the displayed list and rewinds paging to page 0 with offset
            // 0. It sends no request itself and leaves libraryMap untouched. The final call leaves
            // more data marked as loadable.
            swipeContainer.setOnRefreshListener(() -> {
                paginatedRecyclerView.clearRecyclerViewPool();
                paginatedRecyclerView.setHasMoreDataToLoad(false);
                resetFilter();
                paginatedRecyclerView.setHasMoreDataToLoad(true);
            });
            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(R.color.actionBarColor);
            // The progress window stays up until a load succeeds, fails or finds nothing.
            showProgressWindow(true);
        }
        else {
            showEmptyStateScreen(true);
        }
    }

    @Override
    protected void viewCreated(View view) {

    }

    /**
     * Forwards activity results to the Facebook callback manager; until onCreateView has run it is
     * null and results are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns paging to its start: clears the shown items, sets currentPage to 0 and builds a
     * fresh filter for the first three items, newest modification first.
     */
    private void resetFilter(){
        if (stories != null){
            stories.clear();
        }
        if (libraryGridAdapter != null && storiesGridView != null){
            // The redraw is posted to the view's queue rather than run directly, and
            // IndexOutOfBoundsException is caught in case the list and the grid's cached layout
            // disagree while the redraw runs.
            storiesGridView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (libraryGridAdapter != null) {
                            libraryGridAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
            });

        }
        currentPage = 0;
        filterObject = new FilterObject();
        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(0);
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.MODIFIED_TIME, SortByObject.SortOrder.DESC));
        if (paginatedRecyclerView != null){
            paginatedRecyclerView.setHasMoreDataToLoad(true);
        }
    }

    /**
     * The grid starts with one column; the real column count is set once the view has been
     * measured.
     */
    private void setupAdapter(){
        storiesGridView.setHasFixedSize(true);
        final WrapContentGridLayoutManager mLayoutManager = new WrapContentGridLayoutManager(getContext(), 1);

        storiesGridView.setLayoutManager(mLayoutManager);
        libraryGridAdapter = new MyLibraryGridAdapter(getRetrofitRemoteDataRepository(), getLocalDataRepository(), getToken(), callbackManager, this, stories, storyClickedListener);
        storiesGridView.setAdapter(libraryGridAdapter);

        // Use ViewTreeObserver to get the final grid size and define number of columns dynamically
        storiesGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (storiesGridView != null) {
                            // To support API bellow 16
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                storiesGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                storiesGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            // Columns are the measured width divided by one item's width plus
                            // margin, rounded down. For example, 1080 px over 320 px gives 3.375,
                            // so 3 columns; a width smaller than one item gives 0, which the span
                            // line below raises to 1.
                            int gsWidth =
                                    (int) (Math.floor(storiesGridView.getMeasuredWidth()
                                            / getActivity().getResources().getDimension(R.dimen.popular_tab_stories_image_width_plus_margin)));

                            //We want to get the margin value, including padding, from the resources.

                            storiesGridView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (libraryGridAdapter != null) {
                                            libraryGridAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    catch (IndexOutOfBoundsException e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // A span count below 1 is not a valid grid, hence the floor of 1.
                            mLayoutManager.setSpanCount(gsWidth <= 0 ? 1 : gsWidth);
                            mLayoutManager.requestLayout();
                        }

                    }
                });
    }
    /**
     * Called after currentPage has been increased, so the next request starts at the following
     * page. After the first page, currentPage is 1 and the offset becomes 3.
     */
    private void refreshFilter(){
        filterObject.setOffset(getPageOffset());
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.MODIFIED_TIME, SortByObject.SortOrder.DESC));
    }
    private Integer getPageOffset(){
        return currentPage * PAGE_LIMIT;
    }
    /**
     * Orders items newest first by modified time: a larger time sorts earlier, equal times compare
     * as 0. It matches the descending sort sent to the server.
     */
    private static Comparator<LibraryItem> modifiedTimeComparator = (o1, o2) -> {

        if (o1.getModifiedTime() > o2.getModifiedTime())
            return -1;
        else if (o1.getModifiedTime().equals(o2.getModifiedTime()))
            return 0;
        else
            return 1;
    };
    /**
     * Upserts each item under storyIdRef plus "_" plus storyDeviceRef. A repeated key keeps the
     * last item seen, so the same story arriving on two pages, or from server and database,
     * appears once when the list is rebuilt.
     */
    private void updateStoriesMap(List<LibraryItem> items){
        if (items != null && !items.isEmpty()){
            for (LibraryItem item : items){
                libraryMap.put(item.getStoryIdRef() + "_" + item.getStoryDeviceRef(), item);
            }
        }
    }
    /**
     * Loads the page at getPageOffset. It uses the network when a connection exists and the local
     * database otherwise; a network failure also falls back to the database for the same page.
     */
    private void getStories(){

        if (AppUtils.haveNetworkConnection(getContext())) {
            // The false flag marks this as the first attempt; a re-authorization request leads to
            // retryGettingStories, which passes true.
            getRetrofitRemoteDataRepository().getLibrary(getToken(), filterObject, new GetLibraryRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, false) {
                @Override
                public void onRequestSuccess(LibraryItemsList libraryItems) {
                    SLog.d(getClass().getName(), "Library stories retrieved successfully, total: " + libraryItems.size());
                    onGetLibrarySuccess(libraryItems);
                }

                @Override
                public void onRequestFailure(PostResult errorResult) {
                    if (paginatedRecyclerView != null){
                        // Paging is switched off before the database fallback; dbQueryOpListener
                        // switches it back on if the cached page is full.
                        paginatedRecyclerView.setHasMoreDataToLoad(false);
                    }
                    showProgressWindow(false);
                    //get stories from local DB

                    QueryParam queryParam = new QueryParam(Long.valueOf(PAGE_LIMIT),
                            Long.valueOf(getPageOffset()), "modified_time", null,
                            RepositoryType.LIBRARY_ITEM_TYPE);

                    getLocalDataRepository().makeDbQuery(queryParam, dbQueryOpListener);

                }

                @Override
                public void onReauthorizedRetry() {
                    retryGettingStories();
                }
            });
        }
        else {
            QueryParam queryParam = new QueryParam(Long.valueOf(PAGE_LIMIT),
                    Long.valueOf(getPageOffset()), "modified_time", null,
                    RepositoryType.LIBRARY_ITEM_TYPE);

            getLocalDataRepository().makeDbQuery(queryParam, dbQueryOpListener);
        }
    }

    /**
     * Second attempt after re-authorization. A failure here, or another re-authorization request,
     * stops paging and shows an authorization error instead of reading the database, so the retry
     * cannot repeat.
     */
    private void retryGettingStories() {
        if (AppUtils.haveNetworkConnection(getContext())) {
            getRetrofitRemoteDataRepository().getLibrary(getToken(),filterObject, new GetLibraryRequestListener(getRetrofitRemoteDataRepository(), callbackManager, this, true) {
                @Override
                public void onRequestSuccess(LibraryItemsList libraryItems) {
                    SLog.d(getClass().getName(), "Library stories retrieved successfully, total: " + libraryItems.size());
                    onGetLibrarySuccess(libraryItems);
                }

                @Override
                public void onRequestFailure(PostResult errorResult) {
                    if (paginatedRecyclerView != null) {
                        paginatedRecyclerView.setHasMoreDataToLoad(false);
                    }
                    showProgressWindow(false);
                    showToast(R.string.authorization_error_message);
                }

                @Override
                public void onReauthorizedRetry() {
                    if (paginatedRecyclerView != null) {
                        paginatedRecyclerView.setHasMoreDataToLoad(false);
                    }
                    showProgressWindow(false);
                    showToast(R.string.authorization_error_message);
                }
            });

        }
        else {
            QueryParam queryParam = new QueryParam(Long.valueOf(PAGE_LIMIT),
                    Long.valueOf(getPageOffset()), "modified_time", null,
                    RepositoryType.LIBRARY_ITEM_TYPE);

            getLocalDataRepository().makeDbQuery(queryParam, dbQueryOpListener);
        }

    }
    /**
     * Handles one server page. A non-empty page is stored in the database and added to libraryMap
     * before being shown.
     */
    private void onGetLibrarySuccess(LibraryItemsList libraryItems) {
        if (!libraryItems.isEmpty()) {
            saveLibraryItems(libraryItems);
            updateStoriesMap(libraryItems);
        }
        try {
            showProgressWindow(false);
            if (paginatedRecyclerView != null) {
                paginatedRecyclerView.clearRecyclerViewPool();
                // More pages are assumed only when this page was full: 3 items keep paging on, 2
                // or fewer turn it off.
                paginatedRecyclerView.setHasMoreDataToLoad(libraryItems.size() >= PAGE_LIMIT);
            }
            // Only an empty first page shows the empty state. An empty later page still takes the
            // else branch; it adds nothing, and paging has already been switched off above.
            if (currentPage == 0 && libraryItems.isEmpty()){
                showEmptyStateScreen(true);
            }
            else {
                showEmptyStateScreen(false);
                // The page counter rises before refreshFilter, so the new offset points past the
                // items just appended.
                currentPage++;

                if (stories == null){
                    stories = new LibraryItemsList();
                }
                stories.addAll(libraryItems);
                if (libraryGridAdapter != null && storiesGridView != null) {
                    paginatedRecyclerView.clearRecyclerViewPool();
                    storiesGridView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (libraryGridAdapter != null){
                                    libraryGridAdapter.notifyDataSetChanged();
                                }
                            }
                            catch (IndexOutOfBoundsException e){
                                e.printStackTrace();
                            }
                        }
                    });

                }
                refreshFilter();
            }
        }
        catch (Exception e){
            SLog.d(PopularStoriesFragment.class.getName(), "Fragment not attached to activity, do nothing");
            e.printStackTrace();
        }
    }

    private void showToast(int stringId){
        // Checked twice, because the view may be destroyed between posting the toast and running
        // it.
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        Toast.makeText(getContext(), stringId, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void saveLibraryItems(LibraryItemsList libraryItems){
        if (getLocalDataRepository() != null){
            DbInsertObj libraryDbInsertObj = new DbInsertObj<>(libraryItems);
            // The insert passes a null listener, so its result is never observed here.
            getLocalDataRepository().makeDbInsert(libraryDbInsertObj, null);
        }
    }

    /**
     * A badge change only needs the visible rows redrawn; the pool of recycled views is cleared
     * first so no stale row view is reused.
     */
    @Subscribe
    public void onEvent(RemoveBadgeEvent removeBadgeEvent){
        if (libraryGridAdapter != null && storiesGridView != null) {
            if (paginatedRecyclerView != null) {
                paginatedRecyclerView.clearRecyclerViewPool();
            }
            storiesGridView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (libraryGridAdapter != null) {
                            libraryGridAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * The null check on invisible_footer also guards the other empty-state views, which are bound
     * and unbound together with it. After onDestroyView the call does nothing.
     */
    private void showEmptyStateScreen(boolean show){
        if (!show)
        {
            if (invisible_footer != null)
            {
                invisible_footer.setVisibility(View.GONE);
                emptyLibraryFooter.setVisibility(View.GONE);
                emptyStateLayout.setVisibility(View.GONE);
            }

        }
        else
        {
            if (invisible_footer != null)
            {
                // A redraw is posted before the empty-state views appear, so rows from an earlier
                // list are not left showing behind them.
                if (libraryGridAdapter != null && storiesGridView != null) {
                    storiesGridView.post(() -> {
                        try {
                            if (libraryGridAdapter != null) {
                                libraryGridAdapter.notifyDataSetChanged();
                            }
                        }
                        catch (IndexOutOfBoundsException e){
                            e.printStackTrace();
                        }
                    });
                }

                invisible_footer.setVisibility(View.VISIBLE);
                emptyLibraryFooter.setVisibility(View.VISIBLE);
                emptyStateLayout.setVisibility(View.VISIBLE);
                footerImage.setImageResource(R.drawable.explore_white_vector);
                footerText.setText(R.string.empty_state_library_footer_text);
            }
        }
    }

    /**
     * Removes the item only from libraryMap. The displayed list keeps it until the next
     * UpdateLibraryEvent rebuilds the list from the map.
     */
    @Subscribe
    public void onEvent(RemoveLibraryItemEvent removeLibraryItemEvent){
        LibraryItem libraryItem = removeLibraryItemEvent.getLibraryItem();
        if (libraryItem != null){
            if (libraryMap != null && !libraryMap.isEmpty()){
                libraryMap.remove(libraryItem.getStoryIdRef() + "_" + libraryItem.getStoryDeviceRef());
            }
        }
    }

    @Subscribe
    public void onEvent(RefreshContentEvent refreshContentEvent){
        if (libraryGridAdapter != null && storiesGridView != null) {
            if (paginatedRecyclerView != null) {
                paginatedRecyclerView.clearRecyclerViewPool();
            }
            storiesGridView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (libraryGridAdapter != null) {
                            libraryGridAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
            });
            // The item count is read right away, before the posted redraw runs, so it reflects the
            // adapter's current contents.
            if (libraryGridAdapter.getItemCount() == 0){
                showEmptyStateScreen(true);
            }
        }
    }

    /**
     * Upserts the item into libraryMap, then replaces the displayed list with every value in the
     * map sorted newest first. The result can hold more items than the pages loaded so far, and
     * currentPage is not changed.
     */
    @Subscribe
    public void onEvent(UpdateLibraryEvent updateLibraryEvent){
        if (updateLibraryEvent != null && updateLibraryEvent.getLibraryItem() != null){
            LibraryItem libraryItem = updateLibraryEvent.getLibraryItem();
            libraryMap.put(libraryItem.getStoryIdRef() + "_" + libraryItem.getStoryDeviceRef(), libraryItem);
            // The list is emptied and refilled in place because the adapter holds this same list
            // object.
            stories.clear();
            if (storiesGridView != null) {
                storiesGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (libraryGridAdapter != null){
                                libraryGridAdapter.notifyDataSetChanged();
                            }
                        }
                        catch (IndexOutOfBoundsException e){
                            e.printStackTrace();
                        }
                    }
                });

            }
            stories.addAll(new ArrayList<>(libraryMap.values()));
            Collections.sort(stories, modifiedTimeComparator);
            if (storiesGridView != null) {
                storiesGridView.post(() -> {
                    try {
                        if (libraryGridAdapter != null){
                            libraryGridAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                });

            }
        }
    }

    @OnClick(R.id.explore_layout)
    void onFooterClick(){
        ((MainActivity)getActivity()).selectNavigationItem(0);
    }


    /**
     * Called by PaginatedRecyclerView when more rows are wanted. It marks a load as running, stops
     * any pull-to-refresh spinner, and requests the page at the current offset.
     */
    private PaginatedRecyclerView.PaginateListener paginateListener = new PaginatedRecyclerView.PaginateListener() {
        @Override
        public void loadMoreItems() {
            if (paginatedRecyclerView != null) {
                paginatedRecyclerView.setIsLoading(true);
            }
            if (swipeContainer != null) {
                swipeContainer.setRefreshing(false);
            }

            getStories();
        }
    };

    /**
     * Opening a story from the grid records an analytics event and shows the progress window until
     * the adapter reports that loading has finished.
     */
    private StoryClickedListener storyClickedListener = new StoryClickedListener() {
        @Override
        public void onStartLoading(Story story) {
            //log the event of opening story page from library
            new EventFactory(getContext(), AppEventType.OPEN_STORY_PAGE_FROM_LIBRARY, story).syncEvent(getRetrofitRemoteDataRepository());

            showProgressWindow(true);
        }

        @Override
        public void onFinishedLoading() {
            showProgressWindow(false);
        }
    };

    /**
     * Handles one database page the same way onGetLibrarySuccess handles a server page, except the
     * items are not written back to the database. A missing result or a failed query stops paging
     * and hides the progress window.
     */
    private DbOperationListener dbQueryOpListener = new DbOperationListener() {
        @Override
        public void onSuccess(DbOperationResult dbOperationResult) {
            if (dbOperationResult != null && dbOperationResult.getResults() != null) {
                List<LibraryItem> storiesList = dbOperationResult.getResults();
                updateStoriesMap(storiesList);
                showProgressWindow(false);
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.clearRecyclerViewPool();
                    // Same full-page rule as the network path: 3 cached items let paging continue,
                    // fewer end it.
                    paginatedRecyclerView.setHasMoreDataToLoad(storiesList.size() >= PAGE_LIMIT);
                }

                if (currentPage == 0 && storiesList.isEmpty()){
                    showEmptyStateScreen(true);
                }
                else {
                    showEmptyStateScreen(false);
                    currentPage++;

                    if (stories == null){
                        stories = new LibraryItemsList();
                    }
                    stories.addAll(storiesList);
                    if (libraryGridAdapter != null && storiesGridView != null) {
                        paginatedRecyclerView.clearRecyclerViewPool();
                        storiesGridView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (libraryGridAdapter != null){
                                        libraryGridAdapter.notifyDataSetChanged();
                                    }
                                }
                                catch (IndexOutOfBoundsException e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    refreshFilter();
                }
            }
            else {
                if (paginatedRecyclerView != null){
                    paginatedRecyclerView.setHasMoreDataToLoad(false);
                }
                showProgressWindow(false);
            }
        }

        @Override
        public void onFailed() {
            if (paginatedRecyclerView != null){
                paginatedRecyclerView.setHasMoreDataToLoad(false);
            }
            showProgressWindow(false);
        }
    };

    /**
     * The visibility change is posted, and progressWindow is checked again when it runs, because
     * callers include network and database callbacks that may finish after the view has been
     * unbound.
     */
    private void showProgressWindow(boolean show){
        if (progressWindow != null) {
            progressWindow.post(new Runnable() {
                @Override
                public void run() {
                    if (progressWindow != null){
                        progressWindow.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            });

        }
    }

    /**
     * Unregisters from the bus and unbinds views, which sets the bound fields to null; the null
     * checks in posted runnables and callbacks rely on that. Clearing the list and dropping the
     * adapter make pending redraws do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        if (stories != null){
            stories.clear();
        }
        if (libraryGridAdapter != null){
            libraryGridAdapter.notifyDataSetChanged();
            libraryGridAdapter = null;
        }

    }

    /**
     * Fixed tag string for finding this fragment.
     */
    public static String getFragmentTag() {
        return "MyLibraryFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_library_layout;
    }




}
