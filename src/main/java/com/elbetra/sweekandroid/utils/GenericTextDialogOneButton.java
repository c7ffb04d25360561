/*
 * Builds a single-button message dialog in code. The setters store a text, a button label and a
 * listener, and onCreateView turns them into a white column: a centred text above a full-width
 * button 48 dp high. The text may come from a string resource or from a plain string; the two
 * setTitleText overloads clear each other, so the one called last is shown.
 */
package com.elbetra.sweekandroid.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.elbetra.sweekandroid.R;

/**
 * The app's message dialog: a text (a string resource or a string) and one button.
 * Set up with the setters before show().
 */
public class GenericTextDialogOneButton extends DialogFragment {

    /**
     * At most one of these two is set at a time, and if neither is set the text stays empty.
     */
    private int titleTextRes;
    private String titleText;
    private int buttonText;
    private View.OnClickListener onButtonClickListener;

    public void setTitleText(int titleTextRes) {
        this.titleTextRes = titleTextRes;
        this.titleText = null;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        this.titleTextRes = 0;
    }

    public void setButtonText(int buttonText) {
        this.buttonText = buttonText;
    }

    public void setOnButtonClickListener(View.OnClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This must run before the dialog window receives its content view; the transparent
        // background removes the stock frame around the white root.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(inflater.getContext());
        int padding = dp(24);
        title.setPadding(padding, padding, padding, padding);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(Color.BLACK);
        // The plain string is checked first, though after either setter only one of the two can be
        // set.
        if (titleText != null) {
            title.setText(titleText);
        } else if (titleTextRes != 0) {
            title.setText(titleTextRes);
        }
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView button = new TextView(inflater.getContext());
        button.setGravity(Gravity.CENTER);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setAllCaps(true);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.actionBarColor));
        // A value of 0 means no label was set, and the button then shows no text.
        if (buttonText != 0) {
            button.setText(buttonText);
        }
        // Without a listener, the button only dismisses the dialog; a given listener is used
        // instead and does not dismiss it by itself.
        button.setOnClickListener(onButtonClickListener != null ? onButtonClickListener : v -> dismiss());
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        return root;
    }

    /**
     * dp(24) gives 72 px at density 3.0; fractional results are truncated.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
