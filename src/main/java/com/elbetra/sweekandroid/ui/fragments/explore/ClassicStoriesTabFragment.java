/*
 * Pages through classic, non-featured stories sorted by likes, ten at a time, and shows them in a
 * grid whose adapter is wrapped by an ad adapter. initView builds the filter, footer and adapters
 * and then hands paginateListener to a PaginatedRecyclerView. Each loadMoreItems request goes
 * through the remote repository, and the success listener appends to storyMetadatas, advances
 * currentPage and recomputes the filter offset for the next request. EventBus events for category,
 * connectivity and explore-filter changes clear the list and reset paging through
 * requestFreshData. A create-story footer over the grid can be tapped to start writing or
 * dismissed.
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

public class ClassicStoriesTabFragment extends ExplorePagerFragment {

    /**
     * Key under which createPageBundle saves the grid's vertical scroll offset.
     */
    private static final String SCROLL_VIEW_POSITION_KEY = "SCROLL_VIEW_POSITION_KEY";
    /**
     * Used as the request limit, as the multiplier that turns currentPage into an offset, and as
     * the threshold below which a response ends pagination.
     */
    private static final int PAGE_LIMIT = 10;

    @BindView(R.id.popular_stories_grid_view)
    RecyclerView storiesGridView;

    @BindView(R.id.progress_window)
    RelativeLayout progressWindow;
    @BindView(R.id.no_reading_language_results_layout)
    RelativeLayout noResultsLayout;

    /**
     * The list given to the grid adapter in setupAdapter; the callbacks change it in place with
     * addAll and clear and then notify the adapter.
     */
    private StoryMetadataList storyMetadatas = new StoryMetadataList();
    private PopularStoriesTabGridAdapter popularStoriesTabGridAdapter;
    private AppodealWrapperAdapter<PopularStoriesTabGridAdapter.ViewHolder> appodealWrapperAdapter;
    private FilterByObject filterByObject;
    private FilterObject filterObject;
    private PaginatedRecyclerView paginatedRecyclerView;
    private Unbinder unbinder;
    private WrapContentGridLayoutManager mLayoutManager;

    @BindView(R.id.invisible_footer)
    View invisible_footer;
    @BindView(R.id.footer)
    RelativeLayout footer;
    @BindView(R.id.create_story_text_view)
    TextView createStoryTextView;

    /**
     * Number of pages already appended; while it is 0, an empty response is treated as no results
     * at all.
     */
    private int currentPage = 0;
    /**
     * Set true in initView; the first scroll-state change on the grid clears it through
     * hideFooter.
     */
    private boolean footerIsVisible;

    @Override
    protected int getLayoutId() {
        return R.layout.popular_tab_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Views must be bound before initView, which reads them; the returned unbinder is released
        // in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    protected void viewCreated(View view) {

    }

    private void initView() {
        //Init attributes
        footerIsVisible = true;
        currentPage = 0;
        // Filter state and the list are rebuilt on every view creation, so paging restarts at
        // offset 0 when the view is recreated.
        filterObject = new FilterObject();
        filterByObject = new FilterByObject();
        storyMetadatas = new StoryMetadataList();

        //Set pagination params
        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(0);

        //Populate filter object
        filterByObject.setIsClassic(1);
        // Restricts results to classic stories that are not featured.
        filterByObject.setIsFeatured(0);
        filterObject.setFilterByObject(filterByObject);
        // A category OR condition is added only when a selected category id exists and is not 0.
        if (AppUtils.getSelectedCategoryId() != null && !AppUtils.getSelectedCategoryId().equals(0)) {
            filterByObject.setOrConditionObject(AppUtils.getSelectedCategoryId() != 0 ? AppUtils.getSelectedCategoryId() : null, null);
        }
        // With currentPage at 0 this sets offset 0 and a like-count descending sort before the
        // first request.
        refreshFilter();

        //Init footer dialog
        if (!AppUtils.isWriteStoryFooterHidden(getContext())) {
            // The footer is set up only while the persisted hidden flag is false; otherwise both
            // footer views are removed from layout.
            setupFooter();
        } else {
            footer.setVisibility(View.GONE);
            invisible_footer.setVisibility(View.GONE);
        }

        //Init view
        setupAdapter();

        //Fetch first page
        paginatedRecyclerView = new PaginatedRecyclerView(storiesGridView, paginateListener);
        // Loading requests from here on arrive through paginateListener.
        paginatedRecyclerView.init();
    }

    private void setupAdapter() {
        //Setup grid view
        storiesGridView.setHasFixedSize(true);
        // Starts with one column; the real span count is set once the grid has been measured.
        mLayoutManager = new WrapContentGridLayoutManager(getContext(), 1);
        storiesGridView.setLayoutManager(mLayoutManager);
        popularStoriesTabGridAdapter = new PopularStoriesTabGridAdapter(getRetrofitRemoteDataRepository(), getLocalDataRepository(),
                getToken(), getContext(), storyMetadatas, storyClickedListener);
        // This plain adapter is replaced by the ad wrapper at the end of this method.
        storiesGridView.setAdapter(popularStoriesTabGridAdapter);
        // The callback runs after the wrapper below has been created, so appodealWrapperAdapter is
        // set when it is used inside.
        storiesGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Wait until grid view is measured to compute the span count
            @Override
            public void onGlobalLayout() {

                if (storiesGridView != null) {
                    // The listener removes itself so the span count is computed once; before API
                    // 16 only the older method name exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        storiesGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        storiesGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    //Get how many stories can fit on a screen width
                    int spanCount = (int) Math.floor(storiesGridView.getMeasuredWidth() / (getActivity().getResources().getDimension(R.dimen.popular_tab_stories_image_width_plus_margin)));
                    // Example: a measured width of 1080 px with a 330 px item dimension gives
                    // floor(3.27) = 3 columns; a width narrower than one item gives 0, and the
                    // layout manager falls back to 1.
                    mLayoutManager.setSpanCount(spanCount > 0 ? spanCount : 1);
                    mLayoutManager.requestLayout();
                    nativeStep = spanCount;
                    // For 3 columns the step passed to the wrapper is 3 * 4 + 1 = 13.
                    appodealWrapperAdapter.setNativeStep(spanCount * 4 + 1);

                    // An item whose wrapper view type is 600 fills all spanCount columns of its
                    // row; every other item takes one column.
                    mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // 600 is the ad item view type, which spans the whole row
                            if (appodealWrapperAdapter.getItemViewType(position) == 600) {
                                SLog.d("SPAN COUNT", spanCount + ", position: " + position);
                                return spanCount;
                            } else {
                                SLog.d("SPAN COUNT", 1 + ", position: " + position);
                                return 1;
                            }
                        }
                    });
                }
            }
        });

        // Built with the field's starting nativeStep of 3, because the layout listener has not run
        // yet; it becomes the grid's final adapter.
        appodealWrapperAdapter = new AppodealWrapperAdapter<>(popularStoriesTabGridAdapter, nativeStep);
        storiesGridView.setAdapter(appodealWrapperAdapter);
    }

    /**
     * Opening a story logs an open-story event and shows the progress overlay until the grid
     * reports that loading finished.
     */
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

    private PaginatedRecyclerView.PaginateListener paginateListener = new PaginatedRecyclerView.PaginateListener() {
        @Override
        public void loadMoreItems() {
            // Offline, pagination is switched off and the progress overlay hidden; only
            // requestFreshData turns it on again, for example when connectivity returns.
            if (AppUtils.haveNetworkConnection(getContext())) {
                //Disable pagination listener
                if (paginatedRecyclerView != null)
                    paginatedRecyclerView.setIsLoading(true);
                //Retrieve new items if connection present
                getRetrofitRemoteDataRepository().getStoryMetadatas(
                        getToken(),
                        AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(getContext()),
                        filterObject,
                        getAllStoryMetadatasRequestListener,
                        false, true
                );
                // currentPage counts pages already received, so the scroll event is logged only
                // for requests after the first page.
                if (currentPage > 0) {
                    new EventFactory(getContext(), AppEventType.SCROLL_CLASSICS_LIST).syncEvent(getRetrofitRemoteDataRepository());
                }
            } else {
                if (paginatedRecyclerView != null)
                    paginatedRecyclerView.setHasMoreDataToLoad(false);
                showProgressWindow(false);
                Toast.makeText(getContext(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private GetAllStoryMetadatasRequestListener getAllStoryMetadatasRequestListener = new GetAllStoryMetadatasRequestListener() {
        @Override
        public void onRequestSuccess(StoryMetadataList data) {
            SLog.d(this.getClass().getName(), "Story metadatas retrieved successfully, total: " + data.size());
            try {
                //Stop showing progress bar
                ClassicStoriesTabFragment.this.showProgressWindow(false);
                //Keep paginating only while full pages are received
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.clearRecyclerViewPool();
                    // Example: 10 items keep pagination going; 7 or 0 items stop it.
                    paginatedRecyclerView.setHasMoreDataToLoad(!data.isEmpty() && data.size() >= PAGE_LIMIT);
                }

                //Refresh stories list
                if (currentPage == 0 && data.isEmpty()) {
                    // An empty first page shows the no-results layout, clears the list and returns
                    // before currentPage or the offset advance.
                    noResultsLayout.setVisibility(View.VISIBLE);
                    //Clear stored data
                    storyMetadatas.clear();
                    if (popularStoriesTabGridAdapter != null && storiesGridView != null) {
                        // The notify is posted to the grid's queue rather than called inline; an
                        // IndexOutOfBoundsException there is printed and ignored.
                        storiesGridView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (popularStoriesTabGridAdapter != null)
                                        popularStoriesTabGridAdapter.notifyDataSetChanged();
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    return;
                } else if (noResultsLayout != null) {
                    // Any non-empty page, and an empty later page, hides the no-results layout and
                    // continues below.
                    noResultsLayout.setVisibility(View.GONE);
                }

                //Increment current page only after a page was parsed successfully
                currentPage++;
                //Initialize stored data
                if (storyMetadatas == null) {
                    storyMetadatas = new StoryMetadataList();
                }
                //Store stories
                storyMetadatas.addAll(data);
                //Update adapter
                if (popularStoriesTabGridAdapter != null && storiesGridView != null) {
                    paginatedRecyclerView.clearRecyclerViewPool();
                    // The appended items reach the grid through a posted notify, the same way as
                    // in the empty-result case.
                    storiesGridView.post(() -> {
                        try {
                            if (popularStoriesTabGridAdapter != null)
                                popularStoriesTabGridAdapter.notifyDataSetChanged();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    });
                }
                //Update filter for the next page
                refreshFilter();
            } catch (Exception ex) {
                // Any exception thrown while updating views or state is printed and swallowed, so
                // it never leaves the callback.
                SLog.d(PopularStoriesFragment.class.getName(), "Fragment not attached to activity, do nothing");
                ex.printStackTrace();
            }
        }

        @Override
        public void onRequestFailed(Throwable t) {
            t.printStackTrace();
            if (paginatedRecyclerView != null) {
                // A failed request stops pagination as in the offline case; requestFreshData is
                // needed to resume.
                paginatedRecyclerView.setHasMoreDataToLoad(false);
            }
            ClassicStoriesTabFragment.this.showProgressWindow(false);
        }
    };

    /**
     * Recomputes the offset from currentPage, for example 2 pages received gives 2 * 10 = 20, and
     * re-attaches filterByObject only when it has OR complex conditions before replacing it with
     * the FilterUtils result.
     */
    private void refreshFilter() {
        if (this.filterByObject != null && this.filterByObject.getOrComplexConditionObjects() != null) {
            filterObject.setFilterByObject(this.filterByObject);
        }
        filterObject.setOffset(getPageOffset());
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC));
        filterByObject = FilterUtils.addNewValuesToFilterObject(false, filterByObject);
    }

    private Integer getPageOffset() {
        return currentPage * PAGE_LIMIT;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration happens in both onStart and onResume; the isRegistered check prevents
        // EventBus from rejecting a second registration of the same subscriber.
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
     * Initial ad step given to the wrapper; the layout callback overwrites it with the span count.
     */
    private int nativeStep = 3;

    private void setupFooter() {
        // Brought to the front so the footer sits above the grid and receives touches first.
        footer.bringToFront();
        footer.requestFocusFromTouch();

        // Any scroll-state change clears footerIsVisible and persists the hidden flag; the footer
        // view itself only moves through HideCreateStoryFooterEvent.
        storiesGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (footerIsVisible) {
                    hideFooter();
                }
            }
        });

        footer.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A press at or right of the text view's right edge minus its right compound
                // drawable width counts as closing; for example right 1000 and drawable 48 means x
                // of 952 or more.
                if (event.getRawX() >= (createStoryTextView.getRight() - createStoryTextView.getCompoundDrawables()[2].getBounds().width())) {
                    hideFooter();
                    return true;
                } else {
                    // Any other press on the footer logs the event and either opens story creation
                    // or shows the login dialog.
                    new EventFactory(getContext(), AppEventType.START_NEW_STORY_FROM_EXPLORE).syncEvent(getRetrofitRemoteDataRepository());
                    //Launch story form
                    if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())) {
                        startActivity(new Intent(getContext(), CreateStoryActivity.class));
                        ((MainActivity) getActivity()).selectNavigationItem(2);
                    } else {
                        DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
                    }
                    //If tap is anywhere on the footer, consider that we want to create a story
                    AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
                    hideFooter();
                }
            }
            // Only a press on the close area is consumed; every other touch returns false.
            return false;
        });

    }

    @Override
    public void onStop() {
        if (mLayoutManager != null) {
            // The last visible grid position is saved to preferences each time the fragment stops.
            int scrollPos = mLayoutManager.findLastVisibleItemPosition();
            AppUtils.setPopularTabScrollPosition(getContext(), scrollPos);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound views, which is why posted runnables and the footer animation
        // check views for null.
        unbinder.unbind();
        // Pairs with the registration done in onStart and onResume.
        EventBus.getDefault().unregister(this);
        if (storyMetadatas != null)
            storyMetadatas.clear();
        if (popularStoriesTabGridAdapter != null) {
            popularStoriesTabGridAdapter.notifyDataSetChanged();
            // Nulling the adapter makes notifies still queued on the grid skip their work.
            popularStoriesTabGridAdapter = null;
        }
        clearAlloc();
    }

    private void clearAlloc() {
        filterByObject = null;
        filterObject = null;
    }

    @Override
    public int getPageIndex() {
        // The tab index comes from ExploreFragment's map under key 6.
        return ExploreFragment.tabPositionsMap.get(6);
    }

    @Subscribe
    public void onEvent(FilterChangedEvent filterChangedEvent) {
        // The category OR condition is replaced by the event's category before the list is
        // reloaded.
        filterByObject.setOrConditionObject(
                filterChangedEvent.getCategoryRef(),
                null
        );
        requestFreshData();
    }

    /**
     * Clears previous adapter data and gets the latest page
     */
    private void requestFreshData() {
        // Only with a list present are the items cleared and currentPage and the offset reset to
        // 0; in every case the paginator is then marked as having more data, so the next load
        // fetches page one.
        if (storyMetadatas != null) {
            storyMetadatas.clear();
            if (popularStoriesTabGridAdapter != null && storiesGridView != null) {
                storiesGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (popularStoriesTabGridAdapter != null)
                                popularStoriesTabGridAdapter.notifyDataSetChanged();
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
    public void onEvent(InternetConnectionChangedEvent internetConnectionChangedEvent) {
        // Only a change to connected triggers a reload; losing the connection is ignored here.
        if (internetConnectionChangedEvent.isInternetOn()) {
            requestFreshData();
        }
    }

    @Subscribe
    public void onEvent(NewExploreFilterEvent exploreFilterEvent) {
        if (exploreFilterEvent.isExplore()) {
            // filterByObject is rebuilt through FilterUtils before the reload uses it.
            filterByObject = FilterUtils.addNewValuesToFilterObject(false, filterByObject);
            requestFreshData();
        }
    }


    @Subscribe
    public void onEvent(HideCreateStoryFooterEvent hideCreateStoryFooterEvent) {
        // Slides the footer down by its own height from its current translation.
        endOfScrollToolbarAnimate(footer.getHeight());
    }

    private void showProgressWindow(final boolean isVisible) {
        // The change is posted and the view re-checked for null there, since unbind may clear the
        // field before the runnable runs.
        if (progressWindow != null) {
            progressWindow.post(new Runnable() {
                @Override
                public void run() {
                    if (progressWindow != null)
                        progressWindow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    private void hideFooter() {
        footerIsVisible = false;
        AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
    }

    private void endOfScrollToolbarAnimate(final float translationValue) {
        // Animates over 300 ms from the footer's current translation to the target; each frame
        // cancels the animation once the footer views have been unbound.
        ValueAnimator anim = ValueAnimator.ofFloat(ViewHelper.getTranslationY(footer), translationValue).setDuration(300);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float translationY = (float) animation.getAnimatedValue();
                if (footer != null && invisible_footer != null) {
                    ViewHelper.setTranslationY(footer, translationY);
                    // The invisible footer is removed from layout on every animation frame while
                    // the footer moves.
                    invisible_footer.setVisibility(View.GONE);
                } else {
                    anim.cancel();
                }
            }
        });
        anim.start();
    }

    @Override
    protected Bundle createPageBundle() {
        // With a list present, the fragment's own arguments bundle is reused when set and the
        // grid's vertical scroll offset is stored in it; otherwise an empty bundle is returned.
        Bundle bundle = new Bundle();
        //If data is stored in memory, keep the arguments and the scroll position
        if (storyMetadatas != null) {
            if (getArguments() != null) {
                bundle = getArguments();
            }
            if (storiesGridView != null)
                bundle.putInt(SCROLL_VIEW_POSITION_KEY, storiesGridView.getScrollY());
        }
        return bundle;
    }


}
