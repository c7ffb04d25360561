/*
 * Wires the two version text views of an AppInfoFragment. bind looks up each required view by id
 * in the source and casts it into the target's field. unbind sets both fields back to null so the
 * fragment no longer holds the views.
 */
package com.elbetra.sweekandroid.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;

public class AppInfoFragment$$ViewBinder<T extends AppInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_version_text, "field 'appVersionText'");
    target.appVersionText = finder.castView(view, R.id.app_version_text, "field 'appVersionText'");
    view = finder.findRequiredView(source, R.id.server_version_text, "field 'serverVersionText'");
    target.serverVersionText = finder.castView(view, R.id.server_version_text, "field 'serverVersionText'");
  }

  /**
   * Clears the same two fields that bind set.
   */
  @Override public void unbind(T target) {
    target.appVersionText = null;
    target.serverVersionText = null;
  }
}
