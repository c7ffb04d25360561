package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views;

import android.content.Context;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datamodels.Copyright;
import com.elbetra.sweekandroid.datamodels.DateOfBirth;
import com.elbetra.sweekandroid.datamodels.Gender;
import com.elbetra.sweekandroid.datamodels.Language;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryRating;
import com.elbetra.sweekandroid.datamodels.StoryStatus;
import com.elbetra.sweekandroid.ui.filtering.LastUpdatedFilter;
import com.elbetra.sweekandroid.ui.filtering.RatingFilter;
import com.elbetra.sweekandroid.ui.filtering.StoryStatusFilter;
import com.elbetra.sweekandroid.ui.filtering.TimeToReadFilter;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectedFieldValue implements Serializable {

    private FieldType fieldType;

    /**
     * Display text. It is set directly by the String constructor, or copied from the model's name
     * in the model constructors. It stays null for a null model and for the int and filter
     * constructors.
     */
    private String selectedValue;

    /**
     * For the filter constructors this holds the filter's text resource id, not a position or
     * index. It stays 0 whenever no constructor sets it.
     */
    private int selectedIntValue;

    /**
     * Only the typed field that matches the constructor used is set; every other one stays null.
     */
    private Category selectedCategory;
    private Language selectedLanguage;
    private StoryRating selectedStoryRating;
    private Gender selectedAccountGender;
    private DateOfBirth selectedAccountDOB;
    private StoryStatus selectedStoryStatus;
    private Copyright selectedCopyright;
    private TimeToReadFilter selectedTimeToReadFilter;
    private StoryStatusFilter storyStatusFilter;
    private LastUpdatedFilter lastUpdatedFilter;
    private RatingFilter ratingFilter;

    /**
     * Plain numeric value; the display text stays null.
     */
    public SelectedFieldValue(FieldType fieldType, int selectedIntValue) {
        this.fieldType = fieldType;

        this.selectedIntValue = selectedIntValue;
    }

    /**
     * Plain text value, as used for email, username, location and the joined tag string.
     */
    public SelectedFieldValue(FieldType fieldType, String selectedValue) {
        this.fieldType = fieldType;

        this.selectedValue = selectedValue;
    }

    public SelectedFieldValue(FieldType fieldType, Category selectedCategory) {
        this.fieldType = fieldType;

        this.selectedCategory = selectedCategory;
        if (selectedCategory != null) {
            this.selectedValue = selectedCategory.getName();
        }
    }

    public SelectedFieldValue(FieldType fieldType, Language selectedLanguage) {
        this.fieldType = fieldType;

        this.selectedLanguage = selectedLanguage;
        if (selectedLanguage != null) {
            this.selectedValue = selectedLanguage.getLanguageName();
        }
    }

    public SelectedFieldValue(FieldType fieldType, Copyright selectedCopyright) {
        this.fieldType = fieldType;

        this.selectedCopyright = selectedCopyright;
        if (selectedCopyright != null) {
            this.selectedValue = selectedCopyright.getName();
        }
    }

    public SelectedFieldValue(FieldType fieldType, StoryStatus selectedStoryStatus) {
        this.fieldType = fieldType;

        this.selectedStoryStatus = selectedStoryStatus;
        if (selectedStoryStatus != null) {
            this.selectedValue = selectedStoryStatus.getStatusName();
        }
    }

    public SelectedFieldValue(FieldType fieldType, StoryRating selectedStoryRating) {
        this.fieldType = fieldType;

        this.selectedStoryRating = selectedStoryRating;
        if (selectedStoryRating != null) {
            this.selectedValue = selectedStoryRating.getRatingName();
        }
    }

    public SelectedFieldValue(FieldType fieldType, Gender selectedAccountGender) {
        this.fieldType = fieldType;

        this.selectedAccountGender = selectedAccountGender;
        if (selectedAccountGender != null) {
            this.selectedValue = selectedAccountGender.getGenderName();
        }
    }

    public SelectedFieldValue(FieldType fieldType, DateOfBirth selectedAccountDOB) {
        this.fieldType = fieldType;

        this.selectedAccountDOB = selectedAccountDOB;
        if (selectedAccountDOB != null) {
            // The birthday's display text is its phone-formatted date of birth.
            this.selectedValue = selectedAccountDOB.getPhoneFormattedDateOfBirth();
        }
    }

    public SelectedFieldValue(FieldType fieldType, TimeToReadFilter selectedTimeToReadFilter) {
        this.fieldType = fieldType;

        this.selectedTimeToReadFilter = selectedTimeToReadFilter;
        // Takes the filter's text resource id as the int value, leaving the display text null.
        this.selectedIntValue = selectedTimeToReadFilter.getTextResId();
    }

    public SelectedFieldValue(FieldType fieldType, StoryStatusFilter storyStatusFilter) {
        this.fieldType = fieldType;

        this.storyStatusFilter = storyStatusFilter;
        if (storyStatusFilter != null) {
            // Like the other filter constructors, this stores the resource id and not text, and
            // leaves selectedIntValue at 0 when the filter is null.
            this.selectedIntValue = storyStatusFilter.getTextResId();
        }
    }

    public SelectedFieldValue(FieldType fieldType, LastUpdatedFilter lastUpdatedFilter) {
        this.fieldType = fieldType;

        this.lastUpdatedFilter = lastUpdatedFilter;
        if (lastUpdatedFilter != null) {
            this.selectedIntValue = lastUpdatedFilter.getTextResId();
        }
    }

    public SelectedFieldValue(FieldType fieldType, RatingFilter ratingFilter) {
        this.fieldType = fieldType;

        this.ratingFilter = ratingFilter;
        if (ratingFilter != null) {
            this.selectedIntValue = ratingFilter.getTextResId();
        }
    }

    public static List<SelectedFieldValue> getStoryDefaultSelectedValues(Context context, Story story) {
        List<SelectedFieldValue> selectedFieldValueList = new ArrayList<>();
        SelectedFieldValue ratingFieldValue;
        SelectedFieldValue storyStatusFieldValue;
        SelectedFieldValue copyrightFieldValue;
        SelectedFieldValue languageFieldValue;

        if (story.getRating() != null) {
            // The lookup key is the story's rating in lower case, so "Safe" and "safe" reach the
            // same entry. If the lookup yields null, the value has a null rating and null display
            // text.
            ratingFieldValue = new SelectedFieldValue(FieldType.RATING, AppUtils.getDefaultStoryRatings().get(story.getRating().toLowerCase()));
        } else {
            // With no rating on the story, the entry stored under "safe" is used.
            ratingFieldValue = new SelectedFieldValue(FieldType.RATING, AppUtils.getDefaultStoryRatings().get("safe"));
        }

        // An isFinished of 1 picks status entry 2; any other value, including 0, picks entry 1.
        if (story.getIsFinished() == 1) {
            storyStatusFieldValue = new SelectedFieldValue(FieldType.STORY_STATUS, AppUtils.getDefaultStoryStatuses().get(2));
        } else {
            storyStatusFieldValue = new SelectedFieldValue(FieldType.STORY_STATUS, AppUtils.getDefaultStoryStatuses().get(1));
        }

        if (story.getCopyrightRef() != 0) {
            copyrightFieldValue = new SelectedFieldValue(FieldType.COPYRIGHT, AppUtils.getDefaultCopyrights().get(story.getCopyrightRef()));
        } else {
            copyrightFieldValue = new SelectedFieldValue(FieldType.COPYRIGHT, AppUtils.getDefaultCopyrights().get(1));
        }

        if (story.getStoryLanguage() != null) {

            // The language is looked up by the story's language code. A null table or an unknown
            // code falls back to the device locale's display name and its three-letter ISO 639-2
            // code.
            if (Language.getDefaultLanguages(context) != null) {
                Language language = Language.getDefaultLanguages(context).get(story.getStoryLanguage());
                if (language == null) {
                    // For example, on a device set to English the fallback is built from "English"
                    // and "eng".
                    language = new Language(Locale.getDefault().getDisplayLanguage(), Locale.getDefault().getISO3Language());
                }

                languageFieldValue = new SelectedFieldValue(FieldType.LANGUAGE, language);
            } else {
                Language language = new Language(Locale.getDefault().getDisplayLanguage(), Locale.getDefault().getISO3Language());
                languageFieldValue = new SelectedFieldValue(FieldType.LANGUAGE, language);
            }

        } else {
            Language language = new Language(Locale.getDefault().getDisplayLanguage(), Locale.getDefault().getISO3Language());
            languageFieldValue = new SelectedFieldValue(FieldType.LANGUAGE, language);
        }

        selectedFieldValueList.add(ratingFieldValue);
        selectedFieldValueList.add(storyStatusFieldValue);
        selectedFieldValueList.add(copyrightFieldValue);
        selectedFieldValueList.add(languageFieldValue);

        // The reference is compared with null, so both null and 0 mean the story has no category.
        // The second category comes only from categoryRef1.
        if (story.getCategoryRef() != null && story.getCategoryRef() != 0) {
            SelectedFieldValue categoryFieldValue1 = new SelectedFieldValue(FieldType.CATEGORY1, AppUtils.getDefaultCategories().get(story.getCategoryRef()));

            selectedFieldValueList.add(categoryFieldValue1);
        }

        if (story.getCategoryRef1() != null && story.getCategoryRef1() != 0) {
            SelectedFieldValue categoryFieldValue2 = new SelectedFieldValue(FieldType.CATEGORY2, AppUtils.getDefaultCategories().get(story.getCategoryRef1()));

            selectedFieldValueList.add(categoryFieldValue2);
        }

        if (story.getTagsInline() != null && !story.getTagsInline().isEmpty()) {
            String tagsString = story.getTagsInline();
            // Stored tags are separated by '§'. Turning them into ", " gives the form that
            // StoryDetailsAddTagsView.createAllTagsFromString splits on, so "a§b§c" becomes "a, b,
            // c".
            tagsString = tagsString.replaceAll("§", ", ");

            SelectedFieldValue tagsFieldValue = new SelectedFieldValue(FieldType.TAGS, tagsString);
            selectedFieldValueList.add(tagsFieldValue);
        }

        return selectedFieldValueList;
    }

    /**
     * Builds the starting values for the logged-in account. Email, username and reading language
     * are always added; birthday, gender and location are added only when they are set. When no
     * reading language is stored, the method picks one and also saves it, so it changes stored
     * state on that call.
     */
    public static List<SelectedFieldValue> getAccountDefaultSelectedValues(Context context) {
        List<SelectedFieldValue> selectedFieldValueList = new ArrayList<>();
        SelectedFieldValue emailFieldValue;
        SelectedFieldValue usernameFieldValue;
        SelectedFieldValue readLanguageFieldValue;
        SelectedFieldValue birthdayFieldValue = null;
        SelectedFieldValue genderFieldValue = null;
        SelectedFieldValue locationFieldValue = null;

        emailFieldValue = new SelectedFieldValue(FieldType.EMAIL, AuthUtils.Companion.getInstance().getLoggedEmail(context));
        usernameFieldValue = new SelectedFieldValue(FieldType.USERNAME, AuthUtils.Companion.getInstance().getLoggedUsername(context));
        if (AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(context) != null) {
            // The stored reading-language code is looked up in the default language table; an
            // unknown code gives a null language and null display text.
            readLanguageFieldValue = new SelectedFieldValue(FieldType.READ_LANGUAGE, Language.getDefaultLanguages(context).get(AuthUtils.Companion.getInstance().getLoggedUserReadingLanguage(context)));
        } else {
            Language defaultLanguage = new Language(Locale.getDefault().getDisplayLanguage(), Locale.getDefault().getISO3Language());
            // The device locale's three-letter code is used only if the table holds it; otherwise
            // the table entry under the not_translatable_eng string resource is used.
            if (Language.getDefaultLanguages(context).get(defaultLanguage.getLanguageIsoCode()) != null) {
                readLanguageFieldValue = new SelectedFieldValue(FieldType.READ_LANGUAGE, defaultLanguage);
                // Saving here means later calls find a stored reading language and take the branch
                // above.
                AuthUtils.Companion.getInstance().saveUserReadLanguage(context, readLanguageFieldValue.getSelectedLanguage().getLanguageIsoCode());
            } else {
                readLanguageFieldValue = new SelectedFieldValue(FieldType.READ_LANGUAGE, Language.getDefaultLanguages(context).get(context.getString(R.string.not_translatable_eng)));
                AuthUtils.Companion.getInstance().saveUserReadLanguage(context, readLanguageFieldValue.getSelectedLanguage().getLanguageIsoCode());
            }
        }

        if (AuthUtils.Companion.getInstance().getLoggedUserDOB(context) != null) {
            birthdayFieldValue = new SelectedFieldValue(FieldType.BIRTHDAY, new DateOfBirth(AuthUtils.Companion.getInstance().getLoggedUserDOB(context)));
        }
        // A gender value of -1 or 0 counts as unset; any other value is used as a key into the
        // default genders table.
        if ((AuthUtils.Companion.getInstance().getLoggedUserGender(context) != -1) && (AuthUtils.Companion.getInstance().getLoggedUserGender(context) != 0)) {
            genderFieldValue = new SelectedFieldValue(FieldType.GENDER, Gender.getDefaultGenders(context).get(AuthUtils.Companion.getInstance().getLoggedUserGender(context)));
        }
        // A location is added only if it is non-null and non-empty.
        if ((AuthUtils.Companion.getInstance().getLoggedUserLocation(context) != null) && (!AuthUtils.Companion.getInstance().getLoggedUserLocation(context).isEmpty())) {
            locationFieldValue = new SelectedFieldValue(FieldType.LOCATION, AuthUtils.Companion.getInstance().getLoggedUserLocation(context));
        }

        // The list order is fixed: email, username, reading language, then birthday, gender and
        // location when each is present.
        selectedFieldValueList.add(emailFieldValue);
        selectedFieldValueList.add(usernameFieldValue);
        selectedFieldValueList.add(readLanguageFieldValue);
        if (birthdayFieldValue != null) {
            selectedFieldValueList.add(birthdayFieldValue);
        }

        if (genderFieldValue != null) {
            selectedFieldValueList.add(genderFieldValue);
        }

        if (locationFieldValue != null) {
            selectedFieldValueList.add(locationFieldValue);
        }

        return selectedFieldValueList;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    /**
     * Null for the int and filter constructors, and for a model constructor given a null model.
     */
    public String getSelectedStringValue() {
        return selectedValue;
    }

    /**
     * Holds a resource id for filter values; it is 0 when it was never set.
     */
    public int getSelectedIntValue() {
        return selectedIntValue;
    }

    public Category getSelectedCategory() {
        return selectedCategory;
    }

    public Language getSelectedLanguage() {
        return selectedLanguage;
    }

    public Copyright getSelectedCopyright() {
        return selectedCopyright;
    }

    public StoryStatus getSelectedStoryStatus() {
        return selectedStoryStatus;
    }

    public StoryRating getSelectedStoryRating() {
        return selectedStoryRating;
    }

    public Gender getSelectedAccountGender() {
        return selectedAccountGender;
    }

    public DateOfBirth getSelectedAccountDOB() {
        return selectedAccountDOB;
    }

    public TimeToReadFilter getSelectedTimeToReadFilter() {
        return selectedTimeToReadFilter;
    }

    public StoryStatusFilter getSelectedStoryStatusFilter() {
        return storyStatusFilter;
    }

    public LastUpdatedFilter getSelectedLastUpdatedFilter() {
        return lastUpdatedFilter;
    }

    public RatingFilter getSelectedRatingFilter() {
        return ratingFilter;
    }

}
