/*
 * Assigns WebViewFragment's linkWebView from its inflated view and nulls it on unbind.
 */
package com.elbetra.sweekandroid.ui.fragments;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  @UiThread
  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    // Throws if linkWebView is absent from the layout or is not a WebView.
    target.linkWebView = Utils.findRequiredViewAsType(source, R.id.linkWebView, "field 'linkWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebViewFragment target = this.target;
    // Clearing target first makes a repeated unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linkWebView = null;
  }
}
