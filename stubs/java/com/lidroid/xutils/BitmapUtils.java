/*
 * Stub: a small replacement, written for this project, of the xUtils 2 BitmapUtils that the app
 * calls. It really loads the image from its URL on a background thread and shows it in the view.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the image at a URL on one of two daemon threads and shows it on the main thread, as
 * the ImageView's bitmap or as any other view's background. Unlike xUtils BitmapUtils, which keeps
 * bitmaps in memory and disk caches, this stub fetches the image again on every call.
 */
public class BitmapUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "BitmapUtils");
        thread.setDaemon(true);
        return thread;
    });
    private final Context mContext;

    public BitmapUtils(Context context) {
        mContext = context;
    }

    public void display(final View container, final String uri) {
        if (container == null || TextUtils.isEmpty(uri)) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final Bitmap bitmap = load(uri);
            if (bitmap == null) {
                return;
            }
            main.post(() -> {
                if (container instanceof ImageView) {
                    ((ImageView) container).setImageBitmap(bitmap);
                } else {
                    container.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
                }
            });
        });
    }

    private static Bitmap load(String uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            try {
                InputStream in = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
