/*
 * Stand-in: the Weibo SDK's access token, not the real SDK. There is no sign-in service here, so
 * no token is ever a valid session.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String mToken = "";

    /**
     * Reads the token from "access_token" in values.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.mToken = values.getString("access_token", "");
        return accessToken;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isSessionValid() {
        return false;
    }
}
