/*
 * Stand-in: a small replacement, written for this project from what BaiduMapActivity calls, of the
 * Baidu location SDK; not the real SDK. Locating is a device that can't be had here: the client
 * keeps its listener and options, and start() reports no location.
 */
package com.baidu.location;

public class LocationClientOption {
    private boolean mOpenGps;
    private String mCoorType;
    private int mScanSpan;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    /** e.g. "bd09ll" */
    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /** milliseconds between two reports */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}
