// Stand-in for the HMS account sign-in SDK; not the real library.
package com.huawei.hms.support.account.service;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;

/** Builds the intent of the account sign-in screen that the real service would show. */
public class AccountAuthService {
    private final Activity activity;
    private final AccountAuthParams params;
    private String subAppId;

    public AccountAuthService(Activity activity, AccountAuthParams params) {
        this.activity = activity;
        this.params = params;
    }

    public void setSubAppId(String subAppId) {
        this.subAppId = subAppId;
    }

    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopeList()) {
            scopes.add(scope.getScopeUri());
        }
        return new Intent(AccountAuthManager.ACTION_SIGN_IN)
                .setPackage(AccountAuthManager.PKG_SIGN_IN)
                .putExtra("callerPackage", activity.getPackageName())
                .putExtra("subAppId", subAppId)
                .putStringArrayListExtra("scopes", scopes)
                .putExtra("needAuthorizationCode", params.isAuthorizationCode())
                .putExtra("needAccessToken", params.isAccessToken());
    }
}
