/*
 * Stand-in for SupportRenderScriptBlur (com.eightbitlab.supportrenderscriptblur), which is not
 * served: written from this app's calls, not the real library. Blurs nothing.
 */
package com.eightbitlab.supportrenderscriptblur;

import android.content.Context;

import eightbitlab.com.blurview.BlurAlgorithm;

public class SupportRenderScriptBlur implements BlurAlgorithm {

    public SupportRenderScriptBlur(Context context) {
    }
}
