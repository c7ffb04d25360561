/*
 * Wires the name text view and icon image view of a drawer row holder from an inflated row view,
 * then clears them again on unbind.
 */
package com.elbetra.sweekandroid.ui.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class NavigationDrawerAdapter$ViewHolderNormal_ViewBinding implements Unbinder {
    private NavigationDrawerAdapter.ViewHolderNormal target;

    public NavigationDrawerAdapter$ViewHolderNormal_ViewBinding(final NavigationDrawerAdapter.ViewHolderNormal target,
            View source) {
        this.target = target;

        // Each lookup throws if the row layout lacks the id or the view found there has another
        // type, and the message names the field.
        target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
        target.itemIcon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'itemIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        NavigationDrawerAdapter.ViewHolderNormal target = this.target;
        // A second unbind fails here, because the first call nulls target before clearing the
        // holder fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemName = null;
        target.itemIcon = null;
    }
}
