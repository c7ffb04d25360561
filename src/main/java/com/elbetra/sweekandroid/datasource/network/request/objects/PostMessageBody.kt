package com.elbetra.sweekandroid.datasource.network.request.objects

import com.google.gson.annotations.SerializedName

/**
 * Body class for post message http request.
 */
/**
 * Constructor.
 *
 * @param message  send message.
 * @param clientId client id of the message.
 */
class PostMessageBody(val message: String, @SerializedName("clientid")
val clientId: String)
