/* Stand-in for the sign-in SDK's session: the signed-in account and its authorization code. */
package com.alibaba.sdk.android.openaccount.model;

public class OpenAccountSession {
    private final String userId;
    private final String authorizationCode;

    public OpenAccountSession(String userId, String authorizationCode) {
        this.userId = userId;
        this.authorizationCode = authorizationCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
