/*
 * Stand-in: the Weibo SDK's share entry, not the real SDK. No Weibo client is installed, so the
 * API it gives registers nothing, supports no sharing, receives no result and sends nothing.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new NoClientShareAPI();
    }

    private static class NoClientShareAPI implements IWeiboShareAPI {

        @Override
        public boolean registerApp() {
            return false;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            return false;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
                AuthInfo authInfo, String token, WeiboAuthListener listener) {
            return false;
        }
    }
}
