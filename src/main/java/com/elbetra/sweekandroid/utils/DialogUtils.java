/*
 * Builds, shows and tracks the app's modal dialogs: two-button text dialogs, one-button text
 * dialogs and indeterminate progress spinners, all through one shared, lazily created instance.
 * Each show method creates a new GenericTextDialogFragment or GenericTextDialogOneButton, installs
 * its click listeners and string resources, and calls show with the tag GENERIC_DIALOG on the
 * activity's support fragment manager. It calls show only while the weakly held activity still
 * exists and is not finishing. The dialog is then stored in a field so hideDialog can dismiss the
 * latest one of each kind, and progress spinners are tracked the same way for hideProgressDialog.
 * Because these fields live on the singleton, a show call from any screen replaces the reference
 * an earlier call left there.
 */
package com.elbetra.sweekandroid.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.activities.adscomponent.AppodealManager;
import com.elbetra.sweekandroid.ui.activities.login.LoginActivity;
import com.elbetra.sweekandroid.ui.activities.login.SignUpActivity;
import com.elbetra.sweekandroid.utils.reading.ReadingUtils;

import java.lang.ref.WeakReference;

public class DialogUtils {

    /**
     * Created on the first getInstance call and never reset, so the dialog fields below persist
     * for as long as the class stays loaded.
     */
    private static DialogUtils instance;

    /**
     * Spinner from the latest successful showProgressDialog call; it stays unchanged when a show
     * is skipped because the context is gone or finishing, and becomes null after
     * hideProgressDialog().
     */
    private ProgressDialog progress;

    /**
     * Latest two-button dialog recorded by a show method, dismissed and cleared by hideDialog.
     */
    private GenericTextDialogFragment genericTextDialogFragment;
    /**
     * Latest one-button dialog recorded by a show method, likewise dismissed and cleared by
     * hideDialog.
     */
    private GenericTextDialogOneButton genericTextDialogOneButton;

    /**
     * Synchronized so two threads making the first call cannot each create an instance; after that
     * it only returns the stored one.
     */
    public static synchronized DialogUtils getInstance(){
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    /**
     * Generic two-button dialog built from string resource ids; a null listener for either button
     * is replaced by one that only dismisses. Exceptions while configuring or showing are printed
     * and swallowed, so the caller still gets the fragment back, possibly unshown.
     */
    public
    GenericTextDialogFragment showTextDialog(WeakReference<FragmentActivity> activity,
                                             int titleText,
                                             int leftButtonText,
                                             int rightButtonText,
                                             View.OnClickListener leftButtonClickListener,
                                             View.OnClickListener rightButtonClickListener) {

        GenericTextDialogFragment dialog = new GenericTextDialogFragment();
        try{

            // One listener object is shared by whichever buttons were given no listener, so both
            // close the same dialog.
            View.OnClickListener defaultOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            };

            if(leftButtonClickListener == null){
                dialog.setOnLeftButtonClickListener(defaultOnClickListener);
            } else {
                dialog.setOnLeftButtonClickListener(leftButtonClickListener);
            }
            if(rightButtonClickListener == null){
                dialog.setOnRightButtonClickListener(defaultOnClickListener);
            } else {
                dialog.setOnRightButtonClickListener(rightButtonClickListener);
            }

            dialog.setLeftButtonText(leftButtonText);
            dialog.setRightButtonText(rightButtonText);
            dialog.setTitleText(titleText);

            // The reference may already be cleared or the activity may be finishing; in that case
            // the dialog is built but not shown.
            if (activity.get() != null && !activity.get().isFinishing()) {
                dialog.show(activity.get().getSupportFragmentManager(), "GENERIC_DIALOG");
                // Here the reference is recorded only when show was reached, so hideDialog never
                // targets a dialog from this method that was never displayed.
                this.genericTextDialogFragment = dialog;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Fixed-text dialog with a later button and a share button carrying an image; both caller
     * listeners are installed as given, null included, with no dismiss-only fallback as in
     * showTextDialog.
     */
    public
    GenericTextDialogFragment showPublishingTextDialog(WeakReference<FragmentActivity> activity,
                                             View.OnClickListener leftButtonClickListener,
                                             View.OnClickListener rightButtonClickListener) {

        GenericTextDialogFragment dialog = new GenericTextDialogFragment();
        try{


            dialog.setOnLeftButtonClickListener(leftButtonClickListener);

            dialog.setOnRightButtonClickListener(rightButtonClickListener);

            dialog.setLeftButtonText(R.string.maybe_later);
            dialog.setRightButtonText(R.string.share);
            dialog.setRightButtonImageRes(R.drawable.share_white);
            dialog.setTitleText(R.string.published_story_popup);

            if (activity.get() != null && !activity.get().isFinishing()) {
                dialog.show(activity.get().getSupportFragmentManager(), "GENERIC_DIALOG");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        // Recorded for hideDialog even when the activity check skipped showing it.
        this.genericTextDialogFragment = dialog;
        return dialog;
    }


    /**
     * Returns null without building anything when the activity is already gone or finishing.
     * Otherwise the left button opens sign-up and the right opens login, each starting its
     * activity from the current one and then dismissing the dialog.
     */
    public GenericTextDialogFragment showLoginDialog(final WeakReference<FragmentActivity> activity) {
        if(activity.get() == null || activity.get().isFinishing()) return null;

        final GenericTextDialogFragment dialog = new GenericTextDialogFragment();
        try {

            dialog.setOnLeftButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity.get(), SignUpActivity.class);
                    activity.get().startActivity(intent);
                    dialog.dismiss();
                }
            });

            dialog.setOnRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity.get(), LoginActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task, the
                    // activities above it are finished and that instance is brought forward
                    // instead of a new one being stacked on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.get().startActivity(intent);
                    dialog.dismiss();
                }
            });

