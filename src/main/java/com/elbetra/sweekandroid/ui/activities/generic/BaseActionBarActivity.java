package com.elbetra.sweekandroid.ui.activities.generic;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.fragments.generic.BaseFragment;

/**
 * Base of the app's single-screen activities: a toolbar used as the action bar (with the back
 * arrow and the title from {@link #getTitleForAB()}) over a container that hosts the screen's
 * fragment ({@link #getContentFragment()}, added once under {@link #getContentFragmentTag()}).
 * The toolbar also holds a title spinner (R.id.spinner_toolbar), hidden unless a screen shows it.
 */
public abstract class BaseActionBarActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code, so R.id.toolbar and R.id.container exist before
        // findViewById and the fragment transaction.
        setContentView(createContentView());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            String title = getTitleForAB();
            // A null title keeps the activity's label.
            if (title != null) {
                actionBar.setTitle(title);
            }
        }

        // Runs inside the subclass's super.onCreate call. Fields that a subclass sets after
        // super.onCreate are still unset here and in the content fragment callbacks.
        activityCreated();

        // After recreation the fragment manager restores the fragment under this tag. No second
        // one is added, and getContentFragment and getContentFragmentArgs are not called.
        if (getSupportFragmentManager().findFragmentByTag(getContentFragmentTag()) == null) {
            BaseFragment fragment = getContentFragment();
            if (fragment != null) {
                Bundle args = getContentFragmentArgs();
                if (args != null) {
                    // Merged into arguments the fragment already has; keys from
                    // getContentFragmentArgs overwrite equal keys.
                    if (fragment.getArguments() != null) {
                        fragment.getArguments().putAll(args);
                    } else {
                        fragment.setArguments(args);
                    }
                }
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, fragment, getContentFragmentTag())
                        .commit();
            }
        }
    }

    /**
     * Called once the action bar is set up, before the content fragment is added.
     */
    protected abstract void activityCreated();

    /**
     * @return the action bar title, or null to keep the activity's label.
     */
    protected abstract String getTitleForAB();

    /**
     * @return the fragment shown by this activity.
     */
    protected abstract BaseFragment getContentFragment();

    /**
     * @return the tag the content fragment is added (and found again) under.
     */
    protected abstract String getContentFragmentTag();

    /**
     * @return arguments added to the content fragment's arguments, or null.
     */
    protected Bundle getContentFragmentArgs() {
        return null;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Keeps the toolbar from being drawn under the status bar.
        root.setFitsSystemWindows(true);

        // The dark action-bar overlay gives light title and icons on the toolbar, while popups use
        // the light overlay.
        Toolbar actionBarToolbar = new Toolbar(new ContextThemeWrapper(this,
                androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
        actionBarToolbar.setId(R.id.toolbar);
        actionBarToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.actionBarColor));
        actionBarToolbar.setPopupTheme(androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light);
        ViewCompat.setElevation(actionBarToolbar, dp(4));

        Spinner titleSpinner = new Spinner(actionBarToolbar.getContext());
        titleSpinner.setId(R.id.spinner_toolbar);
        // GONE takes no space in the toolbar until a screen makes it visible.
        titleSpinner.setVisibility(View.GONE);
        actionBarToolbar.addView(titleSpinner, new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TypedValue actionBarSize = new TypedValue();
        // Height from the theme's actionBarSize, with 56dp as the fallback (168 px at density
        // 3.0).
        int toolbarHeight = getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, actionBarSize, true)
                ? TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics())
                : (int) dp(56);
        root.addView(actionBarToolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight));

        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        // Height 0 with weight 1 gives the container all the space below the toolbar.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    private float dp(int value) {
        // Converts dp to pixels for this display, e.g. 4dp at density 2.0 is 8 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
