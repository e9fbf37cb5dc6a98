/*
 * Holds a token response using the OAuth 2.0 field names and builds the Authorization header value
 * from it.
 */
package com.zenneno.app.model;

import com.google.gson.Gson;

public class TokenInfo {

    public String access_token;
    public String token_type;
    public long expires_in;
    public String scope;
    public String refresh_token;

    /**
     * Example: token_type "Bearer" and access_token "abc" give "Bearer abc".
     */
    public String getAuthHeader() {
        return token_type + " " + access_token;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