            dialog.setLeftButtonText(R.string.sign_up_text);
            dialog.setRightButtonText(R.string.login_text);
            dialog.setTitleText(R.string.login_request_dialog_title);
            // Unlike the generic text dialogs, the login choice hides the button icons and
            // recolours the left button.
            dialog.showButtonIcons(false);
            dialog.setLeftButtonColor(R.color.actionBarColor);

            if (activity.get() != null && !activity.get().isFinishing()) {
                dialog.show(activity.get().getSupportFragmentManager(), "GENERIC_DIALOG");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.genericTextDialogFragment = dialog;
        return dialog;
    }

    /**
     * Same sign-up and login choice as showLoginDialog, but with a caller-supplied title, a
     * caller-chosen cancelability and a reading position (story, chapter, page, offset). Either
     * button saves that position through ReadingUtils.saveResumeOnStory after starting its
     * activity and before dismissing. It returns null when the activity is already gone.
     */
    public GenericTextDialogFragment showLoginDialogForContinueReading(final WeakReference<FragmentActivity> activity,
                                                                                int text, boolean cancelable, int storyId, long resumeChapterId, int resumePageId, long resumeOffset) {
        if(activity.get() == null || activity.get().isFinishing()) return null;

        final GenericTextDialogFragment dialog = new GenericTextDialogFragment();

        try {
            dialog.setOnLeftButtonClickListener(v -> {
                Intent intent = new Intent(activity.get(), SignUpActivity.class);
                activity.get().startActivity(intent);
                // Saved on both paths, so the same position is stored whether the user signs up or
                // logs in.
                ReadingUtils.saveResumeOnStory(activity.get(), storyId, resumeChapterId, resumePageId, resumeOffset);
                dialog.dismiss();
            });

            dialog.setOnRightButtonClickListener(v -> {
                Intent intent = new Intent(activity.get(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.get().startActivity(intent);
                ReadingUtils.saveResumeOnStory(activity.get(), storyId, resumeChapterId, resumePageId, resumeOffset);
                dialog.dismiss();
            });

            dialog.setLeftButtonText(R.string.sign_up_text);
            dialog.setRightButtonText(R.string.login_text);
            dialog.setTitleText(text);
            dialog.showButtonIcons(false);
            // With false, the back key and taps outside do not close the dialog, which leaves only
            // the two buttons.
            dialog.setCancelable(cancelable);
            dialog.setLeftButtonColor(R.color.actionBarColor);

            if (activity.get() != null && !activity.get().isFinishing()) {
                dialog.show(activity.get().getSupportFragmentManager(), "GENERIC_DIALOG");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.genericTextDialogFragment = dialog;
        return dialog;
    }

    /**
     * The left no-thanks button only dismisses; the right button runs the caller's listener
     * unchanged. Being cancelable, the dialog can also be closed with the back key or an outside
     * tap.
     */
    public
    GenericTextDialogFragment showCommentSuggestionTextDialog(WeakReference<FragmentActivity> activity,
                                             View.OnClickListener rightButtonClickListener) {

        final GenericTextDialogFragment dialog = new GenericTextDialogFragment();
        try {
            dialog.setOnLeftButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setOnRightButtonClickListener(rightButtonClickListener);

            dialog.setLeftButtonText(R.string.no_thanks_dialog_button);
            dialog.setRightButtonText(R.string.comment_dialog_button);
            dialog.setTitleText(R.string.comment_suggestion_dialog_text);
            dialog.setCancelable(true);

            if (activity.get() != null && !activity.get().isFinishing()) {
                dialog.show(activity.get().getSupportFragmentManager(), "GENERIC_DIALOG");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.genericTextDialogFragment = dialog;
        return dialog;
    }

    /**
     * Both actions come from the caller: left carries the deny text and right the confirm text.
     * Because the dialog is cancelable, the user can also close it without pressing either button.
     */
    public
    GenericTextDialogFragment showAdultContentWarningDialog(final WeakReference<FragmentActivity> activity,
                                             View.OnClickListener leftButtonClickListener,
                                             View.OnClickListener rightButtonClickListener) {

        final GenericTextDialogFragment dialog = new GenericTextDialogFragment();
        try {
            dialog.setOnLeftButtonClickListener(leftButtonClickListener);

            dialog.setOnRightButtonClickListener(rightButtonClickListener);

            dialog.setLeftButtonText(R.string.adult_content_dialog_warning_deny);
            dialog.setRightButtonText(R.string.adult_content_dialog_warning_confirm);
            dialog.setTitleText(R.string.adult_content_dialog_warning_title);
            dialog.setCancelable(true);

            if (activity.get() != null && !activity.get().isFinishing()) {
                dialog.show(activity.get().getSupportFragmentManager(), "GENERIC_DIALOG");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.genericTextDialogFragment = dialog;
        return dialog;
    }

    /**
     * The left button first dismisses the dialog and then runs the caller's left listener, so that
     * listener runs with the dialog already closing; the right listener is installed as given.
     */
    public
    GenericTextDialogFragment showFollowSuggestionTextDialog(WeakReference<FragmentActivity> activity,
                                             View.OnClickListener leftButtonClickListener,
                                             View.OnClickListener rightButtonClickListener) {

        GenericTextDialogFragment dialog = new GenericTextDialogFragment();
        try{

            dialog.setOnLeftButtonClickListener(v -> {
                dialog.dismiss();
                leftButtonClickListener.onClick(v);
            });

            dialog.setOnRightButtonClickListener(rightButtonClickListener);

            dialog.setLeftButtonText(R.string.no_thanks_dialog_button);
            dialog.setRightButtonText(R.string.follow);
            dialog.setTitleText(R.string.follow_suggestion_dialog_text);

            if (activity.get() != null && !activity.get().isFinishing()) {
                dialog.show(activity.get().getSupportFragmentManager(), "GENERIC_DIALOG");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        this.genericTextDialogFragment = dialog;
        return dialog;
    }

    /**
     * Non-cancelable notice about spam comments. The left button, with the negative text,
     * dismisses it and then opens a one-button dialog titled with the spam email string; the right
     * OK button only dismisses.
     */
    public
    GenericTextDialogFragment showCommentSpamTextDialog(WeakReference<FragmentActivity> activity) {

        final GenericTextDialogFragment dialog = new GenericTextDialogFragment();
        try{

            final View.OnClickListener onLeftButtonClickListener = view -> dialog.dismiss();

            View.OnClickListener rightButtonClickListener = v -> {
                dialog.dismiss();
                // Passing a null listener makes showOneButtonDialog install a dismiss-only one;
                // that call also overwrites genericTextDialogOneButton.
                showOneButtonDialog(activity, null, R.string.ok, R.string.spam_dialog_email_title);
            };

            // Installed crosswise to the variable names: the left button gets the follow-up-dialog
            // listener and the right button gets the plain dismiss.
            dialog.setOnLeftButtonClickListener(rightButtonClickListener);
            dialog.setOnRightButtonClickListener(onLeftButtonClickListener);

            dialog.setLeftButtonText(R.string.spam_dialog_negative_button_text);
            dialog.setRightButtonText(R.string.ok);
            dialog.setTitleText(R.string.spam_comments_dialog_title);
            // Not cancelable, so the dialog can only be closed through one of its two buttons.
            dialog.setCancelable(false);

            if (activity.get() != null && !activity.get().isFinishing()) {
                dialog.show(activity.get().getSupportFragmentManager(), "GENERIC_DIALOG");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        this.genericTextDialogFragment = dialog;
        return dialog;
    }

    /**
     * Same flow as showCommentSpamTextDialog, including the crosswise listeners; only the title
     * differs and refers to messages.
     */
    public
    GenericTextDialogFragment showMessagesSpamTextDialog(WeakReference<FragmentActivity> activity) {

        final GenericTextDialogFragment dialog = new GenericTextDialogFragment();
        try{

            final View.OnClickListener onLeftButtonClickListener = view -> dialog.dismiss();

            View.OnClickListener rightButtonClickListener = v -> {
                dialog.dismiss();
                showOneButtonDialog(activity, null, R.string.ok, R.string.spam_dialog_email_title);
            };

            dialog.setOnLeftButtonClickListener(rightButtonClickListener);
            dialog.setOnRightButtonClickListener(onLeftButtonClickListener);

            dialog.setLeftButtonText(R.string.spam_dialog_negative_button_text);
            dialog.setRightButtonText(R.string.ok);
            dialog.setTitleText(R.string.spam_messages_dialog_title);
            dialog.setCancelable(false);

            if (activity.get() != null && !activity.get().isFinishing()) {
                dialog.show(activity.get().getSupportFragmentManager(), "GENERIC_DIALOG");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        this.genericTextDialogFragment = dialog;
        return dialog;
    }

    /**
     * One-button notice after a consent refusal. OK stores false through
     * AppodealManager.saveResultGDPR, then calls initAppodeal, then dismisses the dialog and
     * finishes the hosting activity. Saving happens before initialising.
     */
    public
    GenericTextDialogOneButton showAppodealGDPRNoAnswerTextDialog(WeakReference<FragmentActivity> activity) {

        GenericTextDialogOneButton dialog = new GenericTextDialogOneButton();

        View.OnClickListener rightButtonClickListener = v -> {
            AppodealManager.Companion.saveResultGDPR(activity.get(), false);
            AppodealManager.Companion.initAppodeal(activity.get());
            dialog.dismiss();
            activity.get().finish();
        };

        dialog.setOnButtonClickListener(rightButtonClickListener);

        dialog.setButtonText(R.string.ok);
        dialog.setTitleText(R.string.gdpr_disagree_text);

        if (activity.get() != null && !activity.get().isFinishing()) {
            dialog.show(activity.get().getSupportFragmentManager(), "GENERIC_DIALOG");
        }
        this.genericTextDialogOneButton = dialog;
        return dialog;
    }

    /**
     * Counterpart of showAppodealGDPRNoAnswerTextDialog that stores true before initAppodeal, then
     * dismisses and finishes the activity.
     */
    public
    GenericTextDialogOneButton showAppodealGDPRYesAnswerTextDialog(WeakReference<FragmentActivity> activity) {

        GenericTextDialogOneButton dialog = new GenericTextDialogOneButton();

        View.OnClickListener rightButtonClickListener = v -> {
            AppodealManager.Companion.saveResultGDPR(activity.get(), true);
            AppodealManager.Companion.initAppodeal(activity.get());
            dialog.dismiss();
            activity.get().finish();
        };

        dialog.setOnButtonClickListener(rightButtonClickListener);

        dialog.setButtonText(R.string.ok);
        dialog.setTitleText(R.string.gdpr_agree_text);

        if (activity.get() != null && !activity.get().isFinishing()) {
            dialog.show(activity.get().getSupportFragmentManager(), "GENERIC_DIALOG");
        }
        this.genericTextDialogOneButton = dialog;
        return dialog;
    }

    /**
     * A null listener is replaced by a dismiss-only one. A caller listener is installed instead of
     * that dismiss, so it decides on its own whether to close the dialog.
     */
    public
    GenericTextDialogOneButton showOneButtonDialog(WeakReference<FragmentActivity> activity,
                                                 View.OnClickListener buttonClickListener,
                                                 int buttonText,
                                                 int titleText) {

        GenericTextDialogOneButton dialog = new GenericTextDialogOneButton();
        if(buttonClickListener != null){
            dialog.setOnButtonClickListener(buttonClickListener);
        } else{
            dialog.setOnButtonClickListener(view -> dialog.dismiss());
        }

        dialog.setButtonText(buttonText);
        dialog.setTitleText(titleText);

        if (activity.get() != null && !activity.get().isFinishing()) {
            dialog.show(activity.get().getSupportFragmentManager(), "GENERIC_DIALOG");
        }
        this.genericTextDialogOneButton = dialog;
        return dialog;
    }

    /**
     * Dismiss-only variant whose title is a string resource id.
     */
    public
    GenericTextDialogOneButton showOneButtonDialog(WeakReference<FragmentActivity> activity,
                                                 int buttonText,
                                                 int titleText) {

        GenericTextDialogOneButton dialog = new GenericTextDialogOneButton();

        dialog.setOnButtonClickListener(view -> dialog.dismiss());

        dialog.setButtonText(buttonText);
        dialog.setTitleText(titleText);

        if (activity.get() != null && !activity.get().isFinishing()) {
            dialog.show(activity.get().getSupportFragmentManager(), "GENERIC_DIALOG");
        }
        this.genericTextDialogOneButton = dialog;
        return dialog;
    }

    /**
     * Dismiss-only variant whose title is literal text rather than a resource id.
     */
    public
    GenericTextDialogOneButton showOneButtonDialog(WeakReference<FragmentActivity> activity,
                                                 int buttonText,
                                                 String titleText) {

        GenericTextDialogOneButton dialog = new GenericTextDialogOneButton();

        dialog.setOnButtonClickListener(view -> dialog.dismiss());

        dialog.setButtonText(buttonText);
        dialog.setTitleText(titleText);

        if (activity.get() != null && !activity.get().isFinishing()) {
            dialog.show(activity.get().getSupportFragmentManager(), "GENERIC_DIALOG");
        }

        this.genericTextDialogOneButton = dialog;
        return dialog;
    }

    /**
     * Opens an indeterminate spinner with the loading string as its message and stores it in
     * progress. The context must be an Activity, because it is cast to one for the isFinishing
     * check. When the context is gone or finishing nothing is shown, and the previously stored
     * spinner, possibly null, is returned.
     */
    public
    ProgressDialog showProgressDialog(WeakReference<Context> context) {
        if(context.get() != null && !((Activity)context.get()).isFinishing()){
            progress = ProgressDialog.show(context.get(), "", context.get().getResources().getString(R.string.loading), true);
        }
        return progress;
    }

    /**
     * Same as the loading-text overload, but the caller's text becomes the spinner message.
     */
    public
    ProgressDialog showProgressDialog(WeakReference<Context> context, String title) {
        if(context.get() != null && !((Activity)context.get()).isFinishing()){
            progress = ProgressDialog.show(context.get(), "", title, true);
        }
        return progress;
    }

    /**
     * Closes the spinner tracked by the showProgressDialog overloads. cancel runs before dismiss
     * so any cancel listener on the dialog fires. The field is cleared afterwards, so a second
     * call finds null and does nothing.
     */
    public void hideProgressDialog() {
        try {
            if (progress != null){
                progress.cancel();
                progress.dismiss();
            }
            progress = null;
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes a spinner the caller kept itself, such as one whose reference in the progress field
     * was since replaced by a newer call; the progress field is left as it is.
     */
    public void hideProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null){
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    /**
     * Dismisses the latest recorded dialog of each kind, whichever screen showed it, and forgets
     * both; dialogs whose references were overwritten earlier are not reached.
     */
    public void hideDialog() {
        try {
            if (this.genericTextDialogOneButton != null){
                this.genericTextDialogOneButton.dismiss();
            }
            if (this.genericTextDialogFragment != null){
                this.genericTextDialogFragment.dismiss();
            }
            this.genericTextDialogFragment = null;
            this.genericTextDialogOneButton = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
