/*
 * Stand-in for Twitter Kit's TwitterCore (com.twitter.sdk.android.core), which is not served:
 * written from this app's calls, not the real library.
 */
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {

    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
