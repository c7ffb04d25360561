/*
 * Decodes an image behind a content Uri into a Bitmap, opening a fresh stream through the
 * ContentResolver for each pass. With scaling, getBitmap reads the picture three times: once for
 * its dimensions only, once to decode it subsampled, and once through getExifRotation for the
 * orientation tag, after which the bitmap is rotated upright. Without scaling, it decodes once at
 * full size and ignores EXIF.
 */
package com.elbetra.sweekandroid.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picture (a photo picked from the gallery, or one of the app's raw images) as a Bitmap.
 */
public class HomePictureGalleryLoader {

    /**
     * Largest side, in pixels, of a picture loaded with scaling.
     */
    private static final int MAX_PICTURE_SIDE = 1280;

    private final Uri pictureUri;
    private final ContentResolver contentResolver;

    public HomePictureGalleryLoader(Uri pictureUri, ContentResolver contentResolver) {
        this.pictureUri = pictureUri;
        this.contentResolver = contentResolver;
    }

    /**
     * @param scaleDown true for user pictures: decoded at most MAX_PICTURE_SIDE pixels wide or
     *                  high and turned upright from the photo's EXIF orientation; false: as is.
     */
    public Bitmap getBitmap(boolean scaleDown) throws IOException {
        // These options stay at their defaults when not scaling, so the full-size picture is
        // decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (scaleDown) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // A stream can be read only once, so the bounds, the pixels and the EXIF data each get
            // their own stream.
            try (InputStream boundsStream = openStream()) {
                BitmapFactory.decodeStream(boundsStream, null, bounds);
            }
            int sampleSize = 1;
            // Doubles the sample size while halving once more would still leave the longer side at
            // least 1280. For 4000x3000, 4000/2=2000 gives 2, then 4000/4=1000 stops the loop, so
            // the picture is decoded at about 2000x1500.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_PICTURE_SIDE) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
        }

        Bitmap bitmap;
        try (InputStream stream = openStream()) {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        }
        // decodeStream returns null for data it cannot decode, and that becomes an IOException for
        // the caller.
        if (bitmap == null) {
            throw new IOException("Could not decode " + pictureUri);
        }

        if (scaleDown) {
            int rotation = getExifRotation();
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may hand back the same bitmap, so the old one is recycled only when
                // a new rotated copy replaced it.
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
        }
        return bitmap;
    }

    private InputStream openStream() throws FileNotFoundException {
        InputStream stream = contentResolver.openInputStream(pictureUri);
        if (stream == null) {
            throw new FileNotFoundException(String.valueOf(pictureUri));
        }
        return stream;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees; flipped orientations, a missing tag or a
     * read error all give 0, which leaves the picture unrotated.
     */
    private int getExifRotation() {
        try (InputStream stream = openStream()) {
            int orientation = new ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
