/*
 * Builds the JSON body for creating a user account, adding a reading language chosen from the
 * device locale and the device serial number.
 */
package com.elbetra.sweekandroid.datamodels;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.utils.AppUtils;

import java.util.Locale;

public class PostUserRequestBody {

    @SerializedName("email")
    @Expose
    private String email;

    /**
     * The username is sent under the key client_id.
     */
    @SerializedName("client_id")
    @Expose
    private String username;

    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("readlang")
    @Expose
    private String readLanguage;

    @Expose
    private String serial;

    public PostUserRequestBody(Context context, String email, String username, String password) {
        this.email = email;
        this.username = username;
        this.password = password;
        // getISO3Language gives the locale's three-letter code, which is the key used to look up
        // the default languages below.
        Language deviceLanguage = new Language(Locale.getDefault().getDisplayLanguage(), Locale.getDefault().getISO3Language());
        Language language = Language.getDefaultLanguages(context).get(deviceLanguage.getLanguageIsoCode()) != null ?
                Language.getDefaultLanguages(context).get(deviceLanguage.getLanguageIsoCode()) :
                Language.getDefaultLanguages(context).get(context.getString(R.string.not_translatable_eng));
        this.readLanguage = language.getLanguageIsoCode();
        this.serial = AppUtils.getDeviceSerialNumber();
    }

    public String getPassword() {
        return password;
    }
}
