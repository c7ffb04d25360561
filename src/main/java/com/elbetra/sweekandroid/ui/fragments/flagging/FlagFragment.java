/*
 * First step of flagging a user. It shows one selectable row per UserFlag.FlagType and keeps
 * selectedFlagList in step through FlagItemSelected events on the EventBus. The flag action starts
 * FlagDetailsActivity with the profile, the chosen flags and the messaging flag, but only when at
 * least one flag is chosen. The fragment registers on the bus in onCreate and unregisters in
 * onDestroyView. It also finishes its activity on a FinishPreviousActivityEvent named "flagging".
 */
package com.elbetra.sweekandroid.ui.fragments.flagging;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.eventbus.FinishPreviousActivityEvent;
import com.elbetra.sweekandroid.eventbus.FlagItemSelected;
import com.elbetra.sweekandroid.ui.activities.flagging.FlagDetailsActivity;
import com.elbetra.sweekandroid.ui.adapter.FlagListAdapter;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.FlagItemList;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.UserFlag;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FlagFragment extends BaseFragment {

    @BindView(R.id.why_report_text_view) TextView reportUserText;
    @BindView(R.id.reports_grid_view) RecyclerView reportsRV;

    /**
     * Returned by ButterKnife.bind in onCreateView and used in onDestroyView to release the bound
     * views.
     */
    private Unbinder unbinder;
    private Profile profile;
    private boolean isRelatedToMessaging;
    private TextView flagUserMenu;
    /**
     * Starts empty, so the isEmpty checks in the menu code work before any selection event
     * arrives.
     */
    private FlagItemList selectedFlagList = new FlagItemList();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);

        // isRelatedToMessaging is read only when a profile is passed, otherwise it stays false.
        // Both values are forwarded unchanged to FlagDetailsActivity.
        if ((getArguments() != null) && (getArguments().containsKey("PROFILE_KEY"))) {
            profile = (Profile) getArguments().get("PROFILE_KEY");
            isRelatedToMessaging = getArguments().getBoolean("IS_MESSAGING_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        setupFlagsAdapter();

        // Without a profile, the prompt keeps the layout's own text.
        if (profile != null) {
            reportUserText.setText(String.format(getString(R.string.why_are_you_reporting_user), profile.getFullname()));
        }

        return view;
    }

    @Override
    protected void viewCreated(View view) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.flag_user_menu, menu);

        MenuItem item = menu.findItem(R.id.action_flag);

        item.setActionView(R.layout.save_menu_item);
        flagUserMenu = ((TextView) item.getActionView().findViewById(R.id.save_button));
        flagUserMenu.setText(R.string.flag);
        flagUserMenu.setVisibility(View.VISIBLE);

        // Semitransparent white marks the action as inactive until a flag is chosen, and onEvent
        // updates it as selections change.
        flagUserMenu.setTextColor(selectedFlagList.isEmpty() ? getContext().getResources().getColor(R.color.semitransparent_white_color) : Color.WHITE);
        flagUserMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With nothing selected, the touch does nothing and falls through to return false.
                if (!selectedFlagList.isEmpty()) {
                    Intent intent = new Intent(getContext(), FlagDetailsActivity.class);
                    intent.putExtra("PROFILE_KEY", profile);
                    intent.putExtra("SELECTED_FLAGS_KEY", selectedFlagList);
                    intent.putExtra("IS_MESSAGING_KEY", isRelatedToMessaging);

                    startActivity(intent);
                }
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.flag_user_layout;
    }

    private void setupFlagsAdapter() {
        if(reportsRV != null) {
            // Builds one UserFlag per enum constant, in declaration order, and passes true as the
            // adapter's second argument, unlike the details screen.
            List<UserFlag.FlagType> flags = Arrays.asList(UserFlag.FlagType.values());
            List<UserFlag> userFlags = new ArrayList<>();

            for (UserFlag.FlagType flagType : flags) {
                userFlags.add(new UserFlag(flagType));
            }
            FlagListAdapter<UserFlag> flagsAdapter = new FlagListAdapter<>(userFlags, true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            reportsRV.setLayoutManager(mLayoutManager);
            reportsRV.setAdapter(flagsAdapter);
            reportsRV.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Adds the item when its state is selected and removes it otherwise. The menu colour then
     * follows whether any flag remains.
     */
    @Subscribe
    public void onEvent(FlagItemSelected flagItemSelected) {
        if (flagItemSelected.getFlagItem().isSelected()) {
            selectedFlagList.add(flagItemSelected.getFlagItem());
        } else {
            selectedFlagList.remove(flagItemSelected.getFlagItem());
        }

        // Events can arrive before the options menu has created the action view.
        if(flagUserMenu != null) {
            flagUserMenu.setTextColor(selectedFlagList.isEmpty() ? getContext().getResources().getColor(R.color.semitransparent_white_color) : Color.WHITE);
        }
    }

    @Subscribe
    public void onEvent(FinishPreviousActivityEvent finishPreviousActivityEvent) {
        // Only an event named exactly "flagging" closes this screen, and only while the fragment
        // is attached to an activity.
        if((finishPreviousActivityEvent.getPreviousActivityName().equals("flagging")) && (getActivity() != null)) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters from the bus before unbinding, so no further events reach this fragment
        // after its views are released.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
