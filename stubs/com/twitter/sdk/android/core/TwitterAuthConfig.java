/*
 * Stand-in for Twitter Kit's TwitterAuthConfig (com.twitter.sdk.android.core), which is not
 * served: written from this app's calls, not the real library.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
