/*
 * Stand-in: the image share request of the WeChat stand-in (see WeChatApi); not the real WeChat
 * SDK.
 */
package com.tencent.wechat;

public class ShareImageRequest {
    public String imagePath;
    /** true: to the friends circle; false: to one friend */
    public boolean toTimeline;
}
