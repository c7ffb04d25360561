/*
 * A tappable field row that shows a hint and a chosen value, and reports taps to an
 * OnFieldSelectedListener. The layout is inflated into the row itself, ButterKnife binds its two
 * text views, and adjustLayout redraws them from selectedValue. selectValue goes through
 * onValueSelected, which stores and shows the value, or, when a selection listener is set,
 * forwards it without storing it. showPopup anchors a menu to the row for callers that pick a
 * value from a list.
 */
package com.elbetra.sweekandroid.ui.fragments.settings.views;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.MenuInflater;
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

public class AccountSettingsSelectionDropDown extends LinearLayout implements OnSelectionListener {
    private OnFieldSelectedListener onFieldSelectedListener;
    private OnSelectionListener onSelectionListener;

    /**
     * String resource used both as the small hint and, while no value is chosen, as the main text.
     */
    private int hintTextResId;

    private SelectedFieldValue selectedValue;

    @BindView(R.id.hint)
    TextView hint;
    @BindView(R.id.selected_value)
    TextView selectedText;

    public AccountSettingsSelectionDropDown(Context context, int hintTextResId, OnFieldSelectedListener onFieldSelectedListener) {
        super(context);
        this.hintTextResId = hintTextResId;
        this.onFieldSelectedListener = onFieldSelectedListener;
        init();
    }

    public AccountSettingsSelectionDropDown(Context context, int hintTextResId, SelectedFieldValue selectedValue, OnFieldSelectedListener onFieldSelectedListener) {
        super(context);
        this.hintTextResId = hintTextResId;
        this.selectedValue = selectedValue;
        this.onFieldSelectedListener = onFieldSelectedListener;
        init();
    }

    private void init() {
        // Inflating with this row as root adds the layout to the row and returns the row, so the
        // binding below uses the row as both target and source.
        View view = inflate(getContext(), R.layout.account_settings_drop_down_selection_field_layout, this);
        if (view != null) {
            ButterKnife.bind(view, this);
            adjustLayout();
            setupListeners();
        }
    }

    private void adjustLayout() {
        hint.setText(hintTextResId);
        // With a value, the hint stays visible above it; without one, the hint is hidden and the
        // main text shows the hint string instead, so the label is not shown twice.
        if(selectedValue != null){
            hint.setVisibility(VISIBLE);
            selectedText.setText(selectedValue.getSelectedStringValue());
        } else {
            hint.setVisibility(GONE);
            selectedText.setText(hintTextResId);
        }
    }

    private void setupListeners(){
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap listener given at construction is called without a null check, so it
                // must not be null.
                onFieldSelectedListener.onFieldSelected();
            }
        });
    }

    public void selectValue(SelectedFieldValue selectedValue){
        onValueSelected(selectedValue);
    }

    public SelectedFieldValue getSelectedValue(){
        return selectedValue;
    }

    public void setSelectionListener(OnSelectionListener onSelectionListener) {
        this.onSelectionListener = onSelectionListener;
    }

    @Override
    public void onValueSelected(SelectedFieldValue selectedValue) {
        // With no selection listener, a null value is ignored and the current value is kept. With
        // one, the value is only forwarded, and this row's own value and text stay unchanged.
        if (onSelectionListener == null) {
            if (selectedValue != null) {
                this.selectedValue = selectedValue;
                adjustLayout();
            }
        } else {
            onSelectionListener.onValueSelected(selectedValue);
        }
    }

    public void showPopup(Context context, int menuResourceId, PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        PopupMenu popup = new PopupMenu(context, this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(menuResourceId, popup.getMenu());
        popup.setOnMenuItemClickListener(onMenuItemClickListener);
        // PopupMenu.setGravity exists only from API 23, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popup.setGravity(Gravity.RIGHT);
        }
        popup.show();
    }

}
