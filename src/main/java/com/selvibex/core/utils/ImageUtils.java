package com.selvibex.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads pictures from files and from the network.
 */
public class ImageUtils {

    public static Bitmap getBitmapByPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Downloads the picture off the main thread and shows it, scaled to width x height, in the
     * view. A picture that cannot be had leaves the view as it is.
     */
    public static void updateImage(final String url, final int width, final int height, final ImageView view) {
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream stream = new URL(url).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    if (bitmap != null) {
                        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        ContextHandler.instance().get().post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(scaled);
                            }
                        });
                    }
                } catch (Exception e) {
                    // the view keeps its placeholder
                }
            }
        }).start();
    }
}
