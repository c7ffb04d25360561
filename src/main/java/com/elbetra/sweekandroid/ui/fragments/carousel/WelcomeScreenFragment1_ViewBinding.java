/*
 * Looks up the required ImageView with id background in the source view and stores it in the
 * fragment's background field. unbind clears that field and drops the stored target, so a second
 * unbind call throws.
 */
package com.elbetra.sweekandroid.ui.fragments.carousel;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class WelcomeScreenFragment1_ViewBinding implements Unbinder {

    private WelcomeScreenFragment1 target;

    public WelcomeScreenFragment1_ViewBinding(WelcomeScreenFragment1 target, View source) {
        this.target = target;

        target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
    }

    @Override
    public void unbind() {
        WelcomeScreenFragment1 target = this.target;
        // A null target means unbind has already run, so calling it again fails loudly instead of
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.background = null;
    }

}
