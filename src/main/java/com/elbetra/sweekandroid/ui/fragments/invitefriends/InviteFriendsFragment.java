/*
 * Drawer section that shows the apps returned by SharingUtils.getTextSharingApps in a grid. The
 * base class inflates invite_friends_fragment, then this class binds the RecyclerView through
 * ButterKnife, loads the app list and attaches an adapter; the binding is released when the view
 * is destroyed.
 */
package com.elbetra.sweekandroid.ui.fragments.invitefriends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.adapter.InviteFriendsAdapter;
import com.elbetra.sweekandroid.ui.drawer.NavigationItem;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseNavigationFragment;
import com.elbetra.sweekandroid.utils.WrapContentGridLayoutManager;
import com.elbetra.sweekandroid.utils.share.SharingApp;
import com.elbetra.sweekandroid.utils.share.SharingUtils;

import java.util.List;

public class InviteFriendsFragment extends BaseNavigationFragment {
    private static final String BUNDLE_KEY = "account_bundle";

    @BindView(R.id.apps_grid_view)
    RecyclerView appsRecyclerView;

    /* UNBINDER */
    private Unbinder unbinder;

    /**
     * Filled by getSharingApps and handed to the adapter, so it must be loaded before setupAdapter
     * runs.
     */
    private List<SharingApp> apps;

    public static InviteFriendsFragment newInstance(NavigationItem navigationItem) {
        InviteFriendsFragment fragment = new InviteFriendsFragment();
        Bundle bundle = createBundle(navigationItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static String getFragmentTag() {
        return "InviteFriendsFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        /* UNBINDER */
        unbinder = ButterKnife.bind(this, view);
        // Runs after ButterKnife.bind, which assigns appsRecyclerView; setupAdapter needs both
        // that view and the loaded apps.
        getSharingApps();
        setupAdapter();
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.invite_friends_fragment;
    }

    /**
     * Left empty because super.onCreateView calls this hook before ButterKnife has bound the
     * views, so setup happens in onCreateView instead.
     */
    @Override
    protected void viewCreated(View view) {

    }

    private void getSharingApps() {
        apps = SharingUtils.getTextSharingApps(getContext());
    }

    private void setupAdapter() {
        appsRecyclerView.setHasFixedSize(true);
        // The 1 passed here is followed by setSpanCount(3), so the grid uses three spans.
        WrapContentGridLayoutManager mLayoutManager = new WrapContentGridLayoutManager(getContext(), 1);
        mLayoutManager.setSpanCount(3);
        appsRecyclerView.setLayoutManager(mLayoutManager);

        InviteFriendsAdapter inviteFriendsAdapter = new InviteFriendsAdapter(getContext(), apps);
        appsRecyclerView.setAdapter(inviteFriendsAdapter);
    }

    @Override
    public void onDestroyView() {
        // unbind clears appsRecyclerView; a second call throws IllegalStateException, so it must
        // run once per created view.
        super.onDestroyView();
        /* UNBINDER */
        unbinder.unbind();
    }
}
