package com.elbetra.sweekandroid.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.eventbus.NotificationsFilterChangedEvent;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActionBarActivity;
import com.elbetra.sweekandroid.ui.adapter.TitleSpinnerAdapter;
import com.elbetra.sweekandroid.ui.fragments.NotificationMessagesFragment;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity feed (drawer: notifications). Hosts {@link NotificationMessagesFragment};
 * the toolbar spinner filters the notifications (all / you / following).
 * Current version of the old NotificationMessagesActivity.
 */
public class NotificationsActivity extends BaseActionBarActivity {

    private static final String SELECTED_SPINNER_POS_KEY = "SELECTED_SPINNER_POS_KEY";

    private Toolbar toolbar;
    private TitleSpinnerAdapter spinnerAdapter;
    private Spinner spinner;
    private ActionBar actionBar;

    private int selectedSpinnerPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            selectedSpinnerPos = savedInstanceState.getInt(SELECTED_SPINNER_POS_KEY);
        }

        toolbar = getToolbar();
        if (toolbar != null) {
            spinner = toolbar.findViewById(R.id.spinner_toolbar);
            toolbar.setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }

        showTitleSpinner();
        setupToolbar();
    }

    @Override
    protected void activityCreated() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_vector);
        }
    }

    @Override
    protected String getTitleForAB() {
        return getString(R.string.all_notifications);
    }

    @Override
    protected BaseFragment getContentFragment() {
        return new NotificationMessagesFragment();
    }

    @Override
    protected String getContentFragmentTag() {
        return NotificationMessagesFragment.class.getName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(SELECTED_SPINNER_POS_KEY, selectedSpinnerPos);
        super.onSaveInstanceState(outState);
    }

    private void showTitleSpinner() {
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
        if (actionBar == null) {
            actionBar = getSupportActionBar();
        }
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void setupToolbar() {
        if (toolbar != null && spinner != null) {
            spinnerAdapter = new TitleSpinnerAdapter(R.array.notifications_filter_spinner_list, this);
            spinner.setAdapter(spinnerAdapter);
            spinner.setSelection(selectedSpinnerPos);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (view != null) {
                        view.setActivated(true);
                        if (spinnerAdapter != null && spinnerAdapter.getItem(position) != null) {
                            String filterByString = spinnerAdapter.getItem(position);
                            EventBus.getDefault().post(new NotificationsFilterChangedEvent(NotificationsActivity.this, filterByString));
                            selectedSpinnerPos = position;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });
        }
    }
}
