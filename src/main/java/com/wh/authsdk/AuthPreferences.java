/*
 * A lazily created singleton wraps the private "auth_sdk" preferences file. init must run before
 * any other method, because mPrefs stays null until then and every accessor uses it. Setters use
 * commit, which writes synchronously before returning. Getters return null or false for keys that
 * were never written.
 */
package com.wh.authsdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The player's verification, the frame app's answer and the game's server settings, kept in the
 * app's SharedPreferences.
 */
public class AuthPreferences {
    private static volatile AuthPreferences mInstance;
    private SharedPreferences mPrefs;

    /**
     * The check and the creation both happen under the class lock, so concurrent first calls share
     * one instance.
     */
    public static AuthPreferences getInstance() {
        synchronized (AuthPreferences.class) {
            if (mInstance == null) {
                mInstance = new AuthPreferences();
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        mPrefs = context.getSharedPreferences("auth_sdk", Context.MODE_PRIVATE);
    }

    public String getDataAuth() {
        return mPrefs.getString("data_auth", null);
    }

    public void setDataAuth(String json) {
        mPrefs.edit().putString("data_auth", json).commit();
    }

    public String getDacid() {
        return mPrefs.getString("dacid", null);
    }

    public void setDacid(String json) {
        mPrefs.edit().putString("dacid", json).commit();
    }

    /**
     * Stores the game's settings as PackageConfigRequest receives them from the server.
     */
    public void setGameConfig(JSONObject data) {
        // Missing fields get defaults: needAuth becomes VerifyResult.KEY_FORCE_AUTH and the
        // booleans become false. The strings become "" rather than null, so after this runs
        // getFramePkg returns "" when the server sent no framePkg.
        mPrefs.edit()
                .putString("need_auth", data.optString("needAuth", VerifyResult.KEY_FORCE_AUTH))
                .putBoolean("use_third", data.optBoolean("useThird"))
                .putString("frame_pkg", data.optString("framePkg"))
                .putBoolean("auth_skip", data.optBoolean("authSkip"))
                .putString("visitor_notice", data.optString("visitorNotice"))
                .putString("teenager_notice", data.optString("teenagerNotice"))
                .commit();
    }

    /**
     * This is null only until setGameConfig has stored a value.
     */
    public String getGameNeedAuth() {
        return mPrefs.getString("need_auth", null);
    }

    public boolean isUseThird() {
        return mPrefs.getBoolean("use_third", false);
    }

    public String getFramePkg() {
        return mPrefs.getString("frame_pkg", null);
    }

    public boolean isAuthSkip() {
        return mPrefs.getBoolean("auth_skip", false);
    }

    public String getVisitorNotice() {
        return mPrefs.getString("visitor_notice", null);
    }

    public String getTeenagerNotice() {
        return mPrefs.getString("teenager_notice", null);
    }
}
