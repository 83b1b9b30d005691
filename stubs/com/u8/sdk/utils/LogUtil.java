package com.u8.sdk.utils;

import android.util.Log;

/**
 * Stand-in for the U8 framework (not served): its log, under the tag "U8SDK".
 */
public class LogUtil {

    public static void d(String message) {
        Log.d("U8SDK", message);
    }

    public static void i(String message) {
        Log.i("U8SDK", message);
    }
}
