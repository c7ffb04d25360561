/*
 * Turns a failed token request's Throwable into a user-facing message and hands it to one of two
 * subclass callbacks: a String for server or exception text, or an Int string resource as the
 * fallback.
 */
package com.elbetra.sweekandroid.datasource.network.listeners

import com.elbetra.sweekandroid.R
import com.elbetra.sweekandroid.datamodels.BadRequestResponse
import com.elbetra.sweekandroid.datamodels.TokenResponseObj
import com.google.gson.Gson

import retrofit2.HttpException

abstract class TokenRequestListener : RequestListener<TokenResponseObj> {
    override fun onRequestFailed(error: Throwable) {
        error.printStackTrace()
        if (error is HttpException) {
            try {
                // A missing response or body, or JSON that does not parse as BadRequestResponse,
                // throws and drops to the catch below.
                val errorReponse = Gson().fromJson(error.response()!!.errorBody()!!.string(), BadRequestResponse::class.java)
                val message = errorReponse.message
                onRequestFailed(message)
            } catch (e: Exception) {
                onRequestFailed(R.string.invalid_credentials)
            }
        } else {
            // For non-HTTP errors, toString() stands in when there is no localized message.
            onRequestFailed(error.localizedMessage ?: error.toString())
        }
    }

    abstract fun onRequestFailed(message: Int)

    abstract fun onRequestFailed(message: String)
}
