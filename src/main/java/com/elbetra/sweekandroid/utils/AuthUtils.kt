/*
 * Keeps the app's session state in the "USER_PREF" shared preferences: access and refresh tokens
 * with their expiry instant, the logged-in user's credentials and profile details, and device
 * registration data. requestAccessToken first checks the in-memory accessToken, then the stored
 * token rebuilt by getTokenResponse. Only when neither is current does it ask the server through
 * RetrofitRemoteDataRepository, either refreshing with the saved tokens or requesting a new token
 * with the stored username and password; results go to the TokenRequestListener, and
 * saveAccessToken is what writes a received token back. Passwords and device server credentials
 * are encoded and decoded with StringXORer, always keyed by getServerProjectId(). Callers share
 * one instance through getInstance().
 */
package com.elbetra.sweekandroid.utils

import android.content.Context
import android.util.Log
import com.elbetra.sweekandroid.R
import com.elbetra.sweekandroid.datamodels.DeviceRegistration
import com.elbetra.sweekandroid.datamodels.Profile
import com.elbetra.sweekandroid.datamodels.RefreshTokenRequestObj
import com.elbetra.sweekandroid.datamodels.TokenRequestObj
import com.elbetra.sweekandroid.datamodels.TokenResponseObj
import com.elbetra.sweekandroid.datasource.local.service.LocalDataRepository
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository
import com.elbetra.sweekandroid.datasource.network.listeners.TokenRequestListener
import com.elbetra.sweekandroid.eventbus.RefreshProfileDetailsEvent
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * Almost every method reads or writes the "USER_PREF" file through SharedPreferencesManager. The
 * only in-memory state is the accessToken cache below and the companion singleton.
 */
class AuthUtils {
    /**
     * In-memory copy of the stored token, filled from getTokenResponse, so its expires_in is an
     * absolute expiry in epoch milliseconds, not a lifetime in seconds. It starts null and is
     * reset to null by deleteAccessToken. saveAccessToken does not touch it.
     */
    private var accessToken: TokenResponseObj? = null

    /**
     * Reaches the network only when the cached token is missing or expired and preferences hold no
     * unexpired token either. If a current token is found in memory or in preferences, the method
     * returns without calling the listener, and callers read the token with getTokenString.
     */
    fun requestAccessToken(

        context: Context,
        retrofitRemoteDataRepository: RetrofitRemoteDataRepository,
        listener: TokenRequestListener
    ) {

        Log.d(TAG, "getAccessToken")
        // Comparing expires_in with the current time in milliseconds is valid because the cached
        // object comes from getTokenResponse, which stores the absolute expiry there. Example:
        // expiry 9,000,000 and now 8,000,000 means the token is still current and nothing else
        // runs.
        if (accessToken == null || accessToken!!.expires_in <= Calendar.getInstance().timeInMillis) {
            // Rereads preferences, which may hold a newer token saved by saveAccessToken while the
            // cache held an older one. The result is null when no token is stored or its expiry
            // has passed.
            accessToken = getTokenResponse(context)
            if (accessToken == null) {
                // Getting here means no unexpired token exists. If a token string and a refresh
                // token are both still stored, a refresh is tried; otherwise a full token request
                // is sent with the stored credentials.
                if ((getSavedAccessToken(context) != null) && (getSavedRefreshToken(context) != null)) {
                    refreshAccessToken(context, retrofitRemoteDataRepository, listener)
                } else {
                    requestNewAccessToken(context, retrofitRemoteDataRepository, listener)
                }

                return
            }
        }
    }

