/*
 * Stand-in: a small replacement, written for this project from what BaiduMapActivity calls, of the
 * Baidu map SDK; not the real SDK. The map is a renderer that can't be had here: nothing is drawn,
 * the state the app sets is kept in plain objects.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /** Must run before a MapView is inflated; the stand-in has nothing to load. */
    public static void initialize(Context context) {
    }
}
