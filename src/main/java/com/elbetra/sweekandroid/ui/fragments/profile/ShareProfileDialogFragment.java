/*
 * Shows a dialog with a three-column grid of the apps returned by SharingUtils.
 * ShareProfileViaAdapter fills each cell and receives the profile and story read from the
 * arguments. The fragment registers with EventBus in onCreate and unregisters in onDestroyView, so
 * a DismissDialogEvent closes the dialog while it is shown. Each time the fragment resumes, the
 * window is resized to wrap its content.
 */
package com.elbetra.sweekandroid.ui.fragments.profile;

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
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.eventbus.DismissDialogEvent;
import com.elbetra.sweekandroid.utils.WrapContentGridLayoutManager;
import com.elbetra.sweekandroid.utils.share.ShareProfileViaAdapter;
import com.elbetra.sweekandroid.utils.share.SharingApp;
import com.elbetra.sweekandroid.utils.share.SharingUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Dialog listing the apps a profile can be shared with ({@link ShareProfileViaAdapter}).
 * Arguments: SHARE_PROFILE_KEY (the profile) and SHARE_STORY_KEY (one of its stories, whose
 * cover is used as the shared picture; may be null).
 */
public class ShareProfileDialogFragment extends DialogFragment {

    public static final String SHARE_PROFILE_KEY = "SHARE_PROFILE_KEY";
    public static final String SHARE_STORY_KEY = "SHARE_STORY_KEY";

    @BindView(R.id.apps_grid_view)
    RecyclerView appsRecyclerView;

    @BindView(R.id.share_title)
    TextView titleTextView;

    private Unbinder unbinder;
    private List<SharingApp> apps;
    private Profile profile;
    private Story story;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Either key may be missing, which leaves profile or story null; the adapter receives
            // them as they are.
            profile = (Profile) getArguments().getSerializable(SHARE_PROFILE_KEY);
            story = (Story) getArguments().getSerializable(SHARE_STORY_KEY);
        }

        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The fragment itself becomes the dismiss listener, so DialogFragment's own onDismiss runs
        // when the dialog closes.
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public void onResume() {
        /* Sizing the dialog window to wrap its content */
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Applied in onResume, when the dialog window exists, and both dimensions are set to
        // WRAP_CONTENT.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes(layoutParams);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_dialog_layout, container, false);

        unbinder = ButterKnife.bind(this, view);

        titleTextView.setText(R.string.share_profile_title);

        getDialog().setCanceledOnTouchOutside(true);
        // requestFeature must run before the window's content is set, and the view returned here
        // is not attached to the dialog yet.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // apps must be loaded before setupAdapter hands the list to the adapter.
        getSharingApps();
        setupAdapter();
        return view;
    }

    @Subscribe
    public void onEvent(DismissDialogEvent event) {
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    private void getSharingApps() {
        apps = SharingUtils.getSharingApps(getContext());
    }

    private void setupAdapter() {
        appsRecyclerView.setHasFixedSize(true);
        // The span count of 1 given to the constructor is replaced with 3 on the next line, so
        // each row holds three apps.
        GridLayoutManager gm = new WrapContentGridLayoutManager(this.getContext(), 1);
        gm.setSpanCount(3);
        appsRecyclerView.setLayoutManager(gm);
        ShareProfileViaAdapter sharingAdapter = new ShareProfileViaAdapter(getContext(), apps, profile, story);
        appsRecyclerView.setAdapter(sharingAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering before unbind stops DismissDialogEvent from reaching a fragment whose
        // views are gone.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
