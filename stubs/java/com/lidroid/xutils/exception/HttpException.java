/*
 * Stub: the xUtils 2 HttpException, written for this project.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }
}
