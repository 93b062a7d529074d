/*
 * Stand-in: the pay request of the WeChat stand-in (see WeChatApi); not the real WeChat SDK.
 */
package com.tencent.wechat;

public class PayRequest {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
