/*
 * Stand-in: a small replacement, written for this project from what BaiduMapActivity calls, of the
 * Baidu map SDK; not the real SDK. The map is a renderer that can't be had here: nothing is drawn,
 * the state the app sets is kept in plain objects.
 */
package com.baidu.mapapi.map;

/**
 * An image for the map, kept as its resource id.
 */
public class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
