/*
 * Writes a value's string form to Android's debug log, with null written as "null".
 */
package com.wh.authsdk;

import android.util.Log;

public class AuthLogger {
    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
