/*
 * Shows a frameless dialog docked at the bottom of the screen where the reader picks text size,
 * font face and night mode. Saved values are read from the "USER_PREF" preferences in onCreate.
 * onCreateView then uses them to set up a ReadingTextSizePrefView, a FontFaceSelectionView and the
 * night-mode switch. The two custom views save and broadcast their own changes. The switch is
 * handled here: it saves its state under PREFERRED_NIGHT_MODE_PREF_KEY and posts a
 * NightModeChanged event on the default EventBus. A dismiss listener supplied by the caller is
 * passed on when the dialog closes.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.prefs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.eventbus.NightModeChanged;
import com.elbetra.sweekandroid.ui.fragments.reading.prefs.listeners.NightModeSwitchListener;
import com.elbetra.sweekandroid.ui.fragments.reading.prefs.views.FontFaceSelectionView;
import com.elbetra.sweekandroid.ui.fragments.reading.prefs.views.ReadingTextSizePrefView;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class ReadingPreferencesFragment extends DialogFragment {

    /**
     * Key under "USER_PREF" for the night-mode boolean; getSavedPrefs reads it and the switch
     * listener writes it.
     */
    public static String PREFERRED_NIGHT_MODE_PREF_KEY = "PREFERRED_NIGHT_MODE_PREF_KEY";

    @BindView(R.id.text_size_layout)
    LinearLayout textSizeContainer;
    @BindView(R.id.font_face)
    LinearLayout fontFaceContainer;
    @BindView(R.id.night_mode_switch)
    SwitchCompat nightModeSwitch;

    /**
     * These three values are loaded by getSavedPrefs in onCreate and only used to set up the views
     * in onCreateView; later changes in the views are not copied back here.
     */
    private boolean prefNightMode;
    private String prefFont;
    private int prefSize;
    /**
     * Set through setOnDismissListener and may stay null, which onDismiss checks before calling
     * it.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogNoFrame);

        // Runs here so that the three pref fields are filled before onCreateView builds the views
        // from them.
        getSavedPrefs();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This path only reaches a listener set before the dialog is created; onDismiss below
        // forwards whatever listener is set at dismiss time.
        dialog.setOnDismissListener(onDismissListener);
        return dialog;
    }

    @Override
    public void onResume() {
        // Widens the window to the full screen width and fixes its height to the
        // navigation_drawer_width dimension; getAttributes yields WindowManager.LayoutParams,
        // which is why the cast back is valid.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = getResources().getDimensionPixelSize(R.dimen.navigation_drawer_width);
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.reading_preferences_layout, container, false);
        ButterKnife.bind(this, mView);

        // A window feature must be requested before the dialog's content is set, so this stays
        // ahead of the view being attached.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // Together with the size set in onResume, this docks the panel as a full-width strip at
        // the bottom of the screen.
        getDialog().getWindow().getAttributes().gravity = Gravity.BOTTOM;

        //setup layout
        ReadingTextSizePrefView textSizeView = new ReadingTextSizePrefView(getContext(),
                new SelectedFieldValue(FieldType.TEXT_SIZE, prefSize));
        textSizeContainer.removeView(textSizeView);
        textSizeContainer.addView(textSizeView);


        FontFaceSelectionView fontFaceView = new FontFaceSelectionView(getContext(),
                new SelectedFieldValue(FieldType.FONT_FACE, prefFont));
        fontFaceContainer.removeView(fontFaceView);
        fontFaceContainer.addView(fontFaceView);

        // The switch is checked before its listener is attached, so restoring the saved state
        // neither rewrites the preference nor posts an event.
        nightModeSwitch.setChecked(prefNightMode);

        NightModeSwitchListener nightModeSwitchListener = isNightModeActive ->
                EventBus.getDefault().post(new NightModeChanged(isNightModeActive));

        // Each toggle saves the new state under PREFERRED_NIGHT_MODE_PREF_KEY and then posts
        // NightModeChanged through the local listener.
        nightModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferencesManager.getInstance().updateBooleanSetting(new WeakReference<Context>(getContext()),
                    "USER_PREF", PREFERRED_NIGHT_MODE_PREF_KEY, isChecked);
            nightModeSwitchListener.onNightModeChanged(isChecked);
        });
        return mView;
    }

    private void getSavedPrefs() {
        prefFont = SharedPreferencesManager.getInstance().getStringSetting(new WeakReference<Context>(getContext()),
                "USER_PREF", FontFaceSelectionView.PREFERRED_TEXT_FONT_PREF_KEY);

        // A null font string falls back to the Roboto face name resource, the same default
        // FontFaceSelectionView uses.
        if (prefFont == null) {
            prefFont = getString(R.string.not_translatable_roboto_font_face);
        }

        prefSize = SharedPreferencesManager.getInstance().getIntSetting(new WeakReference<Context>(getContext()),
                "USER_PREF", ReadingTextSizePrefView.PREFERRED_TEXT_SIZE_PREF_KEY);

        // Any stored size below 1 becomes 2, the medium code of ReadingTextSizePrefView; for
        // example 0 becomes 2, while 3 stays 3.
        if (prefSize < 1) {
            prefSize = 2;
        }

        prefNightMode = SharedPreferencesManager.getInstance().getBooleanSetting(new WeakReference<Context>(getContext()),
                "USER_PREF", PREFERRED_NIGHT_MODE_PREF_KEY);
    }

    /**
     * Must be called before the dialog is created for onCreateDialog to attach it; onDismiss uses
     * it whenever it is set.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Calling super first lets DialogFragment finish its own dismissal before the caller's
        // listener runs.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
