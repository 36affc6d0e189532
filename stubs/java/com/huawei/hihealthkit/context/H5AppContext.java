// Stand-in for the Huawei Health app's kit (HiHealthKit); not the real library.
package com.huawei.hihealthkit.context;

import android.content.Context;
import android.content.ContextWrapper;

/** A Context that also carries the reading app's info. */
public class H5AppContext extends ContextWrapper {
    public H5AppContext(Context base, H5ProAppInfo appInfo) {
        super(base);
    }
}
