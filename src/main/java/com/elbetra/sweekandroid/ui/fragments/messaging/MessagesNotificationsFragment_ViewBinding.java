/*
 * Looks up the four views MessagesNotificationsFragment uses and stores each in its field; unbind
 * nulls them again. Each lookup is required and throws if its id is missing. Calling unbind twice
 * throws, because target is cleared on the first call.
 */
package com.elbetra.sweekandroid.ui.fragments.messaging;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class MessagesNotificationsFragment_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run; that is what makes a second unbind throw.
     */
    private MessagesNotificationsFragment target;

    public MessagesNotificationsFragment_ViewBinding(MessagesNotificationsFragment target, View source) {
        this.target = target;
        target.notificationsRecyclerView = Utils.findRequiredViewAsType(source, R.id.notifications_rv, "field 'notificationsRecyclerView'", RecyclerView.class);
        target.progressWindow = Utils.findRequiredViewAsType(source, R.id.progress_window, "field 'progressWindow'", RelativeLayout.class);
        target.noResultsLayout = Utils.findRequiredViewAsType(source, R.id.no_results_layout, "field 'noResultsLayout'", RelativeLayout.class);
        target.noResultsText = Utils.findRequiredViewAsType(source, R.id.no_results_text, "field 'noResultsText'", TextView.class);
    }

    @Override
    public void unbind() {
        MessagesNotificationsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.notificationsRecyclerView = null;
        target.progressWindow = null;
        target.noResultsLayout = null;
        target.noResultsText = null;
    }
}
