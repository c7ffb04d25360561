/*
 * Shows the notification messages screen with a filter spinner in the toolbar in place of a title.
 * Choosing a spinner entry posts a NotificationsFilterChangedEvent carrying the chosen label on
 * the org.greenrobot default bus, and the position is kept in selectedSpinnerPos. The content is a
 * NotificationMessagesFragment supplied to the base class, and the toolbar Up button behaves like
 * Back.
 */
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

public class NotificationsActivity extends BaseActionBarActivity {

    private Toolbar toolbar;
    private TitleSpinnerAdapter spinnerAdapter;
    private Spinner spinner;
    private ActionBar actionBar;

    /**
     * Spinner position applied in setupToolbar; it starts at 0, the first filter, and changes only
     * when a selection posts an event.
     */
    private int selectedSpinnerPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The spinner is looked up inside the toolbar's layout rather than in the whole activity
        // view.
        spinner = (Spinner) toolbar.findViewById(R.id.spinner_toolbar);

        if (toolbar != null) {
            toolbar.setTitleTextAppearance(this, R.style.ToolbarTitleLargeTextAppearance);
        }

        // Both run after the views are looked up; setupToolbar does nothing if the toolbar was not
        // found.
        showTitleSpinner();
        setupToolbar();
    }

    @Override
    protected void activityCreated() {
        // actionBar is assigned only here, so showTitleSpinner hides the title only if this has
        // already run.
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

        switch (item.getItemId()){

            case android.R.id.home: // Respond to the action bar's Up/Home button
                // Up goes back to the previous screen and consumes the event; other items fall
                // through to the base class.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Drops any subscription this activity holds on the default bus before the base class
        // tears down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showTitleSpinner(){
        if (spinner != null)
            spinner.setVisibility(View.VISIBLE);

        if (actionBar!= null)
            actionBar.setDisplayShowTitleEnabled(false);

    }

    private void setupToolbar() {
        if (toolbar != null) {
            // Entries come from the notifications_filter_spinner_list string array; the listener
            // below reads the labels back from this adapter.
            spinnerAdapter = new TitleSpinnerAdapter(R.array.notifications_filter_spinner_list, this);

            if (spinner != null) {
                spinner.setAdapter(spinnerAdapter);
                // On a new instance selectedSpinnerPos is 0, so the first filter is shown.
                spinner.setSelection(selectedSpinnerPos);
                spinner.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // When view is null, nothing is posted and selectedSpinnerPos
                                // keeps its previous value.
                                if (view != null) {
                                    view.setActivated(true);

                                    String filterByString = "";
                                    // Only a non-null label is posted; picking position 2 posts
                                    // the adapter's third label and stores 2.
                                    if(spinnerAdapter != null && spinnerAdapter.getItem(position) != null) {
                                        filterByString = spinnerAdapter.getItem(position);
                                        EventBus.getDefault().post(new NotificationsFilterChangedEvent(NotificationsActivity.this, filterByString));
                                        selectedSpinnerPos = position;
                                    }

                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                // Do nothing.
                            }
                        }
                );
            }
        }
    }
}
