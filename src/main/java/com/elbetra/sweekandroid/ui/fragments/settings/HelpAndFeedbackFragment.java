/*
 * Shows the help and feedback screen as a navigation fragment and turns taps on two rows into
 * navigation: one opens the feedback activity, the other hands the FAQ page address to an app that
 * can view it. The base class inflates the layout returned by getLayoutId. onCreateView then binds
 * click handlers to that root, and onDestroyView releases the binding.
 */
package com.elbetra.sweekandroid.ui.fragments.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.activities.settings.ProvideFeedbackActivity;
import com.elbetra.sweekandroid.ui.drawer.NavigationItem;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseNavigationFragment;
import com.elbetra.sweekandroid.utils.AppUtils;

public class HelpAndFeedbackFragment extends BaseNavigationFragment {

    private Unbinder unbinder;

    /**
     * Arguments come from the base class's createBundle for the navigation item; set through
     * setArguments, they survive recreation of the fragment.
     */
    public static HelpAndFeedbackFragment newInstance(NavigationItem navigationItem) {
        HelpAndFeedbackFragment helpAndFeedbackFragment = new HelpAndFeedbackFragment();
        helpAndFeedbackFragment.setArguments(createBundle(navigationItem));
        return helpAndFeedbackFragment;
    }

    /**
     * The tag is the fully qualified class name, which is the same for every instance of this
     * class.
     */
    public static String getFragmentTag() {
        return HelpAndFeedbackFragment.class.getName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.help_and_feedback_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Binding has to follow the super call, because that call produces the root view in which
        // the ids are looked up.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    protected void viewCreated(View view) {

    }

    /**
     * Explicit intent, so the tap always targets ProvideFeedbackActivity within this app.
     */
    @OnClick(R.id.report_problem_layout)
    public void onReportItemClick() {
        Intent intent = new Intent(getContext(), ProvideFeedbackActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.faq_layout)
    public void onFAQItemClick() {
        // Implicit ACTION_VIEW intent; the system chooses which app opens the FAQ URL.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AppUtils.getFAQPageUrl()));
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the click listeners bound in onCreateView; the binding throws if it is unbound
        // a second time.
        unbinder.unbind();
    }
}
