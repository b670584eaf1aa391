/*
 * Thin wrappers that show a long or short Toast with the given text on the given context.
 */
package com.wh.authsdk;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showLongToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
}
