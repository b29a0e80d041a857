/*
 * Static helpers that turn Unix-second strings into date text, format milliseconds as
 * minutes:seconds, round a bitmap's corners, read the app's version code, and delegate the network
 * check to ActivityBase. Dates use SimpleDateFormat in the default time zone and locale.
 */
package com.zalranex.numjiandang.units;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.zalranex.numjiandang.activity.ActivityBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Contacts {
    public static String TYPE = "";

    public static int NowTimeSec() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String timeChange(String unixSec) {
        try {
            // Seconds are multiplied by 1000 for Date; input that is not a whole number, null
            // included, is returned as given.
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(unixSec) * 1000));
        } catch (NumberFormatException e) {
            return unixSec;
        }
    }

    public static String ContactPersontimeChange(String unixSec) {
        long ms;
        try {
            ms = Long.parseLong(unixSec) * 1000;
        } catch (NumberFormatException e) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        // The current year is read before c is moved back, because the same-year test below needs
        // it.
        int year = c.get(Calendar.YEAR);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        String pattern = "HH:mm";
        // Cases: at or after midnight today, future times included, gives "HH:mm"; yesterday gives
        // "昨天 HH:mm"; earlier this year gives "MM-dd HH:mm"; older years give only the date.
        if (ms < c.getTimeInMillis()) {
            c.add(Calendar.DATE, -1);
            if (ms >= c.getTimeInMillis()) {
                pattern = "昨天 HH:mm";
            } else {
                c.setTimeInMillis(ms);
                pattern = c.get(Calendar.YEAR) == year ? "MM-dd HH:mm" : "yyyy-MM-dd";
            }
        }
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    public static String msToM(int ms) {
        int sec = ms / 1000;
        // Example: 65432 ms gives 65 s, printed as "1:05"; minutes are not capped, so 3600000
        // gives "60:00".
        return sec / 60 + ":" + String.format("%02d", sec % 60);
    }

    public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Radius is half the shorter side, so a square comes out as a circle and 100x60 as a pill
        // with 30-pixel ends.
        float r = Math.min(w, h) / 2f;
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        // The mask has to be drawn first: SRC_IN then keeps bitmap pixels only where the rounded
        // rectangle is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public static String getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public static boolean isConn(Context context) {
        return ActivityBase.isConn(context);
    }
}
