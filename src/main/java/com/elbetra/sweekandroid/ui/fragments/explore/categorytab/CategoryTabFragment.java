/*
 * Shows the explore tab that lists the top stories of each category as stacked grid sections.
 * onCreateView builds the grid and the request filter, then walks a sorted category list one
 * request at a time. getNextCategory takes the next category, and getDataForCategory fetches its
 * stories sorted by likes. On success a non-empty result becomes an adapter section before
 * getNextCategory runs again. activeIterator ties each reply to the pass in progress, so a
 * NewExploreFilterEvent can restart the walk and drop replies from the old one, while footer
 * touches and EventBus events drive the create-story footer.
 */
package com.elbetra.sweekandroid.ui.fragments.explore.categorytab;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadataList;
import com.elbetra.sweekandroid.datasource.network.listeners.GetAllStoryMetadatasRequestListener;
import com.elbetra.sweekandroid.eventbus.HideCreateStoryFooterEvent;
import com.elbetra.sweekandroid.eventbus.NewExploreFilterEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.activities.MainActivity;
import com.elbetra.sweekandroid.ui.activities.writing.CreateStoryActivity;
import com.elbetra.sweekandroid.ui.adapter.categorytab.CategoriesTabAdapter;
import com.elbetra.sweekandroid.ui.adapter.categorytab.Section;
import com.elbetra.sweekandroid.ui.filtering.FilterByObject;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.filtering.FilterUtils;
import com.elbetra.sweekandroid.ui.filtering.SortByObject;
import com.elbetra.sweekandroid.ui.fragments.explore.ExploreFragment;
import com.elbetra.sweekandroid.ui.fragments.explore.ExplorePagerFragment;
import com.elbetra.sweekandroid.ui.fragments.explore.listeners.StoryClickedListener;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.DialogUtils;
import com.elbetra.sweekandroid.utils.WrapContentGridLayoutManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Takes the inflated root view, token and data repositories from ExplorePagerFragment, whose
 * members are used throughout without being defined here.
 */
public class CategoryTabFragment extends ExplorePagerFragment {

    @BindView(R.id.progress_window)
    RelativeLayout progressWindow;

    @BindView(R.id.no_reading_language_results_layout)
    RelativeLayout noResultsLayout;

    @BindView(R.id.no_results_text)
    TextView noResultsText;

    @BindView(R.id.footer)
    RelativeLayout footer;

    @BindView(R.id.invisible_footer)
    View invisible_footer;

    /**
     * Cleared by hideFooter; the scroll listener calls hideFooter only while this is still true.
     */
    private boolean footerIsVisible = true;

    @BindView(R.id.category_stories_grid_view)
    RecyclerView categoriesRecyclerView;

    /**
     * Set when any category in the current pass returns stories; once the iterator runs out it
     * decides between the grid and the no-results layout, and a new filter event resets it.
     */
    private boolean resultsExist;
    /**
     * Iterator of the pass in progress; a reply carrying a different iterator belongs to an
     * abandoned pass and is ignored.
     */
    private Iterator<Category> activeIterator;

    @BindView(R.id.create_story_text_view)
    TextView createStoryTextView;

    private CategoriesTabAdapter adapter;

    private List<Category> categories;
    private FilterByObject filterByObject;
    private FilterObject filterObject;
    /**
     * Columns per grid row, 1 until the delayed measurement in setupAdapter replaces it; the same
     * value (at least 1) becomes the filter's request limit.
     */
    private int spanCount = 1;
    private static final int INSERT_STORY_OP_ID = 42;
    /**
     * Makes the scroll analytics event fire only once per created view.
     */
    private boolean alreadyScrolled;
    private Unbinder unbinder;

