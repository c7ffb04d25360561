/*
 * Binds RepliesFragment's views and input handlers to its layout. The constructor looks up each
 * required view by id and stores it in the fragment's field. It forwards text changes on the
 * comment box to onTextChanged and send-button clicks to onSendClick. unbind reverses all of it
 * and may run only once per binding.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.comments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class RepliesFragment_ViewBinding implements Unbinder
{
    private RepliesFragment target;

    private View addCommentEditTextView;
    private TextWatcher addCommentTextWatcher;
    private View sendButtonView;

    /**
     * findRequiredView and findRequiredViewAsType throw if an id is missing from the layout or the
     * view has the wrong type. The quoted field and method names appear in that error message.
     */
    @UiThread
    public RepliesFragment_ViewBinding(final RepliesFragment target, View source)
    {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.add_comment_edit_text, "field 'addCommentEditText' and method 'onTextChanged'");
        target.addCommentEditText = Utils.castView(view, R.id.add_comment_edit_text, "field 'addCommentEditText'", EditText.class);
        addCommentEditTextView = view;
        // Only onTextChanged forwards to the fragment, passing just the new text; the before and
        // after callbacks do nothing.
        addCommentTextWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count)
            {
                target.onTextChanged(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        };
        ((TextView) view).addTextChangedListener(addCommentTextWatcher);
        view = Utils.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'onSendClick'");
        target.sendButton = Utils.castView(view, R.id.send_button, "field 'sendButton'", ImageView.class);
        sendButtonView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // calls onSendClick once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onSendClick();
            }
        });
        target.repliesRv = Utils.findRequiredViewAsType(source, R.id.replies_rv, "field 'repliesRv'", RecyclerView.class);
        target.defaultProfileImage = Utils.findRequiredViewAsType(source, R.id.default_profile_image, "field 'defaultProfileImage'", RelativeLayout.class);
        target.usernameLetterText = Utils.findRequiredViewAsType(source, R.id.usernameLetterText, "field 'usernameLetterText'", TextView.class);
        target.fullnameTextView = Utils.findRequiredViewAsType(source, R.id.fullname_text_view, "field 'fullnameTextView'", TextView.class);
        target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.username_text_view, "field 'usernameTextView'", TextView.class);
        target.commentShortContentTextView = Utils.findRequiredViewAsType(source, R.id.comment_short_content_text_view, "field 'commentShortContentTextView'", TextView.class);
        target.commentFullContentTextView = Utils.findRequiredViewAsType(source, R.id.comment_full_content_text_view, "field 'commentFullContentTextView'", TextView.class);
        target.viewMoreButton = Utils.findRequiredViewAsType(source, R.id.view_more, "field 'viewMoreButton'", TextView.class);
        target.commentTimestampTextView = Utils.findRequiredViewAsType(source, R.id.comment_timestamp, "field 'commentTimestampTextView'", TextView.class);
    }

    /**
     * target is nulled first, so a second call throws IllegalStateException. Removing the text
     * watcher and click listener afterwards stops the views from calling back into the fragment.
     */
    @Override
    @CallSuper
    public void unbind()
    {
        RepliesFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.addCommentEditText = null;
        target.sendButton = null;
        target.repliesRv = null;
        target.defaultProfileImage = null;
        target.usernameLetterText = null;
        target.fullnameTextView = null;
        target.usernameTextView = null;
        target.commentShortContentTextView = null;
        target.commentFullContentTextView = null;
        target.viewMoreButton = null;
        target.commentTimestampTextView = null;
        ((TextView) addCommentEditTextView).removeTextChangedListener(addCommentTextWatcher);
        addCommentTextWatcher = null;
        addCommentEditTextView = null;
        sendButtonView.setOnClickListener(null);
        sendButtonView = null;
    }
}
