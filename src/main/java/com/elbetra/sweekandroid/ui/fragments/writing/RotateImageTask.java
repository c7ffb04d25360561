/*
 * Rotates a cover image by 90 degrees off the main thread. It uses the in-memory bitmap or, if
 * that is null, decodes the image from a saved file path. The result or a failure is reported to
 * the listener on the main thread.
 */
package com.elbetra.sweekandroid.ui.fragments.writing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.elbetra.sweekandroid.utils.imageLoading.OnBitmapSavedListener;

public class RotateImageTask extends AsyncTask<Void, Void, Bitmap> {

    private Bitmap selectedImage;
    private String savedImagePath;
    private OnBitmapSavedListener listener;

    public RotateImageTask(Bitmap selectedImage, String savedImagePath, OnBitmapSavedListener listener) {
        this.selectedImage = selectedImage;
        this.savedImagePath = savedImagePath;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(90);
        // Falls back to the file only when no bitmap was given and the path is non-empty.
        if (selectedImage == null) {
            if (savedImagePath != null && !savedImagePath.isEmpty()) {
                selectedImage = BitmapFactory.decodeFile(savedImagePath);
            }
        }
        if (selectedImage != null) {
            // Example: a 400x600 bitmap comes back as 600x400, with filtering turned off.
            selectedImage = Bitmap.createBitmap(selectedImage, 0, 0, selectedImage.getWidth(), selectedImage.getHeight(), rotationMatrix, false);
        }
        return selectedImage;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Null means that neither source produced a bitmap or that decoding failed.
        if (bitmap != null) {
            listener.onBitmapSavedSuccess(bitmap);
        } else {
            listener.onBitmapSavedFailed();
        }
    }
}
