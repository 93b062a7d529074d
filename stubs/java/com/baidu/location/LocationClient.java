/*
 * Stand-in: a small replacement, written for this project from what BaiduMapActivity calls, of the
 * Baidu location SDK; not the real SDK. Locating is a device that can't be had here: the client
 * keeps its listener and options and whether it is started, and reports no location.
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption;
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    /** There is no device to locate with, so no location is ever reported. */
    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }
}
