/*
 * Loads a picked image off the main thread, crops it to a portrait 2:3 shape, and hands the result
 * or a failure to a listener on the main thread. doInBackground produces the bitmap, and
 * onPostExecute picks the success or failure callback by whether that bitmap is null.
 */
package com.elbetra.sweekandroid.ui.fragments.writing;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;

import com.elbetra.sweekandroid.utils.HomePictureGalleryLoader;
import com.elbetra.sweekandroid.utils.imageLoading.OnBitmapSavedListener;

public class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

    private OnBitmapSavedListener listener;
    private ContentResolver contentResolver;
    private Uri selectedImageUri;

    public LoadImageTask(Uri uri, ContentResolver resolver, OnBitmapSavedListener listener) {
        this.selectedImageUri = uri;
        this.contentResolver = resolver;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        HomePictureGalleryLoader galleryLoader = new HomePictureGalleryLoader(selectedImageUri, contentResolver);
        try {
            // Any exception here, including a null bitmap failing on getWidth, falls to the outer
            // catch and yields null.
            Bitmap bitmap = galleryLoader.getBitmap(true);
            // Example: a 1200x800 source gives width 800 and height 1200, and extractThumbnail
            // scales and center-crops the bitmap to that size.
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int height = (int) (width *1.5); // crop to a height one and a half times the width
            try {
                return ThumbnailUtils.extractThumbnail(bitmap, width, height);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            if (listener != null) {
                listener.onBitmapSavedSuccess(bitmap);
            }
        } else {
            if (listener != null) {
                listener.onBitmapSavedFailed();
            }
        }
    }
}
