package com.bridania.uu.fitness.wxapi;

import android.content.Context;

import com.bridania.uu.fitness.bean.WXPayInfoBean;
import com.tencent.wechat.PayRequest;
import com.tencent.wechat.ShareImageRequest;
import com.tencent.wechat.WeChatApi;

/**
 * Pays and shares through WeChat. WeChat answers by starting WXPayEntryActivity (pay) or
 * WXEntryActivity (share) of this package.
 */
public class WXUtil {
    /** The app's id at WeChat, as given when the app is registered there. */
    public static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * Sends the pay request the server made and signed.
     */
    public static void WXPay(Context context, WXPayInfoBean info) {
        WeChatApi api = WeChatApi.create(context, info.appid);
        PayRequest request = new PayRequest();
        request.appId = info.appid;
        request.partnerId = info.partnerid;
        request.prepayId = info.prepayid;
        request.packageValue = info.packageValue;
        request.nonceStr = info.noncestr;
        request.timeStamp = info.timestamp;
        request.sign = info.sign;
        api.sendPayRequest(request);
    }

    /**
     * Shares the image file to a friend, or to the friends circle (朋友圈) when toFriendsCircle.
     */
    public static void shareImg(Context context, String imagePath, boolean toFriendsCircle) {
        WeChatApi api = WeChatApi.create(context, APP_ID);
        ShareImageRequest request = new ShareImageRequest();
        request.imagePath = imagePath;
        request.toTimeline = toFriendsCircle;
        api.sendShareImageRequest(request);
    }
}
