/*
 * Builds a two-button question dialog entirely in code, with no layout file. Callers fill the
 * private fields through the setters, and onCreateView reads them once to build a white vertical
 * column: a centred text above a row of two equal buttons. Both buttons come from createButton,
 * which applies the shared text, icon and click rules; onCreateView then gives each button its own
 * colours. Only onCreateView reads the fields, so setter values must be in place before the view
 * is created.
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
 * The app's question dialog: a text and two buttons (left and right), each with its own text,
 * click listener and optional icon. Set up with the setters before show().
 */
public class GenericTextDialogFragment extends DialogFragment {

    /**
     * These are string resource ids, where 0 means not set and leaves that text empty, since
     * Android never gives out 0 as a resource id.
     */
    private int titleText;
    private int leftButtonText;
    private int rightButtonText;
    /**
     * These are drawable resources for the icons, drawn at a button's start only when
     * showButtonIcons is true and the value is non-zero.
     */
    private int leftButtonImageRes;
    private int rightButtonImageRes;
    private int leftButtonColor;
    /**
     * Defaults to true, so icons show unless showButtonIcons(false) is called.
     */
    private boolean showButtonIcons = true;
    /**
     * With null, the button keeps its default action, which only dismisses the dialog; a listener
     * given here replaces that action, so it must dismiss the dialog itself if needed.
     */
    private View.OnClickListener onLeftButtonClickListener;
    private View.OnClickListener onRightButtonClickListener;

    public void setTitleText(int titleText) {
        this.titleText = titleText;
    }

    public void setLeftButtonText(int leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public void setRightButtonText(int rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public void setRightButtonImageRes(int rightButtonImageRes) {
        this.rightButtonImageRes = rightButtonImageRes;
    }

    /**
     * @param leftButtonColor a color resource for the left button's background.
     */
    public void setLeftButtonColor(int leftButtonColor) {
        this.leftButtonColor = leftButtonColor;
    }

    public void showButtonIcons(boolean showButtonIcons) {
        this.showButtonIcons = showButtonIcons;
    }

    public void setOnLeftButtonClickListener(View.OnClickListener onLeftButtonClickListener) {
        this.onLeftButtonClickListener = onLeftButtonClickListener;
    }

    public void setOnRightButtonClickListener(View.OnClickListener onRightButtonClickListener) {
        this.onRightButtonClickListener = onRightButtonClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature must come before the window receives its content, which the
        // DialogFragment adds after this view is returned; the transparent background drops the
        // stock dialog frame so only the white root shows.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(inflater.getContext());
        // dp(24) on a screen of density 2.0 gives 48 px on every side.
        int padding = dp(24);
        title.setPadding(padding, padding, padding, padding);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(Color.BLACK);
        if (titleText != 0) {
            title.setText(titleText);
        }
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(inflater.getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView leftButton = createButton(leftButtonText, leftButtonImageRes, onLeftButtonClickListener);
        leftButton.setTextColor(Color.WHITE);
        // leftButtonColor holds a color resource id that is resolved here against the context; 0
        // falls back to hint_text_color.
        leftButton.setBackgroundColor(leftButtonColor != 0
                ? ContextCompat.getColor(inflater.getContext(), leftButtonColor)
                : ContextCompat.getColor(inflater.getContext(), R.color.hint_text_color));
        TextView rightButton = createButton(rightButtonText, rightButtonImageRes, onRightButtonClickListener);
        rightButton.setTextColor(Color.WHITE);
        rightButton.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.actionBarColor));
        // A width of 0 with weight 1 on both buttons splits the row in half whatever their text
        // lengths; each button is 48 dp high.
        buttons.addView(leftButton, new LinearLayout.LayoutParams(0, dp(48), 1f));
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, dp(48), 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Holds the setup shared by both buttons; the caller then sets the text colour and background.
     */
    private TextView createButton(int text, int imageRes, View.OnClickListener listener) {
        TextView button = new TextView(requireContext());
        button.setGravity(Gravity.CENTER);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setAllCaps(true);
        if (text != 0) {
            button.setText(text);
        }
        // The icon sits before the text at its intrinsic size, 8 dp away from it.
        if (showButtonIcons && imageRes != 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(imageRes, 0, 0, 0);
            button.setCompoundDrawablePadding(dp(8));
        }
        // When no listener was set, the click just dismisses the dialog.
        button.setOnClickListener(listener != null ? listener : v -> dismiss());
        return button;
    }

    /**
     * Converts dp to pixels with the screen density and truncates the result: dp(48) gives 132 px
     * at density 2.75 and 72 px at 1.5.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
