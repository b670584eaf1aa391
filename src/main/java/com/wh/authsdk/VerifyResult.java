/*
 * Auth state kept as JSON in preferences. fromJson and toJson round-trip the authStatus, status,
 * authMsg and birthday keys, and the query methods decide adulthood and whether the account status
 * is normal. AuthSDK reads these answers to choose which dialog or time check follows.
 */
package com.wh.authsdk;

import android.text.TextUtils;

import org.json.JSONObject;

public class VerifyResult {

    /**
     * Only STATUS_NORMAL passes isStatusNormal; any other value, this one included, counts as
     * abnormal.
     */
    public static final int STATUS_RESTRICTED = 2;
    public static final int STATUS_NORMAL = 1;

    public static final String KEY_FORCE_AUTH = "force_auth";
    /**
     * Compared against the game-need-auth preference; an exact match turns all checks off.
     */
    public static final String KEY_NO_NEED_AUTH = "no_need_auth";

    private String authStatus;
    private String authMsg;
    private String birthday;
    private int status;

    public VerifyResult() {

    }

    /**
     * Used for third-party results: status is set to normal, authMsg stays null, and the status
     * string marks adult or teenager.
     */
    public VerifyResult(boolean isAdult, String birthday) {
        this.authStatus = isAdult ? "auth_sucess_adult" : "auth_sucess_teenage";
        this.birthday = birthday;
        this.status = STATUS_NORMAL;
    }

    /**
     * Empty or null input is returned unchanged; only the literal text "null" becomes an empty
     * string.
     */
    public static String nullToEmpty(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        return s.equals("null") ? "" : s;
    }

    /**
     * Returns null for empty or unparseable JSON. A missing status defaults to normal, so a record
     * without it passes isStatusNormal, and absent string keys read as empty.
     */
    public static VerifyResult fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            VerifyResult result = new VerifyResult();
            JSONObject object = new JSONObject(json);
            result.authStatus = nullToEmpty(object.optString("authStatus"));
            result.status = object.optInt("status", VerifyResult.STATUS_NORMAL);
            result.authMsg = object.optString("authMsg");
            result.birthday = object.optString("birthday");

            return result;
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Parses the same fields, but takes the birthday from the argument via
     * BirthdayUtils.formatBirthday instead of from the JSON.
     */
    public static VerifyResult fromJsonWithBirthday(String json, String birthday) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            VerifyResult result = new VerifyResult();
            JSONObject object = new JSONObject(json);
            result.authStatus = nullToEmpty(object.optString("authStatus"));
            result.status = object.optInt("status", VerifyResult.STATUS_NORMAL);
            result.authMsg = object.optString("authMsg");
            result.birthday = BirthdayUtils.formatBirthday(birthday);

            return result;
        } catch (Exception e) {

        }

        return null;
    }

    public String getAuthMsg() {
        return authMsg;
    }

    /**
     * JSONObject.put drops keys whose value is null, so fromJson reads those fields back as empty
     * strings; returns an empty string if building fails.
     */
    public String toJson() {
        String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("authStatus", authStatus);
            object.put("status", status);
            object.put("authMsg", authMsg);
            object.put("birthday", birthday);
            json = object.toString();
        } catch (Exception e) {

        }

        return json;
    }

    public boolean isAdultAuthenticated() {
        return TextUtils.equals("auth_sucess_adult", authStatus);
    }

    /**
     * True for the adult status; otherwise it falls back to the birthday, so a teenage status with
     * a computed age of 18 or more still counts as adult.
     */
    public boolean isAdult() {
        if (TextUtils.equals("auth_sucess_adult", authStatus)) {
            return true;
        }

        return BirthdayUtils.getAge(birthday) >= 18;
    }

    public boolean isStatusNormal() {
        return status == STATUS_NORMAL;
    }
}
