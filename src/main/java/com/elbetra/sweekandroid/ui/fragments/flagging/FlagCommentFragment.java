/*
 * First step of reporting a comment: it lists every flag type as selectable items, tracks which
 * ones the user picks and opens the details activity with the comment and the picks. Selection
 * changes arrive as FlagItemSelected events on the EventBus; each one adds or removes the item and
 * recolours the menu's Flag action. The fragment registers on the bus in onCreate and unregisters
 * in onDestroyView. When the details screen posts a "flagging" FinishPreviousActivityEvent, this
 * fragment finishes its activity, so both screens close.
 */
package com.elbetra.sweekandroid.ui.fragments.flagging;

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
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Comment;
import com.elbetra.sweekandroid.eventbus.FinishPreviousActivityEvent;
import com.elbetra.sweekandroid.eventbus.FlagItemSelected;
import com.elbetra.sweekandroid.ui.activities.flagging.FlagCommentDetailsActivity;
import com.elbetra.sweekandroid.ui.adapter.FlagListAdapter;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.FlagItem;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.FlagItemList;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.UserFlag;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FlagCommentFragment extends BaseFragment {

    @BindView(R.id.reports_grid_view)
    RecyclerView reportsRV;
    @BindView(R.id.why_report_text_view)
    TextView reportUserText;

    private Unbinder unbinder;
    private TextView flagUserMenu;
    /**
     * Items currently ticked; the list starts empty and is passed whole as the SELECTED_FLAGS_KEY
     * extra.
     */
    private FlagItemList selectedFlagList = new FlagItemList();
    private Comment comment;


    @Override
    protected void viewCreated(View view) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Registered before the view exists so selection and finish events reach the fragment
        // until onDestroyView unregisters it.
        EventBus.getDefault().register(this);

        if (getArguments() != null && getArguments().containsKey("COMMENT_KEY")) {
            // The comment is optional; without it the prompt text keeps its layout default and the
            // extra sent on is null.
            comment = (Comment) getArguments().get("COMMENT_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        setupFlagsAdapter();

        if (comment != null) {
            // Fills the prompt's format placeholder with the comment's client id reference.
            reportUserText.setText(String.format(getString(R.string.why_are_you_reporting_user), comment.getClientIdRef()));
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.flag_user_layout;
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.flag_user_menu, menu);
        MenuItem item = menu.findItem(R.id.action_flag);
        item.setActionView(R.layout.save_menu_item);
        flagUserMenu = item.getActionView().findViewById(R.id.save_button);
        flagUserMenu.setText(R.string.flag);
        flagUserMenu.setVisibility(View.VISIBLE);
        flagUserMenu.setTextColor(!selectedFlagList.isEmpty() ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));
        flagUserMenu.setOnTouchListener((view, motionEvent) -> {
            // With nothing selected a touch does nothing, which matches the dimmed colour.
            if (!selectedFlagList.isEmpty()) {
                Intent profileIntent = new Intent(getContext(), FlagCommentDetailsActivity.class);
                profileIntent.putExtra("COMMENT_KEY", comment);
                profileIntent.putExtra("SELECTED_FLAGS_KEY", selectedFlagList);
                startActivity(profileIntent);
            }

            return false;
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setupFlagsAdapter() {
        if (reportsRV != null) {
            // Builds one UserFlag per enum constant, in declaration order.
            List<UserFlag.FlagType> albumFlags = Arrays.asList(UserFlag.FlagType.values());
            List<FlagItem> flagItemList = new ArrayList<>();
            for (UserFlag.FlagType albumFlag : albumFlags) {
                flagItemList.add(new UserFlag(albumFlag));
            }

            // The second argument is true here, whereas the details screen passes false along with
            // only the picked items.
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
        // The item's own selected state decides the action: selected adds it, deselected removes
        // it.
        if (event.getFlagItem().isSelected()) {
            selectedFlagList.add(event.getFlagItem());
        } else {
            selectedFlagList.remove(event.getFlagItem());
        }

        // The menu may not exist yet; if so, onCreateOptionsMenu picks the colour from the list
        // later.
        if (flagUserMenu != null) {
            flagUserMenu.setTextColor(!selectedFlagList.isEmpty() ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));
        }
    }

    @Subscribe
    public void onEvent(FinishPreviousActivityEvent event) {
        // Only the "flagging" name closes this screen; events with other names are ignored.
        if (event.getPreviousActivityName().equals("flagging")) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the register in onCreate, so bus events stop once the view is gone.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
