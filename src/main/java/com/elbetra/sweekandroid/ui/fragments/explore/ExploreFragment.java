/*
 * Hosts the Explore screen: a ViewPager of story-list pages under a sliding tab strip, with a
 * search box and a filter button in the options menu. onCreate builds the tabs once, computing tab
 * positions first and then adding pages keyed by those positions, and the retained instance keeps
 * them across configuration changes. Each page change updates selectedPageIndex and syncs an app
 * event through EventFactory, and a submitted search opens SearchResultsActivity and syncs its own
 * event. Filter changes arrive over EventBus, registered only while the view exists, and swap the
 * filter icon.
 */
package com.elbetra.sweekandroid.ui.fragments.explore;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.appodeal.ads.Appodeal;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.eventbus.NewExploreFilterEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.activities.SearchResultsActivity;
import com.elbetra.sweekandroid.ui.activities.adscomponent.AppodealManager;
import com.elbetra.sweekandroid.ui.drawer.NavigationItem;
import com.elbetra.sweekandroid.ui.filtering.FilterActivity;
import com.elbetra.sweekandroid.ui.filtering.FilterUtils;
import com.elbetra.sweekandroid.ui.fragments.explore.categorytab.CategoryTabFragment;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseNavigationFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.customViews.SlidingTabLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.koin.java.KoinJavaComponent;

public class ExploreFragment extends BaseNavigationFragment {

    /**
     * Maps each *_TAB_INDEX constant to its position in the pager. It is static, so every instance
     * shares it and each onCreate rewrites it; the adapter and emitEvent read it to turn positions
     * back into tabs.
     */
    public static HashMap< Integer, Integer> tabPositionsMap = new HashMap<>();

