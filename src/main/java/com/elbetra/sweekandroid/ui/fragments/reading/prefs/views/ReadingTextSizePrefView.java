/*
 * A row of four text views that picks the reading text size, coded as 1 small, 2 medium, 3 large
 * and 4 huge. The starting SelectedFieldValue, medium by default, is highlighted by making one
 * view activated and the other three not. Touching a view calls selectValue. selectValue moves the
 * highlight, saves the number under PREFERRED_TEXT_SIZE_PREF_KEY in "USER_PREF" and posts the
 * value on the default EventBus. ReadingPreferencesFragment reads the same key and treats anything
 * below 1 as medium.
 */
package com.elbetra.sweekandroid.ui.fragments.reading.prefs.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.listeners.OnSelectionListener;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.FieldType;
import com.elbetra.sweekandroid.ui.fragments.writing.storydetails.views.SelectedFieldValue;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class ReadingTextSizePrefView extends LinearLayout implements OnSelectionListener {

    public static String PREFERRED_TEXT_SIZE_PREF_KEY = "PREFERRED_TEXT_SIZE_PREF_KEY";

    /**
     * Size codes are stored as ints; the fragment's fallback of 2 matches MEDIUM_TEXT_SIZE.
     */
    public static final int MEDIUM_TEXT_SIZE = 2;
    public static final int SMALL_TEXT_SIZE = 1;
    public static final int LARGE_TEXT_SIZE = 3;
    public static final int HUGE_TEXT_SIZE = 4;

    private Context context;
    @BindView(R.id.small_size_text_view)
    TextView smallTextSizeView;
    @BindView(R.id.medium_size_text_view)
    TextView mediumTextSizeView;
    @BindView(R.id.large_size_text_view)
    TextView largeTextSizeView;
    @BindView(R.id.huge_size_text_view)
    TextView hugeTextSizeView;

    /**
     * Final and set only by the constructor. A touch selection changes the highlight and the
     * stored preference but not this field, so getSelectedValue returns the starting value.
     */
    private final SelectedFieldValue selectedValue;

    public ReadingTextSizePrefView(Context context) {
        super(context);
        this.context = context;
        this.selectedValue = new SelectedFieldValue(FieldType.TEXT_SIZE, MEDIUM_TEXT_SIZE);
        init();
    }

    public ReadingTextSizePrefView(Context context, SelectedFieldValue selectedValue) {
        super(context);
        this.context = context;
        this.selectedValue = selectedValue;
        init();
    }

    private void init() {
        View v = inflate(getContext(), R.layout.text_size_custom_selection_bar, this);
        // Binding must run before adjustLayout and setupListeners use the four size views.
        ButterKnife.bind(v, this);
        adjustLayout();
        setupListeners();
    }

    private void adjustLayout() {
        // A null value or 0 leaves every size unhighlighted, and so does any number outside 1 to
        // 4, which matches no case below.
        if (selectedValue != null && selectedValue.getSelectedIntValue() != 0) {
            showPreviousSelectedValue();
        }
    }

    private void showPreviousSelectedValue() {
        switch (selectedValue.getSelectedIntValue()) {
            case SMALL_TEXT_SIZE:
                selectSmallSize(true);
                break;

            case MEDIUM_TEXT_SIZE:
                selectMediumSize(true);
                break;

            case LARGE_TEXT_SIZE:
                selectedLargeSize(true);
                break;

            case HUGE_TEXT_SIZE:
                selectHugeSize(true);
                break;
        }
    }

    /**
     * With highlight true, exactly one view is activated and the other three are cleared, so
     * changing size needs no separate reset; for example, selectHugeSize(true) after medium turns
     * medium off. Every call site passes true.
     */
    private void selectHugeSize(boolean highlight) {
        hugeTextSizeView.setActivated(highlight);
        mediumTextSizeView.setActivated(!highlight);
        largeTextSizeView.setActivated(!highlight);
        smallTextSizeView.setActivated(!highlight);
    }

    private void selectedLargeSize(boolean highlight) {
        largeTextSizeView.setActivated(highlight);
        hugeTextSizeView.setActivated(!highlight);
        mediumTextSizeView.setActivated(!highlight);
        smallTextSizeView.setActivated(!highlight);
    }

    private void selectMediumSize(boolean highlight) {
        mediumTextSizeView.setActivated(highlight);
        hugeTextSizeView.setActivated(!highlight);
        largeTextSizeView.setActivated(!highlight);
        smallTextSizeView.setActivated(!highlight);
    }

    private void selectSmallSize(boolean highlight) {
        smallTextSizeView.setActivated(highlight);
        hugeTextSizeView.setActivated(!highlight);
        mediumTextSizeView.setActivated(!highlight);
        largeTextSizeView.setActivated(!highlight);
    }

    private void setupListeners() {
        // onTouch fires for each motion event of a gesture, so a tap (down, then up) runs
        // selectValue at least twice with the same size. Returning false leaves the event
        // unconsumed, so the view's own touch handling still runs.
        smallTextSizeView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                selectValue(new SelectedFieldValue(FieldType.TEXT_SIZE, SMALL_TEXT_SIZE));
                return false;
            }
        });

        mediumTextSizeView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                selectValue(new SelectedFieldValue(FieldType.TEXT_SIZE, MEDIUM_TEXT_SIZE));
                return false;
            }
        });

        largeTextSizeView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                selectValue(new SelectedFieldValue(FieldType.TEXT_SIZE, LARGE_TEXT_SIZE));
                return false;
            }
        });

        hugeTextSizeView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                selectValue(new SelectedFieldValue(FieldType.TEXT_SIZE, HUGE_TEXT_SIZE));
                return false;
            }
        });
    }

    /**
     * Highlights first, then saves the int, then posts the same object; for example, touching the
     * large view stores 3, which the fragment passes back in the next time it opens. The argument
     * must not be null, because its int is read for saving.
     */
    public void selectValue(SelectedFieldValue selectedFieldValue) {
        onValueSelected(selectedFieldValue);
        SharedPreferencesManager.getInstance().updateIntSetting(new WeakReference<Context>(getContext()),
                "USER_PREF", PREFERRED_TEXT_SIZE_PREF_KEY,
                selectedFieldValue.getSelectedIntValue());
        EventBus.getDefault().post(selectedFieldValue);
    }

    public SelectedFieldValue getSelectedValue() {
        return selectedValue;
    }

    @Override
    public void onValueSelected(SelectedFieldValue selectedFieldValue) {
        // Null is ignored, and an int outside 1 to 4 changes nothing.
        if (selectedFieldValue != null) {
            switch (selectedFieldValue.getSelectedIntValue()) {
                case SMALL_TEXT_SIZE:
                    selectSmallSize(true);
                    break;
                case MEDIUM_TEXT_SIZE:
                    selectMediumSize(true);
                    break;
                case LARGE_TEXT_SIZE:
                    selectedLargeSize(true);
                    break;
                case HUGE_TEXT_SIZE:
                    selectHugeSize(true);
                    break;
            }
        }
    }
}
