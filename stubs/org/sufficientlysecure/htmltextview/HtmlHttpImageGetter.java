/*
 * Stand-in for HtmlTextView's HtmlHttpImageGetter (org.sufficientlysecure.htmltextview), which
 * is not served: written from this app's calls, not the real library. Images of the HTML are
 * fetched over http(s) off the main thread, scaled to the text's width, and the text is laid out
 * again when one arrives; until then (or if it fails) the image takes no room.
 */
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HtmlHttpImageGetter implements Html.ImageGetter {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final WeakReference<TextView> textViewRef;

    public HtmlHttpImageGetter(TextView textView) {
        this.textViewRef = new WeakReference<>(textView);
    }

    @Override
    public Drawable getDrawable(final String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        if (source == null || !(source.startsWith("http://") || source.startsWith("https://"))) {
            return urlDrawable;
        }
        EXECUTOR.execute(() -> {
            Bitmap bitmap = download(source);
            TextView textView = textViewRef.get();
            if (bitmap == null || textView == null) {
                return;
            }
            textView.post(() -> {
                BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.setBounds(0, 0, width, height);
                urlDrawable.drawable = drawable;
                urlDrawable.setBounds(0, 0, width, height);
                textView.setText(textView.getText());
            });
        });
        return urlDrawable;
    }

    private static Bitmap download(String source) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            try (InputStream stream = connection.getInputStream()) {
                return BitmapFactory.decodeStream(stream);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static class UrlDrawable extends BitmapDrawable {
        private Drawable drawable;

        UrlDrawable() {
            setBounds(new Rect(0, 0, 0, 0));
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
