/*
 * Shows the third welcome carousel page. Once BaseFragment's onCreateView has returned the view,
 * Butter Knife binds the background ImageView and the bitmap from AppUtils.getWelcome3Img() is set
 * on it if it is not null. The Unbinder from that bind is released in onDestroyView, which pairs
 * the two calls for each view.
 */
package com.elbetra.sweekandroid.ui.fragments.carousel;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AppUtils;

/**
 * Page 3 of the welcome carousel: the welcome picture loaded by the launcher screen
 * ({@link AppUtils#getWelcome3Img()}).
 */
public class WelcomeScreenFragment3 extends BaseFragment {

    @BindView(R.id.background)
    ImageView background;

    private Unbinder unbinder;

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_screen_fragment;
    }

    /**
     * Intentionally empty, because onCreateView binds the view and sets the image.
     */
    @Override
    protected void viewCreated(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // background can only be bound once super has produced the view. Until then the field is
        // null.
        unbinder = ButterKnife.bind(this, view);

        Bitmap welcomeImage = AppUtils.getWelcome3Img();
        // When no bitmap is present, the image from the layout stays.
        if (welcomeImage != null) {
            background.setImageBitmap(welcomeImage);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This drops the binding made in onCreateView, clearing background so the fragment holds
        // no reference to the destroyed view.
        unbinder.unbind();
    }
}
