/*
 * Stand-in: the Weibo SDK's app identity for sign-in, not the real SDK; it only holds what it is
 * given so the app's code runs.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private String mAppKey;
    private String mRedirectUrl;
    private String mScope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
        mScope = scope;
    }
}
