/*
 * Callback pair reporting a bitmap save result, with the bitmap on success.
 */
package com.elbetra.sweekandroid.utils.imageLoading;

import android.graphics.Bitmap;

public interface OnBitmapSavedListener {
    void onBitmapSavedSuccess(Bitmap bitmap);
    void onBitmapSavedFailed();
}
