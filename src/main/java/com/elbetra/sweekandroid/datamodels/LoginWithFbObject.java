/*
 * Builds a login request body holding a token and a reading-language code. The constructor takes
 * the three-letter language code of the device's default locale and uses it if the catalogue from
 * Language.getDefaultLanguages has that key. Otherwise it uses the English entry's code.
 */
package com.elbetra.sweekandroid.datamodels;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.R;

import java.util.Locale;

public class LoginWithFbObject {

    @Expose
    private String fbtoken;

    @Expose
    @SerializedName("readlang")
    private String readLanguage;

    public LoginWithFbObject(Context context, String fbtoken) {
        this.fbtoken = fbtoken;
        // getISO3Language gives a three-letter code; for example, a German locale yields "deu".
        // The lookup below succeeds only if a catalogue key equals this string exactly.
        Language userDeviceLanguage = new Language(Locale.getDefault().getDisplayLanguage(), Locale.getDefault().getISO3Language());
        Language readLanguage = null;
        if (Language.getDefaultLanguages(context).get(userDeviceLanguage.getLanguageIsoCode()) != null) { //if app supports this language, set it as readLanguage
            readLanguage = Language.getDefaultLanguages(context).get(userDeviceLanguage.getLanguageIsoCode());
        } else { // if app does not support this language, set English as default readLanguage
            readLanguage = Language.getDefaultLanguages(context).get(context.getString(R.string.not_translatable_eng));
        }
        this.readLanguage = readLanguage.getLanguageIsoCode();
    }

    public String getFbtoken() {
        return fbtoken;
    }
}
