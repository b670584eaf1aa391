package com.wh.authsdk;

import android.graphics.drawable.Drawable;

/**
 * The close icon is a placeholder image, close.png beside this class.
 */
public class IconProvider {
    private static volatile IconProvider mInstance;

    public static IconProvider getInstance() {
        synchronized (IconProvider.class) {
            if (mInstance == null) {
                mInstance = new IconProvider();
            }
        }
        return mInstance;
    }

    public Drawable getCloseIcon() {
        return Drawable.createFromStream(IconProvider.class.getResourceAsStream("close.png"), "close");
    }
}
