/*
 * Stand-in: the Weibo SDK's error, not the real SDK; written from the app's use.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
