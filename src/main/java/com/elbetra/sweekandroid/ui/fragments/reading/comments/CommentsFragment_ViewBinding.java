// Generated code from Butter Knife. Do not modify!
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
import java.lang.CharSequence;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Binds CommentsFragment's views and routes events to the fragment: clicks and text changes from
 * the comment box, plus clicks on send, the title, the maximized title bar and both delete icons.
 * unbind nulls the fields and removes every listener.
 */
public class CommentsFragment_ViewBinding implements Unbinder {
  private CommentsFragment target;

  /**
   * view7f090131 is the comment edit text; it carries both a click listener and the watcher below.
   */
  private View view7f090131;

  /**
   * The watcher instance is kept because removeTextChangedListener must receive the same object
   * that was added.
   */
  private TextWatcher view7f090131TextWatcher;

  private View view7f090132;

  private View view7f090128;

  private View view7f09012b;

  private View view7f09012d;

  private View view7f090129;

  @UiThread
  public CommentsFragment_ViewBinding(final CommentsFragment target, View source) {
    this.target = target;

    View view;
    target.commentsRv = Utils.findRequiredViewAsType(source, R.id.comments_rv, "field 'commentsRv'", RecyclerView.class);
    target.noCommentsTextPlaceholder = Utils.findRequiredViewAsType(source, R.id.no_comments_text, "field 'noCommentsTextPlaceholder'", TextView.class);
    // Looked up once as a View because it backs a field and two handlers; the quoted text lists
    // all three for the missing-view error.
    view = Utils.findRequiredView(source, R.id.add_comment_edit_text, "field 'addCommentEditText', method 'onEditCommentEditTextClick', and method 'onTextChanged'");
    target.addCommentEditText = Utils.castView(view, R.id.add_comment_edit_text, "field 'addCommentEditText'", EditText.class);
    view7f090131 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditCommentEditTextClick();
      }
    });
    // Only onTextChanged forwards, passing the fragment the current text without the start, before
    // or count values; the other two callbacks do nothing. The watcher is then added to the edit
    // text.
    view7f090131TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090131TextWatcher);
    // The send button, title, maximized title bar and both delete icons each follow the same
    // pattern: one lookup, a cast for the field, a kept View and a debounced click handler.
    view = Utils.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'onSendClick'");
    target.sendButton = Utils.castView(view, R.id.send_button, "field 'sendButton'", ImageView.class);
    view7f090132 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.comments_title, "field 'commentsTitle' and method 'onTitleClick'");
    target.commentsTitle = Utils.castView(view, R.id.comments_title, "field 'commentsTitle'", TextView.class);
    view7f090128 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.maximized_title_bar, "field 'maximizedTitleLayout' and method 'onMaximizedTitleClick'");
    target.maximizedTitleLayout = Utils.castView(view, R.id.maximized_title_bar, "field 'maximizedTitleLayout'", RelativeLayout.class);
    view7f09012b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaximizedTitleClick();
      }
    });
    // minimizedTitleLayout, commentsMaxTitle and maximizeIcon have no handlers, so they are only
    // looked up and cast.
    target.minimizedTitleLayout = Utils.findRequiredViewAsType(source, R.id.minimized_title_bar, "field 'minimizedTitleLayout'", RelativeLayout.class);
    target.commentsMaxTitle = Utils.findRequiredViewAsType(source, R.id.comments_max_title, "field 'commentsMaxTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.delete_max_icon, "field 'deleteMaxIcon' and method 'onDeleteCommentMaxIconClick'");
    target.deleteMaxIcon = Utils.castView(view, R.id.delete_max_icon, "field 'deleteMaxIcon'", ImageView.class);
    view7f09012d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteCommentMaxIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_min_icon, "field 'deleteMinIcon' and method 'onDeleteCommentMinIconClick'");
    target.deleteMinIcon = Utils.castView(view, R.id.delete_min_icon, "field 'deleteMinIcon'", ImageView.class);
    view7f090129 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteCommentMinIconClick();
      }
    });
    target.maximizeIcon = Utils.findRequiredViewAsType(source, R.id.maximize_icon, "field 'maximizeIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentsFragment target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commentsRv = null;
    target.noCommentsTextPlaceholder = null;
    target.addCommentEditText = null;
    target.sendButton = null;
    target.commentsTitle = null;
    target.maximizedTitleLayout = null;
    target.minimizedTitleLayout = null;
    target.commentsMaxTitle = null;
    target.deleteMaxIcon = null;
    target.deleteMinIcon = null;
    target.maximizeIcon = null;

    // The edit text needs two removals, its click listener and then its text watcher, and the
    // watcher removal needs the kept instance.
    view7f090131.setOnClickListener(null);
    ((TextView) view7f090131).removeTextChangedListener(view7f090131TextWatcher);
    // The watcher is nulled only after it has been removed, since removal needs the reference.
    view7f090131TextWatcher = null;
    view7f090131 = null;
    // Each of the other five views had one click listener, which is detached before its reference
    // is dropped.
    view7f090132.setOnClickListener(null);
    view7f090132 = null;
    view7f090128.setOnClickListener(null);
    view7f090128 = null;
    view7f09012b.setOnClickListener(null);
    view7f09012b = null;
    view7f09012d.setOnClickListener(null);
    view7f09012d = null;
    view7f090129.setOnClickListener(null);
    view7f090129 = null;
  }
}
