// Stand-in for the Huawei Health app's kit (HiHealthKit); not the real library.
package com.huawei.hihealthkit.context;

import android.content.Context;
import android.content.ContextWrapper;

/** A Context that also carries the reading app's info. */
public class H5AppContext extends ContextWrapper {
    private final H5ProAppInfo appInfo;

    public H5AppContext(Context base, H5ProAppInfo appInfo) {
        super(base);
        this.appInfo = appInfo;
    }

    public H5ProAppInfo getAppInfo() {
        return appInfo;
    }
}
