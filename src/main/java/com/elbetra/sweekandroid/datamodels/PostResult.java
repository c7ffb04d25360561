package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostResult {

    @Expose
    @SerializedName("message")
    private String message;

    // HTTP status of a failed request (e.g. 406 when the server rejects a comment or message as spam)
    private int errorCode;

    /**
     * A successful post with the server's message. errorCode stays 0.
     */
    public PostResult(String message) {
        this.message = message;
    }

    /**
     * A failed post. message stays null.
     */
    public PostResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
