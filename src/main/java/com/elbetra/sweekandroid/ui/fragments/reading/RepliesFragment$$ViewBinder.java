/*
 * Binds RepliesFragment's view fields to the views in its inflated layout and wires two of those
 * views to fragment methods. Text changes in the comment box call onTextChanged, and taps on the
 * send button call onSendClick. bind must run before the fragment reads any bound field:
 * RepliesFragment calls ButterKnife.bind in onCreateView and ButterKnife.unbind in onDestroyView.
 * unbind sets each field bind assigned back to null.
 */
package com.elbetra.sweekandroid.ui.fragments.reading;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elbetra.sweekandroid.R;

public class RepliesFragment$$ViewBinder<T extends RepliesFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view passed to ButterKnife.bind; each description string names the field or
   * method and is used in the error raised when a required view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the field and the listener, since the edit text backs
    // addCommentEditText and also drives onTextChanged.
    view = finder.findRequiredView(source, R.id.add_comment_edit_text, "field 'addCommentEditText' and method 'onTextChanged'");
    target.addCommentEditText = finder.castView(view, R.id.add_comment_edit_text, "field 'addCommentEditText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'onSendClick'");
    target.sendButton = finder.castView(view, R.id.send_button, "field 'sendButton'");
    // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap on send
    // reaches onSendClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onSendClick();
        }
      }
    );
    // The remaining views are bound as fields only and get no listeners.
    view = finder.findRequiredView(source, R.id.replies_rv, "field 'repliesRv'");
    target.repliesRv = finder.castView(view, R.id.replies_rv, "field 'repliesRv'");
    view = finder.findRequiredView(source, R.id.default_profile_image, "field 'defaultProfileImage'");
    target.defaultProfileImage = finder.castView(view, R.id.default_profile_image, "field 'defaultProfileImage'");
    view = finder.findRequiredView(source, R.id.usernameLetterText, "field 'usernameLetterText'");
    target.usernameLetterText = finder.castView(view, R.id.usernameLetterText, "field 'usernameLetterText'");
    view = finder.findRequiredView(source, R.id.fullname_text_view, "field 'fullnameTextView'");
    target.fullnameTextView = finder.castView(view, R.id.fullname_text_view, "field 'fullnameTextView'");
    view = finder.findRequiredView(source, R.id.username_text_view, "field 'usernameTextView'");
    target.usernameTextView = finder.castView(view, R.id.username_text_view, "field 'usernameTextView'");
    view = finder.findRequiredView(source, R.id.comment_short_content_text_view, "field 'commentShortContentTextView'");
    target.commentShortContentTextView = finder.castView(view, R.id.comment_short_content_text_view, "field 'commentShortContentTextView'");
    view = finder.findRequiredView(source, R.id.comment_full_content_text_view, "field 'commentFullContentTextView'");
    target.commentFullContentTextView = finder.castView(view, R.id.comment_full_content_text_view, "field 'commentFullContentTextView'");
    view = finder.findRequiredView(source, R.id.view_more, "field 'viewMoreButton'");
    target.viewMoreButton = finder.castView(view, R.id.view_more, "field 'viewMoreButton'");
    view = finder.findRequiredView(source, R.id.comment_timestamp, "field 'commentTimestampTextView'");
    target.commentTimestampTextView = finder.castView(view, R.id.comment_timestamp, "field 'commentTimestampTextView'");
  }

  /**
   * Only the fields are cleared; the text watcher and click listener set in bind stay on their
   * views.
   */
  @Override public void unbind(T target) {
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
  }
}
