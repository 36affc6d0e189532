// Stand-in for the HMS account sign-in SDK; not the real library.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String accessToken;
    private final String authorizationCode;

    public AuthAccount(String accessToken, String authorizationCode) {
        this.accessToken = accessToken;
        this.authorizationCode = authorizationCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
