/*
 * Finds each view in the inflated layout that MessageFragment uses, stores it in the fragment's
 * matching field, and routes clicks on the profile container and the send button to the fragment's
 * handlers. The constructor does all lookups against one root view. unbind undoes every assignment
 * and detaches both click listeners. The two clickable views are also kept in this object's own
 * fields, since unbind needs them after the fragment's fields are cleared.
 */
package com.elbetra.sweekandroid.ui.fragments.messaging;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class MessageFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind and used as the marker that bindings are gone, so it must stay
     * non-null until then.
     */
    private MessageFragment target;
    /**
     * The profile container view, held only so unbind can remove its click listener.
     */
    private View view7f0901e7;
    /**
     * The send button view, held for the same reason.
     */
    private View view7f090233;

    public MessageFragment_ViewBinding(final MessageFragment target, View source) {
        this.target = target;
        View view;
        // A required lookup throws an exception naming the field if the id is absent or has the
        // wrong type, so a layout change breaks here rather than later.
        target.usernameLetterTextView = Utils.findRequiredViewAsType(source, R.id.usernameLetterText, "field 'usernameLetterTextView'", TextView.class);
        target.defaultProfileImageContainer = Utils.findRequiredViewAsType(source, R.id.default_profile_image, "field 'defaultProfileImageContainer'", RelativeLayout.class);
        // The raw view is captured through the assignment inside the call so that the same
        // instance gets the listener and is stored for unbind.
        target.profileDetailContainer = Utils.castView(view = Utils.findRequiredView(source, R.id.profile_detail_container, "field 'profileDetailContainer' and method 'onProfileClick'"), R.id.profile_detail_container, "field 'profileDetailContainer'", RelativeLayout.class);
        view7f0901e7 = view;
        // A debouncing listener collapses a burst of rapid taps into one handler call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onProfileClick();
            }
        });
        target.headerSeparatorView = Utils.findRequiredView(source, R.id.header_separator_view, "field 'headerSeparatorView'");
        target.profileImageContainer = Utils.findRequiredViewAsType(source, R.id.profile_image_container, "field 'profileImageContainer'", RelativeLayout.class);
        target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image_view, "field 'profileImage'", ImageView.class);
        target.fullnameTextView = Utils.findRequiredViewAsType(source, R.id.fullnameTextView, "field 'fullnameTextView'", TextView.class);
        target.verifiedImageView = Utils.findRequiredViewAsType(source, R.id.verifiedImageView, "field 'verifiedImageView'", ImageView.class);
        target.keeperImageView = Utils.findRequiredViewAsType(source, R.id.keeperImageView, "field 'keeperImageView'", ImageView.class);
        target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.usernameTextView, "field 'usernameTextView'", TextView.class);
        // The message input is bound only as a TextView, so the fragment sees just that type's
        // methods on it.
        target.messageEditText = Utils.findRequiredViewAsType(source, R.id.message_edit_text, "field 'messageEditText'", TextView.class);
        target.noMessagesPlaceholder = Utils.findRequiredViewAsType(source, R.id.no_messages_text, "field 'noMessagesPlaceholder'", TextView.class);
        target.textCounterTextView = Utils.findRequiredViewAsType(source, R.id.text_counter_text_view, "field 'textCounterTextView'", TextView.class);
        target.separatorView = Utils.findRequiredView(source, R.id.separator_view, "field 'separatorView'");
        // Same pattern as the profile container: the view is captured, cast, stored and given a
        // listener that calls onSendButtonClick.
        target.sendMessageButton = Utils.castView(view = Utils.findRequiredView(source, R.id.send_button, "field 'sendMessageButton' and method 'onSendButtonClick'"), R.id.send_button, "field 'sendMessageButton'", ImageView.class);
        view7f090233 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSendButtonClick();
            }
        });
        target.messagesRv = Utils.findRequiredViewAsType(source, R.id.messages_rv, "field 'messagesRv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MessageFragment target = this.target;
        // A second unbind fails loudly instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.usernameLetterTextView = null;
        target.defaultProfileImageContainer = null;
        target.profileDetailContainer = null;
        target.headerSeparatorView = null;
        target.profileImageContainer = null;
        target.profileImage = null;
        target.fullnameTextView = null;
        target.verifiedImageView = null;
        target.keeperImageView = null;
        target.usernameTextView = null;
        target.messageEditText = null;
        target.noMessagesPlaceholder = null;
        target.textCounterTextView = null;
        target.separatorView = null;
        target.sendMessageButton = null;
        target.messagesRv = null;
        // The listeners are anonymous classes that hold the fragment, so removing them drops the
        // views' references to it.
        view7f0901e7.setOnClickListener(null);
        view7f0901e7 = null;
        view7f090233.setOnClickListener(null);
        view7f090233 = null;
    }
}
