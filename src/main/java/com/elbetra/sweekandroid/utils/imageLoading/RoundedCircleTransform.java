package com.elbetra.sweekandroid.utils.imageLoading;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Draws the source inside a rounded rectangle inset by borderWidth, over a white rounded fill that
 * forms the ring.
 */
public class RoundedCircleTransform implements Transformation {

    private final int borderWidth;
    private final int borderColor;
    private final boolean drawWhiteDefault;

    /**
     * Constructor for creating a {@link RoundedCircleTransform} that sets a default
     * border of color white and size 5
     */
    public RoundedCircleTransform() {
        this.borderWidth = 5;
        this.borderColor = 0xFFFFFFFF;
        this.drawWhiteDefault = false;
    }

    /**
     * Constructor for creating a {@link RoundedCircleTransform} that sets
     * the given paramaters as the border attributes
     */
    public RoundedCircleTransform(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.drawWhiteDefault = false;
    }

    /**
     * Constructor for creating a {@link RoundedCircleTransform} that sets
     * the given paramaters as the border attributes
     */
    public RoundedCircleTransform(int borderWidth, int borderColor, boolean drawWhiteDefault) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.drawWhiteDefault = drawWhiteDefault;
    }

    @Override public Bitmap transform(Bitmap source) {

        Paint bitmapPaint, backgroundPaint, borderPaint;
        bitmapPaint = new Paint();
        backgroundPaint = new Paint();
        borderPaint = new Paint();

        // The radius equals the full width. drawRoundRect limits corner radii to half the side, so
        // a square 200x200 source becomes a 200 circle with a 190 image circle inside.
        int radius = source.getWidth();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        backgroundPaint.setAntiAlias(true);

        //Init background paint
        backgroundPaint.setStyle(Paint.Style.FILL);
        // This white fill is what shows through the borderWidth ring around the image.
        backgroundPaint.setColor(0xFFFFFFFF);

        //Init border paint
        borderPaint.setColor(0xFFFFFFFF);

        //Draw background
        canvas.drawRoundRect(new RectF(0,0,source.getWidth(), source.getHeight()), radius, radius, backgroundPaint);

        //Draw default white background
        if(drawWhiteDefault) {
            // Puts white under the image, visible wherever the source is transparent.
            canvas.drawRoundRect(new RectF(borderWidth, borderWidth, source.getWidth() - borderWidth, source.getHeight() - borderWidth),
                    radius - borderWidth, radius - borderWidth, borderPaint);
        }

        //Draw image inside the border
        canvas.drawRoundRect(new RectF(borderWidth, borderWidth, source.getWidth() - borderWidth, source.getHeight() - borderWidth),
                radius - borderWidth, radius - borderWidth, bitmapPaint);

        // Picasso requires the source to be recycled when a different bitmap is returned.
        if (source != bitmap) {
            source.recycle();
        }

        return bitmap;
    }

    /**
     * Picasso adds this to its cache key. It is the same for every border setting.
     */
    @Override public String key() {
        return "rounded";
    }
}
