/*
 * Short toasts, or toasts of a given duration.
 */
package com.belsavex.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Both methods build and show the toast at once; show always uses LENGTH_SHORT, while
 * showWithDuration passes its duration straight through.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showWithDuration(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
