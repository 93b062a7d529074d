/*
 * Stand-in: a small replacement, written for this project from what BaiduMapActivity calls, of the
 * Baidu map SDK; not the real SDK. The map is a renderer that can't be had here: nothing is drawn,
 * the state the app sets is kept in plain objects.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private float mZoom;
    private LatLng mTarget;
    private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();
    private MyLocationData mMyLocationData;
    private MyLocationConfiguration mMyLocationConfiguration;
    private boolean mMyLocationEnabled;

    public void setMapStatus(MapStatusUpdate update) {
        if (update.zoom != null) {
            mZoom = update.zoom;
        }
        if (update.target != null) {
            mTarget = update.target;
        }
    }

    /** Nothing is drawn, so the change is made at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void addOverlay(OverlayOptions options) {
        mOverlays.add(options);
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        mMyLocationConfiguration = configuration;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    // The state set above, for whoever looks at the map.

    public float getZoom() {
        return mZoom;
    }

    public LatLng getTarget() {
        return mTarget;
    }

    public List<OverlayOptions> getOverlays() {
        return mOverlays;
    }

    public MyLocationData getLocationData() {
        return mMyLocationData;
    }

    public MyLocationConfiguration getLocationConfigeration() {
        return mMyLocationConfiguration;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }
}
