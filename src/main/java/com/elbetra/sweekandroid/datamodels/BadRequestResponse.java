/*
 * Gson-read body of a rejected request, keeping only its "message" field, which stays null if
 * absent.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BadRequestResponse {

    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
