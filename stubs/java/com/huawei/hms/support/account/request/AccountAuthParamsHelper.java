// Stand-in for the HMS account sign-in SDK; not the real library.
package com.huawei.hms.support.account.request;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.List;

public class AccountAuthParamsHelper {
    private final List<Scope> scopes;
    private boolean authorizationCode;
    private boolean accessToken;

    public AccountAuthParamsHelper(AccountAuthParams base) {
        scopes = new ArrayList<>(base.scopes);
        authorizationCode = base.authorizationCode;
        accessToken = base.accessToken;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        authorizationCode = true;
        return this;
    }

    public AccountAuthParamsHelper setAccessToken() {
        accessToken = true;
        return this;
    }

    public AccountAuthParamsHelper setScopeList(List<Scope> scopeList) {
        scopes.addAll(scopeList);
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(scopes, authorizationCode, accessToken);
    }
}
