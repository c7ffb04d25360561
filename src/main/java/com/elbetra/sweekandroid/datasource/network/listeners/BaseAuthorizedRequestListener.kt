/*
 * Turns a failed request into a PostResult for onRequestFailure, except when a 401 or 403 arrives
 * and isRetry is false: then it re-authorizes and calls onReauthorizedRetry once a new app token
 * comes back. FacebookUtils.isUserLoggedWithFacebook picks one of two paths. One is a fresh
 * Facebook login whose token is exchanged through loginWithFb; the other is
 * AuthUtils.requestNewAccessToken. Both paths read the fields set by one of the three
 * constructors, and the Facebook path needs a CallbackManager plus an activity or fragment. A
 * listener built with isRetry true reports 401 and 403 as ordinary failures.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.elbetra.sweekandroid.datamodels.LoginWithFbObject
import com.elbetra.sweekandroid.datamodels.PostResult
import com.elbetra.sweekandroid.datamodels.TokenResponseObj
import com.elbetra.sweekandroid.datasource.network.api.RetrofitRemoteDataRepository
import com.elbetra.sweekandroid.utils.AuthUtils
import com.elbetra.sweekandroid.utils.FacebookUtils
import java.io.IOException
import retrofit2.HttpException

abstract class BaseAuthorizedRequestListener<T> : RequestListener<T> {
    /**
     * Used for saving tokens, resolving message ids and the Facebook login check; it is null if
     * the fragment constructor ran while the fragment had no context.
     */
    private var context: Context? = null
    private var activity: AppCompatActivity? = null
    private var callbackManager: CallbackManager? = null
    /**
     * When true, 401 and 403 go straight to onRequestFailure instead of starting re-authorization.
     */
    private var isRetry: Boolean = false
    private var fragment: Fragment? = null
    private lateinit var retrofitRemoteDataRepository: RetrofitRemoteDataRepository

    /**
     * Context-only form: callbackManager, activity and fragment stay null, so the Facebook path
     * ends in a Not authorized failure while the token-refresh path still runs.
     */
    constructor(retrofitRemoteDataRepository: RetrofitRemoteDataRepository, context: Context, isRetry: Boolean) {
        this.context = context
        this.isRetry = isRetry
        this.retrofitRemoteDataRepository=retrofitRemoteDataRepository
    }

    /**
     * The activity serves both as the context and as the host that launches the Facebook login
     * screen.
     */
    constructor(retrofitRemoteDataRepository: RetrofitRemoteDataRepository, callbackManager: CallbackManager, activity: AppCompatActivity, isRetry: Boolean) {
        this.context = activity
        this.activity = activity
        this.callbackManager = callbackManager
        this.isRetry = isRetry
        this.retrofitRemoteDataRepository=retrofitRemoteDataRepository
    }

    /**
     * The context is read from the fragment once, at construction, so it is null if the fragment
     * is not attached then.
     */
    constructor(retrofitRemoteDataRepository: RetrofitRemoteDataRepository, callbackManager: CallbackManager, fragment: Fragment, isRetry: Boolean) {
        this.context = fragment.context
        this.fragment = fragment
        this.callbackManager = callbackManager
        this.isRetry = isRetry
        this.retrofitRemoteDataRepository=retrofitRemoteDataRepository
    }

    /**
     * Called after either re-authorization path receives a new app token.
     */
    abstract fun onReauthorizedRetry()

    /**
     * Receives every failure this class reports, whether it comes from the original request or
     * from a failed re-authorization.
     */
    abstract fun onRequestFailure(postResult: PostResult)

    /**
     * Examples: HTTP 401 with isRetry false starts re-authorization; the same 401 with isRetry
     * true gives PostResult(message); 406 gives PostResult(406); an IOException gives the
     * NO_NETWORK_ERROR string; any other throwable gives its message.
     */
    override fun onRequestFailed(throwable: Throwable) {
        throwable.printStackTrace()

        if (throwable is HttpException) {
            // An HttpException may carry no response, and without a status code it is reported by
            // its message alone.
            if (throwable.response() == null) {
                onRequestFailure(PostResult(throwable.message))
            } else {
                val statusCode = throwable.response()!!.code()
                if (!isRetry && (statusCode == FORBIDDEN_STATUS_CODE|| statusCode == UNAUTHORIZED_STATUS_CODE)) {
                    // Token expired...
                    onUnauthorizedFailure()
                } else {
                    // For 406 the numeric status code is handed on instead of the message text.
                    if (statusCode == NOT_ACCEPTABLE_ERROR_CODE) {
                        onRequestFailure(PostResult(statusCode))
                    }
                    else {
                        onRequestFailure(PostResult(throwable.message))
                    }
                }
            }
        } else if (throwable is IOException) {
            onRequestFailure(PostResult("NO_NETWORK_ERROR"))
        } else {
            onRequestFailure(PostResult(throwable.message))
        }
    }

    /**
     * Users signed in through Facebook get a new Facebook login; all others get a token refresh
     * through AuthUtils.
     */
    private fun onUnauthorizedFailure() {

        if (FacebookUtils.isUserLoggedWithFacebook(context)) {
            reloginWithFacebook()
        } else {
            requestNewToken()
        }
    }

    private fun requestNewToken() {
        // With no context, no token request is made, so neither onReauthorizedRetry nor
        // onRequestFailure is called.
        if (context != null) {
            val authUtils = AuthUtils.getInstance()
            authUtils.requestNewAccessToken(context!!,retrofitRemoteDataRepository,object :
                    TokenRequestListener() {
                override fun onRequestSuccess(response: TokenResponseObj) {
                    //save rcv token
                    if (context != null) {
                        authUtils.saveAccessToken(context!!, response)
                    }
                    onReauthorizedRetry()
                }

                // A message resource id is turned into text only while a context is available.
                override fun onRequestFailed(messageId: Int) {
                    if (context != null) {
                        onRequestFailure(PostResult(context!!.getString(messageId)))
                    }
                }

                override fun onRequestFailed(message: String) {
                    onRequestFailure(PostResult(message))
                }

            })
        }
    }

    /**
     * Receives the result of the Facebook login started in reloginWithFacebook, through the
     * CallbackManager it is registered on there.
     */
    private val loginCallbackForPostComment = object : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            val accessToken = loginResult.accessToken
            // A missing access token or context ends the flow here without calling any listener
            // method.
            if (accessToken != null && context != null) {
                FacebookUtils.saveFbAccessToken(
                    context,
                    accessToken
                )

                // Exchanges the Facebook token for the app's own token, which is saved before
                // onReauthorizedRetry runs.
                retrofitRemoteDataRepository.loginWithFb(
                    LoginWithFbObject(
                        context,
                        accessToken.token
                    ), object : TokenRequestListener() {
                        override fun onRequestSuccess(response: TokenResponseObj) {
                            if (context != null) {
                                AuthUtils.getInstance()
                                    .saveAccessToken(context!!, response)
                            }
                            onReauthorizedRetry()
                        }

                        override fun onRequestFailed(messageId: Int) {
                            onRequestFailure(PostResult(context!!.getString(messageId)))
                        }

                        override fun onRequestFailed(message: String) {
                            onRequestFailure(PostResult(message))
                        }
                    }
                )

            }
        }

        // Cancelling the login and SDK errors both produce the same Not authorized result.
        override fun onCancel() {
            onRequestFailure(PostResult("Not authorized"))
        }

        override fun onError(exception: FacebookException) {
            exception.printStackTrace()
            onRequestFailure(PostResult("Not authorized"))
        }
    }

    private fun reloginWithFacebook() {
        try {
            // The Facebook login needs a CallbackManager and a host to launch from, so listeners
            // built with only a context fail here.
            if (callbackManager != null && (activity != null || fragment != null)) {
                LoginManager.getInstance().registerCallback(
                    callbackManager!!,
                    loginCallbackForPostComment
                )
                // Ends the current Facebook session before the new login is started.
                LoginManager.getInstance().logOut()
                // The fragment form launches the login from the fragment; otherwise the activity
                // launches it.
                if (fragment != null) {
                    LoginManager.getInstance().logInWithReadPermissions(
                        fragment,
                        FacebookUtils.getFacebookPermissionsList()
                    )
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(
                        activity!!,
                        FacebookUtils.getFacebookPermissionsList()
                    )
                }
            } else {
                onRequestFailure(PostResult("Not authorized"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onRequestFailure(PostResult("Not authorized"))
        }

    }

    /**
     * HTTP status codes that onRequestFailed checks.
     */
    private companion object {
        const val FORBIDDEN_STATUS_CODE = 403
        const val UNAUTHORIZED_STATUS_CODE = 401
        const val NOT_ACCEPTABLE_ERROR_CODE = 406
    }
}
