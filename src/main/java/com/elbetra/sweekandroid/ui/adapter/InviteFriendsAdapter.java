/*
 * Shows a list of apps to share an invitation through, each row with an app icon and name, and
 * sends the invite text through the app whose row is tapped. Creating a row also fills the title,
 * body and link fields that every share method reads: a logged-in user gets a link to their own
 * profile, anyone else gets the home page. A tap goes through invokeApplication to shareVia, which
 * picks a share method by the entry's order number. Most methods start an ACTION_SEND activity
 * aimed at the app's package, while the two Facebook paths post EventBus events instead. Every
 * path except those two also posts DismissDialogEvent, as does the clipboard entry.
 */
package com.elbetra.sweekandroid.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.eventbus.DismissDialogEvent;
import com.elbetra.sweekandroid.eventbus.ShareOnFacebookEvent;
import com.elbetra.sweekandroid.eventbus.ShareOnFacebookMessengerEvent;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.share.SharingApp;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InviteFriendsAdapter extends RecyclerView.Adapter<InviteFriendsAdapter.ViewHolder> {
    private static final String EXTRA_APP_ID = "com.facebook.orca.extra.APPLICATION_ID";
    private static final String EXTRA_PROTOCOL_VERSION = "com.facebook.orca.extra.PROTOCOL_VERSION";
    private static final String HOMEPAGE_URL = "https://www.app-home.example";
    /**
     * Built once, when the class loads, from the web base URL; the logged-in user's encoded token
     * is appended to it in onCreateViewHolder.
     */
    private static final String SHARE_URL_BASE = AppUtils.getWebBaseUrl() + "profile/";
    private static final int PROTOCOL_VERSION = 20150314;
    private static final String YOUR_APP_ID = "YOUR_FACEBOOK_APP_ID";

    private Context context;
    private List<SharingApp> apps;

    /**
     * Used only to read the label and icon of each resolved app while binding.
     */
    private PackageManager mPm;

    /**
     * link, body and title stay null until the first row is created, and they are rewritten each
     * time a holder is made.
     */
    private String link;
    private String body;
    private String title;

    /**
     * Both views are filled by ButterKnife.bind in the constructor, through the matching
     * _ViewBinding class.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.app_icon)
        ImageView appIconImageView;
        @BindView(R.id.app_name)
        TextView appNameTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The list is kept by reference, not copied, so changes the caller makes appear after a notify
     * call.
     */
    public InviteFriendsAdapter(Context context, List<SharingApp> apps) {
        this.context = context;
        this.apps = apps;

        mPm = context.getPackageManager();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.share_app_item, parent, false);
        final ViewHolder holder = new ViewHolder(v);

        // Login state is read when each holder is created, so the shared fields follow the latest
        // login at that moment.
        title = context.getString(R.string.invite_friends_title);

        if(AuthUtils.Companion.getInstance().isUserLoggedIn(context)) {
            Profile profile = AuthUtils.Companion.getInstance().getSavedUserProfile(context);
            // The token input joins server id and device with an underscore; for example, server
            // id 42 and device "abc" give "42_abc", which is encoded and appended to
            // SHARE_URL_BASE.
            String crypStr = AppUtils.getCryptedString(profile.getServerId() + "_" + profile.getDevice());
            String profileUrl = SHARE_URL_BASE + crypStr;
            link = profileUrl;
            // The body ends in a newline, and getShareContent adds another, so the shared text is
            // the message, a blank line, then the link.
            body = context.getString(R.string.invite_friends_message_logged_in) + "\n";
        } else {
            link = HOMEPAGE_URL;
            body = context.getString(R.string.invite_friends_message_logged_out) + "\n";
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The holder's adapter position is used rather than the parameter, and the row is not
        // bound when that position is NO_POSITION or past the end.
        int currentPosition = holder.getAdapterPosition();
        if(currentPosition != RecyclerView.NO_POSITION && currentPosition < getItemCount()) {
            final SharingApp sharingApp = apps.get(currentPosition);

            // An entry without a resolved app is the copy-to-clipboard option
            if (sharingApp.getResolveInfo() == null && sharingApp.getOrderNo().equals(11)) {
                holder.appNameTextView.setText(R.string.copy_to_clipboard);
                // The name and the icon get the same listener, so tapping either one copies the
                // invite.
                holder.appNameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        copyToClipboard();
                    }
                });

                holder.appIconImageView.setImageResource(R.drawable.copy_to_clipboard);
                holder.appIconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        copyToClipboard();
                    }
                });
            } else {
                // The label and icon come from the ApplicationInfo of the resolved activity, not
                // from the activity itself.
                ApplicationInfo info = sharingApp.getResolveInfo().activityInfo.applicationInfo;
                // Any exception from the lookups is printed, and the row is left with whatever
                // text, icon and listeners it had before.
                try {
                    CharSequence label = mPm.getApplicationLabel(info);
                    Drawable icon = mPm.getApplicationIcon(info);

                    holder.appNameTextView.setText(label);
                    holder.appNameTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read again at click time, because rows can move
                            // after binding; a stale or removed row does nothing.
                            int position = holder.getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION && position < getItemCount()) {
                                final SharingApp sharingApp = apps.get(position);
                                invokeApplication(sharingApp);
                            }
                        }
                    });

                    holder.appIconImageView.setImageDrawable(icon);
                    holder.appIconImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = holder.getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION && position < getItemCount()) {
                                final SharingApp sharingApp = apps.get(position);
                                invokeApplication(sharingApp);
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return apps != null ? apps.size() : 0;
    }

    private void invokeApplication(SharingApp app) {
        // The resolved activity's package name is passed on, and the two Facebook branches ignore
        // it.
        shareVia(app.getOrderNo(), app.getResolveInfo().activityInfo.packageName);
    }

    private void shareVia(int orderNo, String packageName) {
        // Mapping by order number: 1 shareOnFacebook, 2 shareOnFacebookMessenger, 3 shareWhatsApp,
        // 4 shareOnTwitter, 5 shareGmail, 6 shareMessage, 8 shareTumblr. Any other number, 7
        // included, goes to shareDefault.
        switch (orderNo) {
            case 1:
                // Cases 1 and 2 post no DismissDialogEvent, unlike the others.
                shareOnFacebook();
                break;
            case 2:
                shareOnFacebookMessenger();
                break;
            case 3:
                shareWhatsApp(packageName);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            case 4:
                shareOnTwitter();
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            case 5:
                shareGmail(packageName);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            case 6:
                shareMessage();
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            case 8:
                shareTumblr(packageName);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            default:
                shareDefault(packageName);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
        }
    }

    private void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip text is the same as getShareContent, labelled "Invite clip".
        ClipData clip = ClipData.newPlainText("Invite clip", body + '\n' + link);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        // The dialog is dismissed only after the copy and the toast.
        EventBus.getDefault().post(new DismissDialogEvent());
    }

    private String getShareContent() {
        return body + '\n' + link;
    }

    private void shareMessage() {
        Intent intent;
        // From API 19 the intent is pinned to the default SMS app when one is set; when the lookup
        // returns null, any activity that handles text/plain sends may take it.
        if (Build.VERSION.SDK_INT >= 19) {
            String smsPackage = Telephony.Sms.getDefaultSmsPackage(context);
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getShareContent());
            if (smsPackage != null) {
                intent.setPackage(smsPackage);
            }
        } else {
            // Before API 19 the message goes through the sms_body extra of an ACTION_VIEW intent
            // with the mms-sms directory type.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("sms_body", getShareContent());
        }

        context.startActivity(intent);
    }

    private void shareOnTwitter() {
        // The tweet composer opens with the share text already filled in.
        final TweetComposer.Builder builder = new TweetComposer.Builder(context)
                .text(getShareContent());
        builder.show();
    }

    private void shareOnFacebook() {
        // Only the link goes into the event; posting it hands the share to whoever subscribes to
        // ShareOnFacebookEvent.
        EventBus.getDefault().post(new ShareOnFacebookEvent(link));
    }

    private void shareOnFacebookMessenger() {
        // A URL button with the title and link goes into a template element, with the body as
        // subtitle. That element goes into content for a fixed page id, and the content is posted
        // as an event.
        ShareMessengerURLActionButton button = new ShareMessengerURLActionButton.Builder()
                .setTitle(title)
                .setUrl(Uri.parse(link))
                .build();
        ShareMessengerGenericTemplateElement genericElement = new ShareMessengerGenericTemplateElement.Builder()
                .setTitle(title)
                .setSubtitle(body)
                .setButton(button)
                .build();
        ShareMessengerGenericTemplateContent content = new ShareMessengerGenericTemplateContent.Builder()
                .setPageId("1626504097613566")
                .setGenericTemplateElement(genericElement)
                .build();
        EventBus.getDefault().post(new ShareOnFacebookMessengerEvent(content));
    }

    private void shareGmail(String packageName) {
        // Unlike shareDefault, this also sets the title as the e-mail subject.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setType("text/plain");
        emailIntent.setPackage(packageName);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, getShareContent());

        context.startActivity(emailIntent);
    }

    /**
     * Plain text send restricted to the tapped app's package; used for every order number without
     * its own case.
     */
    private void shareDefault(String packageName) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setType("text/plain");
        emailIntent.setPackage(packageName);
        emailIntent.putExtra(Intent.EXTRA_TEXT, getShareContent());

        context.startActivity(emailIntent);
    }

    private void shareWhatsApp(String packageName) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setPackage(packageName);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getShareContent());
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(sendIntent);
    }

    /**
     * Builds the same intent as shareDefault.
     */
    private void shareTumblr(String packageName) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setType("text/plain");
        emailIntent.setPackage(packageName);
        emailIntent.putExtra(Intent.EXTRA_TEXT, getShareContent());

        context.startActivity(emailIntent);
    }
}
