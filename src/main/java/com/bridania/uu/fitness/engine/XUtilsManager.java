/*
 * Creates one shared manager on the first getInstance call and hands out its single HttpUtils, so
 * every request goes through the same client.
 */
package com.bridania.uu.fitness.engine;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

/**
 * Holds the one HttpUtils the app sends its requests with.
 */
public class XUtilsManager {
    private static XUtilsManager sInstance;
    /**
     * Built together with the manager, so there is one HttpUtils per process.
     */
    private final HttpUtils mHttpUtils = new HttpUtils();

    private XUtilsManager() {
    }

    /**
     * synchronized so two threads asking first at the same time can't create two managers; the
     * context is not used.
     */
    public static synchronized XUtilsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XUtilsManager();
        }
        return sInstance;
    }

    public HttpUtils getHttpUtils() {
        return mHttpUtils;
    }
}
