/*
 * Registry shared across the process that owns one each of the device, local state, tip manager,
 * indoor ride, car state, car setting and cloud data holders, all created together in the
 * constructor. Callers reach them through get(), which builds the shared instance on first use.
 * reset() drops it and the cached location, so the next get() starts with fresh holders.
 */
package com.dralanix.xdsplugin.base;

import com.amap.api.location.AMapLocation;
import com.dralanix.xdsplugin.util.LogUtil;

public class ConstData {
    private static final String TAG = ConstData.class.getSimpleName() + "_DEBUG";

    public static final String UI_EMPTY = "--";
    public static final float ALPHA_DISABLE = 0.6f;
    public static final float ALPHA_ENABLE = 1f;

    private static volatile ConstData instance;

    /**
     * Static and outside the instance, yet reset() clears it along with the instance.
     */
    public static AMapLocation aMapLocation = null;

    private final Device device;
    private final LocalState localState;
    private final TopTipManager topTipManager;
    private final RideIndoorData rideIndoorData;
    private final CarStateData carStateData;
    private final CarSettingData carSettingData;
    private final XdsCloudData xdsCloudData;

    public ConstData() {
        device = new Device();
        localState = new LocalState();
        topTipManager = new TopTipManager();
        rideIndoorData = new RideIndoorData();
        carStateData = new CarStateData();
        carSettingData = new CarSettingData();
        xdsCloudData = new XdsCloudData();
    }

    /**
     * Synchronized, so two threads cannot both see null and build separate instances. References
     * taken before reset() still point to the old holders.
     */
    public synchronized static ConstData get() {
        if (instance == null) {
            instance = new ConstData();
            LogUtil.writeLog(TAG, "ConstData init instance...");
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
        aMapLocation = null;
        LogUtil.writeLog(TAG, "ConstData reset instance...");
    }

    public Device getDevice() {
        return device;
    }

    public LocalState getLocalState() {
        return localState;
    }

    public TopTipManager getTopTipManager() {
        return topTipManager;
    }

    public RideIndoorData getRideIndoorData() {
        return rideIndoorData;
    }

    public CarStateData getCarStateData() {
        return carStateData;
    }

    public CarSettingData getCarSettingData() {
        return carSettingData;
    }

    public XdsCloudData getXdsCloudData() {
        return xdsCloudData;
    }

}
