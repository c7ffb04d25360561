/*
 * Attaches eight views from the chapter editor layout to the fragment's fields. bind finds each id
 * as a required view and casts it to its field's type, so a layout missing any of these ids fails
 * at binding rather than later on use. unbind sets all eight fields back to null, so the fragment
 * keeps no reference to views that have been torn down. The field names passed as strings appear
 * only in the failure messages.
 */
package com.elbetra.sweekandroid.ui.fragments.writing;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;

public class CreateNewChapterFragment$$ViewBinder<T extends com.elbetra.sweekandroid.ui.fragments.writing.CreateNewChapterFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_layout_chapter_title, "field 'inputLayoutChapterTitle'");
    target.inputLayoutChapterTitle = finder.castView(view, R.id.input_layout_chapter_title, "field 'inputLayoutChapterTitle'");
    view = finder.findRequiredView(source, R.id.chapter_title_text_view, "field 'chapterTitleTextView'");
    target.chapterTitleTextView = finder.castView(view, R.id.chapter_title_text_view, "field 'chapterTitleTextView'");
    view = finder.findRequiredView(source, R.id.chapter_error_text, "field 'chapterContentErrorText'");
    target.chapterContentErrorText = finder.castView(view, R.id.chapter_error_text, "field 'chapterContentErrorText'");
    view = finder.findRequiredView(source, R.id.chapter_content_edit_text, "field 'chapterContentEditText'");
    target.chapterContentEditText = finder.castView(view, R.id.chapter_content_edit_text, "field 'chapterContentEditText'");
    // The popup icon and text ids use a different naming style from the other ids; the lookup uses
    // each id exactly as it is declared.
    view = finder.findRequiredView(source, R.id.popupIcon, "field 'popupIcon'");
    target.popupIcon = finder.castView(view, R.id.popupIcon, "field 'popupIcon'");
    view = finder.findRequiredView(source, R.id.popupText, "field 'popupText'");
    target.popupText = finder.castView(view, R.id.popupText, "field 'popupText'");
    view = finder.findRequiredView(source, R.id.footer, "field 'footer'");
    target.footer = finder.castView(view, R.id.footer, "field 'footer'");
    // The invisible footer field is a plain View, so it takes the found view directly, with no
    // cast.
    view = finder.findRequiredView(source, R.id.invisible_footer, "field 'invisible_footer'");
    target.invisible_footer = view;
  }

  @Override public void unbind(T target) {
    target.inputLayoutChapterTitle = null;
    target.chapterTitleTextView = null;
    target.chapterContentErrorText = null;
    target.chapterContentEditText = null;
    target.popupIcon = null;
    target.popupText = null;
    target.footer = null;
    target.invisible_footer = null;
  }
}
