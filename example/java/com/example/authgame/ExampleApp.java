package com.example.authgame;

import android.app.Application;

import com.wh.authsdk.AuthApplication;

/**
 * The example game's Application: it attaches the auth SDK.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AuthApplication.attach(this);
    }
}
