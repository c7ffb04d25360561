/*
 * Maps a new-conversation push payload, taking the conversation id from the conversation key and a
 * username from the username key.
 */
package com.elbetra.sweekandroid.datasource.network.gcm.messages.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewConversationObject {

    @Expose
    @SerializedName("conversation")
    private String conversationId;

    @Expose
    @SerializedName("username")
    private String username;


    public String getConversationId() {
        return conversationId;
    }

    public String getUsername() {
        return username;
    }

}
