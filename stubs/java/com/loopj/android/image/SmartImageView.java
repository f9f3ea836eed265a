// A stand-in for android-smart-image-view's SmartImageView (com.loopj.android:android-smart-image-view),
// which no registry here serves: an ImageView that loads its picture from a URL off the main thread,
// with only the members the app uses.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Downloads and decodes the image, then shows it; a failed load leaves the view empty. */
    public void setImageUrl(final String url) {
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.d("SmartImageView", "Could not load " + url + ": " + e.getMessage());
            }
            if (bitmap != null) {
                final Bitmap loaded = bitmap;
                post(() -> setImageBitmap(loaded));
            }
        });
    }
}
