/*
 * Static helpers that send the user into health-app screens or through an account sign-in for ride
 * features. signInHealthKitPermissionPage starts a sign-in that asks for the real-time heart-rate
 * scope, and its request code selects an outdoor or an indoor ride. The calling activity must pass
 * the result to signInHealthKitOnActivityResult. On success, that method starts heart-rate reading
 * with the access token and opens the matching ride screen. The other methods open deep links
 * without signing in, and every method logs exceptions instead of throwing them.
 */
package com.dralanix.xdsplugin.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dralanix.xdsplugin.act.RideIndoorHintAct;
import com.dralanix.xdsplugin.util.LogUtil;
import com.huawei.hihealthkit.context.H5AppContext;
import com.huawei.hihealthkit.context.H5ProAppInfo;
import com.huawei.hihealthkit.data.store.HiHealthDataStore;
import com.huawei.hihealthkit.data.store.HiRealTimeListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.ArrayList;
import java.util.List;

public class HiHealthUtil {

    private static final String TAG = HiHealthUtil.class.getSimpleName() + "_DEBUG";

    /**
     * These request codes also choose the destination after sign-in; signInHealthKitPermissionPage
     * rejects any other value before doing anything.
     */
    public static final int REQUEST_FOR_JUMP_OUTDOOR_RIDE = 2000;
    public static final int REQUEST_FOR_JUMP_INDOOR_RIDE = 2001;
    /**
     * jumpToUserPermissionMngPage appends the app id to this prefix.
     */
    private static final String URI_JUMP_USER_PERMISSION_MNG = "huaweischeme://healthapp/oauth/thirdPartyAccountAuth?app_id=";
    private static final String URI_HEALTH_KIT_IN_MARKET_INTENT = "market://details?id=com.huawei.health";
    /**
     * Opened after a successful outdoor sign-in and by jumpHealthKitWithoutSign.
     */
    private static final String URI_JUMP_RIDE_SPORTS_INTENT = "huaweischeme://healthapp/track?sportType=3";

    public static void signInHealthKitPermissionPage(final String tag, final Activity activity, final int requestCode) {
        if (requestCode != REQUEST_FOR_JUMP_OUTDOOR_RIDE
                && requestCode != REQUEST_FOR_JUMP_INDOOR_RIDE) {
            LogUtil.writeLog(TAG, "param error for signInHealthKit.[★]");
            return;
        }
        LogUtil.writeLog(tag, "try sign and jump HealthKit permission manage page.");
        try {
            final List<Scope> scopeList = new ArrayList<> ();
            scopeList.add(new Scope("https://www.huawei.com/healthkit/extend/realtimeheart.read"));
            // Requests an authorization code and an access token together with the heart-rate
            // scope. The token is what signInHealthKitOnActivityResult later hands to the health
            // data store.
            AccountAuthParams accountAuthParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                    .setAuthorizationCode().setScopeList(scopeList).setAccessToken().createParams();
            AccountAuthService service = AccountAuthManager.getService(activity, accountAuthParams);
            service.setSubAppId("YOUR_HMS_APP_ID");
            Intent signInIntent = service.getSignInIntent();
            signInIntent.putExtra("intent.extra.isfullscreen", true);
            activity.startActivityForResult(signInIntent, requestCode);
        } catch (Exception e) {
            LogUtil.writeLog(tag, "try sign in HealthKit exception.(" + e.toString() + ")[★]");
        }
    }

    public static void signInHealthKitOnActivityResult(final Context context, final int requestCode
            , final Intent data, final HiRealTimeListener listener) {
        try {
            // 从Intent中获取 请求授权的结果
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            // On failure the exception is cast to ApiException. A null exception or one of another
            // type throws here, and the outer catch logs it.
            if (authAccountTask.isSuccessful()) {
                AuthAccount authAccount = authAccountTask.getResult();
                final String accessToken = authAccount.getAccessToken();
                LogUtil.writeLog(TAG, "request readingHeartRate permission success.");
                H5ProAppInfo appInfo = new H5ProAppInfo();
                appInfo.setAppId("YOUR_HMS_APP_ID");
                appInfo.setPkgName("com.dralanix.xdsplugin");
                appInfo.setAccessToken(accessToken);
                H5AppContext appContext = new H5AppContext(context, appInfo);
                // Heart-rate reading starts before either ride screen opens, so the caller's
                // listener receives readings whichever destination follows.
                HiHealthDataStore.startReadingHeartRate(appContext, listener);
                if (requestCode == REQUEST_FOR_JUMP_OUTDOOR_RIDE) {
                    LogUtil.writeLog(TAG, "try start readingHeartRate for jump to outdoorRide.");
                    Uri sportsUri = Uri.parse(URI_JUMP_RIDE_SPORTS_INTENT);
                    Intent sportsIntent = new Intent(Intent.ACTION_VIEW, sportsUri);
                    context.startActivity(sportsIntent);
                } else if (requestCode == REQUEST_FOR_JUMP_INDOOR_RIDE) {
                    LogUtil.writeLog(TAG, "try start readingHeartRate for jump to indoorRide.");
                    final Intent indoorRideIntent = new Intent(context, RideIndoorHintAct.class);
                    context.startActivity(indoorRideIntent);
                } else {
                    LogUtil.writeLog(TAG, "param error for signInHealthKitOnActivityResult.[★]");
                }
            } else {
                ApiException apiException = (ApiException) authAccountTask.getException();
                int logCode = apiException.getStatusCode();
                LogUtil.writeLog(TAG, "user canceled or not give permission.(" + logCode + ")");
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when signInHealthKitOnActivityResult.(" + e.toString() + ")[★]");
        }
    }

    /**
     * Uses the same deep link as the outdoor path but skips sign-in and does not start heart-rate
     * reading.
     */
    public static void jumpHealthKitWithoutSign(final Context context) {
        try {
            Uri sportsUri = Uri.parse(URI_JUMP_RIDE_SPORTS_INTENT);
            Intent sportsIntent = new Intent(Intent.ACTION_VIEW, sportsUri);
            context.startActivity(sportsIntent);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * If no installed app handles market: URIs, startActivity throws ActivityNotFoundException,
     * which is caught and logged.
     */
    public static void jumpForDownloadHealthKit(final Context context) {
        try {
            LogUtil.writeLog(TAG, "try jump HuaweiAppMarker for download HealthKit.");
            Uri uri = Uri.parse(URI_HEALTH_KIT_IN_MARKET_INTENT);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "jump UserPermissionMngPage exception.(" + e.toString() + ")");
        }
    }

    /**
     * appId is concatenated into the URI without encoding, so it must already be a valid query
     * value.
     */
    public static void jumpToUserPermissionMngPage(final Context context, final String appId) {
        try {
            LogUtil.writeLog(TAG, "try jump UserPermissionMngPage in HealthKit.(appId=" + appId + ")");
            final String uriStr = URI_JUMP_USER_PERMISSION_MNG + appId;
            final Uri uri = Uri.parse(uriStr);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "jump UserPermissionMngPage exception.(" + e.toString() + ")");
        }
    }
}
