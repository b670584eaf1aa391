/*
 * Makes a solid-colour GradientDrawable with one corner radius in pixels, used as the rounded
 * background for cards and buttons.
 */
package com.wh.authsdk;

import android.graphics.drawable.GradientDrawable;

public class DrawableUtil {
    public static GradientDrawable createRoundBackground(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
