/*
 * Handles taps on links in a TextView. With a context, a tapped URLSpan is resolved here: links
 * under the site's web base URL that match a story or profile path are looked up through the
 * remote repository and opened in the app, and all other links go to openInBrowser, which passes
 * non-web schemes to the system. The shared instance from getInstance has no context, so it leaves
 * every touch to LinkMovementMethod. Lookups are asynchronous, and a failed lookup opens the
 * original link in the browser instead.
 */
package com.elbetra.sweekandroid.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elbetra.sweekandroid.datamodels.Profile;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.listeners.GetProfileRequestListener;
import com.elbetra.sweekandroid.datasource.network.listeners.GetStoryMetadataRequestListener;
import com.elbetra.sweekandroid.ui.activities.WebViewActivity;
import com.elbetra.sweekandroid.ui.activities.profile.ViewProfileActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the links of a text clickable. With a context and the remote repository, links to
 * stories or profiles on the app's site open the story cover or the profile in the app, and
 * other web links open in the in-app browser; the shared instance (getInstance) opens links
 * the default way.
 */
public class CustomMovementMethod extends LinkMovementMethod {

    /**
     * The whole URL must match: "read/12/345" gives group 2 = 12 and group 3 = 345, the two
     * numbers passed to the lookup; an optional "/x/y" pair of digit runs may follow, but a lone
     * trailing slash makes the match fail.
     */
    private static final Pattern WEB_STORY_LINK_PATTERN =
            Pattern.compile(".*?(read\\/)(\\d+)\\/(\\d+)(\\/(\\d*)\\/(\\d*))?");
    /**
     * Same form for profiles: "profile/7/89" gives 7 and 89, and nothing may follow the second
     * number.
     */
    private static final Pattern WEB_PROFILE_LINK_PATTERN =
            Pattern.compile(".*?(profile\\/)(\\d+)\\/(\\d+)");

    /**
     * Lazily created shared instance with neither context nor repository.
     */
    private static CustomMovementMethod instance;

    private final Context context;
    private final RetrofitRemoteDataRepository retrofitRemoteDataRepository;

    private CustomMovementMethod() {
        this.context = null;
        this.retrofitRemoteDataRepository = null;
    }

    public CustomMovementMethod(Context context, RetrofitRemoteDataRepository retrofitRemoteDataRepository) {
        this.context = context;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized CustomMovementMethod getInstance() {
        if (instance == null) {
            instance = new CustomMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Only the finger-up action opens a link; other actions, and every touch on the shared
        // instance, fall through to LinkMovementMethod.
        if (context != null && event.getAction() == MotionEvent.ACTION_UP) {
            URLSpan link = findLinkAt(widget, buffer, event);
            if (link != null) {
                openLink(link.getURL());
                // Returning true consumes the event so the superclass does not also act on the
                // same link.
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Maps the touch point to a character offset: subtract the padding, add the scroll, find the
     * line for y, then the offset within that line for x; the first URLSpan covering that offset
     * is used, and null is returned before the text is laid out.
     */
    private URLSpan findLinkAt(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        return links.length > 0 ? links[0] : null;
    }

    private void openLink(String url) {
        if (url == null) {
            return;
        }
        String token = AuthUtils.Companion.getInstance().getTokenString(context);
        // Without a repository, even site links skip the lookups and go straight to openInBrowser.
        if (retrofitRemoteDataRepository != null && url.startsWith(AppUtils.getWebBaseUrl())) {
            Matcher storyMatcher = WEB_STORY_LINK_PATTERN.matcher(url);
            if (storyMatcher.matches()) {
                // Group 2 is parsed as an int and group 3 as a long for the metadata request.
                retrofitRemoteDataRepository.getStoryMetadata(token, Integer.parseInt(storyMatcher.group(2)),
                        Long.parseLong(storyMatcher.group(3)), new GetStoryMetadataRequestListener() {
                            @Override
                            public void onRequestSuccess(StoryMetadata storyMetadata) {
                                StoryUtils.openStoryCoverActivity(context,
                                        StoryUtils.getMinimalDetailsFromStoryMetadata(storyMetadata));
                            }

                            @Override
                            public void onRequestFailed(Throwable throwable) {
                                openInBrowser(url);
                            }
                        });
                // Returns at once; the callback later opens the story cover on success or the
                // original URL on failure.
                return;
            }
            Matcher profileMatcher = WEB_PROFILE_LINK_PATTERN.matcher(url);
            if (profileMatcher.matches()) {
                retrofitRemoteDataRepository.getProfile(token, Integer.parseInt(profileMatcher.group(2)),
                        Long.parseLong(profileMatcher.group(3)), new GetProfileRequestListener() {
                            @Override
                            public void onRequestSuccess(Profile profile) {
                                Intent intent = new Intent(context, ViewProfileActivity.class);
                                intent.putExtra(ViewProfileActivity.PROFILE_KEY, profile);
                                context.startActivity(intent);
                            }

                            @Override
                            public void onRequestFailed(Throwable throwable) {
                                openInBrowser(url);
                            }
                        });
                // Profile links behave the same way: on success the fetched profile is sent to
                // ViewProfileActivity, otherwise the URL opens in the browser.
                return;
            }
        }
        openInBrowser(url);
    }

    private void openInBrowser(String url) {
        Intent intent;
        // Web links open in the in-app WebViewActivity under the "WEB_PAGE_URL_KEY" extra; other
        // schemes go to whichever app handles ACTION_VIEW.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("WEB_PAGE_URL_KEY", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
