package com.welvavex.ag.nabu.auth;

import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;

import org.json.JSONException;

/**
 * Class that parse the fields of the authentication response return by the Nabu
 * web services.
 */
public class AuthToken extends BaseParser {

    private transient String accessToken = null;

    private static final String ACCESS_TOKEN_KEY = "access_token";
    /**
     * Constructor for AuthToken
     */
    public AuthToken() {
    }

    /**
     * On a JSON error the exception is logged and the token keeps its earlier value, which is null
     * if nothing was ever parsed.
     */
    public void parseAccessToken(String response) {

        try {
            JsonObjectWrapper jObject = new JsonObjectWrapper(response);
            accessToken = jObject.getString(ACCESS_TOKEN_KEY);
        } catch (JSONException e) {
            Log.e("ACDC", e.getMessage(), e);
        }
    }

    /**
     * Null until a call to parseAccessToken succeeds.
     */
    public String getAccessToken() {
        return accessToken;
    }
}
