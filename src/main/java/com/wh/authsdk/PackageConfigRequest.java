package com.wh.authsdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Fetches the game's auth settings and stores them in AuthPreferences.
 */
public class PackageConfigRequest extends ApiRequest {

    public PackageConfigRequest(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "config";
    }

    @Override
    protected Object parseData(JSONObject data) {
        AuthPreferences.getInstance().setGameConfig(data);
        return data;
    }
}
