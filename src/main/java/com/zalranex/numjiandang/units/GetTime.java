/*
 * Returns the current local time as "yyyy-MM-dd HH:mm" text.
 */
package com.zalranex.numjiandang.units;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetTime {
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
