/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), which is not served: written from this
 * app's calls, not the real library. Twitter sharing can't be had here; there is nothing to set up.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
