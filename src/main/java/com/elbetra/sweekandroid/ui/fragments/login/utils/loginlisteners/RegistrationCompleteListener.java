package com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners;

/**
 * A listener that listens when the device registration is complete.
 */
public interface RegistrationCompleteListener {

    /**
     * Called when the device registration is complete
     */
    void onRegistrationComplete();
}
