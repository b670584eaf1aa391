package com.wh.authsdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends the player's name and ID; a verification with a normal status is stored as the player's.
 */
public class RealNameAuthRequest extends ApiRequest {
    private final String name;
    private final String idCard;

    public RealNameAuthRequest(Context context, String name, String idCard) {
        super(context);
        this.name = name;
        this.idCard = idCard;
    }

    @Override
    protected String getPath() {
        return "realname";
    }

    @Override
    protected void fillBody(JSONObject body) throws Exception {
        body.put("name", name);
        body.put("idCard", idCard);
    }

    @Override
    protected Object parseData(JSONObject data) {
        // Digits 7 to 14 of the ID are the birthday.
        VerifyResult result = VerifyResult.fromJsonWithBirthday(data.toString(), idCard.substring(6, 14));
        if (result != null && result.isStatusNormal()) {
            AuthPreferences.getInstance().setDataAuth(result.toJson());
        }
        return result;
    }
}
