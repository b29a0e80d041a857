/*
 * Thin string store over a private SharedPreferences file named by the caller; each instance reads
 * and writes only that file.
 */
package com.zalranex.numjiandang.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefHelper {
    private SharedPreferences preferences;

    public SharePrefHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getSharePre(String key) {
        // A missing key yields an empty string, never null.
        return preferences.getString(key, "");
    }

    public void setSharePre(String key, String value) {
        // commit writes synchronously on the calling thread before returning.
        preferences.edit().putString(key, value).commit();
    }
}
