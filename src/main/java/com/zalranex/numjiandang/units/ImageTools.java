/*
 * Bitmap and storage helpers: an SD-card state check, a downscale-and-recompress, saving to and
 * loading from a path, video thumbnails, and a blocking download whose URL goes through
 * MyHttpClient.url. Most failures give null rather than an exception.
 */
package com.zalranex.numjiandang.units;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalranex.numjiandang.httpclient.MyHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageTools {
    public static boolean checkSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Bitmap comp(Bitmap image) {
        if (image == null) {
            return null;
        }
        // Only shrinks: 1600x1200 gives a scale of 0.5 and 800x600, while 400x300 keeps scale 1;
        // ceil keeps a side from rounding down to 0.
        float scale = Math.min(1f, 800f / Math.max(image.getWidth(), image.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(image, (int) Math.ceil(image.getWidth() * scale),
                (int) Math.ceil(image.getHeight() * scale), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encoding as JPEG at quality 80 and decoding again returns a new bitmap that has lost
        // any transparency.
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static File savePhotoToSDCard(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A path ending in ".png", in any case, is written as PNG and every other name as
            // JPEG, both at quality 100.
            bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getPhotoFromSDCard(String dir, String name) {
        // dir and name are joined as given, so dir must end with a separator; a missing or
        // unreadable file gives null.
        return BitmapFactory.decodeFile(dir + name);
    }

    public static Bitmap getVideoThumbnail(String path, Context context) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    public static Bitmap getbitmap(String url) {
        // A blocking network read, so it must run off the main thread; any exception, or data that
        // is not an image, yields null.
        try (InputStream in = new URL(MyHttpClient.url(url)).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }
}
