/*
 * Callback pair reporting an image save result, with the saved path on success.
 */
package com.elbetra.sweekandroid.utils.imageLoading;

public interface OnImageSavedListener {
    void onImageSavedSuccess(String imagePath);
    void onImageSavedFailed();
}
