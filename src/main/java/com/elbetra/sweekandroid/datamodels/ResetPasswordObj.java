/*
 * Request body that carries only the email address for a password reset.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;

public class ResetPasswordObj  {

    private @Expose String email;

    public ResetPasswordObj(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
