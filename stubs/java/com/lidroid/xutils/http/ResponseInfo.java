/*
 * Stub: the xUtils 2 ResponseInfo, as far as the app reads it (the reply body), written for this
 * project.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
