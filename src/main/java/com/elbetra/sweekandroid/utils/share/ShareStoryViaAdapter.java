/*
 * Shows one row per sharing target (icon and label) in a RecyclerView and, on tap, shares the
 * given story through the route chosen by the target's order number. onBindViewHolder reads each
 * SharingApp from apps. The entry with no ResolveInfo and order number 11 becomes a
 * copy-to-clipboard row; every other entry takes its label and icon from the PackageManager. A tap
 * records an event of the matching AppEventType through EventFactory.syncEvent. shareVia then
 * either starts an Intent or composer, or posts an EventBus event for a subscriber to handle. Each
 * share link is SHARE_URL_BASE plus AppUtils.getCryptedString of story server id, device and order
 * number, joined by underscores.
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
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.eventbus.DismissDialogEvent;
import com.elbetra.sweekandroid.eventbus.ShareOnFacebookEvent;
import com.elbetra.sweekandroid.eventbus.ShareOnFacebookMessengerEvent;
import com.elbetra.sweekandroid.events.AppEventType;
import com.elbetra.sweekandroid.events.EventFactory;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareStoryViaAdapter extends RecyclerView.Adapter<ShareStoryViaAdapter.ViewHolder> {

    /**
     * Indexed by adapter position; may be null, in which case getItemCount reports 0 and nothing
     * binds.
     */
    private List<SharingApp> apps;
    /**
     * Taken from the context once in the constructor and used to load each target's label and
     * icon.
     */
    private PackageManager mPm;
    private Context context;
    private Story story;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;

    private static final String YOUR_APP_ID = "YOUR_FACEBOOK_APP_ID";
    private static final String EXTRA_PROTOCOL_VERSION =
            "com.facebook.orca.extra.PROTOCOL_VERSION";
    private static final String EXTRA_APP_ID =
            "com.facebook.orca.extra.APPLICATION_ID";
    private static final int PROTOCOL_VERSION = 20150314;
    /**
     * Evaluated once when the class is initialized, so a later change to AppUtils.getWebBaseUrl()
     * does not reach this prefix.
     */
    private static final String SHARE_URL_BASE = AppUtils.getWebBaseUrl() + "story/";


    public ShareStoryViaAdapter(Context context, List<SharingApp> apps, Story story, RetrofitRemoteDataRepository retrofitRemoteDataRepository) {
        this.context = context;
        this.apps = apps;
        this.mPm = context.getPackageManager();
        this.story = story;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.share_app_item, parent, false);

        return new ViewHolder(v);
    }

    /**
     * Reads the entry from holder.getAdapterPosition() rather than the position argument, and
     * returns early on NO_POSITION or an index past the list end, leaving the row as it was.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final int sharingAppPosition = holder.getAdapterPosition();
        if (sharingAppPosition == RecyclerView.NO_POSITION || sharingAppPosition >= getItemCount()) {
            return;
        }
        SharingApp app = apps.get(sharingAppPosition);

        // copy to clipboard
        if (app.getResolveInfo() == null && app.getOrderNo().equals(11)) {
            holder.appNameTextView.setText(R.string.copy_to_clipboard);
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
            // Entries other than the clipboard row are expected to carry a ResolveInfo; its
            // applicationInfo supplies both label and icon.
            ApplicationInfo applicationInfo = app.getResolveInfo().activityInfo.applicationInfo;
            // If the label or icon lookup throws, the stack trace is printed and this call sets
            // neither the views nor the click listeners.
            try {
                CharSequence appName = mPm.getApplicationLabel(applicationInfo);
                Drawable appIcon = mPm.getApplicationIcon(applicationInfo);

                holder.appNameTextView.setText(appName);
                holder.appNameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The position is read again at click time because the holder may have
                        // moved or been rebound since binding, and it is guarded the same way
                        // before indexing apps.
                        final int sharingAppPosition = holder.getAdapterPosition();

                        if (sharingAppPosition == RecyclerView.NO_POSITION || sharingAppPosition >= getItemCount()) {
                            return;
                        }

                        SharingApp app = apps.get(sharingAppPosition);
                        invokeApplication(app);
                    }
                });

                holder.appIconImageView.setImageDrawable(appIcon);
                holder.appIconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final int sharingAppPosition = holder.getAdapterPosition();

                        if (sharingAppPosition == RecyclerView.NO_POSITION || sharingAppPosition >= getItemCount()) {
                            return;
                        }

                        SharingApp app = apps.get(sharingAppPosition);
                        invokeApplication(app);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return apps != null ? apps.size() : 0;
    }

    /**
     * Routes by the entry's order number and passes the package name of the resolved activity,
     * which several routes use to aim their Intent.
     */
    private void invokeApplication(SharingApp sharingApp) {
        shareVia(sharingApp.getOrderNo(), sharingApp.getResolveInfo().activityInfo.packageName);
    }

    /**
     * Records the event without the story, puts the order-11 share text on the primary clip, shows
     * a toast, then posts DismissDialogEvent.
     */
    private void copyToClipboard() {
        new EventFactory(context, AppEventType.SHARE_COPY_TO_CLIPBOARD).syncEvent(retrofitRemoteDataRepository);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Sweek clip", getShareContent(11));
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(new DismissDialogEvent());
    }

    /**
     * Maps order numbers 0 to 10 to a route. For example, orderNo 9 records its event, calls
     * shareDefault(packageName, 9) so the link carries "_9", then posts DismissDialogEvent. Orders
     * 0, 3 and 9 all use shareDefault and differ only in event type and link suffix. Any number
     * without a case does nothing, not even a dismiss.
     */
    private void shareVia(int orderNo, String packageName) {
        switch (orderNo) {
            case 7:
                new EventFactory(context, AppEventType.SHARE_PINTEREST, story).syncEvent(retrofitRemoteDataRepository);
                shareOnPinterest(packageName, 7);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;

            // Orders 1 and 2 hand the share to an EventBus subscriber and, unlike the other cases,
            // post no DismissDialogEvent here.
            case 1:
                new EventFactory(context, AppEventType.SHARE_FACEBOOK, story).syncEvent(retrofitRemoteDataRepository);
                shareOnFacebook();
                break;

            case 2:
                new EventFactory(context, AppEventType.SHARE_MESSENGER, story).syncEvent(retrofitRemoteDataRepository);
                shareOnFacebookMessenger(2);
                break;

            case 0:
                new EventFactory(context, AppEventType.SHARE_VIBER, story).syncEvent(retrofitRemoteDataRepository);
                shareDefault(packageName, 0);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;

            case 3:
                new EventFactory(context, AppEventType.SHARE_WHATSAPP, story).syncEvent(retrofitRemoteDataRepository);
                shareDefault(packageName, 3);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;

            case 10:
                new EventFactory(context, AppEventType.SHARE_INSTAGRAM, story).syncEvent(retrofitRemoteDataRepository);
                shareOnInstagram(packageName, 10);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;

            case 4:
                new EventFactory(context, AppEventType.SHARE_TWITTER, story).syncEvent(retrofitRemoteDataRepository);
                shareOnTwitter(4);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;

            case 6:
                new EventFactory(context, AppEventType.SHARE_MESSAGES_PHONE, story).syncEvent(retrofitRemoteDataRepository);
                shareMessage(6);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;

            case 5:
                new EventFactory(context, AppEventType.SHARE_GMAIL, story).syncEvent(retrofitRemoteDataRepository);
                shareGmail(packageName, 5);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;

            case 8:
                new EventFactory(context, AppEventType.SHARE_TUMBLR, story).syncEvent(retrofitRemoteDataRepository);
                shareTumblr(packageName, 8);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;

            case 9:
                new EventFactory(context, AppEventType.SHARE_GPLUS, story).syncEvent(retrofitRemoteDataRepository);
                shareDefault(packageName, 9);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
        }
    }

    /**
     * Sends plain text straight to packageName with no chooser; startActivity throws
     * ActivityNotFoundException if that package has no matching activity.
     */
    private void shareDefault(String packageName, int orderNo) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setPackage(packageName);

        String postString;
        // The "my story" prefix applies only when a user is logged in, a saved profile exists, and
        // its server id matches the story's profile ref; otherwise the generic prefix is used.
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(context) && AuthUtils.Companion.getInstance().getSavedUserProfile(context) != null &&
                AuthUtils.Companion.getInstance().getSavedUserProfile(context).getServerId() == story.getProfileIdRef()) {
            postString = context.getString(R.string.check_out_my_story) + ": ";
        } else {
            postString = context.getString(R.string.check_this_story) + " ";
        }
        postString += story.getTitle();
        postString += " ";
        // For example, server id 42, device "abc" and orderNo 9 give "42_abc_9", which
        // getCryptedString turns into the token appended after the "story/" base.
        postString += SHARE_URL_BASE + AppUtils.getCryptedString(story.getServerId() + "_" + story.getDevice() + "_" + orderNo);

        shareIntent.putExtra(Intent.EXTRA_TEXT, postString);

        context.startActivity(shareIntent);
    }

    /**
     * URLEncoder form-encodes, so a space becomes '+' and '%' becomes "%25". Every Java platform
     * must support UTF-8, so the catch branch is not expected to run.
     */
    private String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf("", "UTF-8 should always be supported", e);
            return "";
        }
    }

    /**
     * Opens the pin/create/button web URL in packageName's app, but only when both cover refs are
     * non-null. Otherwise nothing opens, though shareVia still posts DismissDialogEvent.
     */
    private void shareOnPinterest(String packageName, int orderNo) {

        if (story.getCoverIdRef() != null && story.getCoverDeviceRef() != null) {

            String url = SHARE_URL_BASE + AppUtils.getCryptedString(story.getServerId() + "_" + story.getDevice() + "_" + orderNo);

            // The fallback URL is already percent-encoded; urlEncode encodes it again, so "%20"
            // becomes "%2520" inside the query and decodes back to "%20" on the receiving side.
            String media = story.getCoverImageUrl() != null ? story.getCoverImageUrl() : AppUtils.getWebBaseUrl() + "uploads/Generic%20cover%20image%20large.png";
            String description = getShareContent(orderNo);

            // Each parameter is encoded separately so that '?', '&' and '=' inside the link, image
            // URL or text cannot split the outer query.
            final String pinterestUrl =
                    String.format(
                            "https://www.pinterest.com/pin/create/button/"
                                    + "?url=%s&media=%s&description=%s",
                            urlEncode(url), urlEncode(media), urlEncode(description));

            Uri webpage = Uri.parse(pinterestUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            intent.setPackage(packageName);

            context.startActivity(intent);
        }
    }

    /**
     * Builds the same text as getShareContent(orderNo), then opens the TweetComposer with an image
     * attached when one can be found.
     */
    private void shareOnTwitter(int orderNo) {
        String postString;
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(context) && AuthUtils.Companion.getInstance().getSavedUserProfile(context) != null &&
                AuthUtils.Companion.getInstance().getSavedUserProfile(context).getServerId() == story.getProfileIdRef()) {
            postString = context.getString(R.string.check_out_my_story) + ": ";
        } else {
            postString = context.getString(R.string.check_this_story) + " ";
        }
        postString += story.getTitle();
        postString += " ";
        postString += SHARE_URL_BASE + AppUtils.getCryptedString(story.getServerId() + "_" + story.getDevice() + "_" + orderNo);

        TweetComposer.Builder builder = new TweetComposer.Builder(context)
                .text(postString);
        // An image is attached only if the story has a cover URL and AppUtils finds a local cover
        // file for its refs. FileProvider needs the authority to match a provider declared in the
        // manifest, and it throws IllegalArgumentException for a file outside that provider's
        // configured paths.
        if (story.getCoverImageUrl() != null) {
            File imageFile = AppUtils.getCoverImageFile(story.getCoverIdRef(), story.getCoverDeviceRef(), new WeakReference<>(context));
            if (imageFile != null) {
                Uri imageUri = FileProvider.getUriForFile(context, "com.elbetra.sweekandroid.provider", imageFile);
                if (imageUri != null) {
                    builder.image(imageUri);
                }
            }
        }

        // Without an image the composer opens with text only.
        builder.show();
    }

    /**
     * Returns prefix, title, a space and the share link. For example, another user's story titled
     * "Rain" gives the check_this_story text, " Rain ", then SHARE_URL_BASE and the token. Used by
     * the clipboard row, the pin description and shareMessage.
     */
    private String getShareContent(int orderNo) {
        String shareQuote;
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(context) && AuthUtils.Companion.getInstance().getSavedUserProfile(context) != null &&
                AuthUtils.Companion.getInstance().getSavedUserProfile(context).getServerId() == story.getProfileIdRef()) {
            shareQuote = context.getString(R.string.check_out_my_story) + ": ";
        } else {
            shareQuote = context.getString(R.string.check_this_story) + " ";
        }
        shareQuote += story.getTitle();
        shareQuote += " ";
        shareQuote += SHARE_URL_BASE + AppUtils.getCryptedString(story.getServerId() + "_" + story.getDevice() + "_" + orderNo);
        return shareQuote;
    }

    private void shareMessage(int orderNo) {
        Intent shareIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // At least KitKat
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getShareContent(orderNo));

            if (defaultSmsPackageName != null) {// Can be null in case that there is no default, then the user would be able to choose
                // any app that support this intent.
                shareIntent.setPackage(defaultSmsPackageName);
            }
        } else { // Older versions use the SMS view intent
            // The older SMS view intent reads its text from the "sms_body" extra rather than
            // EXTRA_TEXT.
            shareIntent = new Intent(Intent.ACTION_VIEW);
            shareIntent.setType("vnd.android-dir/mms-sms");
            shareIntent.putExtra("sms_body", getShareContent(orderNo));
        }

        // No handler check is made in either branch, so startActivity throws
        // ActivityNotFoundException when nothing can take the intent.
        context.startActivity(shareIntent);
    }

    /**
     * Only posts the story; whichever ShareOnFacebookEvent subscriber is registered performs the
     * share.
     */
    private void shareOnFacebook() {
        EventBus.getDefault().post(new ShareOnFacebookEvent(story));
    }

    /**
     * Builds a Messenger generic template rather than a text share. The element title is prefix
     * plus story title, with no link. The subtitle is the story description with HTML stripped to
     * plain text. The image is the cover URL or the generic fallback. A single button, titled with
     * the story title, opens the share link.
     */
    private void shareOnFacebookMessenger(int orderNo) {

        String title;
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(context) && AuthUtils.Companion.getInstance().getSavedUserProfile(context) != null &&
                AuthUtils.Companion.getInstance().getSavedUserProfile(context).getServerId().equals(story.getProfileIdRef())) {
            title = context.getString(R.string.check_out_my_story) + ": ";
        } else {
            title = context.getString(R.string.check_this_story) + " ";
        }
        title += story.getTitle();

        String mediaUrl = SHARE_URL_BASE + AppUtils.getCryptedString(story.getServerId() + "_" + story.getDevice() + "_" + orderNo);
        String imageUrl = story.getCoverImageUrl() != null ? story.getCoverImageUrl() : AppUtils.getWebBaseUrl() + "uploads/Generic%20cover%20image%20large.png";

        ShareMessengerURLActionButton button = new ShareMessengerURLActionButton.Builder()
                .setTitle(story.getTitle())
                .setUrl(Uri.parse(mediaUrl))
                .build();

        ShareMessengerGenericTemplateElement genericTemplateElement = new ShareMessengerGenericTemplateElement.Builder()
                .setTitle(title)
                .setSubtitle(Html.fromHtml(story.getDescription()).toString())
                .setImageUrl(Uri.parse(imageUrl))
                .setButton(button)
                .build();
        ShareMessengerGenericTemplateContent genericTemplateContent = new ShareMessengerGenericTemplateContent.Builder()
                .setPageId("YOUR_FACEBOOK_PAGE_ID")
                .setGenericTemplateElement(genericTemplateElement)
                .build();

        // The built content goes to a ShareOnFacebookMessengerEvent subscriber, which does the
        // actual send.
        EventBus.getDefault().post(new ShareOnFacebookMessengerEvent(genericTemplateContent));
    }

    /**
     * Same text as shareDefault, and adds EXTRA_STREAM when both cover refs are set.
     */
    private void shareTumblr(String packageName, int orderNo) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setPackage(packageName);

        String postString;
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(context) && AuthUtils.Companion.getInstance().getSavedUserProfile(context) != null &&
                AuthUtils.Companion.getInstance().getSavedUserProfile(context).getServerId() == story.getProfileIdRef()) {
            postString = context.getString(R.string.check_out_my_story) + ": ";
        } else {
            postString = context.getString(R.string.check_this_story) + " ";
        }
        postString += story.getTitle();
        postString += " ";
        postString += SHARE_URL_BASE + AppUtils.getCryptedString(story.getServerId() + "_" + story.getDevice() + "_" + orderNo);

        if (story.getCoverIdRef() != null && story.getCoverDeviceRef() != null) {
            // The stream is a parsed remote URL, the cover URL or the generic fallback, not a
            // FileProvider content URI. The refs only decide whether it is added.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(story.getCoverImageUrl() != null ? story.getCoverImageUrl() : AppUtils.getWebBaseUrl() + "uploads/Generic%20cover%20image%20large.png"));
        }

        shareIntent.putExtra(Intent.EXTRA_TEXT, postString);

        context.startActivity(shareIntent);
    }

    /**
     * Sends an image with the link text and starts packageName only when a cover URL exists, a
     * local cover file is found, and FileProvider returns a URI. Each failing step shows
     * share_message_add_cover_image instead. EXTRA_SUBJECT holds only the prefix, and EXTRA_TEXT
     * holds title plus link.
     */
    private void shareOnInstagram(String packageName, int orderNo) {
        Intent instagram = new Intent(android.content.Intent.ACTION_SEND);
        instagram.setType("image/*");

        String subject;
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(context) && AuthUtils.Companion.getInstance().getSavedUserProfile(context) != null &&
                AuthUtils.Companion.getInstance().getSavedUserProfile(context).getServerId() == story.getProfileIdRef()) {
            subject = context.getString(R.string.check_out_my_story) + ": ";
        } else {
            subject = context.getString(R.string.check_this_story) + " ";
        }

        String text = story.getTitle();
        text += " ";
        text += SHARE_URL_BASE + AppUtils.getCryptedString(story.getServerId() + "_" + story.getDevice() + "_" + orderNo);

        instagram.putExtra(Intent.EXTRA_TEXT, text);
        instagram.putExtra(Intent.EXTRA_SUBJECT, subject);

        if (story.getCoverImageUrl() != null) {
            File imageFile = AppUtils.getCoverImageFile(story.getCoverIdRef(), story.getCoverDeviceRef(), new WeakReference<>(context));
            if (imageFile != null) {
                Uri imageUri = FileProvider.getUriForFile(context, "com.elbetra.sweekandroid.provider", imageFile);
                if (imageUri != null) {
                    instagram.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // The package is set only on the success path, just before the launch.
                    instagram.setPackage(packageName);
                    context.startActivity(instagram);
                } else {
                    Toast.makeText(context, R.string.share_message_add_cover_image, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, R.string.share_message_add_cover_image, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, R.string.share_message_add_cover_image, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Splits the share text across fields: EXTRA_SUBJECT gets the prefix alone, and EXTRA_TEXT
     * gets title, a space and the link. The intent goes straight to packageName.
     */
    private void shareGmail(String packageName, int orderNo) {
        Intent gmail = new Intent(Intent.ACTION_SEND);
        gmail.setType("text/plain");
        gmail.setPackage(packageName);

        String subject;
        if (AuthUtils.Companion.getInstance().isUserLoggedIn(context) && AuthUtils.Companion.getInstance().getSavedUserProfile(context) != null &&
                AuthUtils.Companion.getInstance().getSavedUserProfile(context).getServerId() == story.getProfileIdRef()) {
            subject = context.getString(R.string.check_out_my_story) + ": ";
        } else {
            subject = context.getString(R.string.check_this_story) + " ";
        }

        String text = story.getTitle();
        text += " ";
        text += SHARE_URL_BASE + AppUtils.getCryptedString(story.getServerId() + "_" + story.getDevice() + "_" + orderNo);

        gmail.putExtra(Intent.EXTRA_SUBJECT, subject);
        gmail.putExtra(Intent.EXTRA_TEXT, text);

        context.startActivity(gmail);
    }


    /**
     * Both fields stay package-private so ShareStoryViaAdapter$ViewHolder_ViewBinding can assign
     * them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.app_icon)
        ImageView appIconImageView;
        @BindView(R.id.app_name)
        TextView appNameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Must run before onBindViewHolder touches the fields; it throws if either required
            // view is missing from the row layout.
            ButterKnife.bind(this, itemView);
        }
    }

}
