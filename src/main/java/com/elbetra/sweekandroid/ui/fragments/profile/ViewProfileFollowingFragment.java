/*
 * Shows a paged list of the profiles that a given profile follows. The key comes from the fragment
 * arguments in onCreate. onCreateView binds the views and calls initView, which starts a fresh
 * list, attaches an adapter over it and registers a paginate listener with PaginatedRecyclerView.
 * Each load calls getProfileFollowing with filterObject, whose offset is currentPage times
 * PAGE_LIMIT. A non-empty result is appended, currentPage advances and the offset is recomputed
 * for the next call. A failed request or missing connectivity stops further loading.
 */
package com.elbetra.sweekandroid.ui.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.ProfileList;
import com.elbetra.sweekandroid.datasource.network.listeners.GetProfileFollowingRequestListener;
import com.elbetra.sweekandroid.datasource.network.request.objects.ObjectCompositeKey;
import com.elbetra.sweekandroid.ui.adapter.ProfileListAdapter;
import com.elbetra.sweekandroid.ui.filtering.FilterObject;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.PaginatedRecyclerView;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;
import com.elbetra.sweekandroid.utils.logger.SLog;

public class ViewProfileFollowingFragment extends BaseFragment {
    /**
     * Request limit per page, also the size a page must reach for loading to continue.
     */
    private static final int PAGE_LIMIT = 10;

    @BindView(R.id.profiles_rv)
    RecyclerView profilesRecyclerView;

    @BindView(R.id.progress_window)
    RelativeLayout progressWindow;

    private Unbinder unbinder;

    /**
     * Sent with every request; its offset moves forward after each non-empty page.
     */
    private FilterObject filterObject;

    private PaginatedRecyclerView paginatedRecyclerView;

    /**
     * The adapter holds a reference to this instance, so appended profiles appear once it is
     * notified.
     */
    private ProfileList profileList = new ProfileList();

    private ObjectCompositeKey profileCompositeKey;

    /**
     * Number of non-empty pages received, from which the offset is computed.
     */
    private int currentPage = 0;

    public ViewProfileFollowingFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_list_layout;
    }

    @Override
    protected void viewCreated(View view) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("PROFILE_COMPOSITE_KEY")) {
            // If the key is absent the field stays null and is passed to the request as is.
            profileCompositeKey = (ObjectCompositeKey) getArguments().get("PROFILE_COMPOSITE_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must run before initView, which touches the bound RecyclerView.
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    private void initView() {
        currentPage = 0;
        // A new list is made here, before setupAdapter, so the adapter is built over this instance
        // rather than an earlier one.
        profileList = new ProfileList();
        filterObject = new FilterObject();
        filterObject.setLimit(PAGE_LIMIT);
        filterObject.setOffset(0);
        refreshFilter();
        setupAdapter();
        // Created only after the adapter is attached; its listener triggers each load.
        paginatedRecyclerView = new PaginatedRecyclerView(profilesRecyclerView, paginateListener);
        paginatedRecyclerView.init();
    }

    private void refreshFilter() {
        filterObject.setOffset(getPageOffset());
    }

    private Integer getPageOffset() {
        // Example: after two full pages currentPage is 2, so the next offset is 20.
        return currentPage * PAGE_LIMIT;
    }

    private void setupAdapter() {
        RecyclerView.LayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        profilesRecyclerView.setLayoutManager(layoutManager);
        profileListAdapter = new ProfileListAdapter(getRetrofitRemoteDataRepository(),
                getContext(), profileList);

        profilesRecyclerView.setAdapter(profileListAdapter);
    }

    private void showProgressWindow(boolean show) {
        // Guards against callbacks that arrive after the views were unbound.
        if (progressWindow != null) {
            progressWindow.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private GetProfileFollowingRequestListener getProfileFollowersRequestListener = new GetProfileFollowingRequestListener() {
        @Override
        public void onRequestFailed(Throwable t) {
            t.printStackTrace();

            if (paginatedRecyclerView != null) {
                // A failed request ends paging for this view.
                paginatedRecyclerView.setHasMoreDataToLoad(false);
            }
            showProgressWindow(false);
        }

        @Override
        public void onRequestSuccess(ProfileList profiles) {
            try {
                showProgressWindow(false);
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.clearRecyclerViewPool();
                    // Continues only when a full page arrived: 10 profiles keep paging on, while 4
                    // mark the end.
                    paginatedRecyclerView.setHasMoreDataToLoad(!profiles.isEmpty()
                            && profiles.size() >= PAGE_LIMIT);
                }
                // On an empty page currentPage and the offset stay as they were.
                if (!profiles.isEmpty()) {
                    currentPage++;
                    if (profileList == null) {
                        profileList = new ProfileList();
                    }
                    profileList.addAll(profiles);
                    if (profileListAdapter != null && profilesRecyclerView != null) {
                        paginatedRecyclerView.clearRecyclerViewPool();
                        // Posting defers notifyDataSetChanged until after this callback; an
                        // IndexOutOfBoundsException there is printed and ignored.
                        profilesRecyclerView.post(() -> {
                            try {
                                if (profileListAdapter != null) {
                                    profileListAdapter.notifyDataSetChanged();
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                    // Placed after the increment so the next request skips the profiles already
                    // loaded.
                    refreshFilter();
                }
            } catch (Exception e) {
                SLog.d(ViewProfileFollowersFragment.class.getName(), "Fragment not attached to activity, do nothing");
                e.printStackTrace();
            }
        }
    };

    private PaginatedRecyclerView.PaginateListener paginateListener = new PaginatedRecyclerView.PaginateListener() {
        @Override
        public void loadMoreItems() {
            // Connectivity is checked per load; without it, paging stops and a toast tells the
            // user.
            if (AppUtils.haveNetworkConnection(getContext())) {
                if (paginatedRecyclerView != null) {
                    // Marks the paginator as loading before the request is sent.
                    paginatedRecyclerView.setIsLoading(true);
                }
                getRetrofitRemoteDataRepository().getProfileFollowing(getToken(), profileCompositeKey, filterObject,
                        getProfileFollowersRequestListener);
            } else {
                if (paginatedRecyclerView != null) {
                    paginatedRecyclerView.setHasMoreDataToLoad(false);
                }
                showProgressWindow(false);
                Toast.makeText(getContext(),
                        getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views; unbind throws if it is called twice.
        unbinder.unbind();
    }

    /**
     * Set in setupAdapter and used by the success callback.
     */
    private ProfileListAdapter profileListAdapter;
}
