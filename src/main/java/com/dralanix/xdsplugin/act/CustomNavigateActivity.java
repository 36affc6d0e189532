/*
 * Shows a live navigation map and, when the launching intent asks for it, turns each navigation
 * update from CustomNavi into a small JSON packet and sends it to the bike over BLE through the
 * host's remote-control call. Updates go from onNaviInfoUpdate through naviToBikeLimitInterval,
 * which thins out packets closer than 350 ms apart. They then reach the handler's
 * MSG_NAVI_STREAM_TO_BIKE case, which remembers the last packet and sends it. Once location
 * permission is granted, a MSG_NAVI_NO_UPDATE_TIMEOUT_CHK message reschedules itself every 2000 ms
 * and resends the last packet whenever no BLE response has come for over 2000 ms. Both the
 * forwarding and that loop end when direction 5 is produced.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.event.NetworkEvent;
import com.dralanix.xdsplugin.gaode.CustomNavi;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.StatusBarProUtil;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements NaviCtrlListener so the CustomNavi singleton can report back clicks, navigation start
 * and each guidance update to this activity.
 */
public class CustomNavigateActivity extends BaseActivity
        implements CustomNavi.NaviCtrlListener {

    private static final String TAG = CustomNavigateActivity.class.getSimpleName()+"_DEBUG";
    private AMapNaviView mAMapNaviView;
    /**
     * Read from the intent in onCreate and cleared on arrival; while false, updates are not
     * forwarded and the timeout check stops rescheduling itself.
     */
    private boolean needNaviToBike = false;
    /**
     * Time of the last packet the rate limiter let through outside the 350 ms window, or of one
     * sent while a packet was still queued.
     */
    private long lastNaviTimeMillis = 0;
    /**
     * Toggles so that among packets arriving inside the 350 ms window, every other one is let
     * through instead of all being dropped; forced true on arrival so the final packet passes.
     */
    private boolean keepNextPack = false;
    /**
     * Stamped on every BLE response and when navigation starts, so the first timeout check does
     * not resend at once; the check measures its 2000 ms gap from here.
     */
    private long lastNaviRspTimeMillis = 0;
    /**
     * Most recent packet handed to BLE, kept so the timeout check can resend it.
     */
    private String lastNaviPackStr = null;
    /**
     * Boolean intent extra; a missing extra means false, so nothing is sent to the bike.
     */
    public static final String TAG_NAVIGATE_TO_BIKE_SCREEN = "tag_navigate_to_bike_screen";

    /**
     * Success and failure both only stamp the response time, so a failed response also holds off
     * the resend.
     */
    private final ICallback iCallbackNaviPutBle = new ICallback() {
        @Override
        public void onSuccess(int i, String response, String s1) {
            lastNaviRspTimeMillis = System.currentTimeMillis();
            LogUtil.writeLog(TAG, "[BLE] iCallbackNaviPutBle ICallback received rsp onSuccess."+"("+i+")");
        }
        @Override
        public void onFailure(int i, String errorMsg, String s1) {
            lastNaviRspTimeMillis = System.currentTimeMillis();
            LogUtil.writeLog(TAG, "[BLE] iCallbackNaviPutBle ICallback received rsp onFailure."+"("+i+")");
        }
    };

    private final int MSG_NAVI_STREAM_TO_BIKE = 1000;
    private final int MSG_NAVI_NO_UPDATE_TIMEOUT_CHK = 1001;

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity; the
     * callback returns false, leaving the base handleMessage, which does nothing, to run as well.
     */
    private final Handler handler = new Handler(msg -> {

        switch (msg.what) {
            case MSG_NAVI_STREAM_TO_BIKE:
                String naviInfo = (String) msg.obj;
                // Empty packets are skipped without touching lastNaviPackStr, so a resend still
                // repeats the last real packet.
                if (naviInfo == null || naviInfo.isEmpty()) {
                    break;
                }

                // Recorded before sending so the timeout check can repeat it even when this send
                // gets no response.
                lastNaviPackStr = naviInfo;
                reqSendNaviPutCmdByBle(naviInfo, iCallbackNaviPutBle);
                LogUtil.writeLog(TAG, "transforming a naviInfoPack to xdsEBike..."+"("+naviInfo+")");

                break;
            case MSG_NAVI_NO_UPDATE_TIMEOUT_CHK:
                // When forwarding is off the check returns without rescheduling, which ends the
                // loop.
                if (false == needNaviToBike) {
                    break;
                }

                // 临时保活.
                this.handler.removeMessages(MSG_NAVI_NO_UPDATE_TIMEOUT_CHK);

                // 上次导航推送命令响应时刻超时.
                if ((System.currentTimeMillis() - lastNaviRspTimeMillis) > 2000 ) {
                    // Example: last response at t=10000 and a check at t=12500 gives 2500 > 2000,
                    // so the last packet is queued again; a response at t=11000 instead gives 1500
                    // and nothing is resent.
                    if (lastNaviPackStr != null) {
                        // Goes through the same MSG_NAVI_STREAM_TO_BIKE case, so it bypasses the
                        // 350 ms limiter and is re-recorded before sending.
                        Message m = Message.obtain(this.handler, MSG_NAVI_STREAM_TO_BIKE, lastNaviPackStr);
                        m.sendToTarget();
                    } else {
                        LogUtil.writeLog(TAG, "lastNaviPackStr is empty.");
                    }

                    LogUtil.writeLog(TAG, "checked naviRsp timeout so send repeat to keep showing deviceNaviUI.");
                }

                // The removeMessages above means at most one check stays pending each time this
                // reschedules.
                this.handler.sendEmptyMessageDelayed(MSG_NAVI_NO_UPDATE_TIMEOUT_CHK, 2000);
                break;
        }
        return false;
    });

    /**
     * Hides traffic lights on the view itself, then changes the view's current options and returns
     * them so onCreate can set them back; mAMapNaviView must be assigned first.
     */
    private AMapNaviViewOptions getNaviViewOption() {
        //是否显示交通灯
        mAMapNaviView.setTrafficLightsVisible(false);

        AMapNaviViewOptions mapNaviViewOptions = mAMapNaviView.getViewOptions();

        //设置是否自动全览转换为普通模式的状态，true代表自动，false代表手动
        mapNaviViewOptions.setAutoChangeZoom(true);

        //设置是否显示设置按键，true代表显示，false代表不显示
        mapNaviViewOptions.setSettingMenuEnabled(false);

        return mapNaviViewOptions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        StatusBarProUtil.changeStyle(this, 0, true, true);

        // 高德地图App启动时隐私确认声明接口.
        MapsInitializer.updatePrivacyShow(this, true, true);

        // 高德地图App启动时隐私确认处理结果存储接口.
        MapsInitializer.updatePrivacyAgree(this, true);

        // The CustomNavi singleton is initialized with this activity and holds it as listener
        // until onDestroy clears it.
        CustomNavi.getInstance().onCreate(this);
        CustomNavi.getInstance().setNaviCtrlListener(this);

        setContentView(R.layout.activity_custom_navigate);
        findViewById(R.id.iv_back).setOnClickListener(this);

        LogUtil.writeLog(TAG, "custom navigate onCreate().");

        mAMapNaviView = findViewById(R.id.navi_view);
        // The map view's lifecycle is driven from here: onCreate now, and onResume, onPause and
        // onDestroy from the matching callbacks.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(CustomNavi.getInstance());
        mAMapNaviView.setViewOptions(getNaviViewOption());

        Intent intent = getIntent();
        // Read before the permission callback can start the timeout loop that depends on it.
        needNaviToBike = intent.getBooleanExtra(TAG_NAVIGATE_TO_BIKE_SCREEN, false);

        XdsApplication.get().reqGetHostNoticeResId();

        // Navigation and the resend loop start only after location permission is granted; a denial
        // closes the activity.
        Permission_LOCATION(new PermissionsActivity.PermissionsListener() {
            @Override
            public void MyGranted(int requestCode) {
                LogUtil.writeLog(TAG, "grant location permission success.");
                CustomNavi.getInstance().startNavigate(true);

                // 启动导航到二轮车推送.
                lastNaviRspTimeMillis = System.currentTimeMillis();

                // Clearing pending checks before sending one at once keeps a single check loop,
                // even if permission is granted more than once.
                handler.removeMessages(MSG_NAVI_NO_UPDATE_TIMEOUT_CHK);
                handler.sendEmptyMessage(MSG_NAVI_NO_UPDATE_TIMEOUT_CHK);
            }

            @Override
            public void MyDenied(int grantPermissionResult) {
                LogUtil.writeLog(TAG, "user denied location permission just finish.");
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onStop, so network toasts appear only while
        // the page is visible; the guard avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onStop();
    }

    @Override
    protected void onResume() {
        LogUtil.writeLog(TAG, "custom navigate onResume().");

        super.onResume();

        mAMapNaviView.onResume();

        LogUtil.writeLog(TAG, "call for stop keepAliveService when onResume.");

        // Passes false here and true in onPause, matching the logged aim of stopping the
        // keep-alive service while visible and starting it when leaving.
        XdsApplication.get().startForegroundServiceBySmartHome(false);
    }

    @Override
    protected void onPause() {
        LogUtil.writeLog(TAG, "custom navigate onPause().");

        LogUtil.writeLog(TAG, "call for start keepAliveService when onPause.");

        XdsApplication.get().startForegroundServiceBySmartHome(true);

        mAMapNaviView.onPause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.writeLog(TAG, "custom navigate onDestroy().");

        // Drops queued packets and the pending timeout check, so nothing is sent to the bike after
        // this point.
        handler.removeCallbacksAndMessages(null);

        mAMapNaviView.setAMapNaviViewListener(null);
        mAMapNaviView.onDestroy();

        // Stops navigation and clears the listener so the singleton keeps no reference to this
        // finished activity.
        CustomNavi.getInstance().stopNavigate();
        CustomNavi.getInstance().setNaviCtrlListener(null);

        LogUtil.writeLog(TAG, "call for stop keepAliveService when onDestroy.");

        XdsApplication.get().startForegroundServiceBySmartHome(false);

        super.onDestroy();
    }

    @Override
    public void onClick (View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Only finishes; navigation itself is stopped in onDestroy.
     */
    @Override
    public void onNaviBackClick() {
        LogUtil.writeLog(TAG, "user click navigateBack button try stop navigate exit.");
        finish();
    }

    @Override
    public void onStartNavi(int iconType) {
        LogUtil.writeLog(TAG, "navigate start."+"("+iconType+")");
    }

    /**
     * Example with nothing left queued: packets at t=1000, 1200, 1300 and 1600 give: 1000 sent and
     * stamped; 1200 is inside 350 ms, so it is dropped and the toggle is set; 1300 is sent and the
     * toggle cleared, without a new stamp; 1600 is 600 ms after 1000, so it is sent and stamped.
     */
    private void naviToBikeLimitInterval(final String naviInfo) {
        if (naviInfo == null || naviInfo.isEmpty()) {
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();

        Message msg = Message.obtain();
        msg.what = MSG_NAVI_STREAM_TO_BIKE;
        msg.obj = naviInfo;

        // 限制最小推送间隔.
        if ((currentTimeMillis - lastNaviTimeMillis) < 350) {
            // If the previous packet is still queued, the first close packet cancels it and is
            // dropped too; the next close packet is sent and restarts the window.
            if (handler.hasMessages(MSG_NAVI_STREAM_TO_BIKE)) {
                if (keepNextPack) {
                    keepNextPack = false;
                    lastNaviTimeMillis = currentTimeMillis;
                    handler.sendMessage(msg);
                } else {
                    keepNextPack = true;
                    handler.removeMessages(msg.what);
                    LogUtil.writeLog(TAG, "remove an navi pack for too short interval.");
                }
            } else {
                // With nothing queued, close packets alternate between dropped and sent, and a
                // sent one here leaves the window start unchanged.
                if (keepNextPack) {
                    keepNextPack = false;
                    handler.sendMessage(msg);
                } else {
                    keepNextPack = true;
                    LogUtil.writeLog(TAG, "remove an navi pack for too short interval.");
                }
            }
        } else {
            // Outside the window a packet is always sent, and the toggle and window start are
            // reset.
            keepNextPack = false;
            handler.sendMessage(msg);
            lastNaviTimeMillis = currentTimeMillis;
        }
    }

    /**
     * Each update becomes an object with direction, distance, unit and road. Its string form goes
     * through the rate limiter; a JSON error is only logged.
     */
    @Override
    public void onNaviInfoUpdate(int naviType, float dist, String distUnit, String roadNameStr) {
        if (needNaviToBike) {
            try {
                int dir = parseIconTypeForXdsEBike(naviType);
                JSONObject jNaviInfo = new JSONObject();
                jNaviInfo.put("direction", dir);
                jNaviInfo.put("distance", dist);
                jNaviInfo.put("unit", distUnit);
                jNaviInfo.put("road", roadNameStr);

                // Arrival forces the toggle so the final packet passes the limiter even if it
                // closely follows the previous one.
                if (dir == 5) {
                    keepNextPack = true;
                }
                naviToBikeLimitInterval(jNaviInfo.toString());

                // After arrival, forwarding stops and the pending timeout check is removed, so the
                // last packet is not repeated.
                if (dir == 5) {// 到达目的地时关闭.
                    needNaviToBike = false;
                    handler.removeMessages(MSG_NAVI_NO_UPDATE_TIMEOUT_CHK);
                    LogUtil.writeLog(TAG, "destination arrived so end transforming naviInfoPack to xdsEBike.[△]");
                }
            } catch (Exception e) {
                LogUtil.writeLog(TAG, e.toString());
            }
        }
    }

    /**
     * Groups icon codes into the bike's direction codes 1 to 4, and maps only 15 to 5, which
     * onNaviInfoUpdate treats as arrival. Any other code gives 100, is logged, and is still sent.
     */
    private int parseIconTypeForXdsEBike(final int naviType) {
        int direction = 100;
        switch (naviType) {
            case 19:
            case 24:
            case 28:
            case 8:
                direction = 1;
                break;
            case 20:
            case 23:
            case 27:
            case 4:
            case 5:
            case 9:
            case 65:
            case 66:
                direction = 2;
                break;
            case 21:
            case 25:
            case 2:
            case 6:
                direction = 3;
                break;
            case 22:
            case 26:
            case 3:
            case 7:
                direction = 4;
                break;
            case 15:
                direction = 5;// 到达目的地.
                break;

            default:
                LogUtil.writeLog(TAG, "received undefined naviType."+"("+naviType+")");
                break;
        }

        return direction;
    }

    /**
     * Nests the packet as data.naviInfo with serviceId cyclingNavigation, stringifies that as the
     * data field beside the device's access id, device id and BLE MAC, and passes the whole JSON
     * to the host call. If building it throws, the error is only logged and the callback never
     * runs.
     */
    private void reqSendNaviPutCmdByBle(
            final String naviInfo,
            final ICallback iCallback)
    {
        try {
            JSONObject param = new JSONObject();
            param.put("functionName", "modifyBleDeviceProperty");
            param.put("accessId", ConstData.get().getDevice().getAccessId());
            param.put("deviceId", ConstData.get().getDevice().getDeviceId());
            param.put("bleMac", ConstData.get().getDevice().getMac());

            JSONObject jNaviInfo = new JSONObject();
            jNaviInfo.put("naviInfo", naviInfo);

            JSONObject inData = new JSONObject();
            inData.put("data", jNaviInfo);
            inData.put("serviceId", "cyclingNavigation");

            // Stored as a string rather than a nested object, so the host receives the inner JSON
            // as text.
            param.put("data", inData.toString());

            LogUtil.writeLog(TAG, "[BLE] send navi put cmd.");

            HostRemoteControlManager.getInstance().call(param.toString(), iCallback);

        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString() );
        }
    }

    /**
     * Delivered on the main thread; every NetworkEvent shows the same toast, and the disconnected
     * flag is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(NetworkEvent event) {
        boolean isDisconnected = event.isDisconnected();
        showLimitHwShortToast(getResStr(R.string.net_exp_please_chk));
        LogUtil.writeLog(TAG, "EventBus received NetworkEvent."+"(isDisconnected="+isDisconnected+")");
    }
}
