/*
 * Fills a ShareViaAdapter.ViewHolder's icon and name fields from the views with ids app_icon and
 * app_name, and clears them again on unbind; ButterKnife.bind in the holder's constructor drives
 * it.
 */
package com.elbetra.sweekandroid.utils.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;

public class ShareViaAdapter$ViewHolder$$ViewBinder<T extends ShareViaAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails, quoting the field description, when the layout lacks the id.
        view = finder.findRequiredView(source, R.id.app_icon, "field 'appIconImageView'");
        target.appIconImageView = finder.castView(view, R.id.app_icon, "field 'appIconImageView'");
        view = finder.findRequiredView(source, R.id.app_name, "field 'appNameTextView'");
        target.appNameTextView = finder.castView(view, R.id.app_name, "field 'appNameTextView'");
    }

    @Override public void unbind(T target) {
        target.appIconImageView = null;
        target.appNameTextView = null;
    }
}
