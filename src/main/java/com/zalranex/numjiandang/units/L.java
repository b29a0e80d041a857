/*
 * Writes msg to the debug log under the fixed tag "numjiandang".
 */
package com.zalranex.numjiandang.units;

import android.util.Log;

public class L {
    public static void d(String msg) {
        Log.d("numjiandang", msg);
    }
}
