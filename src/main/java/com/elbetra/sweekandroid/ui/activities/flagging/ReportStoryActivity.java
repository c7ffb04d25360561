package com.elbetra.sweekandroid.ui.activities.flagging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.eventbus.FlagItemSelected;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.adapter.FlagListAdapter;
import com.elbetra.sweekandroid.ui.fragments.flagging.FlagUserDetailsFragment;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.FlagItem;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.StoryReport;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.StoryReportList;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Reports a story (from the story cover). Started with STORY_KEY and PROFILE_KEY (the author).
 * The reasons ({@link StoryReport}) are chosen in {@link ReportStoryFragment} and sent, like the
 * other reports, as an e-mail to the support address.
 */
public class ReportStoryActivity extends BaseActionBarActivity {

    /**
     * Both keys are copied into the fragment arguments under the same names, and
     * ReportStoryFragment reads them back.
     */
    public static final String STORY_KEY = "STORY_KEY";
    public static final String PROFILE_KEY = "PROFILE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getToolbar() != null) {
            getToolbar().setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }
    }

    @Override
    protected String getTitleForAB() {
        return getString(R.string.flag);
    }

    @Override
    protected void activityCreated() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.close_icon);
        }
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new ReportStoryFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle fragmentArgs = new Bundle();
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Only non-null extras are copied. A missing one leaves story or profile null in the
            // fragment, and its line is left out of the mail.
            if (getIntent().getExtras().get(STORY_KEY) != null) {
                fragmentArgs.putSerializable(STORY_KEY, (Story) getIntent().getExtras().getSerializable(STORY_KEY));
            }
            if (getIntent().getExtras().get(PROFILE_KEY) != null) {
                fragmentArgs.putSerializable(PROFILE_KEY, (Profile) getIntent().getExtras().getSerializable(PROFILE_KEY));
            }
        }
        return fragmentArgs;
    }

    @Override
    protected String getContentFragmentTag() {
        return ReportStoryFragment.class.getName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the reasons for reporting a story; the "flag" action opens the mail app.
     */
    public static class ReportStoryFragment extends BaseFragment {

        /**
         * Identifies the mail chooser result in onActivityResult.
         */
        private static final int CHOOSE_APP_REQUEST_CODE = 1;

        private RecyclerView reportsRV;
        private TextView reportStoryText;
        private TextView flagStoryMenu;
        /**
         * The reasons currently ticked, kept in step with FlagItemSelected events. The flag action
         * is inert while this is empty.
         */
        private StoryReportList selectedReports = new StoryReportList();
        private Story story;
        private Profile profile;
        /**
         * paused is set in onStop and requestedResult by the chooser result. The screen closes in
         * onResume only once both are true.
         */
        private boolean paused, requestedResult;

        public ReportStoryFragment() {
        }

        @Override
        protected int getLayoutId() {
            return R.layout.flag_user_layout;
        }

        @Override
        protected void viewCreated(View view) {
            reportsRV = view.findViewById(R.id.reports_grid_view);
            reportStoryText = view.findViewById(R.id.why_report_text_view);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            // Registered here and unregistered in onDestroyView.
            EventBus.getDefault().register(this);

            if (getArguments() != null) {
                story = (Story) getArguments().getSerializable(STORY_KEY);
                profile = (Profile) getArguments().getSerializable(PROFILE_KEY);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // setupReportsAdapter and the title text need reportsRV and reportStoryText, which
            // only viewCreated assigns. If they are still null, both steps are skipped.
            View view = super.onCreateView(inflater, container, savedInstanceState);

            setupReportsAdapter();

            if (story != null && reportStoryText != null) {
                // The story title fills the placeholder of the shared "why are you reporting"
                // string.
                reportStoryText.setText(String.format(getString(R.string.why_are_you_reporting_user), story.getTitle()));
            }
            return view;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.flag_user_menu, menu);
            MenuItem item = menu.findItem(R.id.action_flag);
            item.setActionView(R.layout.save_menu_item);
            flagStoryMenu = item.getActionView().findViewById(R.id.save_button);
            flagStoryMenu.setText(R.string.flag);
            flagStoryMenu.setVisibility(View.VISIBLE);
            // White when at least one reason is ticked, semi-transparent otherwise. onEvent
            // recomputes this on every change.
            flagStoryMenu.setTextColor(!selectedReports.isEmpty() ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));
            // Touches while nothing is selected do nothing. Returning false leaves the touch
            // unconsumed.
            flagStoryMenu.setOnTouchListener((view, motionEvent) -> {
                if (!selectedReports.isEmpty()) {
                    openMailApp();
                }
                return false;
            });

            super.onCreateOptionsMenu(menu, inflater);
        }

        private void setupReportsAdapter() {
            if (reportsRV != null) {
                // One row per ReportType, in enum declaration order.
                List<StoryReport.ReportType> reportTypes = Arrays.asList(StoryReport.ReportType.values());
                List<FlagItem> reportItemList = new ArrayList<>();
                for (StoryReport.ReportType reportType : reportTypes) {
                    reportItemList.add(new StoryReport(reportType));
                }

                FlagListAdapter<StoryReport.ReportType> reportListAdapter = new FlagListAdapter<>(reportItemList, true);

                WrapContentLinearLayoutManager lm = new WrapContentLinearLayoutManager(getContext());
                lm.setOrientation(RecyclerView.VERTICAL);
                reportsRV.setLayoutManager(lm);
                reportsRV.setAdapter(reportListAdapter);
                // Nested scrolling is off so the list scrolls with the surrounding layout.
                reportsRV.setNestedScrollingEnabled(false);
            }
        }

        private void openMailApp() {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:")); // only email apps should handle this
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{FlagUserDetailsFragment.SWEEK_SUPPORT_MAIL_ADDR});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Report a story");

            // The current-user line is added only when the user is logged in and a saved profile
            // exists; otherwise it is left out.
            String currentUsername = null;
            if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())
                    && AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()) != null) {
                Profile currentUserProfile = AuthUtils.Companion.getInstance().getSavedUserProfile(getContext());
                currentUsername = String.format(getString(R.string.flag_mail_template_current_username),
                        currentUserProfile.getFullname(), currentUserProfile.getUsername()) + System.getProperty("line.separator");
            }

            String authorName = "";
            if (profile != null) {
                authorName = String.format(getString(R.string.flag_mail_template_flagged_name),
                        profile.getFullname(), profile.getUsername()) + System.getProperty("line.separator");
            }

            String storyDetails = "";
            if (story != null) {
                storyDetails = String.format(getString(R.string.flag_mail_template_story),
                        story.getServerId(), story.getDevice()) + System.getProperty("line.separator");
            }

            // Body layout: current-user line, author line, story line, a blank line, the reasons
            // heading, then one line per selected reason. Example with two reasons and no login:
            // author, story, blank, heading, reason 1, reason 2.
            String reportReasons = System.getProperty("line.separator")
                    + getString(R.string.flag_mail_template_flag_reasons) + System.getProperty("line.separator");
            for (FlagItem reportItem : selectedReports) {
                reportReasons = reportReasons + getString(reportItem.getItemTitleResId()) + System.getProperty("line.separator");
            }

            String text = (currentUsername != null ? currentUsername : "") + authorName + storyDetails + reportReasons;
            intent.putExtra(Intent.EXTRA_TEXT, text);

            Intent chooser = Intent.createChooser(intent, "Send mail...");
            // The result comes back to this fragment under CHOOSE_APP_REQUEST_CODE.
            startActivityForResult(chooser, CHOOSE_APP_REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a cancelled result for the chooser request marks the mail step as done. Other
            // results leave the screen open.
            if (requestCode == CHOOSE_APP_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
                requestedResult = true;
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            // Set in onStop rather than onPause, so it is true only after the screen was fully
            // hidden, e.g. behind the mail app.
            paused = true;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Back from the mail chooser: close the report screen
            if (paused && requestedResult) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

        @Subscribe
        public void onEvent(FlagItemSelected event) {
            // The bus also carries flag items from other lists; anything that is not a StoryReport
            // is ignored.
            if (!(event.getFlagItem() instanceof StoryReport)) {
                return;
            }
            StoryReport storyReport = (StoryReport) event.getFlagItem();
            // The item's own selected state decides whether it is added or removed.
            if (storyReport.isSelected()) {
                selectedReports.add(storyReport);
            } else {
                selectedReports.remove(storyReport);
            }

            // The menu may not exist yet when the first event arrives. The colour is then applied
            // in onCreateOptionsMenu.
            if (flagStoryMenu != null) {
                flagStoryMenu.setTextColor(!selectedReports.isEmpty() ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            EventBus.getDefault().unregister(this);
        }
    }
}
