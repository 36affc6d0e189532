// Stand-in for the Huawei Health app's kit (HiHealthKit); not the real library.
package com.huawei.hihealthkit.data.store;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Real-time heart-rate reading. The health app is the source of readings; here a test (or any
 * caller) feeds them with pushHeartRate, and they reach every listener that started reading.
 */
public class HiHealthDataStore {
    private static final List<HiRealTimeListener> listeners = new CopyOnWriteArrayList<>();

    public static void startReadingHeartRate(Context context, HiRealTimeListener listener) {
        listeners.add(listener);
        listener.onResult(0);
    }

    /** Ends the reading session: no listener hears readings afterwards. */
    public static void stopReadingHeartRate(Context context, HiRealTimeListener listener) {
        listeners.clear();
        listener.onResult(0);
    }

    /** Delivers one reading {"hr_info":bpm} to the reading listeners, on the calling thread. */
    public static void pushHeartRate(int bpm) {
        for (HiRealTimeListener l : listeners) {
            l.onChange(0, "{\"hr_info\":" + bpm + "}");
        }
    }
}
