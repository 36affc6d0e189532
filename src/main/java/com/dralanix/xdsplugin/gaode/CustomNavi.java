/*
 * Keeps a single process-wide wrapper around the AMapNavi engine. onCreate builds the shared
 * engine once and registers this object as its navigation listener. The req methods then ask the
 * engine for drive or ride routes, setNavigateTargetPath picks one of the computed paths, and
 * startNavigate and stopNavigate run or end guidance. Engine callbacks go to two optional
 * listeners: route results to NaviCalcListener, and navigation start, turn info and back presses
 * to NaviCtrlListener; most other callbacks are ignored. Because the engine sits in a static
 * field, onCreate must come before any request, and onDestroy releases the engine so that a later
 * onCreate builds it again.
 */
package com.dralanix.xdsplugin.gaode;

import android.content.Context;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.StringUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 高德导航自定义类，集合一些导航控制方法(单例模式)
 */
public class CustomNavi implements AMapNaviListener, AMapNaviViewListener {

    /**
     * 导航计算控制监听接口
     */
    public interface NaviCalcListener {
        void onInitNaviSuccess();//初始化成功
        void onCalculateRouteSuccess(AMapCalcRouteResult result);//路径计算成功
        void onCalculateRouteFailure(AMapCalcRouteResult result);//路径计算失败
    }

    /**
     * 导航过程控制监听接口
     */
    public interface NaviCtrlListener {
        void onStartNavi(int type);//导航开启
        /**
         * 导航信息更新
         * @param icon 转向动作图标类型
         * @param remainDistance 距下一个操作剩余距离,单位(米|千米)
         * @param distanceUnit 剩余距离单位("m"|"km")
         * @param nextRoadName 下条道路名称
         */
        void onNaviInfoUpdate(int icon, float remainDistance, String distanceUnit, String nextRoadName);
        void onNaviBackClick();//返回键按下
    }

    private static final String TAG = CustomNavi.class.getSimpleName() + "_DEBUG";//TAG

    /**
     * Created lazily by the synchronized getInstance(), so every caller shares one instance and
     * its listeners.
     */
    private static volatile CustomNavi singleTon = null;//单例对象
    /**
     * Static and shared. Until onCreate sets it, or after onDestroy clears it, every request
     * method throws a NullPointerException that its catch only logs.
     */
    private static AMapNavi mAMapNavi = null;//驾车导航引擎媒介
    /**
     * Nothing in this class adds to this list, so drive routes are calculated with an empty
     * waypoint list.
     */
    private final List<NaviLatLng> wayList = new ArrayList<>();//途径点列表

    private NaviCalcListener naviCalcListener = null;//导航计算监听器
    private NaviCtrlListener naviCtrlListener = null;//导航控制监听器
    /**
     * The Locale.US symbols always make the decimal separator a dot. Without them, a locale that
     * uses a comma would produce text like "1,2", which Float.parseFloat in onNaviInfoUpdate
     * cannot read.
     */
    private final DecimalFormat DISTANCE_FMT = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * The first call creates and logs the instance, and later calls return the same object.
     */
    public static synchronized CustomNavi getInstance() {
        if (singleTon == null) {
            singleTon = new CustomNavi();
            LogUtil.writeLog(TAG, "customNavi instance created...");
        }
        return singleTon;
    }

    /**
     * Replaces any earlier listener. Passing null stops route results from being forwarded; they
     * are only logged.
     */
    public void setNaviCalcListener(NaviCalcListener l) {
        naviCalcListener = l;
    }

    /**
     * Replaces any earlier listener. Passing null turns off forwarding of start, turn-info and
     * back-key events.
     */
    public void setNaviCtrlListener(NaviCtrlListener l) {
        naviCtrlListener = l;
    }

