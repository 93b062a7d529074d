/*
 * Stand-in: a small replacement, written for this project from what BaiduMapActivity calls, of the
 * Baidu location SDK; not the real SDK. Locating is a device that can't be had here: the client
 * keeps its listener and options, and start() reports no location.
 */
package com.baidu.location;

/**
 * A reported location (none is reported by this stand-in).
 */
public class BDLocation {
    private double mLatitude;
    private double mLongitude;
    private float mRadius;

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** accuracy in metres */
    public float getRadius() {
        return mRadius;
    }
}
