/*
 * Stand-in: the Weibo SDK's share-result callback, not the real SDK; written from the app's use.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
