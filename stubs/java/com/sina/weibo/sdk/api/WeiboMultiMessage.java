/*
 * Stand-in: the Weibo SDK's share message, not the real SDK; written from the app's use.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
}
