/*
 * Shows a paginated list of profiles taken from story interactions for one story and one
 * interaction type, both read from the fragment arguments. A FilterObject carries the limit,
 * offset, filter and sort into each getStoryInteractions request. The PaginatedRecyclerView calls
 * back into loadMoreItems, and each successful response appends profiles, advances currentPage and
 * recomputes the offset for the next request. The network callbacks share the adapter's backing
 * list and the bound views, and the views may already be unbound when a response arrives.
 */
package com.elbetra.sweekandroid.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.ProfileList;
import com.elbetra.sweekandroid.datamodels.StoryInteraction;
import com.elbetra.sweekandroid.datamodels.StoryInteractionList;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryInteractionsRequestListener;
import com.elbetra.sweekandroid.ui.adapter.ProfileListAdapter;
import com.elbetra.sweekandroid.ui.filtering.FilterByObject;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.filtering.SortByObject;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.PaginatedRecyclerView;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

public class ProfileListFragment extends BaseFragment {

    /**
     * Page size sent as the request limit. A response with fewer rows than this ends pagination.
     */
    private static final int PAGE_LIMIT = 10;

    @BindView(R.id.profiles_rv)
    RecyclerView profilesRecyclerView;

    @BindView(R.id.progress_window)
    RelativeLayout progressWindow;

    private ProfileListAdapter profileListAdapter;

    private PaginatedRecyclerView paginatedRecyclerView;

    /**
     * Backing list handed to ProfileListAdapter. Responses only append to it and never clear it.
     */
    private ProfileList profiles = new ProfileList();
    /**
     * Counts successful pages, and the offset is PAGE_LIMIT * currentPage. For example, after two
     * loads the next request uses offset 20.
     */
    private int currentPage = 0;

    private Unbinder unbinder;

    private FilterObject filterObject = new FilterObject();
    private FilterByObject filterByObject = new FilterByObject();

    /**
     * Boxed types let an argument that is absent stay null rather than 0.
     */
    private Integer storyInteractionType;
    private Integer storyId;
    private Long storyDevice;

    private GetStoryInteractionsRequestListener getStoryInteractionsRequestListener = new GetStoryInteractionsRequestListener() {
        @Override
        public void onRequestFailed(Throwable t) {
            // A failure turns pagination off, so no further page is requested automatically after
            // an error.
            t.printStackTrace();
            if (paginatedRecyclerView != null) {
                paginatedRecyclerView.setHasMoreDataToLoad(false);
            }
            if (progressWindow != null) {
                showProgressWindow(false);
            }
        }

        @Override
        public void onRequestSuccess(StoryInteractionList storyInteractions) {
            SLog.d(this.getClass().getName(), "Story interactions retrieved successfully, total: " + (storyInteractions != null ? storyInteractions.size() : 0));
            try {
                showProgressWindow(false);
                if (storyInteractions != null) {
                    for (StoryInteraction item : storyInteractions) {
                        // Only the first profile of each interaction is added, and interactions
                        // without profiles add nothing.
                        if (item.getProfiles() != null && !item.getProfiles().isEmpty()) {
                            profiles.add(item.getProfiles().get(0));
                        }
                    }
                }

                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.clearRecyclerViewPool();
                    // More data is assumed only for a full page. For example, 10 rows keeps
                    // loading on, while 7 rows or an empty or null result turns it off.
                    paginatedRecyclerView.setHasMoreDataToLoad(storyInteractions != null && !storyInteractions.isEmpty() && storyInteractions.size() >= PAGE_LIMIT);
                }

                // Must be incremented before refreshFilter so the recomputed offset points at the
                // next page.
                currentPage++;

                if (profilesRecyclerView != null) {
                    // Posting defers the adapter refresh to the recycler view's message queue. An
                    // IndexOutOfBoundsException raised during the refresh is only logged.
                    profilesRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (profileListAdapter != null) {
                                    profileListAdapter.notifyDataSetChanged();
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                refreshFilter();
            } catch (Exception e) {
                SLog.d(ProfileListFragment.class.getName(), "Fragment not attached to activity, do nothing");
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("STORY_INTERACTION_TYPE_KEY")) {
            storyInteractionType = getArguments().getInt("STORY_INTERACTION_TYPE_KEY");
        }
        if (getArguments() != null && getArguments().containsKey("STORY_ID_KEY")) {
            storyId = getArguments().getInt("STORY_ID_KEY");
        }
        if (getArguments() != null && getArguments().containsKey("STORY_DEVICE_KEY")) {
            storyDevice = getArguments().getLong("STORY_DEVICE_KEY");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_list_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Views must be bound before setupAdapter and the PaginatedRecyclerView use
        // profilesRecyclerView.
        unbinder = ButterKnife.bind(this, view);

        filterByObject.setInteractionType(storyInteractionType);
        filterByObject.setStoryId(storyId);
        filterByObject.setStoryDevice(storyDevice);

        // Initial filter: limit 10, offset 0 while currentPage is 0, and newest interactions
        // first.
        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(getPageOffset());
        filterObject.setFilterByObject(filterByObject);
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.STORY_INTERACTION_TIME, SortByObject.SortOrder.DESC));

        refreshFilter();
        setupAdapter();

        // paginateListener is an instance field initialised at construction, so it is already
        // non-null here even though it is declared further down.
        paginatedRecyclerView = new PaginatedRecyclerView(profilesRecyclerView, paginateListener);
        paginatedRecyclerView.init();
        return view;
    }

    @Override
    protected void viewCreated(View view) {

    }

    private void setupAdapter() {
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        profilesRecyclerView.setLayoutManager(layoutManager);
        profileListAdapter = new ProfileListAdapter(getRetrofitRemoteDataRepository(), getContext(), profiles);
        profilesRecyclerView.setAdapter(profileListAdapter);
    }

    private void refreshFilter() {
        // Reassigns the filter-by object only when a category reference is set. Otherwise the one
        // attached in onCreateView stays in place.
        if (filterByObject != null && filterByObject.getCategory_ref() != null) {
            filterObject.setFilterByObject(filterByObject);
        }
        filterObject.setOffset(getPageOffset());
        filterObject.setSortByObject(new SortByObject(SortByObject.SortParam.STORY_INTERACTION_TIME, SortByObject.SortOrder.DESC));
    }

    private Integer getPageOffset() {
        return PAGE_LIMIT * currentPage;
    }

    private PaginatedRecyclerView.PaginateListener paginateListener = new PaginatedRecyclerView.PaginateListener() {
        @Override
        public void loadMoreItems() {
            // Without a connection, no request is made and pagination is switched off, so
            // scrolling does not retry.
            if (AppUtils.haveNetworkConnection(getContext())) {
                if (paginatedRecyclerView != null) {
                    // Marks a load in progress before the asynchronous request, so the pagination
                    // helper can avoid overlapping requests.
                    paginatedRecyclerView.setIsLoading(true);
                }
                getRetrofitRemoteDataRepository().getStoryInteractions(getToken(),
                        filterObject,
                        getStoryInteractionsRequestListener);
            } else {
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.setHasMoreDataToLoad(false);
                }
                showProgressWindow(false);
                Toast.makeText(getContext(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void showProgressWindow(boolean show) {
        progressWindow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls profilesRecyclerView and progressWindow, which is why the request
        // callbacks check these fields before use.
        unbinder.unbind();
    }
}
