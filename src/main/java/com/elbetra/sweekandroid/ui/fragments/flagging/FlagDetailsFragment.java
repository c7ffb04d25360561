/*
 * Second step of flagging a user. It lists the reasons picked earlier, takes optional extra text,
 * and, when the flag action is touched, composes a support e-mail and opens a mail-app chooser.
 * onCreate reads the profile and the chosen flags from the arguments, onCreateView builds the
 * list, and onCreateOptionsMenu builds the action. If the chooser returns RESULT_CANCELED,
 * onResume (once onStop has set paused) posts a FinishPreviousActivityEvent named "flagging" and
 * finishes this activity.
 */
package com.elbetra.sweekandroid.ui.fragments.flagging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.eventbus.FinishPreviousActivityEvent;
import com.elbetra.sweekandroid.ui.adapter.FlagListAdapter;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.FlagItem;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.UserFlag;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.UserFlagList;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AuthUtils;

import de.greenrobot.event.EventBus;

public class FlagDetailsFragment extends BaseFragment {

    /**
     * Ties the chooser launched in openMailApp to the check in onActivityResult.
     */
    private static final int CHOOSE_APP_REQUEST_CODE = 1;
    /**
     * Sole recipient placed in the e-mail intent's EXTRA_EMAIL.
     */
    public static final String SWEEK_SUPPORT_MAIL_ADDR = "support@mail.example";

    @Bind(R.id.additional_details) EditText additionalDetailsEditText;
    @Bind(R.id.reports_recycler_view) RecyclerView reportsRV;

    private Profile profile;
    private TextView flagUserMenu;
    private UserFlagList selectedFlags;
    /**
     * Set only when the chooser comes back with RESULT_CANCELED. Together with paused, it makes
     * onResume close the screen.
     */
    private boolean requestedResult;
    /**
     * Set in onStop and never reset, so after the first stop only requestedResult decides whether
     * onResume closes the screen.
     */
    private boolean paused;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Pans the window instead of resizing it, so the focused details field stays visible when
        // the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // If either key is missing, the field stays null. setupFlagsAdapter, onCreateOptionsMenu
        // and openMailApp all dereference selectedFlags or profile, so callers must supply both
        // keys.
        if((getArguments() != null) && (getArguments().containsKey("PROFILE_KEY"))) {
            profile = (Profile)getArguments().getSerializable("PROFILE_KEY");
        }
        if((getArguments() != null) && (getArguments().containsKey("SELECTED_FLAGS_KEY"))) {
            selectedFlags = (UserFlagList)getArguments().getSerializable("SELECTED_FLAGS_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);

        setupFlagsAdapter();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.flag_user_menu, menu);

        MenuItem item = menu.findItem(R.id.action_flag);

        // Replaces the menu item with a custom view whose text view acts as the button.
        item.setActionView(R.layout.save_menu_item);
        flagUserMenu = ((TextView) item.getActionView().findViewById(R.id.save_button));
        flagUserMenu.setText(R.string.flag);
        flagUserMenu.setVisibility(View.VISIBLE);

        // The text is semitransparent white with no flags and solid white otherwise. Only the
        // colour changes: the touch listener opens mail either way.
        flagUserMenu.setTextColor(selectedFlags.isEmpty() ? getContext().getResources().getColor(R.color.semitransparent_white_color) : Color.WHITE);
        flagUserMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                openMailApp();
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void viewCreated(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.report_details_layout;
    }

    /**
     * Runs only once the view is bound. It shows selectedFlags in a vertical list through
     * FlagListAdapter, with false as the adapter's second argument.
     */
    private void setupFlagsAdapter() {
        if(reportsRV != null) {
            FlagListAdapter<UserFlag> flagsAdapter = new FlagListAdapter<>(selectedFlags, false);

            // The menu may not exist yet; whichever of this method and onCreateOptionsMenu runs
            // later sets the colour.
            if (flagUserMenu != null) {
                flagUserMenu.setTextColor(selectedFlags.isEmpty() ? getContext().getResources().getColor(R.color.semitransparent_white_color) : Color.WHITE);
            }

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            reportsRV.setLayoutManager(mLayoutManager);
            reportsRV.setAdapter(flagsAdapter);
            // Keeps the list out of nested scrolling, so an enclosing scroll container moves it as
            // part of the page.
            reportsRV.setNestedScrollingEnabled(false);
        }
    }

    /**
     * The body joins an optional sender line (only for a logged-in user with a saved profile), the
     * flagged user's line, a reasons header with one title per flag, and a details section. For
     * two flags and a blank field the body is sender line, flagged line, newline, header, newline,
     * title1, newline, title2, newline.
     */
    private void openMailApp() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // An ACTION_SENDTO intent with a bare mailto: URI limits the chooser to apps that handle
        // mailto links.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{SWEEK_SUPPORT_MAIL_ADDR});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Flag user");
        String emailBody1 = null;

        if(AuthUtils.getInstance().isUserLoggedIn(getContext()) && (AuthUtils.getInstance().getSavedUserProfile(getContext()) != null)) {
            Profile myProfile = AuthUtils.getInstance().getSavedUserProfile(getContext());
            emailBody1 = String.format(getString(R.string.flag_mail_template_current_username), myProfile.getFullname(), myProfile.getUsername()) + System.getProperty("line.separator");
        }

        String emailBody2 = String.format(getString(R.string.flag_mail_template_flagged_name), profile.getFullname(), profile.getUsername()) + System.getProperty("line.separator");
        String flagReasons = System.getProperty("line.separator") + getString(R.string.flag_mail_template_flag_reasons) + System.getProperty("line.separator");
        String additionalDetails = System.getProperty("line.separator") + getString(R.string.flag_mail_template_additional_details) + System.getProperty("line.separator");

        for (FlagItem userFlag : selectedFlags) {
            flagReasons += getString(userFlag.getItemTitleResId()) + System.getProperty("line.separator");
        }

        // The blank test uses trimmed text, but the untrimmed text is appended. A blank field
        // drops the whole section, header included.
        if (!additionalDetailsEditText.getText().toString().trim().isEmpty()) {
            additionalDetails += additionalDetailsEditText.getText().toString();
        } else {
            additionalDetails = "";
        }

        emailIntent.putExtra(Intent.EXTRA_TEXT, (emailBody1!=null?emailBody1:"") + emailBody2 + flagReasons + additionalDetails);

        // The chooser is started for a result so that onActivityResult can tell when the user
        // returns.
        startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), CHOOSE_APP_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == CHOOSE_APP_REQUEST_CODE) {
            // Only a cancelled result is recorded; any other result leaves this screen open on
            // resume.
            if(resultCode == Activity.RESULT_CANCELED) {
                requestedResult = true;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Back from the mail chooser: close this screen and the flag selection screen
        if(paused && requestedResult) {
            EventBus.getDefault().post(new FinishPreviousActivityEvent("flagging"));

            // The activity can already be detached when onResume runs, hence the null check before
            // finish.
            if(getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
