/*
 * Connects an EditorActionsView to the views of its inflated layout. The constructor finds the
 * bold, italic, undo and redo views by id, stores the bold and italic layouts into the target's
 * fields, and gives all four a debouncing click listener that calls the matching handler; it keeps
 * each view so unbind can later detach the listeners and drop every reference.
 */
package com.elbetra.sweekandroid.utils.customEditor;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class EditorActionsView_ViewBinding implements Unbinder {
  private EditorActionsView target;

  private View view2131296277;

  private View view2131296284;

  private View view2131296299;

  private View view2131296292;

  public EditorActionsView_ViewBinding(EditorActionsView target) {
    // The view is its own source because its layout is inflated into itself.
    this(target, target);
  }

  public EditorActionsView_ViewBinding(final EditorActionsView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, using the description text in its message;
    // castView likewise fails if the view is not a LinearLayout.
    view = Utils.findRequiredView(source, R.id.action_bold, "field 'actionBoldLayout' and method 'onBoldClick'");
    target.actionBoldLayout = Utils.castView(view, R.id.action_bold, "field 'actionBoldLayout'", LinearLayout.class);
    view2131296277 = view;
    // The debouncing listener drops extra clicks that arrive in quick succession, so one tap
    // toggles bold only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBoldClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_italic, "field 'actionItalicLayout' and method 'onItalicClick'");
    target.actionItalicLayout = Utils.castView(view, R.id.action_italic, "field 'actionItalicLayout'", LinearLayout.class);
    view2131296284 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItalicClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_undo, "method 'onUndoClick'");
    view2131296299 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUndoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_redo, "method 'onRedoClick'");
    view2131296292 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRedoClick();
      }
    });
  }

  @Override
  public void unbind() {
    EditorActionsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call throw instead of running the cleanup twice.
    this.target = null;

    target.actionBoldLayout = null;
    target.actionItalicLayout = null;

    view2131296277.setOnClickListener(null);
    view2131296277 = null;
    view2131296284.setOnClickListener(null);
    view2131296284 = null;
    view2131296299.setOnClickListener(null);
    view2131296299 = null;
    view2131296292.setOnClickListener(null);
    view2131296292 = null;
  }
}
