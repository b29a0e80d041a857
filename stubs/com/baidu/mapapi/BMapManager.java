// Stand-in for the Baidu map SDK's BMapManager: nothing uses the map, so init just succeeds.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        return true;
    }
}
