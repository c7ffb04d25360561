/*
 * Holds the reply to posting a message: the sender text and the conversation id. The JSON key for
 * the sender contains a space, "message from".
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessagePostResult {

    @Expose
    @SerializedName("message from")
    private String messageFrom;

    @Expose
    @SerializedName("conversation")
    private String conversationId;

    public MessagePostResult (String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public String getConversationId() {
        return conversationId;
    }
}