    /**
     * Sends the saved access token together with a RefreshTokenRequestObj made from the saved
     * refresh token and the stored username (or email) and decoded password. The repository
     * reports the outcome to the listener.
     */
    private fun refreshAccessToken(
        context: Context,
        retrofitRemoteDataRepository: RetrofitRemoteDataRepository,
        listener: TokenRequestListener
    ) {
        // The block runs only when an access token string is stored. Its return skips the failure
        // call below, so the listener hears either from the repository or from this method, never
        // both.
        getSavedAccessToken(context)?.let { access_token ->
            val refreshTokenObj = RefreshTokenRequestObj(
                getSavedRefreshToken(context),
                getInstance().getLoggedUsername(context),
                getInstance().getLoggedPassword(context)
            )

            retrofitRemoteDataRepository.refreshToken(
                access_token,
                refreshTokenObj,
                listener
            )
            return
        }
        // Reached only when no access token string is stored. The listener gets the authorization
        // error resource id at once, with no network call.
        listener.onRequestFailed(R.string.authorization_error_message)
    }

    /**
     * Builds the request from the context and the stored username (which falls back to email) and
     * the decoded password. Both values may be null when nothing is stored, and they are passed on
     * unchanged.
     */
    fun requestNewAccessToken(
        context: Context,
        retrofitRemoteDataRepository: RetrofitRemoteDataRepository,
        listener: TokenRequestListener
    ) {
        val tokenRequestObj =
            TokenRequestObj(
                context,
                getInstance().getLoggedUsername(context),
                getInstance().getLoggedPassword(context)
            )

        retrofitRemoteDataRepository.requestToken(tokenRequestObj, listener)
    }

    @Synchronized
    fun saveAccessToken(
        context: Context,
        tokenResponseObj: TokenResponseObj
    ) {
        SharedPreferencesManager.getInstance().updateStringSetting(
            WeakReference(context),
            "USER_PREF",
            "access_token",
            tokenResponseObj.access_token
        )

        // The same access token string is written a second time under "secondary_access_token". No
        // method in this class reads or deletes that key.
        SharedPreferencesManager.getInstance().updateStringSetting(
            WeakReference(context),
            "USER_PREF",
            "secondary_access_token",
            tokenResponseObj.access_token
        )

        // Turns the lifetime in seconds into an absolute expiry in milliseconds, which
        // getTokenResponse compares with the current time. Example: now 5,000,000 ms and
        // expires_in 3600 gives 5,000,000 + 3,600,000 = 8,600,000. The value is in milliseconds
        // despite the variable name.
        val currentDate = Calendar.getInstance()
        val dateInSeconds = currentDate.timeInMillis + tokenResponseObj.expires_in * 1000
        SharedPreferencesManager.getInstance().updateLongSetting(
            WeakReference(context),
            "USER_PREF",
            "access_token_issued_date",
            dateInSeconds
        )
        SharedPreferencesManager.getInstance().updateStringSetting(
            WeakReference(context),
            "USER_PREF",
            "refresh_token",
            tokenResponseObj.refresh_token
        )
    }

    /**
     * Clearing the cache makes the next requestAccessToken reread preferences. The device token
     * and device id are removed as well, but server_name and server_pass remain; deleteDeviceInfo
     * removes those.
     */
    fun deleteAccessToken(

        context: Context
    ) {
        accessToken = null
        SharedPreferencesManager.getInstance()
            .deletePref(WeakReference(context), "USER_PREF", "access_token")
        SharedPreferencesManager.getInstance()
            .deletePref(WeakReference(context), "USER_PREF", "access_token_issued_date")
        SharedPreferencesManager.getInstance()
            .deletePref(WeakReference(context), "USER_PREF", "refresh_token")

        SharedPreferencesManager.getInstance()
            .deletePref(WeakReference(context), "USER_PREF", "device_token")
        SharedPreferencesManager.getInstance()
            .deletePref(WeakReference(context), "USER_PREF", "device_id")
    }

    /**
     * Produces an Authorization header value from the stored, unexpired token. Example: a stored
     * token "abc" gives "Bearer abc". The result is null when the token is missing, empty or
     * expired.
     */
    fun getTokenString(context: Context): String? {
        val tokenResponseObj = getInstance().getTokenResponse(context)

        if (tokenResponseObj?.access_token != null && tokenResponseObj.access_token != "") {
            return "Bearer " + tokenResponseObj.access_token
        }
        return null
    }


