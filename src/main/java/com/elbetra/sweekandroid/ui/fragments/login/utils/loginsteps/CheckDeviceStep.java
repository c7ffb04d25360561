/*
 * Makes sure the device is registered with the server before login continues. execute succeeds at
 * once when a device id is stored; otherwise it starts RegistrationIntentService and waits. The
 * sequence later calls onRegistrationComplete, which sends the encrypted device info to the
 * server, records the result and reports to the listener. The step therefore completes in one of
 * two places: in execute or in the server callback.
 */
package com.elbetra.sweekandroid.ui.fragments.login.utils.loginsteps;

import android.content.Context;
import android.content.Intent;

import com.elbetra.sweekandroid.datamodels.DeviceRegistration;
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository;
import com.elbetra.sweekandroid.datasource.network.gcm.RegistrationIntentService;
import com.elbetra.sweekandroid.datasource.network.listeners.RegisterDeviceRequestListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.LoginStepExecutionListener;
import com.elbetra.sweekandroid.ui.fragments.login.utils.loginlisteners.RegistrationCompleteListener;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;
import com.elbetra.sweekandroid.utils.SharedPreferencesManager;

import java.lang.ref.WeakReference;

public class CheckDeviceStep extends LoginStep implements RegistrationCompleteListener {

    private WeakReference<Context> context;
    private LoginStepExecutionListener loginStepExecutionListener;
    private RetrofitRemoteDataRepository retrofitRemoteDataRepository;


    public CheckDeviceStep(WeakReference<Context> context, RetrofitRemoteDataRepository retrofitRemoteDataRepository,
                           LoginStepExecutionListener loginStepExecutionListener) {

        this.context = context;
        this.loginStepExecutionListener = loginStepExecutionListener;
        this.retrofitRemoteDataRepository = retrofitRemoteDataRepository;
    }

    @Override
    public void execute() {
        if(context.get() != null) {
            // A stored id of -1 marks a device that has not been registered yet. If the context
            // has been cleared, neither branch runs and the listener is never called.
            if (AuthUtils.Companion.getInstance().getDeviceId(context.get()) == -1L) {
                registerDevice();
            } else {
                loginStepExecutionListener.onSuccess(null);
            }
        }
    }

    private void registerDevice() {
        if(context.get() != null) {
            // Only starts the service; completion arrives through onRegistrationComplete, not
            // through this method.
            Intent intent = new Intent(context.get(), RegistrationIntentService.class);
            context.get().startService(intent);
        }
    }

    @Override
    public void onRegistrationComplete() {

        if(context.get() != null) {
            // With no encrypted device info, nothing is sent and the listener is not called.
            if (AppUtils.getCryptedDeviceInfo(context.get()) != null) {

                sendRegistrationToServer(AppUtils.getCryptedDeviceInfo(context.get()));

            }
        }
    }

    private void sendRegistrationToServer(String deviceInfoCrypted) {

        if(deviceInfoCrypted != null) {
            retrofitRemoteDataRepository.registerDevice(deviceInfoCrypted, new RegisterDeviceRequestListener() {
                @Override
                public void onRequestFailed(Throwable error) {
                    error.printStackTrace();


                    // Only the error message reaches the listener.
                    loginStepExecutionListener.onFail(error.getMessage());



                }

                @Override
                public void onRequestSuccess(DeviceRegistration deviceRegistration) {
                    if (context.get() != null) {
                        // This helper takes the WeakReference itself rather than the Context.
                        SharedPreferencesManager.getInstance().updateBooleanSetting(context, "USER_PREF",
                                "sentTokenToServer", true);

                        AuthUtils.Companion.getInstance().saveDeviceInfo(context.get(), deviceRegistration);

                        // Success is reported only after the flag and the device registration are
                        // saved, and only while the context is alive.
                        loginStepExecutionListener.onSuccess(null);
                    }
                }
            });
        }
    }
}
