/*
 * Handles the result of a Facebook login started from MyWorksFragment. When the login yields an
 * access token, the token is stored on the device and exchanged with the backend for the app's own
 * token. The backend's failure and success paths, a cancelled login and a login error all end by
 * calling loadItems on the fragment.
 */
package com.elbetra.sweekandroid.ui.fragments.writing

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.elbetra.sweekandroid.datamodels.LoginWithFbObject
import com.elbetra.sweekandroid.datamodels.TokenResponseObj
import com.elbetra.sweekandroid.datasource.network.listeners.TokenRequestListener
import com.elbetra.sweekandroid.utils.AuthUtils
import com.elbetra.sweekandroid.utils.FacebookUtils
import com.elbetra.sweekandroid.utils.logger.SLog

class MyWorksFragmentLoginCallbackClosure(private val fragment: MyWorksFragment) : FacebookCallback<LoginResult> {


    override fun onSuccess(loginResult: LoginResult) {
        val accessToken = loginResult.accessToken
        // The save and the backend request happen only when the result carries an access token;
        // otherwise this method does nothing.
        accessToken?.let {
            FacebookUtils.saveFbAccessToken(fragment.activity,
                    accessToken)
            // Sends the Facebook token string to the backend. Both failure overloads still reload
            // the fragment's items so the screen does not wait on a failed exchange.
            fragment.retrofitRemoteDataRepository.loginWithFb(LoginWithFbObject(fragment.activity, accessToken.token),
                    object : TokenRequestListener() {
                        override fun onRequestFailed(message: String) {
                            SLog.d(javaClass.name, message)
                            fragment.loadItems()
                        }

                        // This overload receives a string resource id, which is resolved through
                        // the fragment before logging.
                        override fun onRequestFailed(message: Int) {
                            SLog.d(javaClass.name, fragment.getString(message))
                            fragment.loadItems()
                        }

                        override fun onRequestSuccess(obj: TokenResponseObj) {
                            // The backend token is saved before loadItems runs.
                            AuthUtils.getInstance().saveAccessToken(fragment.context!!,
                                    obj)
                            fragment.loadItems()
                        }
                    })
        }
    }

    /**
     * A cancelled or failed login still loads items, only without new credentials.
     */
    override fun onCancel() {
        fragment.loadItems()
    }

    override fun onError(exception: FacebookException) {
        exception.printStackTrace()
        fragment.loadItems()
    }
}
