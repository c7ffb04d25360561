/*
 * A push topic subscription identified by a topic name, plus a counter and an activation flag kept
 * only in memory. The factories build topic names for a story or a profile from its server id and
 * device, and return null when given null.
 */
package com.elbetra.sweekandroid.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elbetra.sweekandroid.utils.AppUtils;

import java.io.Serializable;

public class Subscription implements Serializable {

    /**
     * Filled with the server id and the device in that order, joined by an underscore.
     */
    public static final String SUBSCRIPTION_FORMAT = "%s_%s";
    public static final String STORY_SUBSCRIPTION = AppUtils.getSubscriptionBase() + "%story%";
    public static final String PROFILE_SUBSCRIPTION = AppUtils.getSubscriptionBase() + "%profile%";

    /**
     * The only serialized field; counter and isActivated are not exposed to JSON.
     */
    @Expose
    @SerializedName("topic_name")
    private String topicName;
    private int counter;
    private boolean isActivated;

    /**
     * The counter starts at 1, and incrementCounter and decreaseCounter move it by one with no
     * bound. isActivated starts false.
     */
    public Subscription(String topic) {
        topicName = topic;
        counter = 1;

    }


    /**
     * The "%story%" prefix is concatenated after String.format runs, so its percent signs stay
     * literal. For server id 5 and device 7, the topic is the base, then "%story%", then "5_7".
     */
    public static Subscription createStoryTopicSubscription(Story story) {
        String topic = null;
        if (story != null) {
            topic = Subscription.STORY_SUBSCRIPTION + String.format(SUBSCRIPTION_FORMAT,
                    story.getServerId(), story.getDevice());
            return new Subscription(topic);
        }

        return null;
    }


    /**
     * Same scheme as createStoryTopicSubscription, using the "%profile%" prefix and the profile's
     * server id and device.
     */
    public static Subscription createProfileTopicSubscription(Profile profile) {
        String topic = null;
        if (profile != null) {
            topic = Subscription.PROFILE_SUBSCRIPTION + String.format(SUBSCRIPTION_FORMAT,
                    profile.getServerId(), profile.getDevice());
            return new Subscription(topic);
        }

        return null;
    }


    public String getTopicName() {
        return topicName;
    }

    public int getCounter() {
        return counter;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public void setIsActivated(boolean activated) {
        isActivated = activated;
    }

    public void incrementCounter() {
        this.counter++;
    }

    public void decreaseCounter() {
        this.counter--;
    }

}
