/*
 * Shows a small dialog that lets the user pick an app to share a story with. onCreate reads the
 * Story from the STORY_KEY argument, gets the remote repository from Koin and subscribes to the
 * default EventBus. onCreateView binds the views, titles the dialog with the story title, loads
 * the sharing apps and hands them, the story and the repository to a three-column grid adapter. A
 * DismissDialogEvent posted on the bus closes the dialog, and onDestroyView unsubscribes and
 * releases the bound views.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.share;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.eventbus.DismissDialogEvent;
import com.elbetra.sweekandroid.utils.WrapContentGridLayoutManager;
import com.elbetra.sweekandroid.utils.share.ShareStoryViaAdapter;
import com.elbetra.sweekandroid.utils.share.SharingApp;
import com.elbetra.sweekandroid.utils.share.SharingUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.koin.java.KoinJavaComponent;

public class ShareStoryDialogFragment extends DialogFragment {

    @BindView(R.id.apps_grid_view)
    RecyclerView appsRecyclerView;

    @BindView(R.id.share_title)
    TextView titleTextView;

    private Unbinder unbinder;
    private List<SharingApp> apps;
    private Story story;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolved from Koin each time the fragment is created and handed on to the sharing
        // adapter in setupAdapter.
        retrofitRemoteDataRepository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);

        // Without arguments or without the key, story stays null; onCreateView reads its title, so
        // callers pass the story under STORY_KEY.
        if (getArguments() != null && getArguments().containsKey("STORY_KEY")) {
            story = (Story) getArguments().getSerializable("STORY_KEY");
        }

        EventBus.getDefault().register(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // DialogFragment itself implements the dismiss listener, so closing the dialog runs the
        // fragment's own onDismiss handling.
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public void onResume() {
        /* Sizing the dialog window to wrap its content */
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Both dimensions wrap content so the window shrinks to the grid of apps; the changed
        // params only take effect once written back through setAttributes.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes(layoutParams);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_dialog_layout, container, false);

        unbinder = ButterKnife.bind(this, view);

        titleTextView.setText(String.format(getString(R.string.share_story_via), story.getTitle()));

        getDialog().setCanceledOnTouchOutside(true);
        // A window feature can only be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The app list must be loaded before the adapter is built, since setupAdapter passes the
        // apps field straight to it.
        getSharingApps();
        setupAdapter();
        return view;
    }

    @Subscribe
    public void onEvent(DismissDialogEvent event) {
        // getDialog is null when no dialog exists, so an event arriving then is ignored.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    private void getSharingApps() {
        apps = SharingUtils.getSharingApps(getContext());
    }

    private void setupAdapter() {
        appsRecyclerView.setHasFixedSize(true);
        // Created with one span and switched to three, so the apps are laid out three per row.
        GridLayoutManager gm = new WrapContentGridLayoutManager(this.getContext(), 1);
        gm.setSpanCount(3);
        appsRecyclerView.setLayoutManager(gm);
        ShareStoryViaAdapter sharingAdapter = new ShareStoryViaAdapter(getContext(), apps, story, retrofitRemoteDataRepository);
        appsRecyclerView.setAdapter(sharingAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
