package com.wh.authsdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Asks how many seconds a minor may still play today.
 */
public class PlayGameRequest extends ApiRequest {

    public PlayGameRequest(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "playtime";
    }

    @Override
    protected Object parseData(JSONObject data) {
        return new RemainTimeInfo(data.optLong("remainTime"));
    }
}
