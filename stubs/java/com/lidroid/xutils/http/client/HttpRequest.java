/*
 * Stub: the xUtils 2 HttpRequest, only for the method names the app sends with, written for this
 * project.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
