/*
 * Builds a screen of five filter drop-downs (time to read, status, language, last updated, rating)
 * and keeps the user's choices in selectedValuesMap, keyed by FieldType id. When the Done action
 * is tapped, it saves them through FilterUtils. Four fields take their value from popup menus, and
 * each picked item title is matched back to a filter enum value. The language field instead opens
 * ChooseCategoryActivity and receives its choice as a SelectedFieldValue posted on the default
 * EventBus. Saved values for the current mode, explore or not, are loaded into the map before the
 * views are built, so each field can show its earlier choice. Saving posts NewExploreFilterEvent
 * and finishes the host activity.
 */
package com.elbetra.sweekandroid.ui.filtering;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.eventbus.NewExploreFilterEvent;
import com.elbetra.sweekandroid.ui.activities.writing.ChooseCategoryActivity;
import com.elbetra.sweekandroid.ui.filtering.view.FilterValueSelectionDropDownView;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.listeners.OnFieldSelectedListener;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Which saved filter set is read and written depends on isExploreFiltering, which comes from the
 * EXPLORE_FILTERING_KEY argument.
 */
public class FilterFragment extends BaseFragment {

    @BindView(R.id.filter_container)
    LinearLayout filterContainer;

    @BindView(R.id.clear_all_text)
    TextView clearAllText;

    private FilterValueSelectionDropDownView timeToReadFilterField;
    private FilterValueSelectionDropDownView statusFilterField;
    private FilterValueSelectionDropDownView languageFilterField;
    private FilterValueSelectionDropDownView lastUpdatedFilterField;
    private FilterValueSelectionDropDownView ratingFilterField;

    private Unbinder unbinder;
    /**
     * Popup fields put a SelectedFieldValue built from a filter enum value here, while the
     * language field puts the event object as received; this map is what Done saves.
     */
    private Map<Integer, SelectedFieldValue> selectedValuesMap = new HashMap<>();
    /**
     * Stays false unless the arguments carry EXPLORE_FILTERING_KEY as true; it picks which
     * preselected set FilterUtils loads and which it saves to.
     */
    private boolean isExploreFiltering;
    /**
     * Gates the Done button; it turns true after any selection or after Clear all, and nothing in
     * this class sets it back to false.
     */
    private boolean menuEnabled;
    /**
     * Assigned in onCreateOptionsMenu, so it can still be null when enableMenu runs before the
     * menu exists.
     */
    private TextView saveButton;

