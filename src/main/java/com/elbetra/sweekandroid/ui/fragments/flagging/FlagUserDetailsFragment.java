/*
 * Second step of reporting a user: it shows the reasons picked earlier as a read-only list,
 * collects optional free text and opens a prefilled email through a mail-app chooser. The profile,
 * a messaging flag and the chosen flags arrive as serializable arguments read in onCreate. The
 * views are bound in onCreateView, and the Flag action in the options menu calls openMailApp.
 * openMailApp combines the signed-in user's details, the flagged profile, each flag's title and
 * the typed text into the body. After a cancelled chooser result and an onStop, onResume posts a
 * "flagging" finish event and closes its own activity.
 */
package com.elbetra.sweekandroid.ui.fragments.flagging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.eventbus.FinishPreviousActivityEvent;
import com.elbetra.sweekandroid.ui.adapter.FlagListAdapter;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.FlagItem;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.UserFlag;
import com.elbetra.sweekandroid.ui.fragments.flagging.objects.UserFlagList;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.WrapContentLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;

public class FlagUserDetailsFragment extends BaseFragment {

    /**
     * Request code that links the chooser launch to onActivityResult.
     */
    private static final int CHOOSE_APP_REQUEST_CODE = 1;
    /**
     * Sole recipient placed in EXTRA_EMAIL of the report mail.
     */
    public static final String SWEEK_SUPPORT_MAIL_ADDR = "support@helpdesk.example";
    /**
     * Set by the generated binding; null before onCreateView and after unbind, hence the null
     * check in setupFlagsAdapter.
     */
    @BindView(R.id.reports_recycler_view)
    RecyclerView reportsRV;
    @BindView(R.id.additional_details)
    EditText additionalDetailsEditText;

    private Unbinder unbinder;
    private TextView flagUserMenu;
    private Profile profile;
    /**
     * Flags picked on the previous screen, shown here without selection.
     */
    private UserFlagList selectedFlags;
    /**
     * Chooses the mail subject; it stays false when no profile is passed.
     */
    private boolean isRelatedToMessaging;
    /**
     * paused is set on every onStop and never reset; requestedResult is set by a cancelled chooser
     * result. Both must be true for onResume to close the flow.
     */
    private boolean paused, requestedResult;

    @Override
    protected void viewCreated(View view) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Pans rather than resizes the window when the keyboard opens for the details field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (getArguments() != null && getArguments().containsKey("PROFILE_KEY")) {
            profile = (Profile) getArguments().getSerializable("PROFILE_KEY");
            // The messaging flag is read only when a profile is present.
            isRelatedToMessaging = getArguments().getBoolean("IS_MESSAGING_KEY");
        }
        if (getArguments() != null && getArguments().containsKey("SELECTED_FLAGS_KEY")) {
            selectedFlags = (UserFlagList) getArguments().getSerializable("SELECTED_FLAGS_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding has to come before setupFlagsAdapter, which reads reportsRV.
        unbinder = ButterKnife.bind(this, view);

        setupFlagsAdapter();

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.report_details_layout;
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.flag_user_menu, menu);
        MenuItem item = menu.findItem(R.id.action_flag);
        item.setActionView(R.layout.save_menu_item);
        flagUserMenu = item.getActionView().findViewById(R.id.save_button);
        flagUserMenu.setText(R.string.flag);
        flagUserMenu.setVisibility(View.VISIBLE);
        // White when at least one flag is selected, semi-transparent white otherwise.
        flagUserMenu.setTextColor(!selectedFlags.isEmpty() ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));
        // Returning false leaves the touch unconsumed, so normal touch handling continues after
        // the mail intent is launched.
        flagUserMenu.setOnTouchListener((view, motionEvent) -> {
            openMailApp();
            return false;
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setupFlagsAdapter() {
        if (reportsRV != null) {

            FlagListAdapter<UserFlag.FlagType> flagListAdapter = new FlagListAdapter<>(selectedFlags, false);

            // Recolours only if the menu already exists; otherwise onCreateOptionsMenu applies the
            // colour.
            if (flagUserMenu != null) {
                flagUserMenu.setTextColor(!selectedFlags.isEmpty() ? Color.WHITE : getContext().getResources().getColor(R.color.semitransparent_white_color));
            }

            WrapContentLinearLayoutManager lm = new WrapContentLinearLayoutManager(getContext());
            lm.setOrientation(RecyclerView.VERTICAL);
            reportsRV.setLayoutManager(lm);
            reportsRV.setAdapter(flagListAdapter);
            reportsRV.setNestedScrollingEnabled(false);
        }
    }

    private void openMailApp() {
        Intent intent=new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SWEEK_SUPPORT_MAIL_ADDR});
        // The subject tells a report from messaging apart from a general user flag.
        intent.putExtra(Intent.EXTRA_SUBJECT, isRelatedToMessaging ? "Report user (messaging)" : "Flag user");

        String currentUsername;
        // Adds a sender line only for a logged-in user with a saved profile; otherwise it is null
        // and omitted.
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(getContext())
                && AuthUtils.Companion.getInstance().getSavedUserProfile(getContext()) != null) {
            Profile currentUserProfile = AuthUtils.Companion.getInstance().getSavedUserProfile(getContext());
            currentUsername = String.format(getString(R.string.flag_mail_template_current_username),
                    currentUserProfile.getFullname(), currentUserProfile.getUsername()) + System.getProperty("line.separator");
        } else {
            currentUsername = null;
        }

        // Unlike the comment report, the flagged line uses the profile's full name and username,
        // and there is no story line.
        String flaggedUserName = String.format(getString(R.string.flag_mail_template_flagged_name),
                profile.getFullname(), profile.getUsername()) + System.getProperty("line.separator");

        String flagReasons = System.getProperty("line.separator")
                + getString(R.string.flag_mail_template_flag_reasons) + System.getProperty("line.separator");

        String additionalInfo = System.getProperty("line.separator")
                + getString(R.string.flag_mail_template_additional_details) + System.getProperty("line.separator");

        // Appends the string-resource title of each selected flag on its own line.
        for (FlagItem flagItem : selectedFlags) {
            flagReasons = flagReasons + getString(flagItem.getItemTitleResId()) + System.getProperty("line.separator");
        }
        // Blank or whitespace-only details drop the section entirely; otherwise the header is
        // followed by the untrimmed text.
        if (!additionalDetailsEditText.getText().toString().trim().isEmpty()) {
            additionalInfo += additionalDetailsEditText.getText().toString();
        } else {
            additionalInfo = "";
        }

        // For example, a logged-in user with one flag who typed "spam" gets the sender line, the
        // flagged line, a blank line, the reasons header, the title, another blank line, the
        // details header and "spam".
        String text = (currentUsername != null ? currentUsername : "") + flaggedUserName + flagReasons + additionalInfo;
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // Lets the user choose a mail app; the outcome returns to onActivityResult under
        // CHOOSE_APP_REQUEST_CODE.
        Intent chooser = Intent.createChooser(intent, "Send mail...");
        startActivityForResult(chooser, CHOOSE_APP_REQUEST_CODE);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result for this request counts; any other combination leaves the flag
        // unchanged.
        if (requestCode == CHOOSE_APP_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            requestedResult = true;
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
        // Back from the mail chooser: close the whole flagging flow
        if (paused && requestedResult) {
            // Posted before finishing so the selection screen listening for "flagging" finishes as
            // well.
            EventBus.getDefault().post(new FinishPreviousActivityEvent("flagging"));
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the bound views, so nothing may read them after this point.
        unbinder.unbind();
    }
}
