/*
 * Provides a tappable field row like the drop-down variant but without a popup. A tap calls the
 * OnFieldSelectedListener given at construction, and the owner opens another screen and later
 * feeds the result back through selectValue. The row shows the hint alone when empty, or a small
 * hint above the value's text when set. Unlike the drop-down row, a value whose text is null or
 * empty clears the field.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.listeners.OnFieldSelectedListener;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.listeners.OnSelectionListener;

public class StoryDetailsSimpleSelectionView extends LinearLayout implements OnSelectionListener {

    @BindView(R.id.no_selection_layout)
    RelativeLayout noSelectionLayout;
    @BindView(R.id.hint)
    TextView hint;

    @BindView(R.id.with_selection_layout)
    RelativeLayout withSelectionLayout;
    @BindView(R.id.hint_minimized)
    TextView hintMinimized;
    @BindView(R.id.selected_text)
    TextView selectedText;

    private int hintTextResId;
    /**
     * When set through onValueSelected, this is either null or a value whose text is non-null and
     * non-empty.
     */
    private SelectedFieldValue selectedValue;
    private OnFieldSelectedListener onFieldSelectedListener;
    private OnSelectionListener onSelectionListener;

    public StoryDetailsSimpleSelectionView(Context context, int hintTextResId,
                                           OnFieldSelectedListener onFieldSelectedListener) {
        super(context);

        this.hintTextResId = hintTextResId;
        this.onFieldSelectedListener = onFieldSelectedListener;

        init();
    }

    public StoryDetailsSimpleSelectionView(Context context, int hintTextResId,
                                           SelectedFieldValue selectedValue,
                                           OnFieldSelectedListener onFieldSelectedListener) {
        super(context);

        this.hintTextResId = hintTextResId;
        this.selectedValue = selectedValue;
        this.onFieldSelectedListener = onFieldSelectedListener;

        init();
    }


    private void init() {
        View theView = inflate(getContext(),
                R.layout.story_details_simple_selection_field, this);

        if(theView != null) {
            ButterKnife.bind(theView, this);

            adjustLayout();

            setupListeners();
        }
    }

    /**
     * Picks the layout state from the value given to the four-argument constructor, or the
     * hint-only state when there was none.
     */
    private void adjustLayout() {
        if(selectedValue != null) {
            withSelectionLayout.setVisibility(View.VISIBLE);
            noSelectionLayout.setVisibility(View.GONE);
            hintMinimized.setText(hintTextResId);
            selectedText.setText(selectedValue.getSelectedStringValue());

        } else {
            withSelectionLayout.setVisibility(View.GONE);
            noSelectionLayout.setVisibility(View.VISIBLE);
            hint.setText(hintTextResId);
        }
    }

    private void setupListeners() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onFieldSelectedListener.onFieldSelected();
            }
        });
    }

    public void selectValue(SelectedFieldValue selectedValue) {
        onValueSelected(selectedValue);
    }

    public SelectedFieldValue getSelectedValue() {
        return selectedValue;
    }

    public void setSelectionListener(OnSelectionListener onSelectionListener) {
        this.onSelectionListener = onSelectionListener;
    }

    @Override
    public void onValueSelected(SelectedFieldValue selectedValue) {
        if(onSelectionListener == null) {
            if (selectedValue != null && selectedValue.getSelectedStringValue() != null &&
                    !selectedValue.getSelectedStringValue().isEmpty()) {

                this.selectedValue = selectedValue;

                withSelectionLayout.setVisibility(View.VISIBLE);
                noSelectionLayout.setVisibility(View.GONE);
                hintMinimized.setText(hintTextResId);
                selectedText.setText(selectedValue.getSelectedStringValue());

            } else {
                this.selectedValue = null;

                withSelectionLayout.setVisibility(View.GONE);
                noSelectionLayout.setVisibility(View.VISIBLE);
                hint.setText(hintTextResId);
            }

        } else {
            onSelectionListener.onValueSelected(selectedValue);
        }
    }

}
