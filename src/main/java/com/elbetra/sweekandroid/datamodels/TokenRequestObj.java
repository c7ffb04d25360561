/*
 * The body of a password-grant token request, built from the signed-in user's email and password
 * plus this device's registration data taken from AuthUtils. When no device registration is found,
 * every field stays null.
 */
package com.elbetra.sweekandroid.datamodels;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.elbetra.sweekandroid.utils.AuthUtils;

public class TokenRequestObj {

    private static final String PASSWORD_GRANT_TYPE = "password";

    @Expose
    private String grant_type; // password
    @Expose
    private String username;
    @Expose
    private String password;
    @Expose
    private String client_id;
    @Expose
    private String client_secret;
    @Expose
    private String deviceid; // the id of this device

    /**
     * Puts the device registration's server name and password in username and password, and the
     * user's email and password in client_id and client_secret. The device id is converted to a
     * String.
     */
    public TokenRequestObj(Context context, String email, String password) {
        DeviceRegistration deviceRegistration = AuthUtils.Companion.getInstance().getDeviceRegistrationInfo(context);

        if (deviceRegistration != null) {

            this.grant_type = PASSWORD_GRANT_TYPE;
            this.username = deviceRegistration.getServername();
            this.password = deviceRegistration.getServerpass();
            this.client_id = email;
            this.client_secret = password;
            this.deviceid = String.valueOf(AuthUtils.Companion.getInstance().getDeviceId(context));
        }
    }

    /**
     * Returns client_id, which holds the email, not the username field.
     */
    public String getUsername() {
        return this.client_id;
    }

    /**
     * Returns client_secret, which holds the password the user gave, not the password field.
     */
    public String getPassword() {
        return this.client_secret;
    }

}