    /**
     * Shows the progress window while a tapped story loads, and records the open as an
     * explore-categories event.
     */
    private StoryClickedListener storyClickedListener = new StoryClickedListener() {
        @Override
        public void onStartLoading(Story story) {
            EventFactory eventFactory = new EventFactory(getContext(), AppEventType.OPEN_STORY_PAGE_FROM_EXPLORE_CATEGORIES,story);
            eventFactory.syncEvent(getRetrofitRemoteDataRepository());

            showProgressWindow(true);
        }

        @Override
        public void onFinishedLoading() {
            showProgressWindow(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must come before configureFooter and setupAdapter, which use the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        EventBus.getDefault().register(this);

        // Order matters: configureFilter must run before the runnable posted by setupAdapter
        // fires, since that runnable writes the limit on filterObject, and the categories list
        // must exist before its iterator is taken below.
        configureFooter();
        setupAdapter();
        getCategories();
        configureFilter();

        // Starts the first pass; each reply triggers the next category, so requests run strictly
        // one after another.
        ListIterator<Category> iterator = categories.listIterator();
        activeIterator = iterator;
        showProgressWindow(true);
        getNextCategory(iterator);

        return rootView;
    }

    private void setupAdapter() {
        adapter = new CategoriesTabAdapter(
                getRetrofitRemoteDataRepository(),
                getLocalDataRepository(),
                getToken(),
                getContext(),
                storyClickedListener
        );
        categoriesRecyclerView.setHasFixedSize(true);

        // Starts with three columns; the real count is only known after layout.
        final WrapContentGridLayoutManager mLayoutManager = new WrapContentGridLayoutManager(getContext(), 3);
        categoriesRecyclerView.setLayoutManager(mLayoutManager);
        categoriesRecyclerView.setAdapter(adapter);

        // Waits 10 ms so the view has been measured; before measurement getMeasuredWidth returns
        // 0.
        categoriesRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runnable to change the span size after categoriesRecyclerView is added to screen (does not happen immediately)
                if (categoriesRecyclerView != null){
                    // do not do anything if it was detached from the window to be recreated
                    final int width = categoriesRecyclerView.getMeasuredWidth();
                    final float widthWithMargin = getResources().getDimension(R.dimen.popular_tab_stories_image_width_plus_margin);
                    // Columns that fit, e.g. a width of 1080 px and 340 px per item plus margin
                    // give floor(3.18) = 3. The division is done in float because widthWithMargin
                    // is a float; a width below one item gives 0, which the next lines replace
                    // with 1.
                    spanCount = (int) Math.floor(width/widthWithMargin);
                    // Resize span count after category recycler view is build on screen
                    mLayoutManager.setSpanCount(spanCount > 0 ? spanCount : 1);
                    filterObject.setLimit(spanCount > 0 ? spanCount : 1);
                    // Position 0 and every header position span the whole row, so each section
                    // starts on its own line; story cells take one column.
                    mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            int size;
                            if (position == 0) {
                                size = spanCount > 0 ? spanCount : 1;
                            } else {
                                if (adapter != null) {
                                    boolean isHeader = adapter.isHeaderPosition(position);
                                    size = (isHeader && spanCount > 0) ? spanCount : 1;
                                } else {
                                    size = spanCount > 0 ? spanCount : 1;
                                }
                            }
                            return size;
                        }
                    });
                    // Makes the new span count and lookup take effect on a grid that is already
                    // laid out.
                    mLayoutManager.requestLayout();
                }
            }
        }, 10);

    }

    /**
     * If the footer was dismissed earlier it is removed from layout and only the once-per-view
     * scroll event is wired; otherwise setFooterListeners adds hiding and tap handling.
     */
    private void configureFooter(){
        if(!AppUtils.isWriteStoryFooterHidden(getContext())){
            setFooterListeners();
        }else {
            footer.setVisibility(View.GONE);
            invisible_footer.setVisibility(View.GONE);
            // View.setOnScrollChangeListener exists only from API 23, so older devices send no
            // scroll event.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                categoriesRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        if(!alreadyScrolled) {
                            EventFactory eventFactory = new EventFactory(getContext(), AppEventType.SCROLL_CATEGORIES_LIST);
                            eventFactory.syncEvent(getRetrofitRemoteDataRepository());
                            alreadyScrolled = true;
                        }
                    }
                });
            }
        }
    }

    private void getCategories(){
        // Copies the default categories into a new list and sorts it by Category's natural order,
        // which fixes the order sections appear in.
        categories = new ArrayList<>(AppUtils.getDefaultCategories().values());
        Collections.sort(categories);
    }

    /**
     * Builds the request filter: stories sorted by number of likes, highest first, limited to
     * spanCount per request.
     */
    private void configureFilter(){
        filterByObject = new FilterByObject();

        filterObject = new FilterObject();
        filterObject.setLimit(spanCount);
        SortByObject sortByObject = new SortByObject(SortByObject.SortParam.NR_OF_LIKES, SortByObject.SortOrder.DESC);
        filterObject.setSortByObject(sortByObject);
        filterObject.setFilterByObject(filterByObject);
        // The field becomes whatever addNewValuesToFilterObject returns; that reference is the one
        // getNextCategory puts the category condition on.
        filterByObject = FilterUtils.addNewValuesToFilterObject(false, filterByObject);
    }

    /**
     * Advances the walk by one category or finishes it; a null recycler view means the views were
     * unbound, so the walk stops silently.
     */
    private void getNextCategory(final Iterator<Category> iterator) {
        if (categoriesRecyclerView != null && iterator != null){
            // do not do anything if it was detached from the window to be recreated
            if (iterator.hasNext()) {
                // Without a connection the walk stops here: the progress window is hidden, a toast
                // is shown, and the remaining categories wait until a filter event restarts the
                // walk.
                if(AppUtils.haveNetworkConnection(getContext())) {
                    final Category category = iterator.next();
                    // Replaces the category condition on the shared filter, so the one
                    // filterObject carries only the category being requested.
                    filterByObject.setOrConditionObject(category.getId(), null);
                    getDataForCategory(iterator, category);
                }
                else{
                    showProgressWindow(false);
                    if (getContext() != null) {
                        Toast.makeText(getContext(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Iterator exhausted: show the grid if any category returned stories, otherwise
                // the no-results layout.
                if (!resultsExist){
                    noResultsLayout.setVisibility(View.VISIBLE);
                    categoriesRecyclerView.setVisibility(View.GONE);
                } else {
                    categoriesRecyclerView.setVisibility(View.VISIBLE);
                    noResultsLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fetches one category's filtered stories in the user's reading language. A failure hides the
     * progress window and ends the walk, because getNextCategory is called only from the success
     * path.
     */
    private void getDataForCategory(final Iterator<Category> iterator, final Category category){
        String userLanguage = AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(getContext());
        getRetrofitRemoteDataRepository().getStoryMetadatas(getToken(), userLanguage, filterObject, new GetAllStoryMetadatasRequestListener() {
            @Override
            public void onRequestFailed(Throwable error) {
                error.printStackTrace();
                showProgressWindow(false);
            }

            @Override
            public void onRequestSuccess(StoryMetadataList storyMetadataList) {
                SLog.d(getClass().getName(), "Story metadatas retrieved successfully, total: " + storyMetadataList.size());
                showProgressWindow(false);
                // A stale reply neither adds a section nor advances, so two walks never
                // interleave.
                if (!isDetached() && iterator == activeIterator){
                    // add new section only if it is still attached to the parent activity and belongs to the current filter
                    if (!storyMetadataList.isEmpty()){
                        resultsExist = true;
                        createCategorySection(storyMetadataList, category);
                    }
                    // Runs even for an empty list, so an empty category is skipped instead of
                    // ending the walk.
                    getNextCategory(iterator);
                }
            }

        }, false, true);
    }

    /**
     * Appends one section per category in walk order; the change notification is posted to the
     * view's queue, and an IndexOutOfBoundsException from it is printed and swallowed.
     */
    private void createCategorySection(StoryMetadataList storyMetadataList, Category category) {
        Section section  = new Section(category, storyMetadataList);

        if (adapter != null && categoriesRecyclerView != null) {
            adapter.addSection(section);
            categoriesRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Puts the footer above the grid and installs two handlers: scrolling hides it and logs the
     * scroll event once, and a touch either closes it or starts a new story.
     */
    private void setFooterListeners(){
        footer.bringToFront();
        footer.requestFocusFromTouch();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            categoriesRecyclerView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (footerIsVisible) {
                    hideFooter();
                }
                if(!alreadyScrolled) {
                    EventFactory eventFactory = new EventFactory(getContext(), AppEventType.SCROLL_CATEGORIES_LIST);
                    eventFactory.syncEvent(getRetrofitRemoteDataRepository());
                    alreadyScrolled = true;
                }
            });
        }

        // a touch on the right drawable closes the footer, a touch elsewhere starts a new story
        footer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    // Index 2 of getCompoundDrawables is the right drawable; a down event at or
                    // past the x where it begins counts as a close tap, and returning true
                    // consumes it.
                    if(event.getRawX() >= createStoryTextView.getRight() - createStoryTextView.getCompoundDrawables()[2].getBounds().width()) {
                        hideFooter();
                        return true;
                    } else {
                        EventFactory eventFactory = new EventFactory(getContext(), AppEventType.START_NEW_STORY_FROM_EXPLORE);
                        eventFactory.syncEvent(getRetrofitRemoteDataRepository());

                        // A logged-in user goes to story creation and the main activity's
                        // navigation selection changes; anyone else gets the login dialog.
                        if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())){
                            Intent intent = new Intent(getContext(), CreateStoryActivity.class);
                            startActivity(intent);
                            ((MainActivity) getActivity()).selectNavigationItem(2);
                        } else {
                            DialogUtils.getInstance().showLoginDialog(new WeakReference<>(getActivity()));
                        }
                        // Either way the footer is marked hidden in preferences, so
                        // configureFooter removes it the next time the view is created.
                        AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
                        hideFooter();
                    }
                }
                // Non-down events and the story-start path return false, leaving the event
                // unconsumed.
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.category_tab_fragment;
    }

    @Override
    public int getPageIndex() {
        // Reads this tab's position from ExploreFragment's map under key 7 and unboxes it.
        return ExploreFragment.tabPositionsMap.get(7).intValue();
    }

    @Override
    protected void viewCreated(View view) {
    }

    /**
     * Posts the change to the progress view's queue instead of applying it directly; the null
     * check repeats inside because unbind can clear the field before the runnable runs.
     */
    private void showProgressWindow(final boolean visibility) {
        if(progressWindow != null) {
            progressWindow.post(new Runnable() {
                @Override
                public void run() {
                    if (progressWindow != null) {
                        progressWindow.setVisibility(visibility ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEvent(HideCreateStoryFooterEvent event) {
        // Slides the footer down by its own height.
        endOfScrollToolbarAnimate(footer.getHeight());

    }

    /**
     * Animates the footer's translationY from its current value to finalHeight over 300 ms; if the
     * views are unbound mid-animation, the next update cancels it.
     */
    private void endOfScrollToolbarAnimate(float finalHeight) {
        float startHeight = ViewHelper.getTranslationY(footer);
        final ValueAnimator objectAnimator = ValueAnimator.ofFloat(startHeight, finalHeight).setDuration(300);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (footer != null && invisible_footer != null){
                    float height = (float) animation.getAnimatedValue();
                    ViewHelper.setTranslationY(footer, height);
                    invisible_footer.setVisibility(View.GONE);
                }
                else{
                    objectAnimator.cancel();
                }
            }
        });
        objectAnimator.start();
    }

    /**
     * Only records the hidden state and preference; it neither animates nor changes the footer's
     * visibility.
     */
    private void hideFooter() {
        footerIsVisible = false;
        AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
    }

    @Subscribe
    public void onEvent(NewExploreFilterEvent event) {
        // Filter events not meant for explore are ignored.
        if (event.isExplore()) {
            filterByObject = FilterUtils.addNewValuesToFilterObject(false, filterByObject);
            if (adapter != null) {
                adapter.removeAllSections();
                adapter.notifyDataSetChanged();
            }
            // A fresh iterator becomes activeIterator, so replies still in flight from the
            // previous pass fail the identity check and are discarded.
            final ListIterator<Category> iterator = categories.listIterator();
            activeIterator = iterator;
            resultsExist = false;
            showProgressWindow(true);
            if (iterator != null) {
                getNextCategory(iterator);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

        unbinder.unbind();
        if (adapter != null){
            adapter.removeAllSections();
            adapter.notifyDataSetChanged();
            adapter = null;
        }
    }

    @Override
    protected Bundle createPageBundle() {
        return null;
    }

}
