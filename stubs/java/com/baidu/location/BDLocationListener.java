/*
 * Stand-in: a small replacement, written for this project from what BaiduMapActivity calls, of the
 * Baidu location SDK; not the real SDK. Locating is a device that can't be had here: the client
 * keeps its listener and options, and start() reports no location.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
