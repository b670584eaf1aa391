/*
 * Converts dp to pixels, rounding to nearest, using either the density cached by init or the given
 * context's density. Before init the cached density is 1, so dp(10) gives 10.
 */
package com.wh.authsdk;

import android.content.Context;

public class DimenUtil {
    private static volatile DimenUtil mInstance;
    private float mDensity = 1f;

    public static DimenUtil getInstance() {
        synchronized (DimenUtil.class) {
            if (mInstance == null) {
                mInstance = new DimenUtil();
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public int dp(int dp) {
        return (int) (dp * mDensity + 0.5f);
    }

    public int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
