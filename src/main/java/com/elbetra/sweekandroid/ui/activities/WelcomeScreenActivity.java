/*
 * Shows three welcome pages in a ViewPager above buttons that open SignUpActivity or
 * LoginActivity. The activity stays subscribed to EventBus from creation to destruction, so it
 * hears about a finished log-in or sign-up from those screens and closes itself.
 */
package com.elbetra.sweekandroid.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.eventbus.LoggedInEvent;
import com.elbetra.sweekandroid.ui.activities.generic.BaseActivity;
import com.elbetra.sweekandroid.ui.activities.login.LoginActivity;
import com.elbetra.sweekandroid.ui.activities.login.SignUpActivity;
import com.elbetra.sweekandroid.ui.fragments.carousel.WelcomeScreenFragment1;
import com.elbetra.sweekandroid.ui.fragments.carousel.WelcomeScreenFragment2;
import com.elbetra.sweekandroid.ui.fragments.carousel.WelcomeScreenFragment3;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * First screen for a user who is not logged in (opened by {@link LauncherScreen}): a carousel of
 * the three welcome pictures ({@link WelcomeScreenFragment1}-3) with sign-up and log-in buttons.
 * Closes itself once the user has logged in or signed up ({@link LoggedInEvent}).
 */
public class WelcomeScreenActivity extends BaseActivity {

    /**
     * Must agree with getItem: positions 0 and 1 have explicit cases and 2 falls to the default.
     */
    private static final int NUMBER_OF_PAGES = 3;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_screen_activity_layout);
        // Registered here and removed in onDestroy rather than in onStart and onStop, so the event
        // still arrives while LoginActivity or SignUpActivity covers this stopped screen.
        EventBus.getDefault().register(this);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));

        View signUpButton = findViewById(R.id.sign_up_button);
        signUpButton.setOnClickListener(v -> onSignUpClick());

        View loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(v -> onLoginClick());
    }

    private void onSignUpClick() {
        startActivity(new Intent(this, SignUpActivity.class));
    }

    private void onLoginClick() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Finishing removes the carousel from the back stack, so Back after logging in does not return
     * to it.
     */
    @Subscribe
    public void onEvent(LoggedInEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the activity is destroyed, so the bus holds no reference to it
        // afterwards.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A static nested class holds no reference to the activity.
     */
    private static class WelcomePagerAdapter extends FragmentPagerAdapter {

        WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1, including 2, gives the third page.
            switch (position) {
                case 0:
                    return new WelcomeScreenFragment1();
                case 1:
                    return new WelcomeScreenFragment2();
                default:
                    return new WelcomeScreenFragment3();
            }
        }

        @Override
        public int getCount() {
            return NUMBER_OF_PAGES;
        }
    }
}
