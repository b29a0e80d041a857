/*
 * Loads remote images into ImageViews. A hit in the static LruCache is shown at once; a miss is
 * fetched on a new thread through ImageTools.getbitmap, cached, then posted to the main looper.
 * The view's tag records the last URL asked for, so a late answer for an earlier URL is dropped.
 */
package com.zalranex.numjiandang.imageviewloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.zalranex.numjiandang.units.ImageTools;

public class ImageDownloader {
    /**
     * The count is 40 bitmaps, since sizeOf is not overridden; the cache is shared by every
     * instance.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(40);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageDownloader(Context context) {
    }

    public void download(final String url, final ImageView imageView) {
        imageView.setTag(url);
        Bitmap cached = CACHE.get(url);
        // Runs even on a miss, where the null bitmap clears whatever the view showed for a
        // previous URL.
        imageView.setImageBitmap(cached);
        if (cached != null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageTools.getbitmap(url);
                // A failed fetch caches nothing, so the next call for this URL tries again.
                if (bitmap == null) {
                    return;
                }
                CACHE.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }.start();
    }
}
