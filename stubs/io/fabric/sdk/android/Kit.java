/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), which is not served: written from this
 * app's calls, not the real library. The kits passed to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
