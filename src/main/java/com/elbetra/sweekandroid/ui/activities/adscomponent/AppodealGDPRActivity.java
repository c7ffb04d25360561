package com.elbetra.sweekandroid.ui.activities.adscomponent;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActivity;
import com.elbetra.sweekandroid.utils.DialogUtils;

import java.lang.ref.WeakReference;

/**
 * Asks a user in the EEA (or of unknown location) for consent to personalised ads, once
 * (MainActivity starts it while {@link AppodealManager} has no answer saved). The answer dialogs in
 * {@link DialogUtils} save the answer, initialise the ads and close this activity.
 */
public class AppodealGDPRActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown only on the first creation, not again when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            showConsentDialog();
        }
    }

    private void showConsentDialog() {
        // The activity is passed as a WeakReference, so DialogUtils does not keep it alive.
        DialogUtils.getInstance().showTextDialog(new WeakReference<FragmentActivity>(this),
                R.string.gdpr_consent_question_text,
                R.string.no_text,
                R.string.yes_text,
                noClickListener,
                yesClickListener);
    }

    /**
     * These field initialisers run at construction, before onCreate, and capture this activity.
     */
    private View.OnClickListener noClickListener = v -> {
        // The question dialog is closed before the answer dialog replaces it.
        DialogUtils.getInstance().hideDialog();
        DialogUtils.getInstance().showAppodealGDPRNoAnswerTextDialog(new WeakReference<FragmentActivity>(this));
    };

    private View.OnClickListener yesClickListener = v -> {
        DialogUtils.getInstance().hideDialog();
        DialogUtils.getInstance().showAppodealGDPRYesAnswerTextDialog(new WeakReference<FragmentActivity>(this));
    };
}
