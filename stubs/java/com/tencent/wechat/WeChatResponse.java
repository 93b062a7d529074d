/*
 * Stand-in: the answer of the WeChat stand-in (see WeChatApi); not the real WeChat SDK.
 */
package com.tencent.wechat;

public class WeChatResponse {
    /** WeChatApi.TYPE_PAY or TYPE_SHARE */
    public final int type;
    /** WeChatApi.ERR_OK or ERR_USER_CANCEL */
    public final int errCode;

    public WeChatResponse(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }
}