    /**
     * Rebuilds a TokenResponseObj from three stored keys. expires_in is set to the stored absolute
     * expiry in milliseconds, not to the seconds value saveAccessToken received.
     */
    fun getTokenResponse(context: Context): TokenResponseObj? {
        var tokenResponseObj: TokenResponseObj? = null

        val tokenString =
            SharedPreferencesManager.getInstance()
                .getStringSetting(WeakReference(context), "USER_PREF", "access_token")
        // A missing expiry reads as -1, which is never greater than the current time, so a token
        // saved without an expiry counts as absent.
        val tokenDate =
            SharedPreferencesManager.getInstance()
                .getLongSetting(WeakReference(context), "USER_PREF", "access_token_issued_date", -1)
        val refreshTokenString =
            SharedPreferencesManager.getInstance()
                .getStringSetting(WeakReference(context), "USER_PREF", "refresh_token")

       val currentDate = Calendar.getInstance().timeInMillis

        // The comparison is strict: at the exact expiry millisecond the token already counts as
        // expired. The refresh token is copied even when it is null.
        if (tokenString != null && tokenDate > currentDate) {
            tokenResponseObj = TokenResponseObj()
            tokenResponseObj.access_token = tokenString
            tokenResponseObj.refresh_token = refreshTokenString
            tokenResponseObj.expires_in = tokenDate
        }

        return tokenResponseObj
    }

    /**
     * Pairs the given token with the decoded server name and password of the stored device
     * registration. The result is null whenever getDeviceRegistrationInfo finds the device id or
     * either encoded value missing.
     */
    fun createRefreshTokenObj(
        context: Context, refreshedToken: String
    ): RefreshTokenRequestObj? {
        val deviceRegInfo = getDeviceRegistrationInfo(context)
        if (deviceRegInfo != null) {
            return RefreshTokenRequestObj(refreshedToken, deviceRegInfo.servername, deviceRegInfo.serverpass)
        }
        return null
    }

    /**
     * Reads the "access_token" key through getSavedAccessToken and returns true for any non-empty
     * stored string, whatever its expiry.
     */
    fun hasRefreshToken(context: Context): Boolean {
        val refreshedToken =
            getSavedAccessToken(context)
        return if (refreshedToken == null || refreshedToken.isEmpty()) {
            false
        } else true
    }

    /**
     * Returns the raw stored access token without the expiry check that getTokenResponse applies.
     * requestAccessToken relies on this to find an expired token that can still be refreshed.
     */
    private fun getSavedAccessToken(context: Context): String? {
        val refreshToken =
            SharedPreferencesManager.getInstance()
                .getStringSetting(WeakReference(context), "USER_PREF", "access_token")
        return refreshToken
    }

    private fun getSavedRefreshToken(context: Context): String? {
        val refreshToken =
            SharedPreferencesManager.getInstance()
                .getStringSetting(WeakReference(context), "USER_PREF", "refresh_token")
        return refreshToken
    }

