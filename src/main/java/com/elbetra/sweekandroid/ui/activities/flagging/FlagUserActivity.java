package com.elbetra.sweekandroid.ui.activities.flagging;

import android.content.Intent;
import android.graphics.Color;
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
import com.elbetra.sweekandroid.eventbus.FinishPreviousActivityEvent;
import com.elbetra.sweekandroid.eventbus.FlagItemSelected;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.adapter.FlagListAdapter;
import com.elbetra.sweekandroid.ui.fragments.flagging.FlagUserDetailsFragment;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.FlagItem;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.UserFlag;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.UserFlagList;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Reports a user (from a profile or from a conversation). Started with PROFILE_KEY and, from
 * messaging, IS_MESSAGING_KEY. Without SELECTED_FLAGS_KEY it shows the reasons to choose from
 * ({@link FlagUserFragment}); the chosen reasons open this activity again with SELECTED_FLAGS_KEY,
 * which shows {@link FlagUserDetailsFragment} (additional details, then the e-mail).
 */
public class FlagUserActivity extends BaseActionBarActivity {

    public static final String PROFILE_KEY = "PROFILE_KEY";
    public static final String IS_MESSAGING_KEY = "IS_MESSAGING_KEY";
    public static final String SELECTED_FLAGS_KEY = "SELECTED_FLAGS_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getToolbar() != null) {
            getToolbar().setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }
    }

    @Override
    protected String getTitleForAB() {
        return getString(R.string.flag_user);
    }

    @Override
    protected void activityCreated() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(isDetailsStep() ? R.drawable.back_arrow_vector : R.drawable.close_icon);
        }
    }

    private boolean isDetailsStep() {
        return getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(SELECTED_FLAGS_KEY);
    }

    @Override
    protected BaseFragment getContentFragment() {
        return isDetailsStep() ? new FlagUserDetailsFragment() : new FlagUserFragment();
    }

    @Override
    protected Bundle getContentFragmentArgs() {
        Bundle fragmentArgs = new Bundle();
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.get(PROFILE_KEY) != null) {
                fragmentArgs.putSerializable(PROFILE_KEY, (Profile) extras.getSerializable(PROFILE_KEY));
            }
            fragmentArgs.putBoolean(IS_MESSAGING_KEY, extras.getBoolean(IS_MESSAGING_KEY, false));
            if (extras.containsKey(SELECTED_FLAGS_KEY)) {
                fragmentArgs.putSerializable(SELECTED_FLAGS_KEY, (UserFlagList) extras.getSerializable(SELECTED_FLAGS_KEY));
            }
        }
        return fragmentArgs;
    }

    @Override
    protected String getContentFragmentTag() {
        return isDetailsStep() ? FlagUserDetailsFragment.class.getName() : FlagUserFragment.class.getName();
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
     * Lists the reasons for reporting a user; the "flag" action goes on to the details step.
     */
    public static class FlagUserFragment extends BaseFragment {

        private RecyclerView reportsRV;
        private TextView reportUserText;
        private TextView flagUserMenu;
        private UserFlagList selectedFlagList = new UserFlagList();
        private Profile profile;
        private boolean isRelatedToMessaging;

        public FlagUserFragment() {
        }

        @Override
        protected int getLayoutId() {
            return R.layout.flag_user_layout;
        }

        @Override
        protected void viewCreated(View view) {
            reportsRV = view.findViewById(R.id.reports_grid_view);
            reportUserText = view.findViewById(R.id.why_report_text_view);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            EventBus.getDefault().register(this);

            if (getArguments() != null && getArguments().containsKey(PROFILE_KEY)) {
                profile = (Profile) getArguments().getSerializable(PROFILE_KEY);
                isRelatedToMessaging = getArguments().getBoolean(IS_MESSAGING_KEY);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            setupFlagsAdapter();

            if (profile != null && reportUserText != null) {
                reportUserText.setText(String.format(getString(R.string.why_are_you_reporting_user),
                        profile.getFullname() != null && !profile.getFullname().isEmpty() ? profile.getFullname() : profile.getUsername()));
            }
            return view;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.flag_user_menu, menu);
            MenuItem item = menu.findItem(R.id.action_flag);
            item.setActionView(R.layout.save_menu_item);
            flagUserMenu = item.getActionView().findViewById(R.id.save_button);
            flagUserMenu.setText(R.string.flag);
            flagUserMenu.setVisibility(View.VISIBLE);
            flagUserMenu.setTextColor(!selectedFlagList.isEmpty() ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));
            flagUserMenu.setOnTouchListener((view, motionEvent) -> {
                if (!selectedFlagList.isEmpty()) {
                    Intent detailsIntent = new Intent(getContext(), FlagUserActivity.class);
                    detailsIntent.putExtra(PROFILE_KEY, profile);
                    detailsIntent.putExtra(IS_MESSAGING_KEY, isRelatedToMessaging);
                    detailsIntent.putExtra(SELECTED_FLAGS_KEY, selectedFlagList);
                    startActivity(detailsIntent);
                }
                return false;
            });

            super.onCreateOptionsMenu(menu, inflater);
        }

        private void setupFlagsAdapter() {
            if (reportsRV != null) {
                List<UserFlag.FlagType> userFlags = Arrays.asList(UserFlag.FlagType.values());
                List<FlagItem> flagItemList = new ArrayList<>();
                for (UserFlag.FlagType userFlag : userFlags) {
                    flagItemList.add(new UserFlag(userFlag));
                }

                FlagListAdapter<UserFlag.FlagType> flagListAdapter = new FlagListAdapter<>(flagItemList, true);

                WrapContentLinearLayoutManager lm = new WrapContentLinearLayoutManager(getContext());
                lm.setOrientation(RecyclerView.VERTICAL);
                reportsRV.setLayoutManager(lm);
                reportsRV.setAdapter(flagListAdapter);
                reportsRV.setNestedScrollingEnabled(false);
            }
        }

        @Subscribe
        public void onEvent(FlagItemSelected event) {
            if (!(event.getFlagItem() instanceof UserFlag)) {
                return;
            }
            UserFlag userFlag = (UserFlag) event.getFlagItem();
            if (userFlag.isSelected()) {
                selectedFlagList.add(userFlag);
            } else {
                selectedFlagList.remove(userFlag);
            }

            if (flagUserMenu != null) {
                flagUserMenu.setTextColor(!selectedFlagList.isEmpty() ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));
            }
        }

        @Subscribe
        public void onEvent(FinishPreviousActivityEvent event) {
            if (event.getPreviousActivityName().equals("flagging")) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            EventBus.getDefault().unregister(this);
        }
    }
}
