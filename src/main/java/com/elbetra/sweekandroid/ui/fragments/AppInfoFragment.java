/*
 * Shows the installed app's version name and a version reported by the server. The layout comes
 * from getLayoutId, its two text views are bound in onCreateView, and onStart fills them each time
 * the fragment starts. With a network connection, both texts are set only when the server request
 * succeeds, and a failure is just logged. Without one, the app version is shown next to an
 * unavailable message.
 */
package com.elbetra.sweekandroid.ui.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.ServerVersionItem;
import com.elbetra.sweekandroid.datasource.network.listeners.GetServerVersionRequestListener;
import com.elbetra.sweekandroid.ui.drawer.NavigationItem;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseNavigationFragment;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

public class AppInfoFragment extends BaseNavigationFragment {

    /**
     * Filled by ButterKnife.bind in onCreateView and null before that.
     */
    @BindView(R.id.app_version_text)TextView appVersionText;
    @BindView(R.id.server_version_text)TextView serverVersionText;

    private String serverVersion;

    public static AppInfoFragment newInstance(NavigationItem item) {
        AppInfoFragment fragment = new AppInfoFragment();
        // Passing the item through arguments rather than a constructor lets the framework recreate
        // the fragment with the same item.
        fragment.setArguments(createBundle(item));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding here, after the base class inflates the view, makes the text views usable in
        // onStart, which runs later in the lifecycle.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if(AppUtils.haveNetworkConnection(getContext())) {
            getRetrofitRemoteDataRepository().getServerVersion(new GetServerVersionRequestListener() {
                @Override
                public void onRequestFailed(Throwable throwable) {
                    SLog.e(getClass().getName(), throwable.getMessage(), new Exception(throwable));
                }

                @Override
                public void onRequestSuccess(ServerVersionItem serverVersionItem) {
                    serverVersion = serverVersionItem.getAppversion();

                    // The response arrives asynchronously, so the fragment may have lost its view
                    // or been detached by then. Both checks keep getString and setText from
                    // running in that state.
                    if(serverVersionText != null && isAdded()) {
                        appVersionText.setText(String.format(getString(R.string.android_app_version), getVersion()));
                        serverVersionText.setText(String.format(getString(R.string.server_version), serverVersionItem.getAppversion()));
                    }
                }
            });
        } else {
            appVersionText.setText(String.format(getString(R.string.android_app_version), getVersion()));
            serverVersionText.setText(getString(R.string.server_version_unavailable));
        }
    }

    @Override
    protected void viewCreated(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_info_layout;
    }

    private String getVersion() {
        // Stays empty if the package lookup throws, while a null versionName becomes the text
        // "null" through String.valueOf.
        String version = "";

        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            version = String.valueOf(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) { }

        return version;
    }

    public static String getFragmentTag() {
        return "AppInfoFragment";
    }

}
