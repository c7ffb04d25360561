/*
 * Stand-in for Appodeal's NativeAd (com.appodeal.ads.NativeAd), which is not served: written
 * from this app's calls, not the real library. No ad ever exists, so it has no members.
 */
package com.appodeal.ads;

public interface NativeAd {
}
