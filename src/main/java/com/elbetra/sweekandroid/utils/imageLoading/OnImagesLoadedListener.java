/*
 * Callback pair reporting whether a batch of images loaded or failed.
 */
package com.elbetra.sweekandroid.utils.imageLoading;

public interface OnImagesLoadedListener {
    void onImagesLoadedSuccess();
    void onImagesLoadedError();
}
