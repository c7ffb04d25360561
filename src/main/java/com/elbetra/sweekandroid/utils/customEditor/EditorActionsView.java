/*
 * Toolbar view offering undo, redo, bold and italic actions for a WebEditor. Each constructor
 * inflates the button layout into this view and binds its fields and click handlers; setEditor
 * then attaches the editor and registers this view for bold and italic selection callbacks, which
 * keep each button's activated state in line with the editor. Clicks before an editor is set do
 * nothing.
 */
package com.elbetra.sweekandroid.utils.customEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elbetra.sweekandroid.R;

public class EditorActionsView extends LinearLayout implements WebEditor.OnBoldSelectionListener, WebEditor.OnItalicSelectionListener {
    private boolean isBoldSelected;
    private boolean isItalicSelected;
    private WebEditor editor;

    public EditorActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditorActionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EditorActionsView(Context context, WebEditor editor) {
        super(context);
        this.editor = editor;
        init();
    }

    /**
     * Only this method registers the selection listeners; the constructor that takes an editor
     * stores it without registering.
     */
    public void setEditor(WebEditor editor) {
        this.editor = editor;
        editor.setOnItalicSelectionListener(this);
        editor.setOnBoldSelectionListener(this);
    }

    @BindView(R.id.action_bold)
    LinearLayout actionBoldLayout;

    @BindView(R.id.action_italic)
    LinearLayout actionItalicLayout;

    private void init() {
        // Inflating with this as root attaches the layout and returns this view, so the bind call
        // below fills this view's own fields.
        View view = inflate(getContext(), R.layout.editor_actions_horizontal_layout, this);

        if (view != null) {
            ButterKnife.bind(view);
        }
    }

    @OnClick(R.id.action_undo)
    public void onUndoClick() {
        if (editor != null) {
            editor.undo();
        }
    }

    @OnClick(R.id.action_redo)
    public void onRedoClick() {
        if (editor != null) {
            editor.redo();
        }
    }

    @OnClick(R.id.action_bold)
    public void onBoldClick() {
        if (editor != null) {
            editor.setBold();
            // The flag is flipped at once so repeated clicks alternate, and the button is updated
            // through the same path the editor's callbacks use.
            isBoldSelected = !isBoldSelected;
            onBoldSelectionChanged(isBoldSelected);
        }
    }

    @OnClick(R.id.action_italic)
    public void onItalicClick() {
        if (editor != null) {
            editor.setItalic();
            isItalicSelected = !isItalicSelected;
            onItalicSelectionChanged(isItalicSelected);
        }
    }


    @Override
    public void onBoldSelectionChanged(final boolean isBold) {
        // post queues the update on the button's message queue, so the callback may arrive from
        // any thread; the flag is written inside the runnable so it matches what the button shows.
        actionBoldLayout.post(new Runnable() {
            @Override
            public void run() {
                if (actionBoldLayout != null) {
                    isBoldSelected = isBold;
                    actionBoldLayout.setActivated(isBold);
                }
            }
        });
    }

    @Override
    public void onItalicSelectionChanged(final boolean isItalic) {
        actionItalicLayout.post(new Runnable() {
            @Override
            public void run() {
                if (actionItalicLayout != null) {
                    isItalicSelected = isItalic;
                    actionItalicLayout.setActivated(isItalic);
                }
            }
        });
    }
}
