/*
 * Decides for each link whether the WebView loads it or another app opens it. Both
 * shouldOverrideUrlLoading overloads, the request-based one and the older string-based one, pass
 * the link to handleUrl.
 */
package com.elbetra.sweekandroid.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the in-app browser: web pages open in the WebView itself, other links
 * (mail, phone, store...) are handed to the apps that handle them.
 */
public class SearchViewClient extends WebViewClient {

    private final Context context;

    public SearchViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl());
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, Uri.parse(url));
    }

    private boolean handleUrl(WebView view, Uri uri) {
        String scheme = uri.getScheme();
        // Returning false lets the WebView load the page itself, and a link with no scheme is
        // treated the same way.
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        // FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an Activity, such as
        // the application's.
        Context launchContext = context != null ? context : view.getContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Returns true even when no app could take the link, so the WebView never tries to load it
        // itself.
        return true;
    }
}
