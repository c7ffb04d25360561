/*
 * A drop-down style field for filter screens that shows a hint label and the currently selected
 * value, and forwards taps to an OnFieldSelectedListener. The owner of the field supplies values
 * back through selectValue or onValueSelected, and can open a PopupMenu anchored to the field with
 * showPopup. When an OnSelectionListener is set, a chosen value is handed to that listener instead
 * of being stored, so the field's text only changes when the value is applied without such a
 * listener.
 */
package com.elbetra.sweekandroid.ui.filtering.view;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.listeners.OnFieldSelectedListener;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.listeners.OnSelectionListener;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;

/**
 * Holds the selection as a SelectedFieldValue, which stays null until a value is applied. The text
 * of the two bound TextViews is recomputed from it on every change.
 */
public class FilterValueSelectionDropDownView extends LinearLayout implements OnSelectionListener {

    @BindView(R.id.hint)
    TextView hint;

    @BindView(R.id.selected_value)
    TextView selectedText;

    /**
     * Receives every tap on the field. It is not null-checked in the click handler, so a
     * constructor caller must pass one.
     */
    private OnFieldSelectedListener onFieldSelectedListener;

    private SelectedFieldValue selectedValue;

    private int hintTextResId;

    /**
     * When non-null, it takes over the handling of selections, and selectedValue and the layout
     * are then left as they were.
     */
    private OnSelectionListener onSelectionListener;

    public FilterValueSelectionDropDownView(Context context, int hintTextResId, OnFieldSelectedListener fieldSelectedListener) {
        super(context);
        this.hintTextResId = hintTextResId;
        this.onFieldSelectedListener = fieldSelectedListener;
        init();
    }

    /**
     * Takes a preselected value, so the field first appears in its "value chosen" state.
     */
    public FilterValueSelectionDropDownView(Context context, int hintTextResId, SelectedFieldValue selectedValue, OnFieldSelectedListener fieldSelectedListener) {
        super(context);
        this.hintTextResId = hintTextResId;
        this.selectedValue = selectedValue;
        this.onFieldSelectedListener = fieldSelectedListener;
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.filter_value_drop_down_selection_field, this);

        if (view != null) {
            // Binds hint and selectedText. This must run before adjustLayout, which dereferences
            // both fields.
            ButterKnife.bind(view, this);
            adjustLayout();
            setupListeners();
        }
    }

    /**
     * Two display states. With no value, the hint label is hidden and its text is shown as
     * placeholder in selectedText. With a value, the hint label is visible and selectedText shows
     * the value's string.
     */
    private void adjustLayout() {
        hint.setText(hintTextResId);
        if (selectedValue != null) {
            hint.setVisibility(VISIBLE);
            selectedText.setText(selectedValue.getSelectedStringValue());
        } else {
            hint.setVisibility(GONE);
            selectedText.setText(hintTextResId);
        }
    }

    private void setupListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFieldSelectedListener.onFieldSelected();
            }
        });
    }

    /**
     * Goes through onValueSelected, so an installed OnSelectionListener also intercepts selections
     * made in code.
     */
    public void selectValue(SelectedFieldValue selectedValue) {
        onValueSelected(selectedValue);
    }

    public SelectedFieldValue getSelectedValue() {
        return selectedValue;
    }

    public void setSelectionListener(OnSelectionListener onSelectionListener) {
        this.onSelectionListener = onSelectionListener;
    }

    /**
     * Only stores the value and redraws when no OnSelectionListener is set. Otherwise the value is
     * passed on unchanged and getSelectedValue keeps returning the previous selection.
     */
    @Override
    public void onValueSelected(SelectedFieldValue selectedValue) {
        if (onSelectionListener == null) {
            this.selectedValue = selectedValue;
            adjustLayout();
        } else {
            onSelectionListener.onValueSelected(selectedValue);
        }
    }

    /**
     * Inflates menuResId into a new popup anchored to this view. Item clicks go to the given
     * listener, which must apply any choice itself, for example through selectValue.
     */
    public void showPopup(Context context, int menuResId, PopupMenu.OnMenuItemClickListener onItemClickListener) {
        PopupMenu popup = new PopupMenu(context, this);
        popup.getMenuInflater().inflate(menuResId, popup.getMenu());
        popup.setOnMenuItemClickListener(onItemClickListener);
        // PopupMenu.setGravity only exists from API 23, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= 23) {
            popup.setGravity(Gravity.RIGHT);
        }
        popup.show();
    }

}
