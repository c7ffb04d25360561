package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Category;
import com.elbetra.sweekandroid.datamodels.Copyright;
import com.elbetra.sweekandroid.datamodels.StoryRating;
import com.elbetra.sweekandroid.datamodels.StoryStatus;
import com.elbetra.sweekandroid.ui.activities.writing.AddTagsActivity;
import com.elbetra.sweekandroid.ui.activities.writing.ChooseCategoryActivity;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.listeners.OnFieldSelectedListener;
import com.elbetra.sweekandroid.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StoryDetailsContainerLayout extends LinearLayout {

    /**
     * Layout set by attachToView that receives the field views; they are added to it, never to
     * this layout.
     */
    private LinearLayout containerView;

    private StoryDetailsSimpleSelectionView category1SelectionView;
    private StoryDetailsSimpleSelectionView category2SelectionView;
    private StoryDetailsSimpleSelectionView tagsSelectionView;
    private StoryDetailsSimpleSelectionView languageSelectionView;

    private StoryDetailsDropDownSelectionView ratingDropDownSelectionView;
    private StoryDetailsDropDownSelectionView storyStatusDropDownSelectionView;
    private StoryDetailsDropDownSelectionView copyrightDropDownSelectionView;

    private Context context;

    /**
     * Values given to the second constructor and replayed once the fields exist; each call to
     * createListForSelectedValues replaces it with a new list.
     */
    private List<SelectedFieldValue> selectedFieldValues;

    public StoryDetailsContainerLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The values are not shown here, because the field views only come into being in attachToView.
     */
    public StoryDetailsContainerLayout(Context context, List<SelectedFieldValue> selectedFieldValues) {
        super(context);
        this.context = context;
        this.selectedFieldValues = selectedFieldValues;
    }

    /**
     * Calling this again removes the old children and rebuilds all seven views. Earlier selections
     * then return only from what selectedFieldValues holds at that moment.
     */
    public void attachToView(LinearLayout containerView) {
        this.containerView = containerView;
        init();
    }

    private void init() {
        containerView.removeAllViews();

        setupSimpleSelectionFields();
    }

    /**
     * The listener fields passed here are instance initializers, which Java runs before the
     * constructor body, so they are already non-null. The order of the addView calls is the
     * top-to-bottom order on screen.
     */
    private void setupSimpleSelectionFields() {
        category1SelectionView = new StoryDetailsSimpleSelectionView(context,
                FieldType.CATEGORY1.getNameResId(), onCategory1FieldSelectedListener);

        category2SelectionView = new StoryDetailsSimpleSelectionView(context,
                FieldType.CATEGORY2.getNameResId(), onCategory2FieldSelectedListener);

        tagsSelectionView = new StoryDetailsSimpleSelectionView(context,
                FieldType.TAGS.getNameResId(), onTagsFieldSelectedListener);

        languageSelectionView = new StoryDetailsSimpleSelectionView(context,
                FieldType.LANGUAGE.getNameResId(),  onLanguageFieldSelectedListener);

        ratingDropDownSelectionView = new StoryDetailsDropDownSelectionView(context,
                FieldType.RATING.getNameResId(),  onRatingFieldSelectedListener);

        storyStatusDropDownSelectionView = new StoryDetailsDropDownSelectionView(context,
                FieldType.STORY_STATUS.getNameResId(), onStatusFieldSelectedListener);

        copyrightDropDownSelectionView = new StoryDetailsDropDownSelectionView(context,
                FieldType.COPYRIGHT.getNameResId(),  onCopyrightFieldSelectedListener);

        containerView.addView(category1SelectionView);
        containerView.addView(category2SelectionView);
        containerView.addView(tagsSelectionView);
        containerView.addView(languageSelectionView);

        containerView.addView(ratingDropDownSelectionView);
        containerView.addView(storyStatusDropDownSelectionView);
        containerView.addView(copyrightDropDownSelectionView);

        // Only the two-argument constructor sets this list; after the one-argument constructor it
        // stays null until createListForSelectedValues runs.
        if(selectedFieldValues != null) {
            showSelectedValues();
        }
    }

    private void showSelectedValues() {
        for(SelectedFieldValue selectedFieldValue: selectedFieldValues) {
            updateField(selectedFieldValue);
        }
    }

    /**
     * Routes the value to the view for its field type, and that view decides whether to keep it.
     * The simple views clear themselves on null or empty text, while the drop-down views ignore
     * null. A null value, or a value with a null field type, makes the switch throw
     * NullPointerException.
     */
    public void updateField(SelectedFieldValue selectedFieldValue) {
        switch(selectedFieldValue.getFieldType()) {
            case CATEGORY1:
                category1SelectionView.selectValue(selectedFieldValue);
                break;
            case CATEGORY2:
                category2SelectionView.selectValue(selectedFieldValue);
                break;
            case TAGS:
                tagsSelectionView.selectValue(selectedFieldValue);
                break;
            case LANGUAGE:
                languageSelectionView.selectValue(selectedFieldValue);
                break;
            case RATING:
                ratingDropDownSelectionView.selectValue(selectedFieldValue);
                break;
            case COPYRIGHT:
                copyrightDropDownSelectionView.selectValue(selectedFieldValue);
                break;
            case STORY_STATUS:
                storyStatusDropDownSelectionView.selectValue(selectedFieldValue);
                break;

        }
    }

    /*
        The first category field is mandatory
     */
    public boolean hasMandatoryCategoryField() {
        // Reads only the first category view, so it is true as soon as that slot holds any value,
        // whatever the other fields hold.
        return category1SelectionView.getSelectedValue() != null;
    }

    /**
     * Returns what the matching view currently stores, or null when that field has nothing
     * selected.
     */
    public SelectedFieldValue getSelectedValue(FieldType type) {

        SelectedFieldValue selectedValue = null;

        switch(type) {
            case CATEGORY1:
                selectedValue = category1SelectionView.getSelectedValue();
                break;
            case CATEGORY2:
                selectedValue = category2SelectionView.getSelectedValue();
                break;
            case TAGS:
                selectedValue = tagsSelectionView.getSelectedValue();
                break;
            case LANGUAGE:
                selectedValue = languageSelectionView.getSelectedValue();
                break;
            case RATING:
                selectedValue = ratingDropDownSelectionView.getSelectedValue();
                break;
            case COPYRIGHT:
                selectedValue = copyrightDropDownSelectionView.getSelectedValue();
                break;
            case STORY_STATUS:
                selectedValue = storyStatusDropDownSelectionView.getSelectedValue();
                break;
        }

        return selectedValue;
    }

    /**
     * Rebuilds each stored value as a new SelectedFieldValue from the typed getter for its field,
     * such as getSelectedCategory for the categories, getSelectedStoryRating for rating and
     * getSelectedStringValue for tags. For example, with only category 1 set, the result holds a
     * CATEGORY1 entry plus a TAGS entry with empty text. The new list also replaces
     * selectedFieldValues, so a later attachToView shows these same values again.
     */
    public SelectedFieldValueList createListForSelectedValues() {

        selectedFieldValues = new ArrayList<>();

        // In case the tags field is not filled, add an empty value. Also add every other field
        // that is filled.

        SelectedFieldValue selectedCategoryValue = getSelectedValue(FieldType.CATEGORY1);
        if(selectedCategoryValue != null) {
            selectedFieldValues.add(new SelectedFieldValue(FieldType.CATEGORY1,
                    selectedCategoryValue.getSelectedCategory()));
        }

        SelectedFieldValue selectedCategory2Value = getSelectedValue(FieldType.CATEGORY2);
        if(selectedCategory2Value != null) {
            selectedFieldValues.add(new SelectedFieldValue(FieldType.CATEGORY2,
                    selectedCategory2Value.getSelectedCategory()));
        }

        SelectedFieldValue selectedTagsValue = getSelectedValue(FieldType.TAGS);
        if(selectedTagsValue != null) {
            selectedFieldValues.add(new SelectedFieldValue(FieldType.TAGS,
                    selectedTagsValue.getSelectedStringValue()));
        } else {
            // If this entry is later passed back through updateField, the empty text makes the
            // simple tags view clear itself instead of showing a value.
            selectedFieldValues.add(new SelectedFieldValue(FieldType.TAGS, ""));
        }

        SelectedFieldValue selectedLanguage = getSelectedValue(FieldType.LANGUAGE);
        if(selectedLanguage != null) {
            selectedFieldValues.add(new SelectedFieldValue(FieldType.LANGUAGE,
                    selectedLanguage.getSelectedLanguage()));
        }

        SelectedFieldValue selectedRating = getSelectedValue(FieldType.RATING);
        if(selectedRating != null) {
            selectedFieldValues.add(new SelectedFieldValue(FieldType.RATING,
                    selectedRating.getSelectedStoryRating()));
        }

        SelectedFieldValue selectedCopyright = getSelectedValue(FieldType.COPYRIGHT);
        if(selectedCopyright != null) {
            selectedFieldValues.add(new SelectedFieldValue(FieldType.COPYRIGHT,
                    selectedCopyright.getSelectedCopyright()));
        }

        SelectedFieldValue selectedStoryStatus = getSelectedValue(FieldType.STORY_STATUS);
        if(selectedStoryStatus != null) {
            selectedFieldValues.add(new SelectedFieldValue(FieldType.STORY_STATUS,
                    selectedStoryStatus.getSelectedStoryStatus()));
        }

        if(selectedFieldValues.isEmpty()) {
            return null;
        }

        return new SelectedFieldValueList(selectedFieldValues);
    }

    /**
     * Leaves only the tapped field activated and sets every other view to not activated, so the
     * highlight moves rather than accumulates.
     */
    private void activateField(FieldType type) {
        category1SelectionView.setActivated(type == FieldType.CATEGORY1);
        category2SelectionView.setActivated(type == FieldType.CATEGORY2);
        tagsSelectionView.setActivated(type == FieldType.TAGS);
        languageSelectionView.setActivated(type == FieldType.LANGUAGE);
        storyStatusDropDownSelectionView.setActivated(type == FieldType.STORY_STATUS);
        ratingDropDownSelectionView.setActivated(type == FieldType.RATING);
        copyrightDropDownSelectionView.setActivated(type == FieldType.COPYRIGHT);
    }

    /**
     * Highlights the first category slot, then opens the chooser for it, passing slot 2's category
     * as the one to exclude.
     */
    private OnFieldSelectedListener onCategory1FieldSelectedListener = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.CATEGORY1);
            openChooseCategoryScreen(FieldType.CATEGORY1);
        }
    };

    private OnFieldSelectedListener onCategory2FieldSelectedListener = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.CATEGORY2);
            openChooseCategoryScreen(FieldType.CATEGORY2);
        }
    };

    /**
     * Sends the current tags text under TAGS_KEY only when there is some; with nothing selected
     * the activity starts without the extra. The edited tags are not read back here and must
     * arrive later through updateField.
     */
    private OnFieldSelectedListener onTagsFieldSelectedListener = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.TAGS);
            Intent addTagsIntent = new Intent(context, AddTagsActivity.class);

            SelectedFieldValue selectedValue = getSelectedValue(FieldType.TAGS);

            if (selectedValue != null && !selectedValue.getSelectedStringValue().isEmpty()) {
                addTagsIntent.putExtra("TAGS_KEY", selectedValue.getSelectedStringValue());
            }


            context.startActivity(addTagsIntent);
        }
    };


    // OTHER FIELDS

    private OnFieldSelectedListener onLanguageFieldSelectedListener = new OnFieldSelectedListener() {
        // Language opens the same ChooseCategoryActivity with LANGUAGE as its field type;
        // openChooseCategoryScreen adds no exclusion extra for it.
        @Override
        public void onFieldSelected() {
            activateField(FieldType.LANGUAGE);
            openChooseCategoryScreen(FieldType.LANGUAGE);
        }
    };

    /**
     * The tapped item's title is compared with each default rating's name. On the first match the
     * rating is shown in the field and the same SelectedFieldValue is posted on the default
     * EventBus. A title matching no rating changes nothing, and the click is reported as handled
     * either way.
     */
    private OnFieldSelectedListener onRatingFieldSelectedListener = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.RATING);

            ratingDropDownSelectionView.showPopup(context, R.menu.rating_menu,
                    new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    String ratingName = menuItem.getTitle().toString();
                    for (StoryRating rating: AppUtils.getDefaultStoryRatings().values()) {
                        if (rating.getRatingName().equals(ratingName)) {
                            SelectedFieldValue
                                    selectedValue = new SelectedFieldValue(FieldType.RATING, rating);
                            ratingDropDownSelectionView.selectValue(selectedValue);
                            EventBus.getDefault().post(selectedValue);
                            break;
                        }
                    }
                    return true;
                }
            });
        }
    };

    /**
     * Same title matching as for rating, against the default status names: the matching status is
     * shown, then posted on the EventBus.
     */
    private OnFieldSelectedListener onStatusFieldSelectedListener = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.STORY_STATUS);

            storyStatusDropDownSelectionView.showPopup(context, R.menu.story_status_menu,
                    new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    String statusName = menuItem.getTitle().toString();
                    for (StoryStatus status : AppUtils.getDefaultStoryStatuses().values()) {
                        if (status.getStatusName().equals(statusName)) {
                            SelectedFieldValue selectedValue = new SelectedFieldValue(FieldType.STORY_STATUS,
                                    status);
                            storyStatusDropDownSelectionView.selectValue(selectedValue);
                            EventBus.getDefault().post(selectedValue);
                            break;
                        }
                    }
                    return true;
                }
            });
        }
    };

    private OnFieldSelectedListener onCopyrightFieldSelectedListener = new OnFieldSelectedListener() {
        @Override
        public void onFieldSelected() {
            activateField(FieldType.COPYRIGHT);

            copyrightDropDownSelectionView.showPopup(context, R.menu.copyright_menu,
                    new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    String copyrightName = menuItem.getTitle().toString();
                    for (Copyright copyright : AppUtils.getDefaultCopyrights().values()) {
                        if (copyright.getName().equals(copyrightName)) {
                            SelectedFieldValue selectedValue = new SelectedFieldValue(FieldType.COPYRIGHT,
                                    copyright);
                            copyrightDropDownSelectionView.selectValue(selectedValue);
                            EventBus.getDefault().post(selectedValue);
                        }
                    }
                    return true;
                }
            });
        }
    };

    /**
     * Sends the category held by the other slot under EXCLUDE_CATEGORY_KEY. For example, choosing
     * slot 1 while slot 2 holds X sends X, and choosing slot 2 while slot 1 holds Y sends Y. The
     * field type is always added, so the chooser is told which of CATEGORY1, CATEGORY2 or LANGUAGE
     * it fills.
     */
    private void openChooseCategoryScreen(FieldType fieldType) {
        Intent intent = new Intent(context, ChooseCategoryActivity.class);

        if(fieldType == FieldType.CATEGORY1 && getSelectedValue(FieldType.CATEGORY2) != null) {
            Category category = getSelectedValue(FieldType.CATEGORY2).getSelectedCategory();
            if(category != null) {
                intent.putExtra("EXCLUDE_CATEGORY_KEY", category);
            }
        } else if (fieldType == FieldType.CATEGORY2 && getSelectedValue(FieldType.CATEGORY1) != null) {
            Category category = getSelectedValue(FieldType.CATEGORY1).getSelectedCategory();
            if(category != null) {
                intent.putExtra("EXCLUDE_CATEGORY_KEY", category);
            }
        }

        intent.putExtra("FIELD_TYPE_KEY", fieldType);

        context.startActivity(intent);
    }
}
