/*
 * Builds the account-settings editor inside a LinearLayout supplied by the caller. attachToView
 * clears that container and adds six rows: three simple selection rows for email, username and
 * location, and three drop-downs for gender, birthday and reading language. Tapping a row marks it
 * as the only activated one, then either opens another activity (email, username, location,
 * reading language), shows a gender popup, or shows a date picker; popup and picker results are
 * shown in their drop-down and posted on the default EventBus. updateField and getSelectedValue
 * route values to or from the row matching their field type. attachToView must run before any
 * other public method, since the row fields stay null until then.
 */
package com.elbetra.sweekandroid.ui.fragments.settings.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.DateOfBirth;
import com.elbetra.sweekandroid.datamodels.Gender;
import com.elbetra.sweekandroid.ui.activities.ChangeUserDetailsActivity;
import com.elbetra.sweekandroid.ui.activities.writing.ChooseCategoryActivity;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.listeners.OnFieldSelectedListener;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValueList;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.StoryDetailsSimpleSelectionView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public class AccountSettingsDetailsContainerLayout extends LinearLayout {
    /**
     * Context used to build rows, dialogs and intents; the rows are added to containerView, not to
     * this layout.
     */
    private Context context;
    private LinearLayout containerView;
    private StoryDetailsSimpleSelectionView emailSimpleSelectionView;
    private StoryDetailsSimpleSelectionView usernameSimpleSelectionView;
    private StoryDetailsSimpleSelectionView locationSimpleSelectionView;
    private AccountSettingsSelectionDropDown genreSelectionDropDown;
    private AccountSettingsSelectionDropDown birthdaySelectionDropDown;
    private AccountSettingsSelectionDropDown languageSelectionDropDown;

    /**
     * Values to show once the rows exist; the one-argument constructor leaves it null, and
     * createListForSelectedValues replaces it with the values it collects.
     */
    private List<SelectedFieldValue> selectedFieldValues;

    public AccountSettingsDetailsContainerLayout(Context context) {
        super(context);
        this.context = context;
    }

    public AccountSettingsDetailsContainerLayout(Context context, List<SelectedFieldValue> selectedFieldValues) {
        super(context);
        this.context = context;
        this.selectedFieldValues = selectedFieldValues;
    }

    /**
     * Remembers the target container and builds the rows in it; calling it again clears the
     * container first, so rows are not duplicated.
     */
    public void attachToView(LinearLayout view) {
        containerView = view;

        init();
    }

    private void init() {
        containerView.removeAllViews();

        setupSimpleSelectionFields();
    }

    private void setupSimpleSelectionFields() {
        // The listener fields passed here are already set, because field initializers run during
        // construction, before attachToView can be called.
        emailSimpleSelectionView = new StoryDetailsSimpleSelectionView(context,
                FieldType.EMAIL.getNameResId(),
                onEmailFieldSelectedListener);
        usernameSimpleSelectionView = new StoryDetailsSimpleSelectionView(context,
                FieldType.USERNAME.getNameResId(),
                onUsernameFieldSelectedListener);
        locationSimpleSelectionView = new StoryDetailsSimpleSelectionView(context,
                FieldType.LOCATION.getNameResId(),
                onLocationFieldSelectedListener);
        genreSelectionDropDown = new AccountSettingsSelectionDropDown(context,
                FieldType.GENDER.getNameResId(),
                onGenderFieldSelectedListener);
        birthdaySelectionDropDown = new AccountSettingsSelectionDropDown(context,
                FieldType.BIRTHDAY.getNameResId(),
                onBirthdayFieldSelectedListener);
        languageSelectionDropDown = new AccountSettingsSelectionDropDown(context,
                FieldType.READ_LANGUAGE.getNameResId(),
                onReadLanguageFieldSelectedListener);
        // Rows appear on screen in this order, which differs from the order
        // createListForSelectedValues uses.
        containerView.addView(emailSimpleSelectionView);
        containerView.addView(usernameSimpleSelectionView);
        containerView.addView(locationSimpleSelectionView);
        containerView.addView(genreSelectionDropDown);
        containerView.addView(birthdaySelectionDropDown);
        containerView.addView(languageSelectionDropDown);

        // Preset values are applied only after every row exists, since updateField dereferences
        // the row for each type.
        if (selectedFieldValues != null) {
            showSelectedValues();
        }
    }

    private void showSelectedValues() {
        for (SelectedFieldValue fieldValue : selectedFieldValues) {
            updateField(fieldValue);
        }
    }

    /**
     * Hands the value to the row matching its field type. A type outside these six is ignored, and
     * a null value or a null field type throws when the switch reads it.
     */
    public void updateField(SelectedFieldValue selectedFieldValue) {
        switch (selectedFieldValue.getFieldType()) {
            case EMAIL: {
                emailSimpleSelectionView.selectValue(selectedFieldValue);
                break;
            }
            case USERNAME: {
                usernameSimpleSelectionView.selectValue(selectedFieldValue);
                break;
            }
            case LOCATION: {
                locationSimpleSelectionView.selectValue(selectedFieldValue);
                break;
            }
            case GENDER: {
                genreSelectionDropDown.selectValue(selectedFieldValue);
                break;
            }
            case BIRTHDAY: {
                birthdaySelectionDropDown.selectValue(selectedFieldValue);
                break;
            }
            case READ_LANGUAGE: {
                languageSelectionDropDown.selectValue(selectedFieldValue);
                break;
            }
        }
    }

    /**
     * Returns the row's current value for the given type, or null when that row has none or the
     * type is not one of the six.
     */
    public SelectedFieldValue getSelectedValue(FieldType fieldType) {
        SelectedFieldValue fieldValue = null;
        switch (fieldType) {
            case EMAIL: {
                fieldValue = emailSimpleSelectionView.getSelectedValue();
                break;
            }
            case USERNAME: {
                fieldValue = usernameSimpleSelectionView.getSelectedValue();
                break;
            }
            case LOCATION: {
                fieldValue = locationSimpleSelectionView.getSelectedValue();
                break;
            }
            case GENDER: {
                fieldValue = genreSelectionDropDown.getSelectedValue();
                break;
            }
            case BIRTHDAY: {
                fieldValue = birthdaySelectionDropDown.getSelectedValue();
                break;
            }
            case READ_LANGUAGE: {
                fieldValue = languageSelectionDropDown.getSelectedValue();
                break;
            }
        }
        return fieldValue;
    }

    /**
     * Rebuilds selectedFieldValues from the rows in the order email, username, gender, birthday,
     * reading language, location, skipping rows with no value. Gender and birthday are copied as
     * their account objects, the rest as strings. For example, if only username and birthday are
     * set, the list holds those two with username first; if none are set, the method returns null
     * rather than an empty list.
     */
    public SelectedFieldValueList createListForSelectedValues() {
        selectedFieldValues = new ArrayList<>();

        SelectedFieldValue emailFieldValue = getSelectedValue(FieldType.EMAIL);
        if (emailFieldValue != null)
            selectedFieldValues.add(new SelectedFieldValue(FieldType.EMAIL,
                    emailFieldValue.getSelectedStringValue()));

        SelectedFieldValue usernameFieldValue = getSelectedValue(FieldType.USERNAME);
        if (usernameFieldValue != null)
            selectedFieldValues.add(new SelectedFieldValue(FieldType.USERNAME,
                    usernameFieldValue.getSelectedStringValue()));

        SelectedFieldValue genderFieldValue = getSelectedValue(FieldType.GENDER);
        if (genderFieldValue != null)
            selectedFieldValues.add(new SelectedFieldValue(FieldType.GENDER,
                    genderFieldValue.getSelectedAccountGender()));

        SelectedFieldValue birthdayFieldValue = getSelectedValue(FieldType.BIRTHDAY);
        if (birthdayFieldValue != null)
            selectedFieldValues.add(new SelectedFieldValue(FieldType.BIRTHDAY,
                    birthdayFieldValue.getSelectedAccountDOB()));

        SelectedFieldValue languageFieldValue = getSelectedValue(FieldType.READ_LANGUAGE);
        if (languageFieldValue != null)
            selectedFieldValues.add(new SelectedFieldValue(FieldType.READ_LANGUAGE,
                    languageFieldValue.getSelectedStringValue()));

        SelectedFieldValue locationFieldValue = getSelectedValue(FieldType.LOCATION);
        if (locationFieldValue != null)
            selectedFieldValues.add(new SelectedFieldValue(FieldType.LOCATION,
                    locationFieldValue.getSelectedStringValue()));

        if (selectedFieldValues.isEmpty()) {
            return null;
        }
        return new SelectedFieldValueList(selectedFieldValues);
    }

    /**
     * Each row listener first activates its own row, so only the tapped field is highlighted, then
     * starts that field's editing action.
     */
    private OnFieldSelectedListener onEmailFieldSelectedListener = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.EMAIL);

            openChangeDetailsScreen(FieldType.EMAIL);
        }
    };

    private OnFieldSelectedListener onUsernameFieldSelectedListener = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.USERNAME);

            openChangeDetailsScreen(FieldType.USERNAME);
        }
    };

    private OnFieldSelectedListener onLocationFieldSelectedListener = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.LOCATION);

            openChangeDetailsScreen(FieldType.LOCATION);

        }
    };

    private OnFieldSelectedListener onGenderFieldSelectedListener = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.GENDER);

            // The chosen menu title is matched against the names of the default genders, so a menu
            // item whose title matches none of them changes nothing.
            genreSelectionDropDown.showPopup(context, R.menu.gender_menu, new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String selectedItemTitle = item.getTitle().toString();
                    for (Gender gender : Gender.getDefaultGenders(context).values()) {
                        if (gender.getGenderName().equals(selectedItemTitle)) {
                            // On the first match the drop-down shows the value and the same object
                            // is posted to subscribers; the loop stops there.
                            SelectedFieldValue selectedValue = new SelectedFieldValue(FieldType.GENDER, gender);
                            genreSelectionDropDown.selectValue(selectedValue);
                            EventBus.getDefault().post(selectedValue);
                            break;
                        }
                    }
                    // Returning true marks the menu click as handled, whether or not a gender
                    // matched.
                    return true;
                }
            });
        }
    };

    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Calendar.getInstance starts at the current moment, so the stored date keeps today's
            // time of day and only year, month and day are replaced. The month is zero-based, as
            // DatePicker reports it.
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(selectedYear, selectedMonth, selectedDay);
            DateOfBirth dateOfBirth = new DateOfBirth(selectedDate);
            SelectedFieldValue selectedValue = new SelectedFieldValue(FieldType.BIRTHDAY, dateOfBirth);
            birthdaySelectionDropDown.selectValue(selectedValue);
            EventBus.getDefault().post(selectedValue);
        }
    };

    private void openDatePicker() {
        // The picker opens on today's date in the default time zone.
        final Calendar c = Calendar.getInstance(TimeZone.getDefault());
        int year = c.get(Calendar.YEAR); // current year
        int month = c.get(Calendar.MONTH); // current month
        int day = c.get(Calendar.DATE); // current day
        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, datePickerListener, year, month, day);
        // Back presses and taps outside the dialog do not dismiss it.
        datePickerDialog.setCancelable(false);
        datePickerDialog.setTitle("Select the date");
        datePickerDialog.show();
    }

    private OnFieldSelectedListener onBirthdayFieldSelectedListener = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.BIRTHDAY);

            openDatePicker();
        }
    };

    private OnFieldSelectedListener onReadLanguageFieldSelectedListener = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.READ_LANGUAGE);

            openChooseCategoryScreen(FieldType.READ_LANGUAGE);
        }
    };

    /**
     * Sets activation on all six rows each time, so exactly one row, the given type, ends up
     * activated and any earlier one is cleared.
     */
    private void activateField(FieldType currentActiveField) {
        emailSimpleSelectionView.setActivated(currentActiveField == FieldType.EMAIL);
        usernameSimpleSelectionView.setActivated(currentActiveField == FieldType.USERNAME);
        locationSimpleSelectionView.setActivated(currentActiveField == FieldType.LOCATION);
        genreSelectionDropDown.setActivated(currentActiveField == FieldType.GENDER);
        birthdaySelectionDropDown.setActivated(currentActiveField == FieldType.BIRTHDAY);
        languageSelectionDropDown.setActivated(currentActiveField == FieldType.READ_LANGUAGE);
    }

    /**
     * The field type travels as an extra under FIELD_TYPE_KEY for the opened activity to read.
     */
    private void openChooseCategoryScreen(FieldType fieldType) {
        Intent intent = new Intent(context, ChooseCategoryActivity.class);
        intent.putExtra("FIELD_TYPE_KEY", fieldType);
        context.startActivity(intent);
    }

    /**
     * Adds one boolean flag naming the field to edit; any type other than email, username or
     * location starts the activity with no flag.
     */
    private void openChangeDetailsScreen(FieldType fieldType) {
        Intent intent = new Intent(context, ChangeUserDetailsActivity.class);
        if(fieldType == FieldType.EMAIL){
            intent.putExtra("CHANGE_EMAIL_KEY",true);
        }
        if(fieldType == FieldType.USERNAME){
            intent.putExtra("CHANGE_USERNAME_KEY",true);
        }
        if(fieldType == FieldType.LOCATION){
            intent.putExtra("CHANGE_LOCATION_KEY",true);
        }

        context.startActivity(intent);
    }

}
