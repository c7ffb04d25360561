/*
 * Shows one text view whose e-mail addresses and web URLs become tappable links once the view is
 * bound, and releases the binding when the view is destroyed.
 */
package com.elbetra.sweekandroid.ui.fragments.settings;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;

/**
 * "Report a problem" (from help and feedback): a text telling the user how to reach support;
 * the e-mail addresses and links in it can be tapped.
 */
public class ProvideFeedbackFragment extends BaseFragment {

    @BindView(R.id.provide_feedback_text_view)
    TextView provideFeedbackTextView;

    private Unbinder unbinder;

    @Override
    protected int getLayoutId() {
        return R.layout.provide_feedback_layout;
    }

    @Override
    protected void viewCreated(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must run before Linkify, since provideFeedbackTextView is null until it is bound.
        unbinder = ButterKnife.bind(this, view);

        // Linkify scans only the text present now; text set later would get no links.
        Linkify.addLinks(provideFeedbackTextView, Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
        // Without this movement method the links are drawn, but tapping them does nothing.
        provideFeedbackTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onCreateView having run for this view, since unbinder is assigned there.
        unbinder.unbind();
    }
}
