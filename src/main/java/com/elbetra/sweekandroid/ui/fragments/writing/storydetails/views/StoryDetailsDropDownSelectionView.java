/*
 * Provides a tappable field row that shows either a hint alone or a small hint above the chosen
 * value's text, and can open a popup menu anchored to itself. A tap only calls the
 * OnFieldSelectedListener given at construction. In the container of this package, that listener
 * calls showPopup and later selectValue with the item picked. Values pass through onValueSelected.
 * It stores and displays them unless an OnSelectionListener has been set, in which case it only
 * forwards them.
 */
package com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.listeners.OnFieldSelectedListener;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.listeners.OnSelectionListener;

public class StoryDetailsDropDownSelectionView extends LinearLayout implements OnSelectionListener {

    @BindView(R.id.no_selection_layout)
    RelativeLayout noSelectionLayout;
    @BindView(R.id.hint)
    TextView hint;

    @BindView(R.id.with_selection_layout)
    RelativeLayout withSelectionLayout;
    @BindView(R.id.hint_minimized)
    TextView hintMinimized;
    @BindView(R.id.selected_value)
    TextView selectedText;
    @BindView(R.id.no_selected_value)
    TextView noSelectedValue;


    private int hintTextResId;
    /**
     * Stays null until a non-null value arrives; passing null later does not clear it.
     */
    private SelectedFieldValue selectedValue;
    private OnFieldSelectedListener onFieldSelectedListener;
    private OnSelectionListener onSelectionListener;

    public StoryDetailsDropDownSelectionView(Context context, int hintTextResId,
                                             OnFieldSelectedListener onFieldSelectedListener) {
        super(context);
        this.hintTextResId = hintTextResId;
        this.onFieldSelectedListener = onFieldSelectedListener;
        init();
    }

    public StoryDetailsDropDownSelectionView(Context context, int hintTextResId,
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
                R.layout.story_details_drop_down_selection_field_layout, this);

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
            if (selectedValue != null) {

                this.selectedValue = selectedValue;

                withSelectionLayout.setVisibility(View.VISIBLE);
                noSelectionLayout.setVisibility(View.GONE);
                hintMinimized.setText(hintTextResId);
                selectedText.setText(selectedValue.getSelectedStringValue());
            }

        } else {
            onSelectionListener.onValueSelected(selectedValue);
        }
    }

    /**
     * A new menu is inflated from menuId on each call. PopupMenu.setGravity exists only from API
     * 23 (M), so older devices keep the default alignment.
     */
    public void showPopup(Context context, int menuId, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popup = new PopupMenu(context, this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(menuId, popup.getMenu());

        popup.setOnMenuItemClickListener(listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { popup.setGravity(Gravity.RIGHT); }

        popup.show();
    }

}
