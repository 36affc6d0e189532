// Stand-in for the HMS account sign-in SDK; not the real library.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class AccountAuthManager {
    /** The sign-in screen (started by getSignInIntent) and the account app that shows it. */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    public static final String PKG_SIGN_IN = "com.huawei.hwid";
    /** Extras of the sign-in screen's result intent. */
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";
    public static final String EXTRA_STATUS_CODE = "statusCode";
    /** Status code when the result carries no account (e.g. the user canceled). */
    public static final int STATUS_NO_ACCOUNT = 1;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService(activity, params);
    }

    /** Reads the signed-in account from the sign-in screen's result intent. */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (token == null) {
            int status = data == null ? STATUS_NO_ACCOUNT : data.getIntExtra(EXTRA_STATUS_CODE, STATUS_NO_ACCOUNT);
            return Task.forException(new ApiException(status));
        }
        return Task.forResult(new AuthAccount(token));
    }
}