    /**
     * Highlights this field and then shows its popup; the picked title is shown in the field at
     * once and is converted to a TimeToReadFilter for the map.
     */
    private OnFieldSelectedListener onTimeToReadFieldSelected = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.FILTER_TIME_TO_READ);

            timeToReadFilterField.showPopup(getActivity(), R.menu.time_to_read_filter_menu, new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String selectedTitle = item.getTitle().toString();

                    SelectedFieldValue selectedFieldValue = new SelectedFieldValue(FieldType.FILTER_TIME_TO_READ, selectedTitle);
                    timeToReadFilterField.selectValue(selectedFieldValue);

                    // The field displays the raw title, while the map gets the enum form parsed
                    // from the same title.
                    parseTimeToReadFilterSelectedValue(selectedTitle);

                    // Any pick enables Done and shows Clear all.
                    enableMenu(true);
                    return true;
                }
            });
        }
    };

    /**
     * Same flow as the time-to-read listener, using the status menu and StoryStatusFilter values.
     */
    private OnFieldSelectedListener onStatusFieldSelected = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.FILTER_STATUS);

            statusFilterField.showPopup(getActivity(), R.menu.status_filter_menu, new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String selectedTitle = item.getTitle().toString();

                    SelectedFieldValue selectedFieldValue = new SelectedFieldValue(FieldType.FILTER_STATUS, selectedTitle);
                    statusFilterField.selectValue(selectedFieldValue);

                    parseStatusFilterSelectedValue(selectedTitle);

                    enableMenu(true);
                    return true;
                }
            });
        }
    };

    /**
     * Language has no popup; the choice is made in ChooseCategoryActivity and comes back through
     * onEvent, not through an activity result.
     */
    private OnFieldSelectedListener onLanguageFieldSelected = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.FILTER_LANGUAGE);

            Intent intent = new Intent(getActivity(), ChooseCategoryActivity.class);
            // onEvent accepts only values whose field type is FILTER_LANGUAGE.
            intent.putExtra("FIELD_TYPE_KEY",FieldType.FILTER_LANGUAGE);
            startActivity(intent);
        }
    };

    /**
     * Same flow as the time-to-read listener, using the last-updated menu and LastUpdatedFilter
     * values.
     */
    private OnFieldSelectedListener onLastUpdatedFieldSelected = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.FILTER_LAST_UPDATED);

            lastUpdatedFilterField.showPopup(getActivity(), R.menu.last_updated_filter_menu, new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String selectedTitle = item.getTitle().toString();

                    SelectedFieldValue selectedFieldValue = new SelectedFieldValue(FieldType.FILTER_LAST_UPDATED, selectedTitle);
                    lastUpdatedFilterField.selectValue(selectedFieldValue);

                    parseLastUpdatedFilterSelectedValue(selectedTitle);

                    enableMenu(true);
                    return true;
                }
            });
        }
    };

    /**
     * Same flow as the time-to-read listener, using the rating menu and RatingFilter values.
     */
    private OnFieldSelectedListener onRatingFieldSelected = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.FILTER_RATING);

            ratingFilterField.showPopup(getActivity(), R.menu.rating_filter_menu, new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String selectedTitle = item.getTitle().toString();

                    SelectedFieldValue selectedFieldValue = new SelectedFieldValue(FieldType.FILTER_RATING, selectedTitle);
                    ratingFilterField.selectValue(selectedFieldValue);

                    parseRatingFilterSelectedValue(selectedTitle);

                    enableMenu(true);
                    return true;
                }
            });
        }
    };

    /**
     * All setup is done in onCreateView instead.
     */
    @Override
    protected void viewCreated(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.filter_activity_layout;
    }

    /**
     * The base class supplies the view, and ButterKnife binds it before anything touches
     * filterContainer or clearAllText.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        // Registered here and unregistered in onDestroyView, so language picks reach onEvent only
        // while the view exists.
        EventBus.getDefault().register(this);
        // Without this, onCreateOptionsMenu is not called and the Done button never exists.
        setHasOptionsMenu(true);

        if(getArguments() != null){
            isExploreFiltering = getArguments().getBoolean("EXPLORE_FILTERING_KEY");
        }

        // Saved values must be in the map before createFilteringViews runs, because each create
        // method reads the map to show its earlier choice and reveal Clear all.
        if(!FilterUtils.getPreselectedFilterValues(isExploreFiltering).isEmpty()){
            selectedValuesMap.putAll(FilterUtils.getPreselectedFilterValues(isExploreFiltering));
        }

        createFilteringViews();

        return view;
    }

    /**
     * The call order sets the top-to-bottom order of the fields in filterContainer.
     */
    private void createFilteringViews() {
        createTimeToReadFilterView();
        createStatusFilterView();
        createLanguageFilterView();
        createLastUpdatedViews();
        createRatingFilterView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the change-email menu and relabels its save action as Done; the button starts in
        // the dimmed colour until a selection enables it.
        inflater.inflate(R.menu.change_email_menu, menu);
        MenuItem saveItem = menu.findItem(R.id.action_save);
        saveItem.setActionView(R.layout.save_menu_item);
        saveButton = (TextView) saveItem.getActionView().findViewById(R.id.save_button);
        saveButton.setText(R.string.action_done);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setTextColor(getContext().getResources().getColor(R.color.semitransparent_white_color));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until menuEnabled is true. After that, the map is saved for this
                // mode, and the event tells whether any entry remains: after Clear all the map is
                // empty, so the flag is false.
                if(menuEnabled){
                    FilterUtils.addFilterValues(isExploreFiltering, selectedValuesMap);
                    EventBus.getDefault().post(new NewExploreFilterEvent(!selectedValuesMap.isEmpty(), isExploreFiltering));
                    if(getActivity() != null)
                        getActivity().finish();
                }
            }
        });
    }

    /**
     * Stores the Done state and mirrors it in the UI; saveButton is null-checked because it exists
     * only after onCreateOptionsMenu.
     */
    private void enableMenu(boolean enabled){
        menuEnabled = enabled;

        if(saveButton != null){
            saveButton.setTextColor(menuEnabled ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));
        }

        clearAllText.setVisibility(menuEnabled ? View.VISIBLE : View.GONE);
    }

    private void createTimeToReadFilterView() {
        // Each field is built with its label resource and its listener, then appended to the
        // container.
        timeToReadFilterField = new FilterValueSelectionDropDownView(getActivity(), FieldType.FILTER_TIME_TO_READ.getNameResId(), onTimeToReadFieldSelected);
        filterContainer.addView(timeToReadFilterField);

        // A saved value holds a TimeToReadFilter; its text resource is turned back into the
        // display string, the same text the popup item carries.
        SelectedFieldValue selectedTimeToReadFilterValue = selectedValuesMap.get(FieldType.FILTER_TIME_TO_READ.getId());
        if(selectedTimeToReadFilterValue != null) {
            String selectedValue = getString(selectedTimeToReadFilterValue.getSelectedTimeToReadFilter().getTextResId());
            timeToReadFilterField.selectValue(new SelectedFieldValue(FieldType.FILTER_TIME_TO_READ, selectedValue));
            // A preselected value makes Clear all visible without enabling Done.
            clearAllText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares the popup title with the localised text of each TimeToReadFilter value, so menu
     * titles must equal those strings exactly. A title that matches none leaves selectedValue
     * null, and that null is stored under the key.
     */
    private void parseTimeToReadFilterSelectedValue(String selectedTitle) {
        if(selectedTitle != null) {
            SelectedFieldValue selectedValue = null;

            if (selectedTitle.equals(getContext().getString(TimeToReadFilter.ANY.getTextResId()))) {
                selectedValue = new SelectedFieldValue(FieldType.FILTER_TIME_TO_READ, TimeToReadFilter.ANY);

            } else if (selectedTitle.equals(getContext().getString(TimeToReadFilter.LESS_THAN_15.getTextResId()))) {
                selectedValue = new SelectedFieldValue(FieldType.FILTER_TIME_TO_READ, TimeToReadFilter.LESS_THAN_15);

            } else if (selectedTitle.equals(getContext().getString(TimeToReadFilter.BETWEEN_15_30.getTextResId()))) {
                selectedValue = new SelectedFieldValue(FieldType.FILTER_TIME_TO_READ, TimeToReadFilter.BETWEEN_15_30);

            } else if (selectedTitle.equals(getContext().getString(TimeToReadFilter.BETWEEN_30_60.getTextResId()))) {
                selectedValue = new SelectedFieldValue(FieldType.FILTER_TIME_TO_READ, TimeToReadFilter.BETWEEN_30_60);

            } else if (selectedTitle.equals(getContext().getString(TimeToReadFilter.MORE_THAN_60.getTextResId()))) {
                selectedValue = new SelectedFieldValue(FieldType.FILTER_TIME_TO_READ, TimeToReadFilter.MORE_THAN_60);
            }

            selectedValuesMap.put(FieldType.FILTER_TIME_TO_READ.getId(), selectedValue);
        }
    }

    /**
     * Same restore logic as time to read, mapping the saved StoryStatusFilter back to its text.
     */
    private void createStatusFilterView() {
        statusFilterField = new FilterValueSelectionDropDownView(getActivity(), FieldType.FILTER_STATUS.getNameResId(), onStatusFieldSelected);
        filterContainer.addView(statusFilterField);

        SelectedFieldValue selectedStatusFilterValue = selectedValuesMap.get(FieldType.FILTER_STATUS.getId());
        if(selectedStatusFilterValue != null) {
            String selectedValue = getString(selectedStatusFilterValue.getSelectedStoryStatusFilter().getTextResId());
            statusFilterField.selectValue(new SelectedFieldValue(FieldType.FILTER_STATUS, selectedValue));
            clearAllText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same matching as the time-to-read parser, over the three StoryStatusFilter values.
     */
    private void parseStatusFilterSelectedValue(String selectedTitle) {
        if(selectedTitle != null) {
            SelectedFieldValue selectedValue = null;

            if (selectedTitle.equals(getContext().getString(StoryStatusFilter.ALL.getTextResId()))) {
                selectedValue = new SelectedFieldValue(FieldType.FILTER_STATUS, StoryStatusFilter.ALL);

            } else if (selectedTitle.equals(getContext().getString(StoryStatusFilter.ONGOING.getTextResId()))) {
                selectedValue = new SelectedFieldValue(FieldType.FILTER_STATUS, StoryStatusFilter.ONGOING);

            } else if (selectedTitle.equals(getContext().getString(StoryStatusFilter.COMPLETED.getTextResId()))) {
                selectedValue = new SelectedFieldValue(FieldType.FILTER_STATUS, StoryStatusFilter.COMPLETED);
            }

            selectedValuesMap.put(FieldType.FILTER_STATUS.getId(), selectedValue);
        }
    }

    /**
     * Language entries are full SelectedFieldValue objects taken from onEvent, so they are shown
     * directly, with no enum-to-text step.
     */
    private void createLanguageFilterView() {
        languageFilterField = new FilterValueSelectionDropDownView(getActivity(), FieldType.FILTER_LANGUAGE.getNameResId(), onLanguageFieldSelected);
        filterContainer.addView(languageFilterField);

        SelectedFieldValue selectedLanguageFilterValue = selectedValuesMap.get(FieldType.FILTER_LANGUAGE.getId());
        if(selectedLanguageFilterValue != null) {
            languageFilterField.selectValue(selectedLanguageFilterValue);
            clearAllText.setVisibility(View.VISIBLE);
        }
    }

    private void createLastUpdatedViews() {
        lastUpdatedFilterField = new FilterValueSelectionDropDownView(getActivity(), FieldType.FILTER_LAST_UPDATED.getNameResId(), onLastUpdatedFieldSelected);
        filterContainer.addView(lastUpdatedFilterField);

        SelectedFieldValue selectedLastUpdatedFilterValue = selectedValuesMap.get(FieldType.FILTER_LAST_UPDATED.getId());
        if(selectedLastUpdatedFilterValue != null) {
            // The saved LastUpdatedFilter is turned back into its display text.
            String selectedValue = getString(selectedLastUpdatedFilterValue.getSelectedLastUpdatedFilter().getTextResId());
            lastUpdatedFilterField.selectValue(new SelectedFieldValue(FieldType.FILTER_LAST_UPDATED, selectedValue));
            clearAllText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same matching as the other parsers, but guarded by a getContext() check and a catch. If the
     * context is gone or a lookup throws, null is stored under the last-updated key.
     */
    private void parseLastUpdatedFilterSelectedValue(String selectedTitle) {
        if(selectedTitle != null) {
            SelectedFieldValue selectedValue = null;

            try{
                if(getContext() != null) {
                    if (selectedTitle.equals(getContext().getString(LastUpdatedFilter.ANYTIME.getTextResId()))) {
                        selectedValue = new SelectedFieldValue(FieldType.FILTER_LAST_UPDATED, LastUpdatedFilter.ANYTIME);

                    } else if (selectedTitle.equals(getContext().getString(LastUpdatedFilter.TODAY.getTextResId()))) {
                        selectedValue = new SelectedFieldValue(FieldType.FILTER_LAST_UPDATED, LastUpdatedFilter.TODAY);

                    } else if (selectedTitle.equals(getContext().getString(LastUpdatedFilter.THIS_WEEK.getTextResId()))) {
                        selectedValue = new SelectedFieldValue(FieldType.FILTER_LAST_UPDATED, LastUpdatedFilter.THIS_WEEK);

                    } else if (selectedTitle.equals(getContext().getString(LastUpdatedFilter.THIS_MONTH.getTextResId()))) {
                        selectedValue = new SelectedFieldValue(FieldType.FILTER_LAST_UPDATED, LastUpdatedFilter.THIS_MONTH);

                    } else if (selectedTitle.equals(getContext().getString(LastUpdatedFilter.MORE_THAN_ONE_MONTH.getTextResId()))) {
                        selectedValue = new SelectedFieldValue(FieldType.FILTER_LAST_UPDATED, LastUpdatedFilter.MORE_THAN_ONE_MONTH);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            selectedValuesMap.put(FieldType.FILTER_LAST_UPDATED.getId(), selectedValue);
        }
    }

    /**
     * Same restore logic as time to read, mapping the saved RatingFilter back to its text.
     */
    private void createRatingFilterView() {
        ratingFilterField = new FilterValueSelectionDropDownView(getActivity(), FieldType.FILTER_RATING.getNameResId(), onRatingFieldSelected);
        filterContainer.addView(ratingFilterField);

        SelectedFieldValue selectedRatingFilterValue = selectedValuesMap.get(FieldType.FILTER_RATING.getId());
        if(selectedRatingFilterValue != null) {
            String selectedValue = getString(selectedRatingFilterValue.getSelectedRatingFilter().getTextResId());
            ratingFilterField.selectValue(new SelectedFieldValue(FieldType.FILTER_RATING, selectedValue));
            clearAllText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same matching as the time-to-read parser, over the three RatingFilter values.
     */
    private void parseRatingFilterSelectedValue(String selectedTitle) {
        if(selectedTitle != null) {
            SelectedFieldValue selectedValue = null;

            if (selectedTitle.equals(getContext().getString(RatingFilter.ALL.getTextResId()))) {
                selectedValue = new SelectedFieldValue(FieldType.FILTER_RATING, RatingFilter.ALL);

            } else if (selectedTitle.equals(getContext().getString(RatingFilter.SAFE.getTextResId()))) {
                selectedValue = new SelectedFieldValue(FieldType.FILTER_RATING, RatingFilter.SAFE);

            } else if (selectedTitle.equals(getContext().getString(RatingFilter.MATURE.getTextResId()))) {
                selectedValue = new SelectedFieldValue(FieldType.FILTER_RATING, RatingFilter.MATURE);
            }

            selectedValuesMap.put(FieldType.FILTER_RATING.getId(), selectedValue);
        }
    }

    /**
     * Activates only the field that matches and deactivates the rest; passing null deactivates all
     * five, as clearFilter does.
     */
    private void activateField(FieldType fieldType) {
        timeToReadFilterField.setActivated(fieldType == FieldType.FILTER_TIME_TO_READ);
        statusFilterField.setActivated(fieldType == FieldType.FILTER_STATUS);
        languageFilterField.setActivated(fieldType == FieldType.FILTER_LANGUAGE);
        lastUpdatedFilterField.setActivated(fieldType == FieldType.FILTER_LAST_UPDATED);
        ratingFilterField.setActivated(fieldType == FieldType.FILTER_RATING);
    }

    /**
     * Receives every SelectedFieldValue posted on the default bus; only FILTER_LANGUAGE values are
     * used, and the rest are ignored.
     */
    @Subscribe
    public void onEvent(SelectedFieldValue selectedFilterValue){
        if(selectedFilterValue.getFieldType() == FieldType.FILTER_LANGUAGE){
            languageFilterField.selectValue(selectedFilterValue);

            selectedValuesMap.put(FieldType.FILTER_LANGUAGE.getId(), selectedFilterValue);
            enableMenu(true);
        }
    }

    /**
     * enableMenu(true) must run before clearFilter: enableMenu shows Clear all, and clearFilter
     * then hides it again while Done stays enabled, so the empty set can be saved.
     */
    @OnClick(R.id.clear_all_text)
    void onClearAllClicked(){
        enableMenu(true);
        clearFilter();
    }

    /**
     * Empties each field's display, deactivates all fields and empties the map; FilterUtils is not
     * touched until Done is tapped.
     */
    private void clearFilter(){

        if(timeToReadFilterField.getSelectedValue() != null) {
            timeToReadFilterField.selectValue(null);
        }

        if(statusFilterField.getSelectedValue() != null) {
            statusFilterField.selectValue(null);
        }

        if(languageFilterField.getSelectedValue() != null) {
            languageFilterField.selectValue(null);
        }

        if(lastUpdatedFilterField.getSelectedValue() != null) {
            lastUpdatedFilterField.selectValue(null);
        }

        if(ratingFilterField.getSelectedValue() != null) {
            ratingFilterField.selectValue(null);
        }

        activateField(null);

        selectedValuesMap.clear();

        clearAllText.setVisibility(View.GONE);
    }

    /**
     * Unregisters from the bus and releases the ButterKnife bindings, so no event or click reaches
     * views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
