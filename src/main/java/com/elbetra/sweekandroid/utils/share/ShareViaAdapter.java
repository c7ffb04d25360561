/*
 * Feeds a RecyclerView list of share targets for one Story: each SharingApp row shows an installed
 * app's label and icon, or a copy-to-clipboard entry, and tapping either view starts the share.
 * Taps go through invokeApplication into shareVia, which switches on the row's order number, logs
 * a matching AppEventType through EventFactory and the SpiceManager, then calls one per-app
 * builder. Most builders compose the same text, an ownership-dependent subject, the story title
 * and a link of SHARE_URL_BASE plus AppUtils.getCryptedString of serverId_device_appCode, and
 * launch an intent aimed at the app's package. DismissDialogEvent and ShareOnFacebookEvent posted
 * on the default EventBus hand control to their subscribers.
 */
package com.elbetra.sweekandroid.utils.share;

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
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.octo.android.robospice.SpiceManager;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.eventbus.DismissDialogEvent;
import com.elbetra.sweekandroid.eventbus.ShareOnFacebookEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.ui.fragments.reading.SharingApp;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

public class ShareViaAdapter extends RecyclerView.Adapter<ShareViaAdapter.ViewHolder> {

    /**
     * Used for resources, system services, toasts and startActivity in every share path.
     */
    private Context context;
    /**
     * Rows in display order; getItemCount treats null as empty.
     */
    private List<SharingApp> apps;
    private PackageManager mPm;
    /**
     * The story every share path describes; its title, server id, device and cover refs feed the
     * text and link.
     */
    private Story story;
    private SpiceManager spiceManager;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.app_icon)
        ImageView appIconImageView;
        @Bind(R.id.app_name)
        TextView appNameTextView;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    /**
     * The PackageManager is fetched once here so binding doesn't look it up for each row.
     */
    public ShareViaAdapter(Context context, List<SharingApp> apps, Story story, SpiceManager spiceManager) {
        this.context = context;
        this.apps = apps;
        mPm = context.getPackageManager();
        this.story = story;
        this.spiceManager = spiceManager;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.share_app_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final SharingApp app = apps.get(position);
        // A row with no ResolveInfo whose order number equals COPY_TO_CLIPBOARD_ACTION is the
        // clipboard entry; every other row takes the else branch, which reads its ResolveInfo and
        // so needs one.
        if (app.getResolveInfo() == null && app.getOrderNo().equals(
                SharingApp.COPY_TO_CLIPBOARD_ACTION)) {
            holder.appNameTextView.setText(R.string.copy_to_clipboard);
            // Name and icon both get the same listener, so a tap on either part of the row acts.
            holder.appNameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyToClipboard();
                }
            });
            holder.appIconImageView.setImageResource(R.drawable.copy_to_clipboard);
            holder.appIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyToClipboard();
                }
            });
        } else {
            // Label and icon come from the owning application, not from the activity that handles
            // the share.
            ApplicationInfo ai = app.getResolveInfo().activityInfo.applicationInfo;
            try {
                CharSequence appName = mPm.getApplicationLabel(ai);
                Drawable appIcon = mPm.getApplicationIcon(ai);
                holder.appNameTextView.setText(appName);
                holder.appNameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invokeApplication(app);
                    }
                });
                holder.appIconImageView.setImageDrawable(appIcon);
                holder.appIconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invokeApplication(app);
                    }
                });
            } catch (Exception e) {
                // A failed label or icon lookup is only printed; the holder keeps whatever it
                // showed before and gets no new listeners.
                e.printStackTrace();
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return apps != null ? apps.size() : 0;
    }

    /**
     * The row's order number doubles as the app code shareVia switches on, and the package name
     * targets the intent; this path needs a ResolveInfo, which clipboard rows lack.
     */
    private void invokeApplication(SharingApp app) {
        shareVia(app.getOrderNo(), app.getResolveInfo().activityInfo.packageName);
    }

    /**
     * Logs the clipboard event without the story, copies the text getShareContent builds with code
     * COPY_TO_CLIPBOARD (11) in the link, confirms with a toast and posts DismissDialogEvent.
     */
    private void copyToClipboard() {
        EventFactory eventFactory = new EventFactory(context, AppEventType.SHARE_COPY_TO_CLIPBOARD);
        eventFactory.syncEvent(spiceManager);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Sweek clip", getShareContent(COPY_TO_CLIPBOARD));
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, R.string.copied_to_clipboard,
                Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(new DismissDialogEvent());
    }

    /**
     * App codes: shareVia matches them against a row's order number, and each share path appends
     * its code as the last underscore-separated field of the string given to
     * AppUtils.getCryptedString. COPY_TO_CLIPBOARD has no case in shareVia; in this class only
     * copyToClipboard uses it.
     */
    public static final int VIBER_APP = 0;
    public static final int FACEBOOK_APP = 1;
    public static final int FACEBOOK_MESSENGER = 2;
    public static final int WHATS_APP = 3;
    public static final int TWITTER = 4;
    public static final int GMAIL = 5;
    public static final int MESSAGES_PHONE = 6;
    public static final int PINTEREST = 7;
    public static final int TUMBLR = 8;
    public static final int GOOGLE_PLUS = 9;
    public static final int INSTAGRAM = 10;
    public static final int COPY_TO_CLIPBOARD = 11;

    // Extras passed to Facebook Messenger when sharing
    public static final String EXTRA_PROTOCOL_VERSION = "com.facebook.orca.extra.PROTOCOL_VERSION";

    public static final String EXTRA_APP_ID = "com.facebook.orca.extra.APPLICATION_ID";

    public static final int PROTOCOL_VERSION = 20150314;

    public static final String YOUR_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Evaluated once at class initialisation, so a later change in what AppUtils.getWebBaseUrl
     * returns isn't reflected in share links.
     */
    public final static String SHARE_URL_BASE = AppUtils.getWebBaseUrl() + "#/story/";

    /**
     * Each case first logs its AppEventType for the story, then shares; most then post
     * DismissDialogEvent, but the two Facebook cases don't, and codes with no case,
     * COPY_TO_CLIPBOARD included, do nothing. Example: order number 3 logs SHARE_WHATSAPP, sends
     * plain text to the row's package via shareDefault with code 3, and dismisses.
     */
    private void shareVia(int appNo, String packageName) {
        switch (appNo) {
            case VIBER_APP:
                EventFactory eventFactory1 = new EventFactory(context, AppEventType.SHARE_VIBER,
                        story);
                eventFactory1.syncEvent(spiceManager);
                shareDefault(packageName, VIBER_APP);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            case FACEBOOK_APP:
                EventFactory eventFactory2 = new EventFactory(context, AppEventType.SHARE_FACEBOOK,
                        story);
                eventFactory2.syncEvent(spiceManager);
                shareOnFacebook();
                break;
            case FACEBOOK_MESSENGER:
                EventFactory eventFactory16 = new EventFactory(context,
                        AppEventType.SHARE_MESSENGER, story);
                eventFactory16.syncEvent(spiceManager);
                shareOnFacebookMessenger(packageName, FACEBOOK_MESSENGER);
                break;
            case WHATS_APP:
                EventFactory eventFactory3 = new EventFactory(context, AppEventType.SHARE_WHATSAPP,
                        story);
                eventFactory3.syncEvent(spiceManager);
                shareDefault(packageName, WHATS_APP);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            case TWITTER:
                EventFactory eventFactory4 = new EventFactory(context, AppEventType.SHARE_TWITTER,
                        story);
                eventFactory4.syncEvent(spiceManager);
                // The row's package name isn't passed; TweetComposer builds its own intent.
                shareOnTwitter(TWITTER);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            case GMAIL:
                EventFactory eventFactory5 = new EventFactory(context, AppEventType.SHARE_GMAIL,
                        story);
                eventFactory5.syncEvent(spiceManager);
                // 5 is the value of GMAIL, so the link carries the same code as the case.
                shareGmail(packageName, 5);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            case MESSAGES_PHONE:
                EventFactory eventFactory6 = new EventFactory(context,
                        AppEventType.SHARE_MESSAGES_PHONE, story);
                eventFactory6.syncEvent(spiceManager);
                // The SMS path ignores the row's package and targets the default SMS app instead.
                shareMessage(MESSAGES_PHONE);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            case INSTAGRAM:
                EventFactory eventFactory7 = new EventFactory(context,
                        AppEventType.SHARE_INSTAGRAM, story);
                eventFactory7.syncEvent(spiceManager);
                shareOnInstagram(packageName, INSTAGRAM);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            case PINTEREST:
                EventFactory eventFactory8 = new EventFactory(context, AppEventType.SHARE_PINTEREST,
                        story);
                eventFactory8.syncEvent(spiceManager);
                shareOnPinterest(packageName, PINTEREST);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            case TUMBLR:
                EventFactory eventFactory9 = new EventFactory(context, AppEventType.SHARE_TUMBLR,
                        story);
                eventFactory9.syncEvent(spiceManager);
                shareTumblr(packageName, TUMBLR);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            case GOOGLE_PLUS:
                EventFactory eventFactory10 = new EventFactory(context, AppEventType.SHARE_GPLUS,
                        story);
                eventFactory10.syncEvent(spiceManager);
                shareDefault(packageName, GOOGLE_PLUS);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            default:
                break;
        }
    }

    /**
     * Used for VIBER_APP, WHATS_APP and GOOGLE_PLUS: sends one plain-text extra, subject, colon,
     * title and link, to the given package. The subject reads as the user's own story only when a
     * user is logged in, a saved profile exists and its server id equals the story's profile id
     * ref. Example: title "Rain", server id 42, device 7, code 3 gives the subject, ": Rain ",
     * SHARE_URL_BASE and getCryptedString("42_7_3").
     */
    private void shareDefault(String packageName, int appCode) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage(packageName);
        String title, subject;
        if (AuthUtils.getInstance().isUserLoggedIn(context) && AuthUtils.getInstance()
                .getSavedUserProfile(context) != null
                && AuthUtils.getInstance()
                .getSavedUserProfile(context).getServerId() == story.getProfileIdRef()) {
            subject = context.getString(R.string.check_out_my_story);
        } else {
            subject = context.getString(R.string.check_this_story);
        }
        title = subject + ": " + story.getTitle();

        // The leading space separates the link from the title once the two are concatenated.
        String storyLink = " " + SHARE_URL_BASE + AppUtils.getCryptedString(
                story.getServerId() + "_" + story.getDevice() + "_" + appCode);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, title + storyLink);
        // setPackage limits resolution to that package; if it has no matching activity,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(sharingIntent);
    }

    /**
     * Same text as shareDefault, plus an image stream when the story has both cover refs: the
     * cover URL if present, otherwise the generic large cover under the web base URL; without both
     * refs only text is sent.
     */
    private void shareTumblr(String packageName, int appCode) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage(packageName);
        String title, subject;
        if (AuthUtils.getInstance().isUserLoggedIn(context) && AuthUtils.getInstance()
                .getSavedUserProfile(context) != null
                && AuthUtils.getInstance()
                .getSavedUserProfile(context).getServerId() == story.getProfileIdRef()) {
            subject = context.getString(R.string.check_out_my_story);
        } else {
            subject = context.getString(R.string.check_this_story);
        }
        title = subject + ": " + story.getTitle();

        String storyLink = " " + SHARE_URL_BASE + AppUtils.getCryptedString(
                story.getServerId() + "_" + story.getDevice() + "_" + appCode);
        if (story.getCoverIdRef() != null && story.getCoverDeviceRef() != null) {
            // The stream is a parsed remote URL, not a FileProvider content URI.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, story.getCoverImageUrl() != null ? Uri.parse(
                    story.getCoverImageUrl()) : Uri.parse(
                    AppUtils.getWebBaseUrl() + "uploads/Generic%20cover%20image%20large.png"));
        }
        sharingIntent.putExtra(Intent.EXTRA_TEXT, title + storyLink);
        context.startActivity(sharingIntent);
    }

    /**
     * Sends an image only when the story has a cover URL, AppUtils.getCoverImageFile finds a local
     * file and FileProvider returns a URI; every other case shows the add-cover toast and starts
     * nothing.
     */
    private void shareOnInstagram(String packageName, int appCode) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        String title, subject;
        if (AuthUtils.getInstance().isUserLoggedIn(context) && AuthUtils.getInstance()
                .getSavedUserProfile(context) != null && AuthUtils.getInstance()
                .getSavedUserProfile(context).getServerId() == story.getProfileIdRef()) {
            subject = context.getString(R.string.check_out_my_story);
        } else {
            subject = context.getString(R.string.check_this_story);
        }

        // Unlike shareDefault, the text carries only the title; the subject travels in
        // EXTRA_SUBJECT.
        title = story.getTitle();

        String storyLink = " " + SHARE_URL_BASE + AppUtils.getCryptedString(
                story.getServerId() + "_" + story.getDevice() + "_" + appCode);
        shareIntent.putExtra(Intent.EXTRA_TEXT, title + storyLink);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (story.getCoverImageUrl() != null) {
            File imageFile = AppUtils.getCoverImageFile(story.getCoverIdRef(),
                    story.getCoverDeviceRef(), new WeakReference<>(context));
            if (imageFile != null) {
                // The authority must match the FileProvider declared in the manifest and the file
                // must lie under its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                Uri imageUri = FileProvider.getUriForFile(context,
                        "com.elbetra.sweekandroid.provider", imageFile);
                if (imageUri != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setPackage(packageName);
                    context.startActivity(shareIntent);
                } else {
                    Toast.makeText(context, R.string.share_message_add_cover_image,
                            Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(context, R.string.share_message_add_cover_image, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(context, R.string.share_message_add_cover_image, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Puts the subject in EXTRA_SUBJECT and the title plus link, without the subject prefix, in
     * the body.
     */
    private void shareGmail(String packageName, int appCode) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage(packageName);
        String title, subject;
        if (AuthUtils.getInstance().isUserLoggedIn(context) && AuthUtils.getInstance()
                .getSavedUserProfile(context) != null
                && AuthUtils.getInstance()
                .getSavedUserProfile(context).getServerId() == story.getProfileIdRef()) {
            subject = context.getString(R.string.check_out_my_story);
        } else {
            subject = context.getString(R.string.check_this_story);
        }
        title = story.getTitle();

        String storyLink = " " + SHARE_URL_BASE + AppUtils.getCryptedString(
                story.getServerId() + "_" + story.getDevice() + "_" + appCode);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, title + storyLink);
        context.startActivity(sharingIntent);
    }

    /**
     * Starts no intent; the story rides on ShareOnFacebookEvent to whichever EventBus subscriber
     * handles it, and shareVia posts no DismissDialogEvent for this case.
     */
    private void shareOnFacebook() {
        EventBus.getDefault().post(new ShareOnFacebookEvent(story));
    }

    /**
     * Sends the prefixed title and link together with the protocol version and app id extras,
     * under an image MIME type, to the given package.
     */
    private void shareOnFacebookMessenger(String packageName, int appCode) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.setPackage(packageName);
        String title, subject;
        if (AuthUtils.getInstance().isUserLoggedIn(context) && AuthUtils.getInstance()
                .getSavedUserProfile(context) != null
                && AuthUtils.getInstance()
                .getSavedUserProfile(context).getServerId() == story.getProfileIdRef()) {
            subject = context.getString(R.string.check_out_my_story);
        } else {
            subject = context.getString(R.string.check_this_story);
        }
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        title = subject + ": " + story.getTitle();

        String storyLink = " " + SHARE_URL_BASE + AppUtils.getCryptedString(
                story.getServerId() + "_" + story.getDevice() + "_" + appCode);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, title + storyLink);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, title + storyLink);
        sharingIntent.putExtra(EXTRA_PROTOCOL_VERSION, PROTOCOL_VERSION);
        sharingIntent.putExtra(EXTRA_APP_ID, YOUR_APP_ID);
        context.startActivity(sharingIntent);
    }

    /**
     * Registers TwitterCore and TweetComposer with Fabric on every call, then opens the composer
     * prefilled with the prefixed title and link; a local cover image is attached only when
     * getCoverImageFile and FileProvider both succeed, otherwise the composer opens with text
     * only.
     */
    private void shareOnTwitter(int appCode) {
        TwitterAuthConfig authConfig =
                new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY",
                        "YOUR_TWITTER_CONSUMER_SECRET");
        Fabric.with(context, new TwitterCore(authConfig), new TweetComposer());
        String subject;
        if (AuthUtils.getInstance().isUserLoggedIn(context) && AuthUtils.getInstance()
                .getSavedUserProfile(context) != null
                && AuthUtils.getInstance()
                .getSavedUserProfile(context).getServerId() == story.getProfileIdRef()) {
            subject = context.getString(R.string.check_out_my_story);
        } else {
            subject = context.getString(R.string.check_this_story);
        }
        String title = subject + ": " + story.getTitle();

        String storyLink = " " + SHARE_URL_BASE + AppUtils.getCryptedString(
                story.getServerId() + "_" + story.getDevice() + "_" + appCode);
        TweetComposer.Builder builder = new TweetComposer.Builder(context)
                .text(title + storyLink);
        if (story.getCoverImageUrl() != null) {
            File imageFile = AppUtils.getCoverImageFile(story.getCoverIdRef(),
                    story.getCoverDeviceRef(), new WeakReference<>(context));
            if (imageFile != null) {
                Uri imageUri = FileProvider.getUriForFile(context,
                        "com.elbetra.sweekandroid.provider", imageFile);
                if (imageUri != null) {
                    builder.image(imageUri);
                }
            }
        }
        builder.show();
    }

    /**
     * Builds the same text shareDefault sends, subject prefix, title and link with the given code,
     * for the clipboard, SMS and Pinterest paths, which pass it on rather than build it
     * themselves.
     */
    private String getShareContent(int appCode) {
        String title, subject;
        if (AuthUtils.getInstance().isUserLoggedIn(context) && AuthUtils.getInstance()
                .getSavedUserProfile(context) != null
                && AuthUtils.getInstance().getSavedUserProfile(context).getServerId()
                == story.getProfileIdRef()) {
            subject = context.getString(R.string.check_out_my_story);
        } else {
            subject = context.getString(R.string.check_this_story);
        }
        title = subject + ": " + story.getTitle();

        String storyLink = " " + SHARE_URL_BASE + AppUtils.getCryptedString(
                story.getServerId() + "_" + story.getDevice() + "_" + appCode);

        return title + storyLink;
    }

    /**
     * On newer releases sends plain text to the default SMS app, or to any matching handler when
     * getDefaultSmsPackage returns null, since no package is set then; older releases use
     * ACTION_VIEW with the mms-sms type and the sms_body extra.
     */
    private void shareMessage(int appCode) {
        Intent smsIntent;
        // API 19 is the release that added Telephony.Sms.getDefaultSmsPackage.
        if (Build.VERSION.SDK_INT >= 19) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            smsIntent = new Intent(Intent.ACTION_SEND);
            smsIntent.setType("text/plain");
            smsIntent.putExtra(Intent.EXTRA_TEXT, getShareContent(appCode));
            if (defaultSmsPackageName != null) {
                smsIntent.setPackage(defaultSmsPackageName);
            }
        } else {
            smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("sms_body", getShareContent(appCode));
        }
        context.startActivity(smsIntent);
    }

    /**
     * Runs only when the story has both cover refs; otherwise nothing opens, though shareVia still
     * logs and dismisses. Opens the pin-create web URL with the story link, the cover or generic
     * image URL and the share text as url-encoded query parameters, aimed at the row's package.
     */
    private void shareOnPinterest(String packageName, int appCode) {
        if (story.getCoverIdRef() != null && story.getCoverDeviceRef() != null) {
            // No leading space here, because the link is a query value rather than text appended
            // to a title.
            String shareUrl = SHARE_URL_BASE + AppUtils.getCryptedString(
                    story.getServerId() + "_" + story.getDevice() + "_" + appCode);
            String imageUrl = story.getCoverImageUrl() != null ? story.getCoverImageUrl() :
                    AppUtils.getWebBaseUrl() + "uploads/Generic%20cover%20image%20large.png";
            String pinMessage = getShareContent(appCode);
            final String url = String.format(
                    "https://www.pinterest.com/pin/create/button/" + "?url=%s&media=%s"
                            + "&description=%s", urlEncode(shareUrl), urlEncode(imageUrl),
                    urlEncode(pinMessage));

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(packageName);
            context.startActivity(intent);
        }
    }

    /**
     * The catch can't run, as every Java platform must support UTF-8; it exists because encode
     * declares the checked exception, and would yield an empty parameter.
     */
    private String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf("", "UTF-8 should always be supported", e);
            return "";
        }
    }
}
