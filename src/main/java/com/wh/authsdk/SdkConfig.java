package com.wh.authsdk;

public final class SdkConfig {
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.wh.authsdk";
    public static final boolean IS_DEBUG = false;
    public static final int BACKGROUND_COLOR = 0xfff5f0f0;
    public static final int ACCENT_COLOR = 0xffdc5342;
    public static final String DISPLAY_NAME = "示例应用";
    // The auth server; it points at this machine, where the stand-in server in stubs/ listens.
    public static final String SERVER_URL = "http://localhost:18080/";
}
