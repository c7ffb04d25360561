/*
 * The result of a user post request as read from JSON: user id, uniqueness value, description,
 * token and user.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserPostResult {

    /**
     * A numeric code for a missing email, kept for comparison with values from this result.
     */
    public static final Integer EMAIL_MISSING_ID = 4;

    private boolean error;
    @Expose
    @SerializedName("userid")
    private Long userId;
    @Expose
    private Integer unique;
    @Expose
    private String description;
    @Expose
    private TokenResponseObj token;
    @Expose
    private User user;

    public boolean isError() {
        return error;
    }

    public Long getUserId() {
        return userId;
    }

    public Integer getUnique() {
        return unique;
    }

    public String getDescription() {
        return description;
    }


    public TokenResponseObj getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
