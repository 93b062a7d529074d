/*
 * Stand-in: not the JPush SDK, only the one member the app calls. There is no push server here, so
 * the device never gets a registration id and getRegistrationID answers "" (as the SDK does before
 * registering).
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }
}
