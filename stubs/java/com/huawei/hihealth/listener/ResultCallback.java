// Stand-in for the Huawei Health app's kit (HiHealthKit); not the real library.
package com.huawei.hihealth.listener;

public interface ResultCallback {
    void onResult(int resultCode, Object result);
}
