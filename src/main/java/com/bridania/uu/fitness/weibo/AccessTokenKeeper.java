/*
 * Saves only the token string of a Weibo access token, under one key in a private preferences
 * file. It rebuilds a token by passing a Bundle that holds that string to
 * Oauth2AccessToken.parseAccessToken, so no other field of the token survives a round trip.
 */
package com.bridania.uu.fitness.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in its own SharedPreferences file.
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "weibo_access_token";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // apply writes to disk in the background, and a read made afterwards in the same process
        // already sees the new value.
        preferences.edit().putString(KEY_ACCESS_TOKEN, token.getToken()).apply();
    }

    /**
     * @return the kept token, or null when none was written
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_ACCESS_TOKEN, null);
        if (token == null) {
            return null;
        }
        Bundle values = new Bundle();
        // The Bundle uses the same key name as the preference file.
        values.putString(KEY_ACCESS_TOKEN, token);
        return Oauth2AccessToken.parseAccessToken(values);
    }
}
