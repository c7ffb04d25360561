/*
 * Holds the token pair and lifetime read from the token endpoint's JSON.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;

public class TokenResponseObj {

    private @Expose String access_token;
    private @Expose String refresh_token;
    private @Expose long expires_in; // seconds the access token stays valid

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }
}