    /**
     * 请求驾车导航路线计算
     * @param startList 起始点列表
     * @param endList 结束点列表
     */
    public void reqCalculateDriveRoute(List<NaviLatLng> startList, List<NaviLatLng> endList) {
        try {
            // Multiple-route mode lets the engine return several candidate paths, which
            // getNaviPaths exposes and setNavigateTargetPath picks from.
            mAMapNavi.setMultipleRouteNaviMode(true);//设置多路径算路
            mAMapNavi.setTrafficStatusUpdateEnabled(false);//路况不刷新

            // strategyConvert combines these flags into one strategy code; here only costFirst
            // and shortFirst are set.
            boolean fastFirst = false;//速度优先，yes就规划速度优先的路径
            boolean costFirst = true;//费用优先，yes就规划费用优先的路径
            boolean longFirst = false;//距离优先，yes就规划距离优先的路径
            boolean avoidCongested = false;//不走拥堵道路，yes就躲避拥堵
            boolean shortFirst = true;//少走高速，yes就规划到路径不经过高速
            int strategy = mAMapNavi.strategyConvert(fastFirst, costFirst, longFirst, avoidCongested, shortFirst);//路径规划策略

            // No result is returned here. The outcome arrives later through
            // onCalculateRouteSuccess or onCalculateRouteFailure and is then passed to
            // naviCalcListener.
            mAMapNavi.calculateDriveRoute(startList, endList, wayList, strategy);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "call calculateDriveRoute exception.(" + e.toString() + ")");
        }
    }

    /**
     * 请求骑车导航路线计算
     */
    public void reqCalculateRideRoute(NaviPoi startPoi, NaviPoi endPoi) {
        try {
            mAMapNavi.setMultipleRouteNaviMode(true);//设置多路径算路
            // Asks for several ride routes, which matches the multiple-route mode set just above.
            TravelStrategy strategy = TravelStrategy.MULTIPLE;//设置请求路线返回方案
            mAMapNavi.calculateRideRoute(startPoi, endPoi, strategy);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "call calculateRideRoute exception.(" + e.toString() + ")");
        }
    }

    /**
     * 请求骑车导航路线计算，使用起点为当前手机的GPS位置作为起始点。
     * @param endPoi 结束点
     */
    public void reqCalculateRideRoute(NaviLatLng endPoi) {
        try {
            // This overload leaves the route mode alone, so whatever mode an earlier request set
            // still applies.
            mAMapNavi.calculateRideRoute(endPoi);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "call calculateRideRoute exception.(" + e.toString() + ")");
        }
    }

    /**
     * 获取路径计算结果集HashMap
     * @return 结果集HashMap
     */
    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        try {
            // Returns null when the engine is missing or the call throws, so callers must check
            // for null.
            return mAMapNavi.getNaviPaths();
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "call getNaviPaths exception.(" + e.toString() + ")");
            return null;
        }
    }

    /**
     * 设置导航目标路径
     * @param routeId 路径id
     */
    public void setNavigateTargetPath(int routeId) {
        try {
            // The guided route and the main path are both set to the same id, so guidance follows
            // the path that was picked.
            mAMapNavi.selectRouteId(routeId);//导航时路线
            mAMapNavi.selectMainPathID(routeId);//主路线
            LogUtil.writeLog(TAG, "navigate target path set.(routeId=" + routeId + ")");
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "call selectRouteId exception.(" + e.toString() + ")");
        }
    }

    /**
     * 开始导航
     * @param useGps 是否使用GPS定位导航(false:则使用模拟导航)
     */
    public void startNavigate(boolean useGps) {
        try {
            //GPS导航或模拟导航
            mAMapNavi.startNavi(useGps ? NaviType.GPS : NaviType.EMULATOR);
            mAMapNavi.getNaviSetting().setScreenAlwaysBright(true);//防止息屏

            // Voice output is switched on again at every start before speaking begins;
            // stopNavigate stops speech before it stops guidance.
            mAMapNavi.setUseInnerVoice(true, true);//开启语音播报
            mAMapNavi.startSpeak();
            LogUtil.writeLog(TAG, "start navigate by " + (useGps ? "GPS." : "Emulator."));
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "start navigate exception.(" + e.toString() + ")");
        }
    }

    /**
     * 停止导航
     */
    public void stopNavigate() {
        try {
            LogUtil.writeLog(TAG, "stop navigate.");
            mAMapNavi.stopSpeak();
            mAMapNavi.stopNavi();
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "stop navigate exception.(" + e.toString() + ")");
        }
    }


    //---------------------------------实现AMapNaviListener接口的内容----------------------------------------

    public void onCreate(android.content.Context context) {
        // Only the first call builds the engine, so a later call with a different context changes
        // nothing. The application context is used so the engine does not hold on to an activity.
        try {
            if(mAMapNavi == null) {
                //初始化引擎
                mAMapNavi = AMapNavi.getInstance(context.getApplicationContext());

                //设置组件窗口模式
                mAMapNavi.setIsNaviTravelView(true);//跟随模式

                //设置语音播报模式（初始化引擎后一次即可）
                mAMapNavi.setUseInnerVoice(true, true);//开启语音播报，使用SDK默认语音播报

                //设置模拟速度
                mAMapNavi.setEmulatorNaviSpeed(75);

                //添加导航监听
                mAMapNavi.addAMapNaviListener(this);
                LogUtil.writeLog(TAG, "first time init AMapNavi object ok.");

            }
        } catch (AMapException e) {
            LogUtil.writeLog(TAG, "init AMapNavi object exception.(" + e.toString() + ")");
        }
    }

    public void onDestroy() {
        // Speech stops, navigation stops and the listener is removed before the engine is
        // destroyed. Setting the field to null lets the next onCreate build a fresh engine, while
        // the two listener fields are left unchanged.
        if(mAMapNavi != null) {
            mAMapNavi.stopSpeak();
            mAMapNavi.stopNavi();
            mAMapNavi.removeAMapNaviListener(this);
            AMapNavi.destroy();
            mAMapNavi = null;
            LogUtil.writeLog(TAG, "destroy AMapNavi object ok.");
        }
    }

    @Override
    public void onInitNaviSuccess() {
        LogUtil.writeLog(TAG, "onInitNaviSuccess()");
        // Initialization failure below is only logged, so naviCalcListener hears about success but
        // never about failure.
        if(naviCalcListener != null) naviCalcListener.onInitNaviSuccess();
    }

    @Override
    public void onInitNaviFailure() {
        LogUtil.writeLog(TAG, "onInitNaviFailure()");
    }

    /**
     * This int-array overload is ignored; only the AMapCalcRouteResult overloads are forwarded to
     * naviCalcListener.
     */
    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
        LogUtil.writeLog(TAG, "onCalculateRouteSuccess()");
        if(naviCalcListener != null) naviCalcListener.onCalculateRouteSuccess(result);
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult result) {
        LogUtil.writeLog(TAG, "onCalculateRouteFailure()");
        if(naviCalcListener != null) naviCalcListener.onCalculateRouteFailure(result);
    }

    /**
     * This int overload only logs and forwards nothing, unlike the result-object overload above.
     */
    @Override
    public void onCalculateRouteFailure(int i) {
        LogUtil.writeLog(TAG, "onCalculateRouteFailure()");
    }

    @Override
    public void onStartNavi(int i) {
        // Passes the engine's navigation type number to the listener unchanged.
        if(naviCtrlListener != null) naviCtrlListener.onStartNavi(i);
    }

    @Override
    public void onEndEmulatorNavi() {
        LogUtil.writeLog(TAG, "onEndEmulatorNavi():emulator navigate end.");
    }

    /**
     * Arrival is only logged, and neither listener is told that the destination was reached.
     */
    @Override
    public void onArriveDestination() {
        LogUtil.writeLog(TAG, "navigate destination arrived.");
    }

    @Override
    public void onGpsOpenStatus(boolean opened) {

    }

    @Override
    public void onGpsSignalWeak(boolean weak) {
        LogUtil.writeLog(TAG, "onGpsSignalWeak.(" + weak + ")");
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {

    }

    @Override
    public void onGetNavigationText(int type, String text) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // Nothing is computed unless both the info and a control listener exist.
        if(naviInfo != null && naviCtrlListener != null) {
            try {
                //1.导航动作转向
                int icon = naviInfo.getIconType();

                //2.剩余距离
                String distanceUnit = "m";
                float remainDistance = naviInfo.getCurStepRetainDistance();
                // Distances of 1000 m or more switch to km with one decimal. For example, 1870 m
                // becomes 1.87, formats as "1.9" and is sent as 1.9 "km", while 999 m is sent as
                // 999 "m".
                if(remainDistance >= 1000) {
                    distanceUnit = "km";
                    remainDistance = Float.parseFloat(DISTANCE_FMT.format(remainDistance / 1000));//切换单位并保留一位小数
                }

                //3.下一条道路名称
                String nextRoadName = naviInfo.getNextRoadName();

                //字串截取，限制最大字节长度
                nextRoadName = StringUtil.limitUtf8StringBytesLength(nextRoadName, 30);

                naviCtrlListener.onNaviInfoUpdate(icon, remainDistance, distanceUnit, nextRoadName);
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "exception in onNaviInfoUpdate.(" + e.toString() + ")");
            }
        }
    }

    /**
     * The traffic-facility, cross, lane, camera, service-area and route-notify callbacks below are
     * empty, so their data is discarded.
     */
    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    //---------------------------------实现AMapNaviViewListener接口的内容----------------------------------------

    @Override
    public void onNaviSetting() {

    }

    /**
     * A cancel from the navigation view does nothing here; guidance only ends through stopNavigate
     * or onDestroy.
     */
    @Override
    public void onNaviCancel() {

    }

    @Override
    public boolean onNaviBackClick() {
        // Returning true tells the view that the back press was handled. With no listener, false
        // lets the default back behaviour run.
        if(naviCtrlListener != null) {
            naviCtrlListener.onNaviBackClick();
            return true;//已处理则拦截默认返回
        }
        return false;
    }

    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onLockMap(boolean b) {

    }

    @Override
    public void onNaviViewLoaded() {

    }

    //-------------------实现接口 AMapNaviListener 但尚未使用的函数------------------

    @Override
    public void onArrivedWayPoint(int i) {

    }

    /**
     * Rerouting, traffic-status and ring callbacks have empty bodies, so this class does nothing
     * for them.
     */
    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onPlayRing(int i) {

    }

    //-------------------实现接口 AMapNaviViewListener 但尚未使用的函数------------------

    @Override
    public void onNaviViewShowMode(int i) {

    }

    /**
     * Empty, like onNaviViewShowMode above: view-mode and map-type changes are ignored.
     */
    @Override
    public void onMapTypeChanged(int i) {

    }

}
