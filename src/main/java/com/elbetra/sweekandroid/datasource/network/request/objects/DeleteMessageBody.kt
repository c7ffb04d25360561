package com.elbetra.sweekandroid.datasource.network.request.objects

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson request class for deleting a message.
 */
/**
 * Constructor.
 *
 * @param conversationId server id of selected conversation.
 */
class DeleteMessageBody(@field:Expose
                        @field:SerializedName("id")
                        private val conversationId: String)