    /**
     * Each non-null argument overwrites its own key, and each null argument leaves the stored
     * value untouched, so this method can't clear a field; deleteUserCredentials does that. The
     * single-field savers below write the same keys the same way.
     */
    fun saveUserCredentials(
        context: Context,
        email: String?,
        pass: String?,
        username: String?,
        clientId: Long?,
        dateOfBirth: String?,
        gender: Int?,
        location: String?,
        readLanguage: String?
    ) {
        if (email != null) {
            SharedPreferencesManager.getInstance().updateStringSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_EMAIL_PREF_KEY,
                email
            )
        }
        // The password is stored only in encoded form. getLoggedPassword decodes it with the same
        // getServerProjectId() key, so both sides must use the same key for it to round-trip.
        if (pass != null) {
            val encPass =
                StringXORer.encode(
                    pass,
                    getServerProjectId()
                )
            SharedPreferencesManager.getInstance().updateStringSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_PASS_PREF_KEY,
                encPass
            )
        }

        if (username != null) {
            SharedPreferencesManager.getInstance().updateStringSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_USERNAME_PREF_KEY,
                username
            )
        }

        // The id is stored as a Long. getLoggedUserId reads it back with -1 as the default, and
        // isUserLoggedIn treats -1 as meaning no stored id.
        if (clientId != null) {
            SharedPreferencesManager.getInstance().updateLongSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_USER_ID_PREF_KEY,
                clientId
            )
        }

        if (gender != null) {
            SharedPreferencesManager.getInstance().updateIntSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_USER_GENDER_PREF_KEY,
                gender
            )
        }

        if (dateOfBirth != null) {
            SharedPreferencesManager.getInstance().updateStringSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_USER_DOB_PREF_KEY,
                dateOfBirth
            )
        }

        if (location != null) {
            SharedPreferencesManager.getInstance().updateStringSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_USER_LOCATION_PREF_KEY,
                location
            )
        }

        if (readLanguage != null) {
            SharedPreferencesManager.getInstance().updateStringSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_USER_READ_LANGUAGE_PREF_KEY,
                readLanguage
            )
        }
    }


    fun saveUserEmail(
        context: Context,
        email: String?
    ) {
        if (email != null) {
            SharedPreferencesManager.getInstance().updateStringSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_EMAIL_PREF_KEY,
                email
            )
        }
    }

    /**
     * Uses the same encoding as saveUserCredentials, so getLoggedPassword decodes a password saved
     * by either method.
     */
    fun saveUserPass(
        context: Context,
        pass: String?
    ) {
        if (pass != null) {
            val encPass =
                StringXORer.encode(
                    pass,
                    getServerProjectId()
                )
            SharedPreferencesManager.getInstance().updateStringSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_PASS_PREF_KEY,
                encPass
            )
        }
    }

    fun saveUserUsername(
        context: Context,
        username: String?
    ) {
        if (username != null) {
            SharedPreferencesManager.getInstance().updateStringSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_USERNAME_PREF_KEY,
                username
            )
        }
    }

    /**
     * Overwrites only the user id. A null id is ignored instead of deleting the stored one.
     */
    fun saveUserId(
        context: Context,
        clientId: Long?
    ) {
        if (clientId != null) {
            SharedPreferencesManager.getInstance().updateLongSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_USER_ID_PREF_KEY,
                clientId
            )
        }
    }

    fun saveUserDOB(
        context: Context,
        dateOfBirth: String?
    ) {
        if (dateOfBirth != null) {
            SharedPreferencesManager.getInstance().updateStringSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_USER_DOB_PREF_KEY,
                dateOfBirth
            )
        }
    }

    /**
     * Stored with updateIntSetting, so it must be read back with getIntSetting, as
     * getLoggedUserGender does.
     */
    fun saveUserGender(
        context: Context,
        gender: Int?
    ) {
        if (gender != null) {
            SharedPreferencesManager.getInstance().updateIntSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_USER_GENDER_PREF_KEY,
                gender
            )
        }
    }

    fun saveUserLocation(
        context: Context,
        location: String?
    ) {
        if (location != null) {
            SharedPreferencesManager.getInstance().updateStringSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_USER_LOCATION_PREF_KEY,
                location
            )
        }
    }

    fun saveUserReadLanguage(
        context: Context,
        readLanguage: String?
    ) {
        if (readLanguage != null) {
            SharedPreferencesManager.getInstance().updateStringSetting(
                WeakReference(context),
                "USER_PREF",
                LOGGED_USER_READ_LANGUAGE_PREF_KEY,
                readLanguage
            )
        }
    }


    /**
     * Returns -1 when no device id is stored. getDeviceRegistrationInfo treats -1 as meaning the
     * device is not registered.
     */
    fun getDeviceId(context: Context): Long {
        return (SharedPreferencesManager.getInstance().getLongSetting(
            WeakReference(context),
            "USER_PREF",
            "device_id",
            -1
        ))
    }

    fun getDeviceToken(context: Context): String? {
        return (SharedPreferencesManager.getInstance()
            .getStringSetting(WeakReference(context), "USER_PREF", "device_token"))
    }


    fun saveDeviceId(context: Context, deviceId: Long) {
        SharedPreferencesManager.getInstance()
            .updateLongSetting(WeakReference(context), "USER_PREF", "device_id", deviceId)
    }


    /**
     * Removes the id and the device token together but keeps the encoded server name and password.
     * deleteDeviceInfo calls this and then removes those two.
     */
    fun deleteDeviceId(context: Context) {
        SharedPreferencesManager.getInstance()
            .deletePref(WeakReference(context), "USER_PREF", "device_id")
        SharedPreferencesManager.getInstance()
            .deletePref(WeakReference(context), "USER_PREF", "device_token")
    }

    fun saveDeviceToken(context: Context, deviceToken: String) {
        SharedPreferencesManager.getInstance()
            .updateStringSetting(WeakReference(context), "USER_PREF", "device_token", deviceToken)
    }

    /**
     * The device id is stored as plain text, while the server name and password are stored
     * encoded. The device token is not written here; saveDeviceToken stores it separately.
     */
    fun saveDeviceInfo(context: Context, deviceRegistration: DeviceRegistration) {
        saveDeviceId(context, deviceRegistration.device)
        val encServerName =
            StringXORer.encode(
                deviceRegistration.servername,
                getServerProjectId()
            )
        val encServerPass =
            StringXORer.encode(
                deviceRegistration.serverpass,
                getServerProjectId()
            )
        SharedPreferencesManager.getInstance().updateStringSetting(
            WeakReference(context),
            "USER_PREF",
            "server_name",
            encServerName
        )
        SharedPreferencesManager.getInstance().updateStringSetting(
            WeakReference(context),
            "USER_PREF",
            "server_pass",
            encServerPass
        )
    }


    /**
     * Calls deleteDeviceId first, so afterwards getDeviceRegistrationInfo returns null and
     * createRefreshTokenObj returns null.
     */
    fun deleteDeviceInfo(context: Context) {
        deleteDeviceId(context)
        SharedPreferencesManager.getInstance()
            .deletePref(WeakReference(context), "USER_PREF", "server_name")
        SharedPreferencesManager.getInstance()
            .deletePref(WeakReference(context), "USER_PREF", "server_pass")
    }


    /**
     * Returns a registration only when the device id is not -1 and both encoded server values are
     * stored. The values are decoded with the same key saveDeviceInfo used. In every other case
     * the result is null.
     */
    fun getDeviceRegistrationInfo(context: Context): DeviceRegistration? {
        var deviceRegistration: DeviceRegistration? = null
        val encServerName =
            SharedPreferencesManager.getInstance()
                .getStringSetting(WeakReference(context), "USER_PREF", "server_name")
        val encServerPass =
            SharedPreferencesManager.getInstance()
                .getStringSetting(WeakReference(context), "USER_PREF", "server_pass")
        if (getDeviceId(context) != -1L && encServerName != null && encServerPass != null) {
            deviceRegistration =
                (DeviceRegistration(
                    getDeviceId(context),
                    StringXORer.decode(
                        encServerName,
                        getServerProjectId()
                    ),
                    StringXORer.decode(
                        encServerPass,
                        getServerProjectId()
                    )
                ))
        }
        return deviceRegistration
    }

    /**
     * Returns false only when neither a username nor an email is stored and the user id is -1.
     * Because getLoggedUsername falls back to email, a stored email alone counts as logged in.
     */
    fun isUserLoggedIn(context: Context): Boolean {
        return !(getLoggedUsername(context) == null && getLoggedUserId(context) == -1L)
    }

    /**
     * If no username is stored, the stored email is returned instead, so callers that build token
     * requests may send an email as the username.
     */
    fun getLoggedUsername(context: Context): String? {
        val username = SharedPreferencesManager.getInstance()
            .getStringSetting(WeakReference(context), "USER_PREF", LOGGED_USERNAME_PREF_KEY)
        return if (username != null) {
            username
        } else getLoggedEmail(context)
    }


    /**
     * A stored empty string is treated like a missing password and gives null instead of a decoded
     * empty value.
     */
    fun getLoggedPassword(context: Context): String? {
        val encPass =
            SharedPreferencesManager.getInstance()
                .getStringSetting(WeakReference(context), "USER_PREF", LOGGED_PASS_PREF_KEY)
        if (encPass != null && encPass.isNotEmpty()) {
            return StringXORer.decode(
                encPass,
                getServerProjectId()
            )
        }
        return null
    }

    fun getLoggedEmail(context: Context): String? {
        return SharedPreferencesManager.getInstance()
            .getStringSetting(WeakReference(context), "USER_PREF", LOGGED_EMAIL_PREF_KEY)
    }

    fun getLoggedUserGender(context: Context): Int? {
        return SharedPreferencesManager.getInstance()
            .getIntSetting(WeakReference(context), "USER_PREF", LOGGED_USER_GENDER_PREF_KEY)
    }

    fun getLoggedUserLocation(context: Context): String? {
        return SharedPreferencesManager.getInstance()
            .getStringSetting(WeakReference(context), "USER_PREF", LOGGED_USER_LOCATION_PREF_KEY)
    }

    fun getLoggedUserDOB(context: Context): String? {
        return SharedPreferencesManager.getInstance()
            .getStringSetting(WeakReference(context), "USER_PREF", LOGGED_USER_DOB_PREF_KEY)
    }

    /**
     * The result depends on the order of the when branches below. A saved code contained in more
     * than one resource string takes the first match, and a code that matches none is returned
     * unchanged.
     */
    fun getLoggedUserReadingLanguage(context: Context?): String {
        var languageCode = SharedPreferencesManager.getInstance()
            .getStringSetting(WeakReference(context), "USER_PREF", LOGGED_USER_READ_LANGUAGE_PREF_KEY)

        // A saved code is replaced by the first language resource string that contains it
        if (languageCode != null && context != null) {
            when {
                context.getString(R.string.not_translatable_nor2).contains(languageCode) -> {
                    languageCode = context.getString(R.string.not_translatable_nor2)
                }
                context.getString(R.string.not_translatable_est).contains(languageCode) -> {
                    languageCode = context.getString(R.string.not_translatable_est)
                }
                context.getString(R.string.not_translatable_lav).contains(languageCode) -> {
                    languageCode = context.getString(R.string.not_translatable_lav)
                }
                context.getString(R.string.not_translatable_uzb).contains(languageCode) -> {
                    languageCode = context.getString(R.string.not_translatable_uzb)
                }
                context.getString(R.string.not_translatable_aze).contains(languageCode) -> {
                    languageCode = context.getString(R.string.not_translatable_aze)
                }
                context.getString(R.string.not_translatable_msa).contains(languageCode) -> {
                    languageCode = context.getString(R.string.not_translatable_msa)
                }
                context.getString(R.string.not_translatable_ara).contains(languageCode) -> {
                    languageCode = context.getString(R.string.not_translatable_ara)
                }
                context.getString(R.string.not_translatable_orm).contains(languageCode) -> {
                    languageCode = context.getString(R.string.not_translatable_orm)
                }
                context.getString(R.string.not_translatable_swa).contains(languageCode) -> {
                    languageCode = context.getString(R.string.not_translatable_swa)
                }
                context.getString(R.string.not_translatable_fas).contains(languageCode) -> {
                    languageCode = context.getString(R.string.not_translatable_fas)
                }
            }
            return languageCode
        }

        // With a non-null context, this line is reached only when nothing is saved, and the
        // English resource is used. With a null context, the stored value passes through as it was
        // read.
        if ((languageCode == null || languageCode == "vls") && context != null) {
            languageCode = context.getString(R.string.not_translatable_eng)
        }
        return languageCode
    }

    /**
     * Defaults to DEFAULT_USER_ID (-1) when no id is stored. isUserLoggedIn depends on that
     * default.
     */
    fun getLoggedUserId(context: Context): Long {
        return SharedPreferencesManager.getInstance().getLongSetting(
            WeakReference(context),
            "USER_PREF",
            LOGGED_USER_ID_PREF_KEY,
            DEFAULT_USER_ID.toLong()
        )
    }

    /**
     * Only unsubscribes from topics, using whatever context the reference still holds. Tokens,
     * credentials and device data stay stored until deleteAllUserData or the individual delete
     * methods run.
     */
    fun logout(context: WeakReference<Context>) {
        UserSubscriptionsUtils.unsubscribeFromTopics(context.get())
    }

    /**
     * Clears the local database, then the credential, device and token keys one by one, then calls
     * deletePref with only the "USER_PREF" and "SAVE_BUNDLE_SHARED_PREF" file names and no key.
     * Between those calls it runs the app-wide and Facebook cleanup helpers.
     */
    fun deleteAllUserData(
        context: Context,
        localDataRepository: LocalDataRepository
    ) {
        localDataRepository.clearDatabase()
        deleteUserCredentials(context)
        deleteDeviceInfo(context)
        getInstance().deleteAccessToken(context)
        SharedPreferencesManager.getInstance().deletePref(
            WeakReference(context),
            "USER_PREF"
        )
        AppUtils.deleteUserData(context)
        SharedPreferencesManager.getInstance().deletePref(
            WeakReference(context),
            "SAVE_BUNDLE_SHARED_PREF"
        )
        FacebookUtils.deleteFacebookData(context)
    }

    /**
     * Removes every key saveUserCredentials writes, plus the saved profile JSON. Tokens, device
     * data and the adult-content flag are left in place.
     */
    fun deleteUserCredentials(context: Context) {
        SharedPreferencesManager.getInstance().deletePref(
            WeakReference(context),
            "USER_PREF",
            LOGGED_EMAIL_PREF_KEY
        )
        SharedPreferencesManager.getInstance().deletePref(
            WeakReference(context),
            "USER_PREF",
            LOGGED_PASS_PREF_KEY
        )
        SharedPreferencesManager.getInstance().deletePref(
            WeakReference(context),
            "USER_PREF",
            LOGGED_USERNAME_PREF_KEY
        )
        SharedPreferencesManager.getInstance().deletePref(
            WeakReference(context),
            "USER_PREF",
            LOGGED_USER_ID_PREF_KEY
        )
        SharedPreferencesManager.getInstance().deletePref(
            WeakReference(context),
            "USER_PREF",
            LOGGED_USER_DOB_PREF_KEY
        )
        SharedPreferencesManager.getInstance().deletePref(
            WeakReference(context),
            "USER_PREF",
            LOGGED_USER_LOCATION_PREF_KEY
        )
        SharedPreferencesManager.getInstance().deletePref(
            WeakReference(context),
            "USER_PREF",
            LOGGED_USER_READ_LANGUAGE_PREF_KEY
        )
        SharedPreferencesManager.getInstance().deletePref(
            WeakReference(context),
            "USER_PREF",
            LOGGED_USER_GENDER_PREF_KEY
        )
        SharedPreferencesManager.getInstance().deletePref(
            WeakReference(context),
            "USER_PREF",
            USER_PROFILE_PREF_KEY
        )
    }

    /**
     * The event is posted before the JSON is written. A subscriber that calls getSavedUserProfile
     * while handling it on the posting thread still gets the previously saved profile.
     */
    fun saveUserProfile(context: Context, profile: Profile) {
        EventBus.getDefault().post(RefreshProfileDetailsEvent(profile))
        val profileStr = AppUtils.convertObjToJsonString(
            profile,
            Profile::class.java
        )
        SharedPreferencesManager.getInstance()
            .updateStringSetting(WeakReference(context), "USER_PREF", USER_PROFILE_PREF_KEY, profileStr)
    }

    /**
     * Returns null when no profile JSON is stored. Otherwise the JSON written by saveUserProfile
     * is converted back into a Profile.
     */
    fun getSavedUserProfile(context: Context): Profile? {
        var profile: Profile? = null
        val savedProfile: String? = SharedPreferencesManager.getInstance()
            .getStringSetting(WeakReference(context), "USER_PREF", USER_PROFILE_PREF_KEY)
        if (savedProfile != null) {
            profile = AppUtils.convertJsonToObjString(
                savedProfile,
                Profile::class.java
            ) as Profile
        }
        return profile
    }

    /**
     * The flag is only ever set to true here. deleteUserCredentials leaves it, so it survives a
     * credential wipe but not deleteAllUserData's file-level delete of "USER_PREF".
     */
    fun setAdultContentWarningShowed(context: Context) {
        SharedPreferencesManager.getInstance()
            .updateBooleanSetting(WeakReference(context), "USER_PREF", USER_ADULT_CONTENT_WARNING_PREF_KEY, true)
    }

    fun getAdultContentWarningShowed(context: Context): Boolean {
        return SharedPreferencesManager.getInstance()
            .getBooleanSetting(WeakReference(context), "USER_PREF", USER_ADULT_CONTENT_WARNING_PREF_KEY)
    }

    /**
     * Every StringXORer encode and decode in this class uses this value, so stored passwords and
     * server credentials decode correctly only while it stays the same.
     */
    fun getServerProjectId(): String {
        return SERVER_PROJECT_ID
    }

    /**
     * Holds the shared instance, the preference key names and the default user id. The constructor
     * is still public, so an AuthUtils created directly has its own accessToken cache that is
     * separate from the shared one.
     */
    companion object {

        private var instance: AuthUtils? = null
        private const val TAG = "AuthUtils"
        private val LOGGED_USERNAME_PREF_KEY = "LOGGED_USERNAME_PREF_KEY"
        private val LOGGED_EMAIL_PREF_KEY = "LOGGED_EMAIL_PREF_KEY"
        private val LOGGED_PASS_PREF_KEY = "LOGGED_PASS_PREF_KEY"
        private val LOGGED_USER_ID_PREF_KEY = "LOGGED_USER_ID_PREF_KEY"
        private val LOGGED_USER_DOB_PREF_KEY = "LOGGED_USER_DOB_PREF_KEY"
        private val LOGGED_USER_LOCATION_PREF_KEY = "LOGGED_USER_LOCATION_PREF_KEY"
        private val LOGGED_USER_READ_LANGUAGE_PREF_KEY = "LOGGED_USER_READ_LANGUAGE_PREF_KEY"
        private val LOGGED_USER_GENDER_PREF_KEY = "LOGGED_USER_GENDER_PREF_KEY"
        private val USER_ADULT_CONTENT_WARNING_PREF_KEY = "USER_ADULT_CONTENT_WARNING_PREF_KEY"
        private val USER_PROFILE_PREF_KEY = "USER_PROFILE_PREF_KEY"

        /**
         * This is the key passed to every StringXORer call through getServerProjectId.
         */
        private const val SERVER_PROJECT_ID = "YOUR_SERVER_PROJECT_ID"

        /**
         * -1 is the stored-id value meaning no user. getLoggedUserId returns it as the default and
         * isUserLoggedIn compares against it.
         */
        private const val DEFAULT_USER_ID = -1

        @Synchronized
        fun getInstance(): AuthUtils {
            if (instance == null) {
                instance = AuthUtils()
            }
            return instance as AuthUtils
        }
    }
}
