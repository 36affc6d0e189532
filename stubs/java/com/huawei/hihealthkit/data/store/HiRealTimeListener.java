// Stand-in for the Huawei Health app's kit (HiHealthKit); not the real library.
package com.huawei.hihealthkit.data.store;

public interface HiRealTimeListener {
    /** Outcome of a start or stop request; 0 is success. */
    void onResult(int state);

    /** A reading: state 0 with json like {"hr_info":72}. */
    void onChange(int state, String json);
}
