/*
 * Request body for a token refresh: the username goes out as client_id and the password as
 * client_secret, while grant_type is always the fixed refresh_token constant.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;

public class RefreshTokenRequestObj {

    private static final String REFRESH_TOKEN_GRANT_TYPE = "refresh_token";

    private @Expose String client_id;
    private @Expose String client_secret;
    private @Expose String grant_type = REFRESH_TOKEN_GRANT_TYPE;
    private @Expose String refresh_token;

    public RefreshTokenRequestObj(String refreshToken, String username, String password) {
        this.client_id = username;
        this.client_secret = password;
        this.refresh_token = refreshToken;
    }

    public String getUsername() {
        return client_id;
    }

    public String getPassword() {
        return client_secret;
    }
}
