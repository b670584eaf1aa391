/*
 * Holds the host context and boots the SDK. attach stores the application context in a static
 * field, then onCreate initializes preferences, dimension utilities and AuthSDK with it, in that
 * order. The process-wide singleton also carries the vs flag, which AuthSDK reads on every
 * activity resume to decide whether to skip its checks.
 */
package com.wh.authsdk;

import android.content.Context;

public class AuthApplication {
    private static volatile AuthApplication mIns;
    private boolean vs;

    private static Context mApplication;

    public static AuthApplication getIns() {
        synchronized (AuthApplication.class) {
            if (mIns == null) {
                mIns = new AuthApplication();
            }
        }
        return mIns;
    }

    protected void attachBaseContext(Context application) {
        mApplication = application;
    }

    public static void setVS(boolean vs) {
        getIns().vs = vs;
    }

    public boolean isVs() {
        return vs;
    }

    public void onCreate() {
        AuthPreferences.getInstance().init(mApplication);
        DimenUtil.getInstance().init(mApplication);
        AuthSDK.getInstance().init(mApplication);
    }

    public static void attach(Context application) {
        AuthLogger.log("AuthSDK", "attach");
        AuthApplication.getIns().attachBaseContext(application.getApplicationContext());
        AuthApplication.getIns().onCreate();
    }
}
