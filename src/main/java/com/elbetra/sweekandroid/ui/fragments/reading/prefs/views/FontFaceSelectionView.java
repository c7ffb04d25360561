/*
 * A tappable field that shows the chosen reading font and lets the user change it from a popup
 * menu. It starts from a SelectedFieldValue, which defaults to the Roboto face name. It shows
 * either an expanded hint, or a minimized hint together with the selected text. A tap marks the
 * view activated and opens the menu. The title of the picked item becomes the new value, which
 * selectValue displays, saves under PREFERRED_TEXT_FONT_PREF_KEY in "USER_PREF" and posts on the
 * default EventBus. ReadingPreferencesFragment reads the same key to set up this view the next
 * time it opens.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.prefs.views;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.listeners.OnSelectionListener;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class FontFaceSelectionView extends LinearLayout implements OnSelectionListener {

    /**
     * Key shared with ReadingPreferencesFragment, which reads back the string written in
     * selectValue.
     */
    public static String PREFERRED_TEXT_FONT_PREF_KEY = "PREFERRED_TEXT_FONT_PREF_KEY";

    public static final String RALEWAY_FONT = "ralewayregular.ttf";
    public static final String DYSLEXIC_FONT = "opendyslexicregular.otf";
    public static final String NOTO_SERIF_FONT = "notoserifregular.ttf";
    public static final String LIGHT_FONT = "opensanslight.ttf";
    public static final String ROBOTO_FONT = "robotoregular.ttf";

    private Context context;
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

    /**
     * Always R.string.font_face, used by both the expanded and the minimized hint.
     */
    private int hintTextResId;
    /**
     * Null means nothing is chosen and selects the expanded-hint layout; onValueSelected only
     * replaces it with a non-null value.
     */
    private SelectedFieldValue selectedValue;

    public FontFaceSelectionView(Context context) {
        super(context);
        this.context = context;
        this.hintTextResId = R.string.font_face;
        // Without a given value the field starts on the Roboto face name, so the with-selection
        // layout is shown.
        this.selectedValue = new SelectedFieldValue(FieldType.FONT_FACE,
                context.getString(R.string.not_translatable_roboto_font_face));
        init();
    }

    public FontFaceSelectionView(Context context, SelectedFieldValue selectedValue) {
        super(context);
        this.context = context;
        this.hintTextResId = R.string.font_face;
        this.selectedValue = selectedValue;
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout to it and returns the view itself;
        // binding must run before adjustLayout and setupListeners use the bound fields.
        View v = inflate(getContext(), R.layout.font_face_selection_view, this);
        if (v != null) {
            ButterKnife.bind(v, this);
            adjustLayout();
            setupListeners();
        }
    }

    private void adjustLayout() {
        // Exactly one of the two layouts is visible: a value shows the minimized hint with the
        // value's text, and null shows only the full hint.
        if (selectedValue != null) {
            withSelectionLayout.setVisibility(VISIBLE);
            noSelectionLayout.setVisibility(GONE);
            hintMinimized.setText(hintTextResId);
            selectedText.setText(selectedValue.getSelectedStringValue());
        } else {
            withSelectionLayout.setVisibility(GONE);
            noSelectionLayout.setVisibility(VISIBLE);
            hint.setText(hintTextResId);
        }
    }

    private void setupListeners() {
        // The listener sits on the whole view, so a tap anywhere on it opens the menu.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activateField();
                showPopup(context, R.menu.font_face_selection_menu, new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The visible title of the menu item is what gets shown and stored, so
                        // renaming a title in the menu resource changes the saved value.
                        String selectedValue = item.getTitle().toString();
                        selectValue(new SelectedFieldValue(FieldType.FONT_FACE, selectedValue));
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
            }
        });
    }

    private void activateField() {
        setActivated(true);
    }

    /**
     * Updates the display first, then saves the string, then posts the same object on EventBus for
     * subscribers. The argument must not be null, because its string is read for saving.
     */
    public void selectValue(SelectedFieldValue selectedValue) {
        onValueSelected(selectedValue);
        SharedPreferencesManager.getInstance().updateStringSetting(new WeakReference<Context>(getContext()),
                "USER_PREF", PREFERRED_TEXT_FONT_PREF_KEY,
                selectedValue.getSelectedStringValue());
        EventBus.getDefault().post(selectedValue);
    }

    public SelectedFieldValue getSelectedValue() {
        return selectedValue;
    }

    @Override
    public void onValueSelected(SelectedFieldValue selectedValue) {
        // A null value is ignored, which leaves both the display and selectedValue as they were.
        if (selectedValue != null) {
            this.selectedValue = selectedValue;
            withSelectionLayout.setVisibility(VISIBLE);
            noSelectionLayout.setVisibility(GONE);
            hintMinimized.setText(hintTextResId);
            selectedText.setText(selectedValue.getSelectedStringValue());
        }
    }

    public void showPopup(final Context context, final int menuRes, final PopupMenu.OnMenuItemClickListener listener) {
        // The menu is anchored to this view so it opens beside the field, and the given listener
        // receives the chosen item.
        PopupMenu popupMenu = new PopupMenu(context, this);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(menuRes, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
    }
}
