/*
 * Edit text that removes bold and italic styling from text pasted through the context menu.
 * onTextContextMenuItem records the selection start, lets the superclass do the cut, copy or
 * paste, and on paste starts RemoveStylesTask, which shows a progress dialog, copies the whole
 * content with StyleSpans removed around the pasted range, then replaces the text and restores the
 * cursor. The cut and copy hooks are empty.
 */
package com.elbetra.sweekandroid.utils.customViews;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.utils.DialogUtils;

import java.lang.ref.WeakReference;

public class CustomEditText extends AppCompatEditText {
    private final Context context;

    public CustomEditText(Context context) {
        super(context);
        setHighlightColor(getResources().getColor(R.color.actionBarColor));
        this.context = context;
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setHighlightColor(getResources().getColor(R.color.actionBarColor));
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, R.style.EditTextStyle);
        setHighlightColor(getResources().getColor(R.color.actionBarColor));
        this.context = context;
    }


    @Override
    public boolean onTextContextMenuItem(int id) {
        // Read before super runs because the paste replaces the selection and moves the cursor;
        // min handles a selection dragged backwards, for example start 9 and end 4 gives 4.
        int start = Math.min(getSelectionStart(), getSelectionEnd());

        try {
            boolean isConsumed = super.onTextContextMenuItem(id);

            // Handle context menu item click
            switch (id) {
                case android.R.id.cut:
                    onTextCut();
                    break;
                case android.R.id.copy:
                    onTextCopy();
                    break;
                case android.R.id.paste:
                    onTextPaste(start);
                    break;
                default:
                    break;
            }
            return isConsumed;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void onTextPaste(int start) {
        // Strip style spans from the pasted text
        new RemoveStylesTask(getText().toString(), start, getSelectionEnd() - start,this).execute();
    }

    public void onTextCopy() {
    }

    public void onTextCut() {
    }

    private class RemoveStylesTask extends AsyncTask<Void, Void, SpannableStringBuilder> {

        private CharSequence charSequence;
        private int start;
        private int count;
        private Editable editTextContent;
        private EditText editText;

        public RemoveStylesTask(CharSequence charSequence, int start, int count, EditText editText) {
            this.charSequence = charSequence;
            this.start = start;
            this.count = count;
            this.editText = editText;
            this.editTextContent = editText.getText();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtils.getInstance().showProgressDialog(new WeakReference<Context>(context), context.getString(R.string.loading_content));
        }

        @Override
        protected SpannableStringBuilder doInBackground(Void... voids) {
            try{
                // A text of zero or one characters is left untouched and yields null.
                if (charSequence != null && charSequence.toString().length() > 1) {


                    SpannableStringBuilder sb = new SpannableStringBuilder(editTextContent);

                    // Each StyleSpan overlapping the range is removed whole, even the part lying
                    // outside it; other span types stay.
                    StyleSpan[] ss = sb.getSpans(start, start + count, StyleSpan.class); // remove bold and italic

                    if (ss != null && ss.length > 0) {
                        for (StyleSpan span : ss) {
                            sb.removeSpan(span);
                        }
                        // Null is returned when nothing was stripped, so onPostExecute leaves the
                        // text alone.
                        return sb;
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(SpannableStringBuilder s) {

            if (s != null) {
                int cursorPosition = editText.getSelectionEnd();
                editText.setText(s);
                // setText moves the cursor, so the saved position is restored when it lies
                // strictly inside the text; a position of 0 or at the end falls back to the end.
                if (cursorPosition > 0 && cursorPosition<editText.length() ){
                    editText.setSelection(cursorPosition);
                }else{
                    editText.setSelection(editText.length());
                }

            }

            // The dialog is hidden whether or not the text changed.
            DialogUtils.getInstance().hideProgressDialog();
        }
    }
}
