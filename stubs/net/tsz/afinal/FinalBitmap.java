// Stand-in for afinal's FinalBitmap: shows the loading image, fetches the url on a worker thread
// and sets the bitmap on the UI thread unless the ImageView was reused for another url meanwhile.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zalranex.numjiandang.units.ImageTools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private int loadingImage;

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public void configLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void display(final ImageView imageView, final String url) {
        imageView.setTag(url);
        if (loadingImage != 0) {
            imageView.setImageResource(loadingImage);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Fetched again on every call with no cache, unlike afinal's FinalBitmap, which
                // caches in memory and on disk.
                final Bitmap bitmap = ImageTools.getbitmap(url);
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
