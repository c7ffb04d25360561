/*
 * Looks up the chapter editor's views in an inflated layout, stores them in the fragment's fields,
 * and routes touches on the footer to the fragment's publish handler. The constructor does every
 * lookup at once, so each listed view id must exist in the layout or construction fails. unbind
 * reverses this work: it clears the fields and the footer listener, and it may run only once per
 * binding.
 */
package com.elbetra.sweekandroid.ui.fragments.writing;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.utils.customEditor.EditorActionsView;
import com.elbetra.sweekandroid.utils.customEditor.WebEditor;

public class ChapterFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ChapterFragment target;

  /**
   * Kept only so that unbind can detach the touch listener from the footer.
   */
  private View footerView;

  public ChapterFragment_ViewBinding(final ChapterFragment target, View source) {
    this.target = target;

    View view;
    target.inputLayoutChapterTitle = Utils.findRequiredViewAsType(source, R.id.input_layout_chapter_title, "field 'inputLayoutChapterTitle'", TextInputLayout.class);
    target.chapterTitleTextView = Utils.findRequiredViewAsType(source, R.id.chapter_title_text_view, "field 'chapterTitleTextView'", EditText.class);
    target.chapterContentErrorText = Utils.findRequiredViewAsType(source, R.id.chapter_error_text, "field 'chapterContentErrorText'", TextView.class);
    target.editorActionsView = Utils.findRequiredViewAsType(source, R.id.editor_actions_view, "field 'editorActionsView'", EditorActionsView.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", LinearLayout.class);
    target.chapterEditor = Utils.findRequiredViewAsType(source, R.id.chapter_content_editor, "field 'chapterEditor'", WebEditor.class);
    target.popupIcon = Utils.findRequiredViewAsType(source, R.id.popupIcon, "field 'popupIcon'", ImageView.class);
    target.popupText = Utils.findRequiredViewAsType(source, R.id.popupText, "field 'popupText'", TextView.class);
    // The footer is fetched once as a plain View and reused for both the typed field and the
    // listener, since it serves both roles.
    view = Utils.findRequiredView(source, R.id.footer, "field 'footer' and method 'onPublishClicked'");
    target.footer = Utils.castView(view, R.id.footer, "field 'footer'", LinearLayout.class);
    footerView = view;
    // A touch listener fires for every motion event (down, move, up), not only for completed taps.
    // The value onPublishClicked returns decides whether the footer consumes the event.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onPublishClicked(event);
      }
    });
    target.invisible_footer = Utils.findRequiredView(source, R.id.invisible_footer, "field 'invisible_footer'");
    target.chapterEditorUnderline = Utils.findRequiredView(source, R.id.chapter_edit_text_underline, "field 'chapterEditorUnderline'");
  }

  @Override
  public void unbind() {
    ChapterFragment target = this.target;
    // Guards against a double unbind: this.target is cleared on the next line, so a second call
    // always lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputLayoutChapterTitle = null;
    target.chapterTitleTextView = null;
    target.chapterContentErrorText = null;
    target.editorActionsView = null;
    target.headerView = null;
    target.chapterEditor = null;
    target.popupIcon = null;
    target.popupText = null;
    target.footer = null;
    target.invisible_footer = null;
    target.chapterEditorUnderline = null;

    // The anonymous listener holds the fragment, so detaching it means the footer view no longer
    // keeps the fragment reachable.
    footerView.setOnTouchListener(null);
    footerView = null;
  }
}
