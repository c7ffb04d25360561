/*
 * Commands from Java are turned into script calls and run on the page once it has loaded. Until
 * then they wait in a queue, in the order they were issued. Changes flow back through a bridge
 * object that the page calls. The bridge posts to the UI thread, updates the cached HTML and
 * notifies the listeners. getHtml reads that cache and never queries the page.
 */
package com.elbetra.sweekandroid.utils.customEditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter text editor: a WebView showing an editable page (a contenteditable element)
 * whose formatting goes through the browser's document.execCommand (bold, italic, undo, redo).
 * The edited HTML is reported back through a JavaScript interface, with the bold/italic state
 * at the cursor for the editor's buttons (EditorActionsView).
 */
public class WebEditor extends WebView {

    public interface OnBoldSelectionListener {
        void onBoldSelectionChanged(boolean isBold);
    }

    public interface OnItalicSelectionListener {
        void onItalicSelectionChanged(boolean isItalic);
    }

    public interface OnTextChangeListener {
        void onTextChange(String html);
    }

    /**
     * The page's RE object holds the only two functions Java calls: setHtml and exec. The script's
     * notifyState reports to Java only when bold or italic actually differs from the last value it
     * sent.
     */
    private static final String EDITOR_PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\">"
            + "<style>"
            + "html,body{margin:0;padding:0;}"
            + "#editor{min-height:100vh;padding:8px;box-sizing:border-box;outline:0;"
            + "font-family:sans-serif;font-size:16px;line-height:1.5;color:#222;word-wrap:break-word;}"
            + "</style></head><body>"
            + "<div id=\"editor\" contenteditable=\"true\"></div>"
            + "<script>"
            + "var editor=document.getElementById('editor');"
            + "var bold=false,italic=false;"
            + "function notifyText(){WebEditorBridge.onTextChange(editor.innerHTML);}"
            + "function notifyState(){var b=document.queryCommandState('bold'),i=document.queryCommandState('italic');"
            + "if(b!==bold||i!==italic){bold=b;italic=i;WebEditorBridge.onSelectionState(b,i);}}"
            + "editor.addEventListener('input',function(){notifyText();notifyState();});"
            + "document.addEventListener('selectionchange',notifyState);"
            + "var RE={"
            + "setHtml:function(h){editor.innerHTML=h;notifyText();},"
            + "exec:function(c){editor.focus();document.execCommand(c,false,null);notifyText();notifyState();}"
            + "};"
            + "</script></body></html>";

    /**
     * This is the cached copy of the text. setHtml sets it at once, and every bridge onTextChange
     * replaces it with the page's current innerHTML.
     */
    private String html = "";
    private boolean pageLoaded;
    /**
     * Holds scripts issued before the first onPageFinished; they are run in order once the page is
     * ready.
     */
    private final List<String> pendingScripts = new ArrayList<>();
    private OnBoldSelectionListener onBoldSelectionListener;
    private OnItalicSelectionListener onItalicSelectionListener;
    private OnTextChangeListener onTextChangeListener;

    public WebEditor(Context context) {
        super(context);
        init();
    }

    public WebEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        // In the layout editor's preview nothing is set up and no page is loaded.
        if (isInEditMode()) {
            return;
        }
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        // The name "WebEditorBridge" must match the object name the page script calls. If they
        // differ, text and selection updates never reach Java.
        addJavascriptInterface(new EditorBridge(), "WebEditorBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                // Queued commands run in the order they were issued, such as a setHtml followed by
                // a bold. The list is then cleared, and with pageLoaded now true, later calls skip
                // the queue.
                for (String script : pendingScripts) {
                    evaluateJavascript(script, null);
                }
                pendingScripts.clear();
            }
        });
        loadDataWithBaseURL(null, EDITOR_PAGE, "text/html", "UTF-8", null);
    }

    private void exec(String script) {
        if (pageLoaded) {
            evaluateJavascript(script, null);
        } else {
            pendingScripts.add(script);
        }
    }

    /**
     * Replaces the edited text with this HTML.
     */
    public void setHtml(String html) {
        this.html = html != null ? html : "";
        // JSONObject.quote turns the text into a quoted, escaped JavaScript string literal, so
        // quotes or line breaks in it cannot break the script: a"b becomes "a\"b". The page's
        // setHtml then reports the text back through the bridge, so onTextChangeListener fires for
        // this change too.
        exec("RE.setHtml(" + JSONObject.quote(this.html) + ");");
    }

    /**
     * @return the edited text as HTML.
     */
    public String getHtml() {
        // After typing, this reflects the page only once the bridge's posted update has run on the
        // UI thread.
        return html;
    }

    /**
     * Turns bold on or off for the selection (or for what is typed next).
     */
    public void setBold() {
        // The page toggles the command on the editor and then reports both the new HTML and, if it
        // changed, the bold/italic state.
        exec("RE.exec('bold');");
    }

    /**
     * Turns italic on or off for the selection (or for what is typed next).
     */
    public void setItalic() {
        exec("RE.exec('italic');");
    }

    public void undo() {
        exec("RE.exec('undo');");
    }

    public void redo() {
        exec("RE.exec('redo');");
    }

    public void setOnBoldSelectionListener(OnBoldSelectionListener onBoldSelectionListener) {
        this.onBoldSelectionListener = onBoldSelectionListener;
    }

    public void setOnItalicSelectionListener(OnItalicSelectionListener onItalicSelectionListener) {
        this.onItalicSelectionListener = onItalicSelectionListener;
    }

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    /**
     * Called by the editor page's script (on the WebView's JavaScript thread).
     */
    public class EditorBridge {

        @JavascriptInterface
        public void onTextChange(final String newHtml) {
            // The bridge is called off the UI thread, so the cache update and the listener call
            // are posted to run on the UI thread. A null from the page is stored as an empty
            // string.
            post(() -> {
                html = newHtml != null ? newHtml : "";
                if (onTextChangeListener != null) {
                    onTextChangeListener.onTextChange(html);
                }
            });
        }

        @JavascriptInterface
        public void onSelectionState(final boolean isBold, final boolean isItalic) {
            // Both listeners get both current flags together, even when only one of them changed,
            // because the page sends the pair in one call.
            post(() -> {
                if (onBoldSelectionListener != null) {
                    onBoldSelectionListener.onBoldSelectionChanged(isBold);
                }
                if (onItalicSelectionListener != null) {
                    onItalicSelectionListener.onItalicSelectionChanged(isItalic);
                }
            });
        }
    }
}
