/*
 * Shows a Toast of the given text; the two-argument form uses Toast.LENGTH_SHORT, the other takes
 * the duration passed in.
 */
package com.bridania.uu.fitness.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
