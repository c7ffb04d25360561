/*
 * Shows a web page inside a WebView, with the URL taken from the fragment arguments under
 * WEB_PAGE_URL_KEY. The view is set up with cookies, JavaScript, DOM storage, a fixed mobile user
 * agent and in-page back navigation before the page loads. An options menu, restyled with a colour
 * and size span, offers copying the same URL to the clipboard or opening it in an external
 * browser. Both menu actions and the loaded page read the URL through getWebPageUrl, so they all
 * get the same scheme prefixing.
 */
package com.elbetra.sweekandroid.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.eventbus.DismissDialogEvent;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;
import com.elbetra.sweekandroid.utils.SearchViewClient;

import org.greenrobot.eventbus.EventBus;

public class WebViewFragment extends BaseFragment {

    /**
     * Argument key that callers use to pass the page address.
     */
    public static final String WEB_PAGE_URL_KEY = "WEB_PAGE_URL_KEY";

    @BindView(R.id.linkWebView)
    WebView linkWebView;

    private Unbinder unbinder;

    @Override
    protected int getLayoutId() {
        return R.layout.webview_layout;
    }

    @Override
    protected void viewCreated(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        unbinder = ButterKnife.bind(this, view);

        String linkUrl = getWebPageUrl();

        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView and exists only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(linkWebView, true);
        }
        linkWebView.getSettings().setDomStorageEnabled(true);
        linkWebView.getSettings().setJavaScriptEnabled(true);
        //mobile user agent version
        linkWebView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en)AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");
        // Together with the wide viewport setting, pages that declare a viewport are laid out to
        // it, and other pages are zoomed out to fit the screen width.
        linkWebView.getSettings().setLoadWithOverviewMode(true);
        linkWebView.getSettings().setUseWideViewPort(true);
        linkWebView.setWebViewClient(new SearchViewClient(getContext()));
        // Back presses go through the page history first and are consumed. Returning false when
        // there is no history lets the host handle the key.
        linkWebView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && linkWebView.canGoBack()) {
                linkWebView.goBack();
                return true;
            }
            return false;
        });

        linkWebView.loadUrl(linkUrl);
        CookieManager.getInstance().setAcceptCookie(true);
        linkWebView.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.browser_menu, menu);

        // getResources needs an attached fragment, so titles stay unstyled when it is detached.
        if (getActivity() != null && isAdded()) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                String menuTitle = item.getTitle().toString();
                Spannable newMenuTitle = new SpannableString(menuTitle);
                newMenuTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.toc_story_author_text_color)),
                        0, newMenuTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The true flag makes 13 a size in density-independent pixels.
                newMenuTitle.setSpan(new AbsoluteSizeSpan(13, true), 0,
                        newMenuTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(newMenuTitle);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();

        switch (menuItemId) {
            case R.id.copy_link:
                copyToClipboard();
                return true;
            case R.id.open_with_browser:
                openLinkInBrowser();
                return true;
        }

        // Items not handled here go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void openLinkInBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getWebPageUrl()));
        startActivity(intent);
    }

    private void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is only a description of the clip, and the clip text is the prefixed URL.
        ClipData clip = ClipData.newPlainText("Sweek clip",
                getWebPageUrl());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        // Posts the event on the default EventBus so any registered subscriber can react once the
        // link has been copied.
        EventBus.getDefault().post(new DismissDialogEvent());
    }

    public String getWebPageUrl() {
        Bundle fArgs = getArguments();
        String webPageUrl = null;
        if (fArgs != null && fArgs.containsKey(WEB_PAGE_URL_KEY)) {
            webPageUrl = fArgs.getString(WEB_PAGE_URL_KEY);
        }

        if (webPageUrl != null) {
            if (!webPageUrl.contains("http://") && !webPageUrl.contains("https://")) {
                webPageUrl = "http://" + webPageUrl;
            }
        }

        return webPageUrl;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears linkWebView, so nothing may use it after the view is destroyed.
        unbinder.unbind();
    }
}
