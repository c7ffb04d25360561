/*
 * Fills a list of share targets, one row per SharingApp showing its icon and label, and turns a
 * tap into a share of one user's profile. The constructor computes the title, plain-text body,
 * link inputs and cover image URL once, and every share method reads these fields. A tap re-reads
 * the row's current position, then invokeApplication passes the app's order number and package to
 * shareVia, whose switch picks the share method. Most targets start an Intent and then post
 * DismissDialogEvent. The two Facebook paths only post an event carrying the share data for a
 * subscriber to act on. A row with order number 11 and no ResolveInfo copies the text to the
 * clipboard instead.
 */
package com.elbetra.sweekandroid.utils.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.eventbus.DismissDialogEvent;
import com.elbetra.sweekandroid.eventbus.ShareOnFacebookEvent;
import com.elbetra.sweekandroid.eventbus.ShareOnFacebookMessengerEvent;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareProfileViaAdapter extends RecyclerView.Adapter<ShareProfileViaAdapter.ViewHolder> {

    /**
     * Filled by the constructor with the localized share title, the full name and the username,
     * giving "<share title> <full name> @<username>".
     */
    public static final String TITLE_FORMAT = "%s %s @%s";

    private static final int PROTOCOL_VERSION = 20150314;
    private static final String DEFAULT_IMAGE_URL = "https://media.example/uploads/logo.png";
    private static final String YOUR_APP_ID = "YOUR_APP_ID";
    private static final String EXTRA_PROTOCOL_VERSION = "com.facebook.orca.extra.PROTOCOL_VERSION";
    private static final String EXTRA_APP_ID = "com.facebook.orca.extra.APPLICATION_ID";
    /**
     * Computed once when the class loads; each share link appends the encrypted
     * "profileId_profileDevice" string to it.
     */
    private static final String SHARE_URL_BASE = AppUtils.getWebBaseUrl() + "profile/";

    private Context context;
    private List<SharingApp> apps;
    private PackageManager mPm;
    /**
     * Holds the story's cover URL, or DEFAULT_IMAGE_URL when no story was given; the Twitter,
     * Tumblr and Instagram paths test it for null before use.
     */
    private String storyCoverUrl;
    private String title;
    /**
     * The profile's about text with its HTML markup converted to plain text by Html.fromHtml.
     */
    private String body;

    /**
     * Together with profileId, this identifies the profile in every share link: the link builders
     * encrypt "<profileId>_<profileDevice>", so 42 and 7 give the input "42_7".
     */
    private long profileDevice;
    private int profileId;
    private Profile profile;
    private Story story;

    /**
     * All share text is fixed here, so later changes to the Profile object do not reach title,
     * body, profileId or profileDevice. profile must be non-null because its getters run here;
     * story may be null.
     */
    public ShareProfileViaAdapter(Context context, List<SharingApp> apps, Profile profile, Story story) {
        super();
        this.context = context;
        this.apps = apps;
        this.mPm = context.getPackageManager();
        title = String.format(TITLE_FORMAT,
                context.getString(R.string.share_profile_title),
                profile.getFullname(),
                profile.getUsername());
        body = Html.fromHtml(profile.getProfileAbout()).toString();

        profileId = profile.getServerId();
        profileDevice = profile.getDevice();

        this.profile = profile;
        this.story = story;
        this.storyCoverUrl = story != null ? story.getCoverImageUrl() : DEFAULT_IMAGE_URL;
    }

    @NonNull
    @Override
    public ShareProfileViaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.share_app_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShareProfileViaAdapter.ViewHolder holder, int holderPosition) {
        // Uses the holder's current adapter position rather than the passed one, and returns early
        // when it is NO_POSITION or past the end of apps, so a stale bind leaves the row
        // untouched.
        int position = holder.getAdapterPosition();

        if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
            return;
        }

        SharingApp app = apps.get(position);

        // A row with no ResolveInfo and order number 11 is the copy-to-clipboard entry: it uses a
        // fixed label and icon instead of a package's, and a tap on either view copies the share
        // text.
        if (app.getResolveInfo() == null && app.getOrderNo().equals(11)) {
            holder.appNameTextView.setText(R.string.copy_to_clipboard);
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
            // Every other row must carry a ResolveInfo; its label and icon come from the
            // PackageManager for the application owning that activity.
            ApplicationInfo applicationInfo = app.getResolveInfo().activityInfo.applicationInfo;

            try {
                CharSequence label = mPm.getApplicationLabel(applicationInfo);
                Drawable icon = mPm.getApplicationIcon(applicationInfo);

                holder.appNameTextView.setText(label);
                holder.appNameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read again at click time because items can move or be
                        // removed after binding; the bounds check skips clicks on a row whose item
                        // is gone.
                        int localPosition = holder.getAdapterPosition();

                        if (localPosition != RecyclerView.NO_POSITION && localPosition < getItemCount()) {
                            SharingApp itemApp = apps.get(localPosition);
                            invokeApplication(itemApp);
                        }
                    }
                });

                holder.appIconImageView.setImageDrawable(icon);
                holder.appIconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same click-time lookup as the label listener, so tapping the icon or the
                        // name starts the same share.
                        int localPosition = holder.getAdapterPosition();

                        if (localPosition != RecyclerView.NO_POSITION && localPosition < getItemCount()) {
                            SharingApp itemApp = apps.get(localPosition);
                            invokeApplication(itemApp);
                        }
                    }
                });


            } catch (Exception e) {
                // If the label or icon lookup throws, the trace is printed and the views keep
                // whatever text, icon and listeners an earlier bind gave them.
                e.printStackTrace();
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.apps != null ? this.apps.size(): 0;
    }

    private void invokeApplication(SharingApp app) {
        // The order number picks the share method and the package name targets the intent.
        shareVia(app.getOrderNo(), app.getResolveInfo().activityInfo.packageName);
    }

    private void shareVia(int orderNo, String packageName) {
        // Order numbers map to targets. 1 and 2 hand off to Facebook event subscribers and post no
        // DismissDialogEvent here. 3 to 8 and 10 launch their own share and then dismiss. Any
        // other number, such as 9, sends plain text to the given package. For example, order 5
        // with package "p" runs shareGmail("p") and then dismisses.
        switch (orderNo) {
            case 1:
                shareOnFacebook();
                break;
            case 2:
                shareOnFacebookMessenger(packageName);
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
            case 7:
                shareOnPinterest(packageName);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            case 8:
                shareTumblr(packageName);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            case 10:
                shareOnInstagram(packageName);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
            default:
                shareDefault(packageName);
                EventBus.getDefault().post(new DismissDialogEvent());
                break;
        }
    }

    /**
     * Copies the full share text under the label "Share clip", confirms with a toast, then asks
     * for the dialog to close.
     */
    private void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Share clip", getShareContent());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(new DismissDialogEvent());
    }

    /**
     * Joins title, body and link with newlines, giving
     * "<title>\n<body>\n<SHARE_URL_BASE><encrypted 42_7>" for profile 42 on device 7.
     */
    private String getShareContent() {
        String storyTitle = title + "\n";
        String storyBody = body + "\n";
        String storyUrl = SHARE_URL_BASE + AppUtils.getCryptedString(profileId + "_" + profileDevice);

        return storyTitle + storyBody + storyUrl;
    }

    private void shareMessage() {
        Intent smsIntent;

        // From KitKat on, a plain-text ACTION_SEND is aimed at the default SMS app; if none is
        // set, the package stays unset and any ACTION_SEND handler can take it. Earlier versions
        // use ACTION_VIEW with the SMS MIME type and the "sms_body" extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            smsIntent = new Intent(Intent.ACTION_SEND);
            smsIntent.setType("text/plain");
            smsIntent.putExtra(Intent.EXTRA_TEXT, getShareContent());
            if (defaultSmsPackageName != null)  {
                smsIntent.setPackage(defaultSmsPackageName);
            }
        } else {
            smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("sms_body", getShareContent());
        }

        context.startActivity(smsIntent);
    }

    private void shareOnPinterest(String packageName) {
        String url = SHARE_URL_BASE + AppUtils.getCryptedString(profileId + "_" + profileDevice);
        String media = storyCoverUrl;
        String description = getShareContent();

        // Each parameter is URL-encoded separately so the newlines in the description and the
        // slashes and query characters in the URLs stay inside their own parameter; a space
        // becomes "+" and a newline "%0A".
        String pinterestUrl = String.format(
                "https://www.pinterest.com/pin/create/button/?url=%s&media=%s&description=%s",
                urlEncode(url),
                urlEncode(media),
                urlEncode(description));

        Intent pinterestIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pinterestUrl));
        // Limits the VIEW intent to the selected app instead of letting the system pick a handler
        // for the web URL.
        pinterestIntent.setPackage(packageName);

        context.startActivity(pinterestIntent);
    }

    private void shareOnTwitter() {
        // The composer gets the full share text. The cover is attached only when a URL is present,
        // and show() opens the composer.
        TweetComposer.Builder builder = new TweetComposer.Builder(context).text(getShareContent());
        String imageUrl = storyCoverUrl;
        if (imageUrl != null)
            builder.image(Uri.parse(imageUrl));
        builder.show();
    }

    private void shareOnFacebook() {
        // Only the Profile is sent and the subscriber performs the share; this path posts no
        // DismissDialogEvent.
        EventBus.getDefault().post(new ShareOnFacebookEvent(this.profile));
    }

    private void shareOnFacebookMessenger(String packageName) {
        String sharingMessengerLinkTo = " " + SHARE_URL_BASE + AppUtils.getCryptedString(profileId + "_" + profileDevice);
        String sharingMessengerMessage = String.format("%s - @%s", profile.getFullname(), profile.getUsername());

        // The button shows "<full name> - @<username>" and opens the profile link. The element
        // shows the title and the plain body above it, and the content wraps that single element
        // for the event subscriber to send.
        ShareMessengerURLActionButton button = new ShareMessengerURLActionButton.Builder()
                .setTitle(sharingMessengerMessage)
                .setUrl(Uri.parse(sharingMessengerLinkTo))
                .build();

        ShareMessengerGenericTemplateElement element = new ShareMessengerGenericTemplateElement.Builder()
                .setTitle(title)
                .setSubtitle(body)
                .setButton(button)
                .build();

        ShareMessengerGenericTemplateContent content = new ShareMessengerGenericTemplateContent.Builder()
                .setPageId("YOUR_PAGE_ID")
                .setGenericTemplateElement(element)
                .build();

        EventBus.getDefault().post(new ShareOnFacebookMessengerEvent(content));
    }

    private void shareOnInstagram(String packageName) {
        // Sent as an image share: the text is the body plus the link, the subject is the title,
        // and EXTRA_STREAM points at a cover image chosen below.
        Intent instagramIntent = new Intent(android.content.Intent.ACTION_SEND);
        instagramIntent.setType("image/*");

        String sharingLinkTo = " " + SHARE_URL_BASE + AppUtils.getCryptedString(profileId + "_" + profileDevice);
        String sharingMessage = body + "\n" + sharingLinkTo;

        instagramIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharingMessage);
        instagramIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);

        // With a story and a cover URL, the locally stored cover file is preferred and exposed
        // through FileProvider, whose authority must match a provider declared for the app.
        // Without that file, or without a story, the bundled default_sweek_cover drawable is used.
        if (story != null && storyCoverUrl != null) {
            File coverFile = AppUtils.getCoverImageFile(story.getCoverIdRef(), story.getCoverDeviceRef(), new WeakReference<>(context));
            if (coverFile != null) {
                Uri contentUri = FileProvider.getUriForFile(context, "com.elbetra.sweekandroid.provider", coverFile);

                // If no content URI comes back, a toast asks for a cover image and nothing is
                // launched.
                if (contentUri == null) {
                    Toast.makeText(context, R.string.share_message_add_cover_image, Toast.LENGTH_SHORT).show();
                    return;
                }

                instagramIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                Resources resources = context.getResources();

                Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(resources.getResourcePackageName(R.drawable.default_sweek_cover))
                        .appendPath(resources.getResourceTypeName(R.drawable.default_sweek_cover))
                        .appendPath(resources.getResourceEntryName(R.drawable.default_sweek_cover))
                        .build();

                if (contentUri == null) {
                    Toast.makeText(context, R.string.share_message_add_cover_image, Toast.LENGTH_SHORT).show();
                    return;
                }

                instagramIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            }

        } else {
            Resources resources = context.getResources();

            // Same default-cover URI as above, used when there is no story or no cover URL.
            Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(resources.getResourcePackageName(R.drawable.default_sweek_cover))
                    .appendPath(resources.getResourceTypeName(R.drawable.default_sweek_cover))
                    .appendPath(resources.getResourceEntryName(R.drawable.default_sweek_cover))
                    .build();

            if (contentUri == null) {
                Toast.makeText(context, R.string.share_message_add_cover_image, Toast.LENGTH_SHORT).show();
                return;
            }

            instagramIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        }

        // Delivers the intent only to the selected app.
        instagramIntent.setPackage(packageName);

        context.startActivity(instagramIntent);
    }

    /**
     * Unlike shareDefault, the title goes in the subject and the text holds only the body and the
     * link.
     */
    private void shareGmail(String packageName) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.setPackage(packageName);

        String sharingLinkTo = " " + SHARE_URL_BASE + AppUtils.getCryptedString(profileId + "_" + profileDevice);
        String sharingMessage = body + "\n" + sharingLinkTo;

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage);

        context.startActivity(emailIntent);
    }

    /**
     * Fallback for unmatched order numbers: the whole share text goes as plain text to the chosen
     * package, with no subject.
     */
    private void shareDefault(String packageName) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.setPackage(packageName);

        String sharingMessage = getShareContent();
        emailIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage);

        context.startActivity(emailIntent);
    }

    private void shareWhatsApp(String packageName) {
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setPackage(packageName);

        whatsappIntent.putExtra(Intent.EXTRA_TEXT, getShareContent());
        // Sends the full text plus the cover URL as EXTRA_STREAM, and the flag below grants the
        // receiving app read access to that stream URI.
        whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(storyCoverUrl));

        whatsappIntent.setType("text/plain");
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(whatsappIntent);
    }

    private void shareTumblr(String packageName) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        // The stream extra is added only when a cover URL exists; the text is always sent.
        if (storyCoverUrl != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(storyCoverUrl));
        }
        intent.putExtra(Intent.EXTRA_TEXT, getShareContent());
        context.startActivity(intent);
    }

    /**
     * Encodes with UTF-8 in form style. UTF-8 is a charset every Java runtime must support, so the
     * catch is not expected to run; if it did, it would log through Log.wtf and return an empty
     * string.
     */
    private String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf("", "UTF-8 should always be supported", e);
            return "";
        }
    }

    /**
     * Holds one row's icon and label views; ButterKnife.bind fills both fields through
     * ShareProfileViaAdapter$ViewHolder_ViewBinding, which throws if the layout lacks app_icon or
     * app_name.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.app_icon) ImageView appIconImageView;
        @BindView(R.id.app_name) TextView appNameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
