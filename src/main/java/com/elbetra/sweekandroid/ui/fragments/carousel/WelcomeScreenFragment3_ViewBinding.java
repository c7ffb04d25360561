/*
 * When constructed, finds the required ImageView with id background under the source view and
 * assigns it to the fragment's background field. unbind nulls that field and the stored target, so
 * calling unbind twice throws.
 */
package com.elbetra.sweekandroid.ui.fragments.carousel;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class WelcomeScreenFragment3_ViewBinding implements Unbinder {

    private WelcomeScreenFragment3 target;

    public WelcomeScreenFragment3_ViewBinding(WelcomeScreenFragment3 target, View source) {
        this.target = target;

        target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
    }

    @Override
    public void unbind() {
        WelcomeScreenFragment3 target = this.target;
        // The target is nulled by the first unbind, so any later call reaches this throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.background = null;
    }

}
