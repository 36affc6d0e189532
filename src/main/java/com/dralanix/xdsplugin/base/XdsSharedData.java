/*
 * Keeps a few per-app values in one private SharedPreferences file behind a lazily built
 * singleton. The values are the last valid user location, the last firmware-update tip time, a raw
 * NPS payload, and a comma-joined list of "sn_timestamp" entries that records when the NPS tip was
 * last shown for each device. Callers reach it through get(), which builds the instance from the
 * application context on first use; resetInstance() drops it so the next get() builds a new one.
 * updateNpsTipShownTimeMillis writes the per-device entries and isNpsTipLongTimeNoShown reads them
 * back. Most reads and writes catch and log exceptions instead of throwing them.
 */
package com.dralanix.xdsplugin.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.gaode.GaoDeMapUtil;
import com.dralanix.xdsplugin.util.LogUtil;

/**
 * XDS local cache
 * */

@SuppressWarnings("unused")
public class XdsSharedData {
    private static final String TAG = XdsSharedData.class.getSimpleName() + "_DEBUG";

    private static XdsSharedData instance = null;

    private static final String TAG_SETTING_INFO = "xdsSharedData";
    private static final String PREFIX_KEY_NPS_DATA = "key_nps_data";
    private static final String PREFIX_KEY_NPS_POP = "key_nps_pop";

    private static final String DEFAULT_SPLIT_CHAR = ",";
    /**
     * Joins a device sn to its timestamp inside one entry, as in "A1_1000"; lookups match on sn
     * plus this character, so sn "A1" does not match an entry for "A12".
     */
    private static final String NPS_DOWN_LINE = "_";

    private static final String KEY_USER_RT_LAT_CACHE = "key_user_rt_lat_cache";
    private static final String KEY_USER_RT_LNG_CACHE = "key_user_rt_lng_cache";
    private static final String KEY_LAST_FIRMWARE_UPDATE_TIP_TIME = "key_last_firmware_update_tip_time";

    /**
     * Seven days in milliseconds: 3,600,000 × 24 × 7 = 604,800,000.
     */
    private static final long MAX_NPS_TIP_SHOWN_INTERVAL = 3600000L * 24L * 7L;

    private final SharedPreferences sp;

