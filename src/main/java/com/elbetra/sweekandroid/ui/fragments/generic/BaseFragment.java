/*
 * Abstract base for the app's fragments: it resolves the remote and local data repositories from
 * Koin on creation, inflates the subclass layout and hands the view to the subclass, and logs each
 * lifecycle step with the concrete class name. Subclasses supply a layout id and a viewCreated
 * hook, and the repository and token getters return values only while an activity is attached.
 */
package com.elbetra.sweekandroid.ui.fragments.generic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.logger.SLog;

import org.koin.java.KoinJavaComponent;

public abstract class BaseFragment extends Fragment {
    private static final java.lang.String TAG = "BASE FRAGMENT";

    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;
    private LocalDataRepository localDataRepository;

    public BaseFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Resolved before super.onCreate, so both repositories are set by the time a subclass's
        // own onCreate continues after calling super.
        retrofitRemoteDataRepository = KoinJavaComponent.get(RetrofitRemoteDataRepository.class);
        localDataRepository = KoinJavaComponent.get(LocalDataRepository.class);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        SLog.d(TAG, "onCreateView called: " + getClass().getSimpleName());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; viewCreated then runs on the inflated view before it is returned.
        View view = inflater.inflate(getLayoutId(), container, false);

        viewCreated(view);
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void viewCreated(View view);

    public RetrofitRemoteDataRepository getRetrofitRemoteDataRepository() {
        // Returns null while detached even though the field stays set, so callers must check for
        // null.
        return getActivity() != null ? retrofitRemoteDataRepository : null;
    }

    protected LocalDataRepository getLocalDataRepository() {
        return getActivity() != null ? localDataRepository : null;
    }

    protected String getToken() {
        // The activity serves as the context for reading the token; null while detached.
        return getActivity() != null ? AuthUtils.Companion.getInstance().getTokenString(getActivity()) : null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SLog.d(TAG, "onAttach called: " + getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        SLog.d(TAG, "onStart called: " + getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        SLog.d(TAG, "onStop called: " + getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SLog.d(TAG, "onDetach called: " + getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SLog.d(TAG, "onDestroyView called: " + getClass().getSimpleName());
    }


}
