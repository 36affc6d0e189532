// Stand-in for the HMS account sign-in SDK; not the real library.
package com.huawei.hms.support.account.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What a sign-in asks for: scopes, authorization code, access token. */
public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM =
            new AccountAuthParams(Collections.emptyList(), false, false);

    final List<Scope> scopes;
    final boolean authorizationCode;
    final boolean accessToken;

    AccountAuthParams(List<Scope> scopes, boolean authorizationCode, boolean accessToken) {
        this.scopes = new ArrayList<>(scopes);
        this.authorizationCode = authorizationCode;
        this.accessToken = accessToken;
    }

    public List<Scope> getScopeList() {
        return Collections.unmodifiableList(scopes);
    }

    public boolean isAuthorizationCode() {
        return authorizationCode;
    }

    public boolean isAccessToken() {
        return accessToken;
    }
}
