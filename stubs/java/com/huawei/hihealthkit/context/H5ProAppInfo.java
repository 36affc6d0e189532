// Stand-in for the Huawei Health app's kit (HiHealthKit); not the real library.
package com.huawei.hihealthkit.context;

/** Who reads health data: app id, package and the account's access token. */
public class H5ProAppInfo {
    private String appId;
    private String pkgName;
    private String accessToken;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