    /**
     * Logical tab ids used as keys of tabPositionsMap; they equal pager positions only when the
     * featured tab is shown.
     */
    public static final int FEATURED_TAB_INDEX = 0;
    public static final int COMPETITIONS_TAB_INDEX = 1;
    public static final int POPULAR_TAB_INDEX = 2;
    public static final int TOP_AUTHORS_TAB_INDEX = 3;
    public static final int NEW_TAB_INDEX   = 4;
    public static final int FANFICTION_TAB_INDEX   = 5;
    public static final int CLASSICS_TAB_INDEX = 6;
    public static final int CATEGORIES_TAB_INDEX = 7;
    public static final int VIEW_LIVE_STORY_INDEX = 101;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.sliding_tab)
    SlidingTabLayout slidingTabLayout;

    /**
     * Pager position of the current page: read from arguments in onCreate, updated on every page
     * selection, and saved and restored under SAVED_PAGE_INDEX_KEY.
     */
    private int selectedPageIndex;

    private SearchView search;
    /**
     * Last submitted query; null until the first non-null search, and search() never sets it back
     * to null.
     */
    private String searchKeyword;

    private Unbinder unbinder;

    /**
     * Kept so onEvent can switch the icon later; null until onCreateOptionsMenu runs.
     */
    private MenuItem filterMenuItem;

    private static final String SAVED_PAGE_INDEX_KEY = "SAVED_PAGE_INDEX_KEY";
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;

    /**
     * Pages keyed by pager position and built once in onCreate, so the keys run from 0 to size-1
     * and getCount is the map size.
     */
    private Map<Integer, ExplorePagerFragment> pagerFragments = new HashMap<>();

    public ExploreFragment() {
        super();
    }

    public static ExploreFragment newInstance(NavigationItem navigationItem) {
        ExploreFragment fragment = new ExploreFragment();
        fragment.setArguments(createBundle(navigationItem));
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Repository resolved from Koin; emitEvent and openSearchResultsActivity pass it to
        // EventFactory.syncEvent.
        retrofitRemoteDataRepository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        setHasOptionsMenu(true);
        // Retaining the instance keeps the adapter and page fragments across configuration
        // changes, so onCreate and addTabs do not run again then.
        setRetainInstance(true);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        // Tabs must exist before onCreateView gives the ViewPager this adapter, since getCount and
        // getItem read pagerFragments directly.
        addTabs();
        // Arguments built by getFragmentArguments carry the last page, and onCreateView then
        // selects it.
        if(getArguments() != null && getArguments().containsKey(SAVED_PAGE_INDEX_KEY)) {
            selectedPageIndex = getArguments().getInt(SAVED_PAGE_INDEX_KEY);
        }
        // Ads are initialized only when an activity is attached and Appodeal reports it is not yet
        // initialized.
        if(getActivity() != null && !Appodeal.isInitialized(512)) {
            AppodealManager.Companion.initAppodeal(getActivity());
        }
    }

    @Override
    protected void viewCreated(View view) {

    }



    public static String getFragmentTag() {
        return ExploreFragment.class.getSimpleName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.explore_fragment_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        filterMenuItem = menu.findItem(R.id.menu_filter);

        if (filterMenuItem != null) {
            // An empty set of preselected filters shows the plain icon and any other set the
            // active one; onEvent keeps the icon current afterwards.
            filterMenuItem.setIcon(FilterUtils.getPreselectedFilterValues(true).isEmpty() ? R.drawable.filter_vector : R.drawable.filter_active);
        }
        search = (SearchView) searchItem.getActionView();
        ImageView cancelBtn = search.findViewById(R.id.search_close_btn);
        TextView txtSearch = search.findViewById(R.id.search_src_text);
        //styling the searchview
        search.setQueryHint(getString(R.string.search));
        if (txtSearch != null) {
            txtSearch.setTextColor(Color.WHITE);
            txtSearch.setHintTextColor(Color.WHITE);
        }

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Returning true marks the submit as handled, so SearchView does not run its default
            // search action.
            @Override
            public boolean onQueryTextSubmit(String query) {
                AppUtils.hideKeyboard(getActivity());
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing; returning false leaves the change to SearchView.
                return false;
            }
        });
        // The close button clears the search: search(null) changes nothing, then the query is
        // emptied, the view collapsed and the keyboard hidden.
        cancelBtn.setOnClickListener(v -> {
            search(null);
            search.setQuery("", false);
            search.setIconified(true);
            AppUtils.hideKeyboard(getActivity());
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            Intent intent = new Intent(getActivity(), FilterActivity.class);
            // These extras tell FilterActivity that it is filtering Explore, not search results.
            intent.putExtra("EXPLORE_FILTERING_KEY", true);
            intent.putExtra("SEARCH_FILTERING_KEY", false);
            startActivity(intent);
        }
        // The superclass is called for every item, the filter item included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        // Paired with the unregister in onDestroyView, so each view lifetime registers once;
        // greenrobot EventBus throws if an object is registered twice.
        EventBus.getDefault().register(this);

        viewPager.setAdapter(mSectionsPagerAdapter);
        // Selects the page taken from the onCreate arguments or kept in the retained field.
        viewPager.setCurrentItem(selectedPageIndex);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        AppUtils.setSelectedExplorePageIndex(selectedPageIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tracks the position so that emitEvent, onSaveInstanceState and
                // getFragmentArguments see the page now shown.
                selectedPageIndex = position;
                AppUtils.setSelectedExplorePageIndex(position);
                AppUtils.setIsWriteStoryFooterHidden(getContext(), true);
                emitEvent();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.actionBarColor));
        slidingTabLayout.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_17));
        slidingTabLayout.setTextColor(getResources().getColorStateList(R.color.actionBarColor));
        slidingTabLayout.setFillViewport(true);
        slidingTabLayout.setViewPager(viewPager);

        return rootView;
    }


    @Subscribe
    public void onEvent(NewExploreFilterEvent exploreFilterEvent) {
        // Only events flagged for Explore change the icon. Before the menu exists filterMenuItem
        // is null, and onCreateOptionsMenu sets the icon itself later.
        if (exploreFilterEvent.isExplore()) {
            if (filterMenuItem != null) {
                filterMenuItem.setIcon(exploreFilterEvent.hasValues() ? R.drawable.filter_active : R.drawable.filter_vector);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.explore_fragment;
    }

    private void addTabs () {
        createTabIndexes();
        addPagerFragments();
    }


    /**
     * Featured is shown only when the reading language is fully supported. Otherwise it gets
     * position 1000, outside the pager, and every later tab shifts down by one. Example: with an
     * unsupported language competitions gets 1-1=0, popular 1, and categories 7-1=6.
     */
    private void createTabIndexes() {
        int hiddenItems = 0;
        if (AppUtils.isReadingLangugeFullySupported(getActivity())) {
            tabPositionsMap.put(FEATURED_TAB_INDEX, FEATURED_TAB_INDEX);
        } else {
            tabPositionsMap.put(FEATURED_TAB_INDEX, 1000);
            hiddenItems++;
        }
        tabPositionsMap.put(COMPETITIONS_TAB_INDEX, COMPETITIONS_TAB_INDEX - hiddenItems);
        tabPositionsMap.put(POPULAR_TAB_INDEX, POPULAR_TAB_INDEX - hiddenItems);
        tabPositionsMap.put(TOP_AUTHORS_TAB_INDEX, TOP_AUTHORS_TAB_INDEX - hiddenItems);
        tabPositionsMap.put(NEW_TAB_INDEX, NEW_TAB_INDEX - hiddenItems);
        tabPositionsMap.put(FANFICTION_TAB_INDEX, FANFICTION_TAB_INDEX - hiddenItems);
        tabPositionsMap.put(CLASSICS_TAB_INDEX, CLASSICS_TAB_INDEX - hiddenItems);
        tabPositionsMap.put(CATEGORIES_TAB_INDEX, CATEGORIES_TAB_INDEX - hiddenItems);
    }


    private void addPagerFragments() {
        // No page is added for a hidden featured tab, so position 1000 has no page and the seven
        // remaining keys stay contiguous from 0.
        if (!AppUtils.isReadingLangugeFullySupported(getActivity())) {

        } else {
            pagerFragments.put(tabPositionsMap.get(FEATURED_TAB_INDEX), new FeaturedStoriesTabFragment());
        }
        pagerFragments.put(tabPositionsMap.get(COMPETITIONS_TAB_INDEX), new CompetitionsFragment());
        pagerFragments.put(tabPositionsMap.get(POPULAR_TAB_INDEX), new PopularStoriesFragment());
        pagerFragments.put(tabPositionsMap.get(TOP_AUTHORS_TAB_INDEX), new TopAuthorsTabFragment());
        pagerFragments.put(tabPositionsMap.get(NEW_TAB_INDEX), new NewStoriesTabFragment());
        pagerFragments.put(tabPositionsMap.get(FANFICTION_TAB_INDEX), new FanfictionStoriesFragment());
        pagerFragments.put(tabPositionsMap.get(CLASSICS_TAB_INDEX), new ClassicStoriesTabFragment());
        pagerFragments.put(tabPositionsMap.get(CATEGORIES_TAB_INDEX), new CategoryTabFragment());
    }



    /**
     * Pages come from pagerFragments instead of being created in getItem, so each position always
     * returns the same instance.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter (FragmentManager fm) {
            super(fm);
        }

        @Override
        public ExplorePagerFragment getItem(int position) {
            return pagerFragments.get(position);
        }

        @Override
        public int getCount() {
            // Eight pages, or seven when featured is hidden.
            return pagerFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position is compared with each tab's mapped position, so titles follow the
            // featured shift; a hidden featured tab's 1000 never matches a real position.
            if (position == tabPositionsMap.get(ExploreFragment.FEATURED_TAB_INDEX)) {
                return getString(R.string.featured);
            }
            if (position == tabPositionsMap.get(ExploreFragment.COMPETITIONS_TAB_INDEX)) {
                return getString(R.string.competitions);
            }
            if (position == tabPositionsMap.get(ExploreFragment.POPULAR_TAB_INDEX)) {
                return getString(R.string.popular);
            }
            if (position == tabPositionsMap.get(ExploreFragment.TOP_AUTHORS_TAB_INDEX)) {
                return getString(R.string.top_authors);
            }
            if (position == tabPositionsMap.get(ExploreFragment.CLASSICS_TAB_INDEX)) {
                return getString(R.string.classics);
            }
            if (position == tabPositionsMap.get(ExploreFragment.FANFICTION_TAB_INDEX)) {
                return getString(R.string.fanfiction_cat);
            }
            if (position == tabPositionsMap.get(ExploreFragment.NEW_TAB_INDEX)) {
                return getString(R.string.most_recent);
            }
            if (position == tabPositionsMap.get(ExploreFragment.CATEGORIES_TAB_INDEX)) {
                return getString(R.string.categories);
            }
            // Reached only for a position that no tab maps to.
            return null;
        }
    }

    /**
     * Syncs an event for the tab that was opened.
     */
    private void emitEvent() {
        // Stays null for the competitions and fanfiction pages, so they sync no event.
        EventFactory eventFactory = null;
        if (selectedPageIndex == tabPositionsMap.get(FEATURED_TAB_INDEX)) {
            eventFactory = new EventFactory(getContext(), AppEventType.OPEN_FEATURED_LIST);
        }
        else if (selectedPageIndex == tabPositionsMap.get(ExploreFragment.CLASSICS_TAB_INDEX)) {
            eventFactory = new EventFactory(getContext(), AppEventType.OPEN_CLASSICS_LIST);
        }
        else if (selectedPageIndex == tabPositionsMap.get(POPULAR_TAB_INDEX)) {
            eventFactory = new EventFactory(getContext(), AppEventType.OPEN_POPULAR_LIST);
        }
        else if (selectedPageIndex == tabPositionsMap.get(TOP_AUTHORS_TAB_INDEX)) {
            eventFactory = new EventFactory(getContext(), AppEventType.OPEN_TOP_AUTHOR_LIST);
        }
        else if (selectedPageIndex == tabPositionsMap.get(NEW_TAB_INDEX)) {
            eventFactory = new EventFactory(getContext(), AppEventType.OPEN_UNDISCOVERED_LIST);
        }
        else if (selectedPageIndex == tabPositionsMap.get(CATEGORIES_TAB_INDEX)) {
            eventFactory = new EventFactory(getContext(), AppEventType.OPEN_CATEGORIES_LIST);
        }
        if (eventFactory != null) {
            eventFactory.syncEvent(retrofitRemoteDataRepository);
        }
    }

    private void search(String searchByKeyword) {

        // Only a non-null keyword searches. With null input nothing changes, whatever is stored,
        // and a new keyword replaces the old one. Example: with "a" stored, submitting "b" takes
        // the last branch, stores "b" and opens the results.
        if (searchKeyword == null && searchByKeyword == null) {

        } else if (searchKeyword != null && searchByKeyword == null) {

        } else if (searchKeyword == null && searchByKeyword != null) {
            searchKeyword = searchByKeyword;
            openSearchResultsActivity();
        } else {
            if (searchByKeyword != null) {
                searchKeyword = searchByKeyword;
                openSearchResultsActivity();
            }
        }

    }

    private void openSearchResultsActivity() {
        Intent intent = new Intent(getContext(), SearchResultsActivity.class);
        intent.putExtra("SEARCH_BY_KEYWORD", searchKeyword);
        startActivity(intent);

        // The search is also synced as an app event that carries the keyword.
        EventFactory eventFactory = new EventFactory(getContext(), AppEventType.SEARCH_FOR_A_KEYWORD, searchKeyword, null);
        eventFactory.syncEvent(retrofitRemoteDataRepository);

        // The box is emptied and collapsed, so it is closed when the user comes back.
        if (search != null) {
            search.setQuery("", false);
            search.setIconified(true);
        }
    }

    /**
     * Save state whenever a configuration change occurs.
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt(SAVED_PAGE_INDEX_KEY, selectedPageIndex);

        super.onSaveInstanceState(outState);
    }

    /**
     * Builds arguments that restore the current page, since onCreate reads SAVED_PAGE_INDEX_KEY
     * from its arguments. It writes into the existing arguments bundle when there is one, or else
     * a new one. The index is added only when position 0 holds a page, which is false before
     * addTabs has run.
     */
    public Bundle getFragmentArguments() {
        Bundle arguments = getArguments();
        if(arguments == null) {
            arguments = new Bundle();
        }
        if (pagerFragments.get(FEATURED_TAB_INDEX) != null) {
            arguments.putInt(SAVED_PAGE_INDEX_KEY, selectedPageIndex);
        }
        return arguments;
    }

    /**
     * Restore the saved state.
     * @param savedInstanceState
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Overwrites selectedPageIndex only when the bundle has the key, so a missing key keeps
        // the retained value.
        if (savedInstanceState != null) {
            if(savedInstanceState.containsKey(SAVED_PAGE_INDEX_KEY)) {
                selectedPageIndex = savedInstanceState.getInt(SAVED_PAGE_INDEX_KEY);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife bindings, leaving viewPager and slidingTabLayout null until the
        // next onCreateView.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }
}
