/*
 * Stand-in: the Weibo SDK's share result, not the real SDK; written from the app's use.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
