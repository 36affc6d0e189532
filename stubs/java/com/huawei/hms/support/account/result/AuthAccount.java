// Stand-in for the HMS account sign-in SDK; not the real library.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String accessToken;

    public AuthAccount(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
