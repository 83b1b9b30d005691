/*
 * Copies the user object of a login reply into final fields. getString makes accountId and token
 * required and throws JSONException when either is absent, while optString and optInt fill the
 * other fields with "" or 0.
 */
package com.quatetia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged-in account, from the "data" object of a login server reply. The account id and token
 * are required.
 */
public class SdkUser {

    private final String accountId;
    private final String token;
    private final String email;
    private final int isRegister;
    private final String thirdType;

    public SdkUser(JSONObject data) throws JSONException {
        // A null object becomes a JSONException with the text "No user data", so callers handle it
        // the same way as any malformed reply.
        if (data == null) {
            throw new JSONException("No user data");
        }
        accountId = data.getString("accountId");
        token = data.getString("token");
        email = data.optString("email");
        isRegister = data.optInt("isRegister");
        thirdType = data.optString("thirdType");
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public String getThirdType() {
        return thirdType;
    }
}
