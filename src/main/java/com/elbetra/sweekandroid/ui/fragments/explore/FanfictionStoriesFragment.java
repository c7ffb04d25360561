/*
 * Shows a paged grid of story metadata for the user's reading language, filtered by category and
 * sorted by likes, with ads placed between stories and a create-story footer the user can dismiss.
 * initView builds the shared filterObject and filterByObject. PaginatedRecyclerView then calls
 * paginateListener, which sends filterObject to the repository.
 * getAllStoryMetadatasRequestListener adds each returned page to storyMetadatas, advances
 * currentPage and calls refreshFilter to move the offset to the next page. EventBus events for
 * filter, explore-filter and connectivity changes call requestFreshData, which empties the list
 * and restarts paging from offset zero. Views are bound in onCreateView and unbound in
 * onDestroyView, so the callbacks check them for null.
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

public class FanfictionStoriesFragment extends ExplorePagerFragment {

    /**
     * Key under which createPageBundle stores the grid's vertical scroll offset.
     */
    private static final String SCROLL_VIEW_POSITION_KEY = "SCROLL_VIEW_POSITION_KEY";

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
     * Number of stories per request. It also sets the page size, so the offset equals currentPage
     * times this value, and it is the smallest response size for which more pages stay enabled.
     */
    private static final int PAGE_LIMIT = 10;
    /**
     * Checked in onRequestSuccess: once currentPage reaches this count, the next response is
     * dropped and pagination is switched off.
     */
    private static final int MAX_NO_OF_PAGES = 5; //works until page 5 (index = 4)

    private PaginatedRecyclerView paginatedRecyclerView;
    private PopularStoriesTabGridAdapter popularStoriesTabGridAdapter;
    /**
     * Wraps popularStoriesTabGridAdapter and becomes the adapter actually set on the grid; its
     * item view types drive the span lookup.
     */
    private AppodealWrapperAdapter<PopularStoriesTabGridAdapter.ViewHolder> appodealWrapperAdapter;
    private WrapContentGridLayoutManager mLayoutManager;
    /**
     * The list handed to popularStoriesTabGridAdapter. Response pages are added to it and it is
     * cleared on reload, and each change is followed by a notify on the adapter.
     */
    private StoryMetadataList storyMetadatas = new StoryMetadataList();
    private Unbinder unbinder;
    /**
     * Filter criteria changed by refreshFilter and the event handlers. It is attached to
     * filterObject, the request object sent with every page load.
     */
    private FilterByObject filterByObject;
    private FilterObject filterObject;
    /**
     * Count of pages handled since the last reset; getPageOffset multiplies it by PAGE_LIMIT, so
     * after two pages the next offset is 20.
     */
    private int currentPage = 0; //used to load only certain no of pages
    /**
     * Set to true in initView and to false by hideFooter; while it is true, any scroll state
     * change calls hideFooter.
     */
    private boolean footerIsVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come before initView, because initView uses footer, storiesGridView and the
        // other bound fields.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    /**
     * Called by PaginatedRecyclerView when it wants the next page; the response arrives in
     * getAllStoryMetadatasRequestListener.
     */
    private PaginatedRecyclerView.PaginateListener paginateListener = new PaginatedRecyclerView.PaginateListener() {
        @Override
        public void loadMoreItems() {
            if (AppUtils.haveNetworkConnection(getContext())) {
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.setIsLoading(true);
                }

                String loggedUserReadingLanguage = AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(getContext());

                // filterObject already carries the offset set by the last refreshFilter, so each
                // call asks for the page after those already shown.
                getRetrofitRemoteDataRepository().getStoryMetadatas(getToken(), loggedUserReadingLanguage, filterObject, getAllStoryMetadatasRequestListener, false, true);

            } else {
                if (paginatedRecyclerView != null) {
                    // Without a connection, paging is switched off; an
                    // InternetConnectionChangedEvent reporting the connection back on re-enables
                    // it through requestFreshData.
                    paginatedRecyclerView.setHasMoreDataToLoad(false);
                }
                showProgressWindow(false);
                Toast.makeText(getContext(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reapplies the request defaults to the shared filter objects and does nothing once clearAlloc
     * has nulled them. It runs after each handled page and on each reset, so the offset always
     * follows currentPage.
     */
    private void refreshFilter() {
        if (filterByObject != null) {

            // With no AND condition, it falls back to the OR condition on the unspecified category
            // and re-attaches filterByObject to filterObject.
            if (filterByObject.getAndConditionObject() == null) {
                filterByObject.setOrConditionObject(18, 18); //default unspecified
                filterObject.setFilterByObject(filterByObject);
            }

            // Example: currentPage 3 gives offset 30.
            Integer pageOffset = getPageOffset();
            filterObject.setOffset(pageOffset);

            //adding default Filters
            filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC));

            filterByObject.setIsFeatured(0);
            filterByObject.setIsClassic(0);

            //add new Values
            filterByObject = FilterUtils.addNewValuesToFilterObject(false, filterByObject);
        }
    }

    /**
     * Receives each page requested by paginateListener. A failure stops further loading and hides
     * the progress window; a success either appends the stories or shows the empty state.
     */
    private GetAllStoryMetadatasRequestListener getAllStoryMetadatasRequestListener = new GetAllStoryMetadatasRequestListener() {
        @Override
        public void onRequestFailed(Throwable t) {

            t.printStackTrace();

            if (paginatedRecyclerView != null) {
                // Switches loading off; only requestFreshData switches it back on.
                paginatedRecyclerView.setHasMoreDataToLoad(false);
            }
            showProgressWindow(false);
        }

        @Override
        public void onRequestSuccess(StoryMetadataList responseBody) {
            SLog.d(getClass().getName(), "Story metadatas retrieved successfully, total: " + responseBody.size());

            try {
                showProgressWindow(false);

                // Example: after five pages currentPage is 5, so the next response takes the else
                // branch and paging stops.
                if (currentPage < MAX_NO_OF_PAGES) {

                    if (paginatedRecyclerView != null) {
                        paginatedRecyclerView.clearRecyclerViewPool();
                        // A short page ends paging: a response of 7, fewer than PAGE_LIMIT, sets
                        // no more data, while a response of exactly 10 keeps loading enabled.
                        paginatedRecyclerView.setHasMoreDataToLoad(responseBody != null && !responseBody.isEmpty() && responseBody.size() >= PAGE_LIMIT);

                    }

                    // An empty first page shows the no-results layout. An empty later page goes to
                    // the else branch, which advances currentPage but adds nothing.
                    if (currentPage == 0 && responseBody.isEmpty()) {
                        noResultsLayout.setVisibility(View.VISIBLE);

                        storyMetadatas.clear();

                        if (popularStoriesTabGridAdapter != null && storiesGridView != null) {
                            // The notify is posted to the grid's UI queue instead of running
                            // inside the callback, and an IndexOutOfBoundsException from it is
                            // only logged.
                            storiesGridView.post(() -> {
                                try {
                                    if (popularStoriesTabGridAdapter != null) {
                                        popularStoriesTabGridAdapter.notifyDataSetChanged();
                                    }
                                } catch (IndexOutOfBoundsException exp) {
                                    exp.printStackTrace();
                                }
                            });
                        }
                    } else {
                        if (noResultsLayout != null)
                            noResultsLayout.setVisibility(View.GONE);

                        // Incremented before refreshFilter so the next offset skips the page just
                        // added: after page 0 the offset becomes 10.
                        currentPage = currentPage + 1;

                        if (storyMetadatas == null) {
                            storyMetadatas = new StoryMetadataList();
                        }

                        storyMetadatas.addAll(responseBody);

                        if (popularStoriesTabGridAdapter != null && storiesGridView != null) {
                            paginatedRecyclerView.clearRecyclerViewPool();
                            storiesGridView.post(() -> {
                                try {
                                    if (popularStoriesTabGridAdapter != null) {
                                        popularStoriesTabGridAdapter.notifyDataSetChanged();
                                    }
                                } catch (IndexOutOfBoundsException exp) {
                                    exp.printStackTrace();
                                }
                            });
                        }
                        // Moves filterObject's offset forward for the following loadMoreItems
                        // call.
                        refreshFilter();
                    }
                } else {
                    if (paginatedRecyclerView != null) {
                        paginatedRecyclerView.setIsLoading(false);
                        paginatedRecyclerView.setHasMoreDataToLoad(false);
                    }
                }
            } catch (Exception exp) {
                //the fragment may no longer be attached to the activity
                SLog.d(PopularStoriesFragment.class.getName(), "Fragment not attached to activity, do nothing");
                exp.printStackTrace();
            }

        }
    };

    /**
     * Shows the progress window while the adapter loads a clicked story and hides it afterwards.
     */
    private StoryClickedListener storyClickedListener = new StoryClickedListener() {
        @Override
        public void onStartLoading(Story story) {
            showProgressWindow(true);
        }

        @Override
        public void onFinishedLoading() {
            showProgressWindow(false);
        }
    };

    /**
     * Installed only while the footer has not been stored as hidden; see initView.
     */
    private void setupFooter() {
        // Raises the footer in z-order so it draws above the grid it overlaps.
        footer.bringToFront();
        footer.requestFocusFromTouch();

        storiesGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // hideFooter only updates the flag and the stored preference, so the first scroll
                // state change after setup records the footer as hidden.
                if (footerIsVisible) {
                    hideFooter();
                }
            }
        });

        footer.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. A press at or beyond
                // the text view's right edge minus that drawable's width dismisses the footer; for
                // example, with right 1000 and a 48-wide icon, any raw X from 952 up dismisses it.
                if (event.getRawX() >= (createStoryTextView.getRight() - createStoryTextView.getCompoundDrawables()[2].getBounds().width())) {
                    hideFooter();
                    return true;
                } else {
                    // Any other press logs the start-new-story event, then either opens story
                    // creation or asks the user to log in.
                    new EventFactory(getContext(), AppEventType.START_NEW_STORY_FROM_EXPLORE).syncEvent(getRetrofitRemoteDataRepository());

                    if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
                        // A logged-in user gets CreateStoryActivity, and navigation item 2 is
                        // selected on the MainActivity host.
                        startActivity(new Intent(getContext(), CreateStoryActivity.class));
                        ((MainActivity) getActivity()).selectNavigationItem(2);
                    } else {
                        DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
                    }

                    // In both cases the footer is stored as hidden, so initView hides it the next
                    // time the view is created.
                    AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
                    hideFooter();
                }
            }
            // Returns false for every touch except the dismiss press, so those touches are not
            // consumed.
            return false;
        });
    }

    @Override
    public void onStop() {
        if (mLayoutManager != null) {
            // Saves the grid's last visible position to the preference used for the popular tab.
            int scrollPosition = mLayoutManager.findLastVisibleItemPosition();
            AppUtils.setPopularTabScrollPosition(getContext(), scrollPosition);
        }

        super.onStop();
    }

    private void clearAlloc() {
        filterByObject = null;
        filterObject = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both onStart and onResume register, and the isRegistered guard is needed because
        // EventBus throws when a subscriber registers twice. Unregistering happens in
        // onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same guarded registration as onResume; whichever runs first registers.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Resets paging state and builds the initial filter before the adapter and paginated view
     * exist, so the first request already uses offset 0 and limit PAGE_LIMIT.
     */
    private void initView() {
        footerIsVisible = true;
        // This local zero is reused below as the offset, as both flag values and as a category id
        // that counts as no selection.
        Integer currentPage = 0;
        this.currentPage = currentPage;

        //keep a filterbyObject set that is used to send and the unfinished object for adjustment
        filterObject = new FilterObject();
        filterByObject = new FilterByObject();
        storyMetadatas = new StoryMetadataList();

        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(currentPage);

        filterByObject.setIsFeatured(currentPage); //not featured
        filterByObject.setIsClassic(currentPage); //not classic
        Integer unspecifiedCategoryId = 18;
        // Example: a selected category of 7 gives AND(7, 18), while null, 0 or 18 gives OR(18,
        // 18).
        if (AppUtils.getSelectedCategoryId() != null && !AppUtils.getSelectedCategoryId().equals(currentPage) && !AppUtils.getSelectedCategoryId().equals(unspecifiedCategoryId)) {
            filterByObject.setAndConditionObject(AppUtils.getSelectedCategoryId(), unspecifiedCategoryId);
        } else {
            filterByObject.setOrConditionObject(unspecifiedCategoryId, unspecifiedCategoryId);
        }
        filterObject.setFilterByObject(filterByObject);

        refreshFilter();

        //setup footer
        if (!AppUtils.isWriteStoryFooterHidden(getContext())) {
            setupFooter();
        } else {
            footer.setVisibility(View.GONE);
            invisible_footer.setVisibility(View.GONE);
        }

        // setupAdapter installs the layout manager and adapter on storiesGridView before the grid
        // is handed to PaginatedRecyclerView.
        setupAdapter();

        //set up recycler view
        paginatedRecyclerView = new PaginatedRecyclerView(
                storiesGridView,
                paginateListener);

        paginatedRecyclerView.init();
    }


    /**
     * Zero-based: page 0 gives offset 0 and page 4 gives offset 40.
     */
    private Integer getPageOffset() {
        return this.currentPage * PAGE_LIMIT;
    }

    @Override
    protected void viewCreated(View rootView) {
    }

    /**
     * The grid starts with one column. After the first layout pass, the listener below sets the
     * real column count, the ad step and the span lookup.
     */
    private void setupAdapter() {
        storiesGridView.setHasFixedSize(true);

        mLayoutManager = new WrapContentGridLayoutManager(getContext(), 1);
        storiesGridView.setLayoutManager(mLayoutManager);

        popularStoriesTabGridAdapter = new PopularStoriesTabGridAdapter(getRetrofitRemoteDataRepository(), getLocalDataRepository(), getToken(), getContext(), storyMetadatas, storyClickedListener);
        storiesGridView.setAdapter(popularStoriesTabGridAdapter);

        //re-arrange the number of grid columns depending on the measured width
        storiesGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (storiesGridView != null) {

                    if (Build.VERSION.SDK_INT >= 16) {
                        // The listener removes itself on its first call, so the columns are
                        // computed only once; below API 16 the older method name is used.
                        storiesGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        storiesGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    if (getActivity() != null) {
                        float columnWidth = getActivity().getResources().getDimension(R.dimen.popular_tab_stories_image_width_plus_margin);
                        // Example: a measured width of 1080 and a column width of 350 give
                        // floor(3.08) = 3 columns.
                        int spanCount = (int) Math.floor(storiesGridView.getMeasuredWidth() / columnWidth);
                        // At least one column is set even when the grid is narrower than one
                        // column.
                        mLayoutManager.setSpanCount(spanCount > 0 ? spanCount : 1);
                        mLayoutManager.requestLayout();
                        // With 3 columns, the native step is 3 * 4 + 1 = 13.
                        appodealWrapperAdapter.setNativeStep(spanCount * 4 + 1);
                        final int finalSpanCount = spanCount;
                        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Items whose wrapper view type is 600 span the full row; every
                                // other item takes one column.
                                return appodealWrapperAdapter.getItemViewType(position) == 600 ? finalSpanCount : 1;
                            }
                        });
                    }
                }
            }
        });

        // Created after the listener is added but before any layout pass can run, so the listener
        // finds appodealWrapperAdapter set. It then replaces the plain adapter on the grid.
        appodealWrapperAdapter = new AppodealWrapperAdapter<>(popularStoriesTabGridAdapter, 3);

        storiesGridView.setAdapter(appodealWrapperAdapter);
    }

    @Subscribe
    public void onEvent(HideCreateStoryFooterEvent hideCreateStoryFooterEvent) {
        // Slides the footer down by its own height over 300 ms.
        endOfScrollToolbarAnimate(footer.getHeight());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Nulls every bound view field, and callbacks and posted runnables check those fields
        // afterwards. A second unbind call would throw IllegalStateException.
        unbinder.unbind();

        // The list is emptied and the adapter notified before the adapter reference is dropped.
        if (storyMetadatas != null) {
            storyMetadatas.clear();
        }

        if (popularStoriesTabGridAdapter != null) {
            popularStoriesTabGridAdapter.notifyDataSetChanged();
            popularStoriesTabGridAdapter = null;
        }

        // After this, refreshFilter does nothing because filterByObject is null.
        clearAlloc();
    }

    /**
     * Posts the change to the view's UI queue; the inner null check covers the view being unbound
     * between post and run.
     */
    private void showProgressWindow(boolean display) {
        if (progressWindow != null) {
            progressWindow.post(() -> {
                if (progressWindow != null) {
                    progressWindow.setVisibility(display ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    protected Bundle createPageBundle() {
        Bundle bundle = new Bundle();

        // Reuses the fragment's arguments bundle when one exists and writes the scroll offset into
        // it; when storyMetadatas is null, a new empty bundle is returned.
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
    protected int getLayoutId() {
        return R.layout.popular_tab_fragment;
    }

    @Override
    public int getPageIndex() {
        // Returns the tab position stored in ExploreFragment.tabPositionsMap under key 5.
        return ExploreFragment.tabPositionsMap.get(5);
    }

    /**
     * Records the hidden state in the field and in the AppUtils preference only; the footer's
     * visibility and position are not changed here.
     */
    private void hideFooter() {
        footerIsVisible = false;
        AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
    }

    private void endOfScrollToolbarAnimate(float translation) {
        // Starts from the footer's current translation, so repeated calls continue from wherever
        // the footer is.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(footer), translation).setDuration(300);
        valueAnimator.addUpdateListener(animation -> {
            float val = (float) animation.getAnimatedValue();
            if (footer != null && invisible_footer != null) {
                ViewHelper.setTranslationY(footer, val);
                invisible_footer.setVisibility(View.GONE);
            } else {
                // Once unbind has nulled the views, the animation cancels itself instead of
                // touching them.
                valueAnimator.cancel();
            }
        });
        valueAnimator.start();
    }

    @Subscribe
    public void onEvent(FilterChangedEvent event) {
        Integer unspecifiedCategoryId = 18;
        // Unlike initView, a category ref of 0 is not excluded here: null or the unspecified id
        // gives OR(18, 18), and any other ref, such as 7, gives AND(7, 18).
        if (event.getCategoryRef() != null && !event.getCategoryRef().equals(unspecifiedCategoryId)) {
            filterByObject.setAndConditionObject(event.getCategoryRef(), unspecifiedCategoryId);
        } else {
            filterByObject.setOrConditionObject(unspecifiedCategoryId, unspecifiedCategoryId);
        }
        requestFreshData();
    }

    @Subscribe
    public void onEvent(NewExploreFilterEvent event) {
        // Only events flagged for explore trigger a reload.
        if (event.isExplore()) {
            filterByObject = FilterUtils.addNewValuesToFilterObject(false, filterByObject);
            requestFreshData();
        }
    }

    /**
     * Restarts from the first page: the list is emptied, currentPage goes back to 0 and
     * refreshFilter sets offset 0. When storyMetadatas is null, only the paginated view is reset.
     */
    private void requestFreshData() {
        //resets all the groups and reloads data
        if (storyMetadatas != null) {

            storyMetadatas.clear();

            if (popularStoriesTabGridAdapter != null && storiesGridView != null) {
                storiesGridView.post(() -> {
                    try {
                        if (popularStoriesTabGridAdapter != null) {
                            popularStoriesTabGridAdapter.notifyDataSetChanged();
                        }
                    } catch (IndexOutOfBoundsException exp) {
                        exp.printStackTrace();
                    }
                });
            }

            currentPage = 0;
            refreshFilter();
        }

        if (paginatedRecyclerView != null) {
            paginatedRecyclerView.clearRecyclerViewPool();
            // Re-enables loading, which a failure, a short page, the page cap or a lost connection
            // may have switched off.
            paginatedRecyclerView.setHasMoreDataToLoad(true);
        }
    }

    @Subscribe
    public void onEvent(InternetConnectionChangedEvent event) {
        if (event.isInternetOn()) { // reload the stories
            requestFreshData();
        }
    }

}