    private XdsSharedData(Context context) {
        this.sp = context.getSharedPreferences(TAG_SETTING_INFO, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance, and it always uses the
     * application context.
     */
    public static synchronized XdsSharedData get() {
        if (instance == null) {
            instance = new XdsSharedData(XdsApplication.get());
            LogUtil.writeLog(TAG, "xdsSharedData init instance.");
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
        LogUtil.writeLog(TAG, "xdsSharedData reset instance.");
    }

    public void resetDeviceLocalXdsData(String sn) {
        if (sn != null && !sn.isEmpty()) {
            // A zero timestamp makes isNpsTipLongTimeNoShown see an age far above seven days, so
            // the tip counts as due again for this device.
            updateNpsTipShownTimeMillis(0L, sn); // reset user nps data
            LogUtil.writeLog(TAG, "reset device local xdsSharedData.(sn=" + sn + ")");
        }
    }

    /**
     * Treats the string stored under key as a comma-separated set and reports whether value is one
     * exact element; a null or empty key or value, a missing entry, or a read failure gives false.
     */
    private boolean isCertainValueExist(String key, String value) {
        if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
            try {
                String orgValue = sp.getString(key, "");
                LogUtil.writeLog(TAG, "try query certain value.(key=" + key + ",value="
                        + value + ",orgValue=" + orgValue + ")");
                if (orgValue != null && !orgValue.isEmpty()) {
                    String[] splits = orgValue.split(",");
                    for (String split : splits)
                        if (value.equals(split)) {
                            return true;
                        }
                }
                return false;
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "query " + key + " exception.(" + e.toString() + ")[★]");
                // A read failure, such as the key holding a non-string type, removes the entry
                // with a synchronous commit so later reads start from empty.
                try {
                    boolean clearOk = sp.edit().remove(key).commit();
                    LogUtil.writeLog(TAG, "try clear incorrect exception data.(key=" + key + ",clearOk=" + clearOk + ")");
                } catch (Exception e1) {
                    LogUtil.writeLog(TAG, "clear for fix " + key + " exception." +
                            "(" + e1.toString() + "[★])");
                }
                return false;
            }
        } else
            return false;
    }

    /**
     * Rewrites the comma list under key so that value is present (save true) or absent (save
     * false), and keeps the other elements in order. For example, "a,b," saved with "a" becomes
     * "b,a,", and removing "b" from it gives "a,".
     */
    private void setCertainValueExist(String key, String value, boolean save) {
        if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
            try {
                StringBuilder msg = new StringBuilder();
                String orgValue = sp.getString(key, "");
                LogUtil.writeLog(TAG, "try save certain value.(key=" + key +
                        ",orgValue" + orgValue + ")");
                if (save) {
                    if (orgValue != null && !orgValue.isEmpty()) {
                        String[] splits = orgValue.split(",");
                        for (String split : splits) {
                            if (split != null && !split.isEmpty() && !split.equals(value))
                                msg.append(split).append(",");
                        }
                    }
                    // Appending after the filtered copy keeps value only once and moves it to the
                    // end of the list.
                    msg.append(value).append(",");
                } else {
                    if (orgValue != null && !orgValue.isEmpty()) {
                        String[] split = orgValue.split(",");
                        for (String str : split)
                            if (str != null && !str.isEmpty() && !str.equals(value))
                                msg.append(str).append(",");
                    }
                }
                final String newValue = msg.toString();
                // apply() writes asynchronously, so a failure during the disk write is not caught
                // here.
                sp.edit().putString(key, msg.toString()).apply();
                LogUtil.writeLog(TAG, "save certain value end.(key=" + key + ",newValue=" + newValue + ")");
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "save " + key + " exception.(" + e.toString() + ")[★]");
                try {
                    boolean clearOk = sp.edit().remove(key).commit();
                    LogUtil.writeLog(TAG, "try clear incorrect exception data.(key=" + key + ",clearOk=" + clearOk + ")");
                } catch (Exception e1) {
                    LogUtil.writeLog(TAG, "clear for fix " + key + " exception." +
                            "(" + e1.toString() + "[★])");
                }
            }
        }
    }

    public void setUserRtLocationCache(double lat, double lng) {
        if (GaoDeMapUtil.isPosValid(lat, lng)) {
            // Only a position accepted by GaoDeMapUtil.isPosValid is cached; both coordinates are
            // narrowed to float and written under separate keys.
            sp.edit().putFloat(KEY_USER_RT_LAT_CACHE, (float) lat).apply();
            sp.edit().putFloat(KEY_USER_RT_LNG_CACHE, (float) lng).apply();
        }
    }

    /**
     * Gives 0.0 until a location has been cached, and the same holds for the longitude getter.
     */
    public float getUserRtLatitudeCache() {
        return sp.getFloat(KEY_USER_RT_LAT_CACHE, 0.0F);
    }

    public float getUserRtLongitudeCache() {
        return sp.getFloat(KEY_USER_RT_LNG_CACHE, 0.0F);
    }

    /**
     * batchTimes is only logged; a null payload is ignored and leaves the previously stored one in
     * place.
     */
    public void setNpsData(int batchTimes, String npsData) {
        if (npsData != null) {
            sp.edit().putString(PREFIX_KEY_NPS_DATA, npsData).apply();
            LogUtil.writeLog(TAG, "nps data saved ok.(batchTimes=" + batchTimes + ")");

        } else LogUtil.writeLog(TAG, "nps data is invalid.(batchTimes=" + batchTimes + "[★]");
    }

    /**
     * Returns null when no payload has been stored or after resetNpsCertainRecord.
     */
    public String getNpsData() {
        return sp.getString(PREFIX_KEY_NPS_DATA, null);
    }

    public boolean isNpsDataExist(int batchTimes) {
        boolean isNpsDataExist = false;
        try {
            String cnt = sp.getString(PREFIX_KEY_NPS_DATA, null);
            // Only a stored string longer than 235 characters counts as present; a shorter or
            // missing one, or a read failure, gives false.
            if (cnt != null && cnt.length() > 235)
                isNpsDataExist = true;
            if (!isNpsDataExist) {
                String msg = "batchTimes=" + batchTimes + ",npsCnt=" + cnt;
                LogUtil.writeLog(TAG, "checked local nps invalid.(" + msg + ")");
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when check nps data exist state." +
                    "(" + e.toString() + ")");
        }
        return isNpsDataExist;
    }

    public void resetNpsCertainRecord() {
        LogUtil.writeLog(TAG, "try reset nps record.");
        // SharedPreferences treats putString with a null value as removing the key, so getNpsData
        // returns null afterwards.
        sp.edit().putString(PREFIX_KEY_NPS_DATA, null).apply();
    }

    /**
     * Keeps exactly one entry per sn: every entry that starts with "sn_" is dropped and a fresh
     * one is appended. For example, stored "A1_1000,B2_5000," with sn "A1" and time 9000 becomes
     * "B2_5000,A1_9000,".
     */
    public void updateNpsTipShownTimeMillis(long curTimeMillis, String sn) {
        if (sn != null && !sn.isEmpty()) {
            try {
                String orgValue = sp.getString(PREFIX_KEY_NPS_POP, "");
                String msg = "key=" + PREFIX_KEY_NPS_POP + ",sn=" + sn + ",orgValue=" + orgValue;
                LogUtil.writeLog(TAG, "try update save npsPopupShown value.(" + msg + ")");
                StringBuilder sb = new StringBuilder();
                String sm = sn + NPS_DOWN_LINE;
                if (orgValue != null && !orgValue.isEmpty()) {
                    // String.split drops the trailing empty piece left by the final comma, and the
                    // empty check skips any empty element in between.
                    String[] splits = orgValue.split(DEFAULT_SPLIT_CHAR);
                    for (String s : splits) {
                        if (s != null && !s.isEmpty() && !s.startsWith(sm))
                            sb.append(s).append(DEFAULT_SPLIT_CHAR);
                    }
                }
                sb.append(sm).append(curTimeMillis).append(DEFAULT_SPLIT_CHAR);
                final String newValue = sb.toString();
                sp.edit().putString(PREFIX_KEY_NPS_POP, sb.toString()).apply();
                LogUtil.writeLog(TAG, "update save npsPopupShowKey value end." +
                        "(key=" + PREFIX_KEY_NPS_POP + ",newValue=" + newValue + ")");
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when updateNpsTipShownTimeMillis." +
                        "(" + e.toString() + ")");
            }
        } else LogUtil.writeLog(TAG, "try update save npsPopupShown timeStamp while sn invalid.[★]");
    }

    /**
     * Returns true when this device has no entry or its entry is older than seven days, false when
     * the entry is newer, and false when batchTimes is not positive or sn is empty.
     */
    public boolean isNpsTipLongTimeNoShown(int batchTimes, String sn) {
        if (batchTimes > 0 && sn != null && !sn.isEmpty()) {
            try {
                String orgValue = sp.getString(PREFIX_KEY_NPS_POP, "");
                if (orgValue != null && !orgValue.isEmpty()) {
                    String[] splits = orgValue.split(DEFAULT_SPLIT_CHAR);
                    String sm = sn + NPS_DOWN_LINE;
                    LogUtil.writeLog(TAG, "try query npsPopupShown data.(" + sm + ")");
                    for (String str : splits) {
                        if (str != null && str.startsWith(sm)) {
                            // The text after "sn_" must parse as a long; a malformed value throws,
                            // is caught, and falls through to the default true. For example, last
                            // 1000 and now 604,801,001 differ by 604,800,001, which exceeds the
                            // interval, so the result is true.
                            long lastTimeMillis = Long.parseLong(str.substring(sm.length()));
                            long curTimeMillis = System.currentTimeMillis();
                            String msg = "lastTimeMillis=" + lastTimeMillis + ",curTimeMillis=" + curTimeMillis;
                            LogUtil.writeLog(TAG, "checked existed npsPopupShown data.(" + msg + ")");
                            return (curTimeMillis - lastTimeMillis) > MAX_NPS_TIP_SHOWN_INTERVAL;
                        }
                    }
                } else {
                    LogUtil.writeLog(TAG, "checked origin npsPopupShown data not exist.");
                    // An empty list means no device has a record, so the tip counts as due.
                    return true;
                }
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception when check npsPopupShown data." +
                        "(" + e.toString() + ")");
            }
            LogUtil.writeLog(TAG, "no matched npsPopupShown data or exception so default return.");
            return true; // by default
        } else {
            LogUtil.writeLog(TAG, "try query npsPopupShown data while params error.[★]");
            return false;
        }
    }

    public void setLastFirmwareUpdateTipTime(long lastFirmwareUpdateTipTime) {
        try {
            sp.edit().putLong(KEY_LAST_FIRMWARE_UPDATE_TIP_TIME, lastFirmwareUpdateTipTime).apply();
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * Returns 0 when no time has been stored or the read throws.
     */
    public long getLastFirmwareUpdateTipTime() {
        try {
            return sp.getLong(KEY_LAST_FIRMWARE_UPDATE_TIP_TIME, 0L);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
            return 0L;
        }
    }
}
