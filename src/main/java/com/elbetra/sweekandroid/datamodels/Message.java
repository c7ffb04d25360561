/*
 * Holds a chat message sent to or received from another user, serialized with Gson. A new message
 * takes its sender from the logged-in user and stores its creation time in seconds, while id and
 * conversationId stay 0 and null unless filled by deserialization. Read state is not a field. It
 * is kept per conversation through AppUtils, so marking one message read or unread changes it for
 * the whole conversation.
 */
package com.elbetra.sweekandroid.datamodels;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.utils.AppUtils;
import com.elbetra.sweekandroid.utils.AuthUtils;

import java.util.Date;

public class Message {

    @Expose
    private int id;

    @Expose
    @SerializedName("conversation")
    private String conversationId;

    @Expose
    @SerializedName("create_time")
    private long createdTime = new Date().getTime() / 1000;

    @Expose
    @SerializedName("user_ref_destination")
    private long destinationUserRef;

    @Expose
    @SerializedName("user_ref_sender")
    private long senderUserRef;

    @Expose
    private String message;

    @Expose
    @SerializedName("senderprofile")
    private Profile profile;


    public Message(Context context, long destinationUserRef, String message) {
        this.destinationUserRef = destinationUserRef;
        this.senderUserRef = AuthUtils.Companion.getInstance().getLoggedUserId(context);
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public long getCreatedTime() {
        // Converts back to milliseconds, so the stored 1234 returns 1,234,000; any sub-second part
        // is lost.
        return createdTime * 1000;
    }

    public long getDestinationUserRef() {
        return destinationUserRef;
    }

    public long getSenderUserRef() {
        return senderUserRef;
    }

    public String getMessage() {
        return message;
    }

    public String getConversationId() {
        return conversationId;
    }

    public boolean isMyMessage(Context context) {
        // A message counts as the user's own only while someone is logged in and their id equals
        // the sender's.
        return (AuthUtils.Companion.getInstance().isUserLoggedIn(context) && (AuthUtils.Companion.getInstance().getLoggedUserId(context) == senderUserRef));
    }

    public boolean isUnread(Context context) {
        // The user's own messages are never unread; any other message is unread until its
        // conversation is marked read in AppUtils.
        return !((senderUserRef == AuthUtils.Companion.getInstance().getLoggedUserId(context)) || AppUtils.isConversationWithUserRead(context, conversationId));
    }

    public void setIsRead(Context context) {
        AppUtils.setConversationWithUserRead(context, conversationId);
    }

    public void setIsUnread(Context context) {
        AppUtils.setConversationWithUserUnread(context, conversationId);
    }

    public Profile getProfile() {
        return profile;
    }
}
