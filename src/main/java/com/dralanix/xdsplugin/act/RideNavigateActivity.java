/*
 * Runs a ride-route screen with two modes. In search mode, every edit of the keyword box sends a
 * place search built from the map's current position, and the results fill a list. Tapping a
 * result empties the map and asks the shared CustomNavi to calculate a ride route. A successful
 * result becomes one RouteOverLay per path, switches the top bar to route mode, shows up to three
 * strategy rows and selects the first. The fields isSearchMode, routeSel and routeOverlays hold
 * the mode, the selected row and the drawn paths that these steps share.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.data.FailureBean;
import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.SuccessBean;
import com.dralanix.xdsplugin.data.gaode.SearchPlaceBean;
import com.dralanix.xdsplugin.data.gaode.SearchPlaceResBean;
import com.dralanix.xdsplugin.gaode.CustomMap;
import com.dralanix.xdsplugin.gaode.CustomNavi;
import com.dralanix.xdsplugin.gaode.GaoDeMapUtil;
import com.dralanix.xdsplugin.gaode.NaviDataAdapter;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.StatusBarUtil;
import com.dralanix.xdsplugin.util.StringUtil;
import com.dralanix.xdsplugin.view.EmptyRecyclerView;
import com.dralanix.xdsplugin.view.HwStyleChkBoxDay;
import com.dralanix.xdsplugin.view.SimpleDivDecoration;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements NaviCalcListener so route results reach onCalculateRouteSuccess or
 * onCalculateRouteFailure. It is registered only between onResume and onPause.
 */
public class RideNavigateActivity extends BaseActivity implements CustomNavi.NaviCalcListener {

    private static final String TAG = RideNavigateActivity.class.getSimpleName() + "_DEBUG";
    private CustomMap customMap;
    /**
     * useChineseEnv is overwritten in onCreate and picks the search language. isSearchMode decides
     * both the top-bar layout and whether search responses are kept.
     */
    private boolean useChineseEnv=true,isSearchMode=true;
    private ViewGroup lay_title_area, lay_search_area, lay_navigate_signal,lay_top_start_end_area;
    private EditText et_title_search;
    private NaviDataAdapter naviDataAdapter;
    /**
     * Tapped list positions index into this bean's tips, so it must be the same bean the adapter
     * is showing. response keeps the two in step by setting both together.
     */
    private SearchPlaceResBean searchPlaceResBean;//上一次联想的数据.
    private ImageView iv_signal_4g, iv_signal_gps;
    private ViewGroup lay_strategy_main_area, lay_strategy_item1, lay_strategy_item2, lay_strategy_item3;
    private TextView tv_strategy_duration1, tv_strategy_duration2, tv_strategy_duration3;//路径规划时间
    private TextView tv_strategy_distance1,tv_strategy_distance2,tv_strategy_distance3;//路径规划里程
    private HwStyleChkBoxDay cb_navi_to_bike;
    /**
     * Keyed by route id. SparseArray keeps its keys in ascending order, so row i shows the path
     * with the i-th smallest id, not the i-th id returned by the calculation.
     */
    private final SparseArray<RouteOverLay> routeOverlays = new SparseArray<>();
    private SearchPlaceResBean.Tip searchPlaceTip=null;//最近一次点选的联想地址.
    private TextView tv_navi_loc_from,tv_navi_loc_to;//起点和终点.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_navigate);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);//设置黑色的
        initView();

        // Both privacy calls run before CustomMap and CustomNavi are created below, which the AMap
        // SDK expects before its map and navi objects are used.
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);

        // Read once here and passed to every place search through setLanguageChs.
        useChineseEnv = AppInfoUtils.isChineseEnvironment(this);

        customMap = new CustomMap();
        customMap.onCreate(savedInstanceState, this, findViewById(R.id.map));

        // Creates the navi module on the shared singleton. onDestroy releases it through the
        // matching onDestroy call.
        CustomNavi.getInstance().onCreate(this);

        //请求定位权限
        Permission_LOCATION(new PermissionsActivity.PermissionsListener() {
            @Override
            public void MyGranted(int requestCode) {
                LogUtil.writeLog(TAG, "grant location permission success.");
                // The live location pointer is turned on only after permission is granted.
                // Refusing permission closes the screen instead.
                customMap.showRtLocPointer(true);
            }

            @Override
            public void MyDenied(int requestCode) {
                LogUtil.writeLog(TAG, "user denied location permission just finish.");
                finish();
            }
        });
    }//onCreate.

    /**
     * Finds all views and routes every clickable id to onClick. It also wires the search box and
     * the result list, and then enters search mode, which starts the signal polling loop.
     */
    private void initView() {
        lay_title_area = (ViewGroup) findViewById(R.id.lay_title_area);
        lay_search_area = (ViewGroup) findViewById(R.id.lay_search_area);
        lay_navigate_signal = (ViewGroup) findViewById(R.id.lay_navigate_signal);
        lay_top_start_end_area=(ViewGroup)findViewById(R.id.lay_top_start_end_area);
        tv_navi_loc_from=(TextView)findViewById(R.id.tv_navi_loc_from);
        tv_navi_loc_to=(TextView)findViewById(R.id.tv_navi_loc_to);

        //搜索模式组件.
        findViewById(R.id.ride_main_title_imgv).setOnClickListener(this);
        findViewById(R.id.title_search_right_txt).setOnClickListener(this);
        findViewById(R.id.title_search_right_img).setOnClickListener(this);
        findViewById(R.id.iv_navi_start_end_back) .setOnClickListener(this);//启动或规划后返回搜索模式.
        et_title_search = (EditText) findViewById(R.id.et_title_search);
        // afterTextChanged also fires on the code's own setText("") calls, so clearing the box
        // sends a search with an empty keyword as well.
        et_title_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                reqSearchGaoDe();//输入时进行关键字联想.
            }
        });

        iv_signal_4g = (ImageView) findViewById(R.id.iv_signal_4g);
        iv_signal_gps = (ImageView) findViewById(R.id.iv_signal_gps);

        //路径规划模式组件.
        lay_strategy_main_area = (ViewGroup) findViewById(R.id.lay_strategy_main_area);
        lay_strategy_main_area.setVisibility(View.GONE);//初始隐藏.
        lay_strategy_item1 = (ViewGroup) findViewById(R.id.lay_strategy_item1);
        lay_strategy_item1.setOnClickListener(this);
        lay_strategy_item2 = (ViewGroup) findViewById(R.id.lay_strategy_item2);
        lay_strategy_item2.setOnClickListener(this);
        lay_strategy_item3 = (ViewGroup) findViewById(R.id.lay_strategy_item3);
        lay_strategy_item3.setOnClickListener(this);
        cb_navi_to_bike=(HwStyleChkBoxDay)findViewById(R.id.cb_navi_to_bike);
        findViewById(R.id.lay_navi_to_bike).setOnClickListener(this);
        tv_strategy_duration1 = (TextView) findViewById(R.id.tv_strategy_duration1);
        tv_strategy_duration2 = (TextView) findViewById(R.id.tv_strategy_duration2);
        tv_strategy_duration3 = (TextView) findViewById(R.id.tv_strategy_duration3);
        tv_strategy_distance1 = (TextView) findViewById(R.id.tv_strategy_distance1);
        tv_strategy_distance2 = (TextView) findViewById(R.id.tv_strategy_distance2);
        tv_strategy_distance3 = (TextView) findViewById(R.id.tv_strategy_distance3);
        findViewById(R.id.lay_ride_start_navigate).setOnClickListener(this);//启动导航!!!

        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.navi_refreshLayout);
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) findViewById(R.id.navi_list);
        naviDataAdapter = new NaviDataAdapter(this);
        // Tapping a result resets everything from the previous route before asking for a new one.
        // onCalculateRouteSuccess adds to routeOverlays without clearing it first, so the
        // clearOverlayRoute(true) here is what keeps old paths out.
        naviDataAdapter.setNaviListener(position->{
            LogUtil.writeLog(TAG,"search item clicked for calc route strategy.");
            try{
                //[1]切换为路径规划模式.
                routeSel=-1;
                lay_strategy_main_area.setVisibility(View.GONE);
                et_title_search.setText("");//设定方向代替.
                tv_navi_loc_to.setText("");
                closeSoftKeyboard();
                clearOverlayRoute(true);
                // Removes any markers and overlays still on the map, beyond the RouteOverLay
                // objects removed just above.
                customMap.getMap().clear();//清除地图标注.
                startList.clear();
                endList.clear();

                //[1]请求算路!!! 此处目前固定为自行车路径规划.
                searchPlaceTip= searchPlaceResBean.getTips().get(position);

                //!!! 必须有.
                naviDataAdapter.setResBean(null);
                // The start label is always the user's own position, because reqCalculateRideRoute
                // receives only the destination.
                tv_navi_loc_from.setText(getResStr(R.string.user_position));
                tv_navi_loc_to.setText(searchPlaceTip.getName());

                // The tip location is "longitude,latitude" and NaviLatLng takes latitude first.
                // For example "116.4,39.9" becomes NaviLatLng(39.9, 116.4). A malformed string
                // throws and lands in the catch below.
                String[] positions=searchPlaceTip.getLocation().split(",");//经度纬度.
                NaviLatLng naviLatLng=new NaviLatLng(Double.parseDouble(positions[1]),Double.parseDouble(positions[0]));
                // The map switch happens later, in onCalculateRouteSuccess or
                // onCalculateRouteFailure.
                CustomNavi.getInstance().reqCalculateRideRoute(naviLatLng);//回调中关联进行切换地图.
            }
            catch (Exception e){
                // Any failure, such as a stale position or a bad location, is only logged. The
                // screen stays in the cleared state set above.
                LogUtil.writeLog(TAG,"navigate location item click exception.("+e.toString()+")[★]");
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleDivDecoration(this));//添加分割线.
        recyclerView.setAdapter(naviDataAdapter);
        refreshLayout.setEnableAutoLoadMore(false);

        // The initial mode must be set before updateViewForTopBarArea, which reads it to choose
        // the layout.
        isSearchMode=true;
        updateViewForTopBarArea();//搜索模式进入.
    }

    /**
     * 刷新导航界面UI.
     * 1.在"导航搜索模式"下显示和WATCH连接的4G和GPS状态.
     * 2.在"导航路径计算模式"下隐藏4G和GPS状态.
     */

    private final int MSG_REFRESH_UI_SIGNAL_AREA = 1000;
    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity.
     * Returning false only lets the message fall through to the handler's default handling.
     */
    private final Handler handler = new Handler(message -> {
        if (message.what == MSG_REFRESH_UI_SIGNAL_AREA) {
            updateViewForSignalArea();
        }
        return false;
    });
    /**
     * Removing pending refresh messages first keeps exactly one polling chain alive. Search mode
     * starts an immediate refresh that keeps reposting itself. Navigate mode hides the signal area
     * and sends nothing, so the loop stays stopped until search mode returns.
     */
    private synchronized void updateViewForTopBarArea(){
        try {
            LogUtil.writeLog(TAG,"try update top bar area to "+(isSearchMode?"search":"navigate")+" mode.");
            handler.removeMessages(MSG_REFRESH_UI_SIGNAL_AREA);
            if(isSearchMode) {//search.
                lay_title_area.setVisibility(View.VISIBLE);
                lay_search_area.setVisibility(View.VISIBLE);
                lay_top_start_end_area.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessage(MSG_REFRESH_UI_SIGNAL_AREA);//刷新信号状态栏.
            }
            else {//navigate.
                lay_title_area.setVisibility(View.GONE);
                lay_search_area.setVisibility(View.GONE);
                lay_navigate_signal.setVisibility(View.GONE);
                lay_top_start_end_area.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){
            LogUtil.writeLog(TAG,"exception when update topBarArea."+"("+e.toString()+")");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Paired with the null set in onPause, so this screen receives route callbacks only
            // while it is in the foreground.
            CustomNavi.getInstance().setNaviCalcListener(RideNavigateActivity.this);

            //查询图片显示.
            XdsApplication.get().reqGetHostNoticeResId();
        }
        catch (Exception e){
            LogUtil.writeLog(TAG,e.toString());
        }
    }

    @Override
    protected void onPause() {
        try{
            CustomNavi.getInstance().setNaviCalcListener(null);
        }
        catch (Exception e){
            LogUtil.writeLog(TAG,e.toString());
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped first so the signal loop cannot touch views while the
        // activity is being torn down.
        handler.removeCallbacksAndMessages(null);
        try{
            routeOverlays.clear();
            startList.clear();
            endList.clear();
            // The map resources and then the navi module are released. A failure in either is only
            // logged, and super.onDestroy still runs.
            customMap.onDestroy();//地图资源.
            CustomNavi.getInstance().onDestroy();//导航模块
        }
        catch (Exception e){
            LogUtil.writeLog(TAG,e.toString());
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every click listener set in initView lands here, split by view id. Any exception is
        // logged and the click is ignored.
        try{
            if(v.getId() == R.id.ride_main_title_imgv){
                finish();//返回.
            }
            else if(v.getId()==R.id.title_search_right_txt){//搜索
                // Network state is checked before the keyword. When offline, the list is emptied
                // and a toast is shown, even if a keyword was typed.
                if(!ConstData.get().getLocalState().isNetAvailable()){
                    naviDataAdapter.setResBean(null);//空数据.
                    showLimitHwShortToast(getResStr(R.string.operate_fail_try_later));
                }
                else if(et_title_search.getText().toString().trim().isEmpty()){
                    showLimitHwShortToast(getResStr(R.string.tips_search_keyword_empty));
                }
                else{
                    // A blank keyword never gets here. The button path also hides the keyboard,
                    // which typing alone does not.
                    reqSearchGaoDe();
                    closeSoftKeyboard();
                }
            }
            else if(v.getId()==R.id.title_search_right_img){
                et_title_search.setText("");//清空关键子接口.
                naviDataAdapter.setResBean(null);//空数据.
            }
            else if(v.getId()==R.id.lay_navi_to_bike){
                // Clicks on the whole row toggle the checkbox. startCertainPathNavigate later
                // reads its state.
                cb_navi_to_bike.setChecked(cb_navi_to_bike.isChecked()?false:true);
            }
            else if(v.getId()==R.id.iv_navi_start_end_back) {
                backToSearchMode();
            }
            else if(v.getId()==R.id.lay_ride_start_navigate) {
                startCertainPathNavigate();//启动导航.
            }
            else if (v.getId() == R.id.lay_strategy_item1) {
                // Row indexes 0 to 2 map to positions in routeOverlays. updateViewRouteStrategy
                // ignores an index at or beyond the number of shown paths.
                routeSel = 0;
                updateViewRouteStrategy();
            }
            else if (v.getId() == R.id.lay_strategy_item2) {
                routeSel = 1;
                updateViewRouteStrategy();
            }
            else if (v.getId() == R.id.lay_strategy_item3) {
                routeSel = 2;
                updateViewRouteStrategy();
            }
        }
        catch (Exception e){
            LogUtil.writeLog(TAG,e.toString());
        }
    }

    //返回搜索模式.
    private void backToSearchMode(){
        // isSearchMode is set before the box is cleared below. That way the search fired by
        // setText("") is accepted by response and refills the list. clearOverlayRoute(true)
        // removes and drops the paths, but map markers are left in place.
        isSearchMode=true;
        updateViewForTopBarArea();//显示搜索.

        //清除路径规划
        routeSel = -1;
        clearOverlayRoute(true);

        et_title_search.setText("");//清掉原关键子.
        lay_strategy_main_area.setVisibility(View.GONE);//隐藏路径规划.
    }

    //请求高德查询地址接口.
    private void reqSearchGaoDe(){
        // Location is sent as "longitude,latitude", the same order the item click parses. A null
        // city location throws here, so no request goes out and only a log line is written.
        // Replies arrive in response or error tagged searchWayByPlace.
        try{
            //当前经度纬度.
            String lonLat=customMap.getLongitude()+","+customMap.getLatitude();
            SearchPlaceBean searchPlaceBean=new SearchPlaceBean();
            searchPlaceBean.setKeywords(et_title_search.getText().toString());
            searchPlaceBean.setLocation(lonLat);
            searchPlaceBean.setCity(ConstData.aMapLocation.getCityCode());
            searchPlaceBean.setLanguageChs(useChineseEnv);
            getUrl()._getAsyncOrJson(searchPlaceBean);
            LogUtil.writeLog(TAG,"try req search place.("+searchPlaceBean.getUrl()+")");
        }
        catch (Exception e){
            LogUtil.writeLog(TAG,"req search GaoDe exception.("+e.toString()+")");
        }
    }

    /**
     * 拦截错误信息提示.
     * @param failureBean 错误信息.
     */
    @Override
    public void error(FailureBean failureBean) {
        // The base class handles the failure first. For place searches, a toast appears only in
        // search mode, and the list is always emptied.
        super.error(failureBean);
        if(failureBean.getPathsEnum()== PathEnum.searchWayByPlace){
            try{
                if(isSearchMode){
                    showHwShortToast(getResStr(R.string.tips_search_place_fail));
                }
                naviDataAdapter.setResBean(null);//空显示.
            }
            catch (Exception e){
                LogUtil.writeLog(TAG,"exception when parse searchWayByPlace fail rsp."+"("+e.toString()+")");
            }
        }
    }

    /**
     * 拦截成功获取信息提示.
     * @param successBean 成功数据.
     */
    @Override
    public void response(SuccessBean successBean) {
        // Only search-mode replies are stored and shown. A reply that arrives after the switch to
        // route mode is discarded, and the keyboard is closed.
        super.response(successBean);
        if(successBean.getPathsEnum()==PathEnum.searchWayByPlace){
            try{
                if(isSearchMode){
                    searchPlaceResBean=(SearchPlaceResBean)successBean.getDataBean();
                    naviDataAdapter.setResBean(searchPlaceResBean);//搜索地址.
                }
                else {
                    naviDataAdapter.setResBean(null);//空显示.

                    //关闭接口.
                    closeSoftKeyboard();
                }
            }
            catch (Exception e){
                LogUtil.writeLog(TAG,"exception when parse searchWayByPlace success rsp."+"("+e.toString()+")");
            }
        }
    }

    //关闭软键盘.
    private void closeSoftKeyboard(){
        try{
            // Focus is cleared before the keyboard is hidden, which stops the box from pulling the
            // keyboard back up. The decor view's token hides it for the whole window.
            et_title_search.clearFocus();
            InputMethodManager imm = (InputMethodManager)RideNavigateActivity.this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e){
            LogUtil.writeLog(TAG,e.toString());
        }
    }

    //同步更新信号区域UI.
    private void updateViewForSignalArea(){
        try{
            // The single | evaluates both status checks. The device counts as online if either the
            // 4G or the Bluetooth link is up.
            boolean isOnline= ConstData.get().getDevice().isOnline4g() | ConstData.get().getLocalState().isOnLineBle();
            // The signal row shows only when the screen is in search mode and online. Icons are
            // refreshed only while online.
            lay_navigate_signal.setVisibility(isSearchMode&&isOnline?View.VISIBLE:View.GONE);
            if(isOnline){//只有在线才显示.
                int signal4g=ConstData.get().getCarStateData().getSignal4g();
                int signalGPS=ConstData.get().getCarStateData().getSignalGps();

                int[] signal4gResId={R.drawable.signal_0,R.drawable.signal_4g_1,
                        R.drawable.signal_4g_2,R.drawable.signal_4g_3,R.drawable.signal_4g_4};
                int[] signalGpsResId={R.drawable.signal_0,R.drawable.signal_gps_1,
                        R.drawable.signal_gps_2,R.drawable.signal_gps_3,R.drawable.signal_gps_4};
                // Levels 0 to 4 index the drawable arrays directly, and anything else falls back
                // to the empty icon. For example, 3 picks signal_4g_3, while 7 or -1 picks
                // signal_0.
                int iv_4g_res= (signal4g>=0&&signal4g<=4)?signal4gResId[signal4g]:signal4gResId[0];
                int iv_gps_res= (signalGPS>=0&&signalGPS<=4)?signalGpsResId[signalGPS]:signalGpsResId[0];

                iv_signal_4g.setImageResource(iv_4g_res);
                iv_signal_gps.setImageResource(iv_gps_res);
            }

            //一直刷新.
            handler.removeMessages(MSG_REFRESH_UI_SIGNAL_AREA);
            handler.sendEmptyMessageDelayed(MSG_REFRESH_UI_SIGNAL_AREA,1500);
        }
        catch (Exception e){
            LogUtil.writeLog(TAG,"update signal area exception."+"("+e.toString()+")");
        }
    }

    protected final List<NaviLatLng> startList = new ArrayList<>();
    protected final List<NaviLatLng> endList = new ArrayList<>();
    /**
     * -1 means no selection. Otherwise routeSel is a row index from 0 to 2, not a route id.
     */
    private int routeSel=-1;//-1表示未初始化,0表示第1组路径.<2..3.
    /**
     * 刷新路径规划策略组件.
     */
    private synchronized void updateViewRouteStrategy(){
        // All overlays are taken off the map but kept, and then they are redrawn with the chosen
        // one opaque. The chosen path's id goes to CustomNavi, and the camera moves to fit that
        // path.
        try{
            clearOverlayRoute(false);//先全部清除.
            LatLngBounds latLngBounds=null;
            lay_strategy_item1.setBackground(null);
            lay_strategy_item2.setBackground(null);
            lay_strategy_item3.setBackground(null);

            // With no paths, the method returns after clearing the map and the row backgrounds,
            // and no camera move happens.
            if(routeOverlays.size()<=0){
                LogUtil.writeLog(TAG,"try update route strategy while no invalid path.");
                return;
            }

            int paths=routeOverlays.size();
            // At most three paths are shown, to match the three rows. Any extra overlays stay off
            // the map.
            if(paths>3){//最多显示3组路径.
                paths=3;
            }
            // An out-of-range routeSel, such as -1 or 2 with only two paths, skips drawing. The
            // overlays then stay removed.
            if(routeSel>=0&&routeSel<paths){
                final ViewGroup[] layItems=new ViewGroup[]{lay_strategy_item1,lay_strategy_item2, lay_strategy_item3};
                final TextView[] textDurations=new TextView[]{tv_strategy_duration1,tv_strategy_duration2, tv_strategy_duration3};
                final TextView[] textDistances=new TextView[]{tv_strategy_distance1,tv_strategy_distance2, tv_strategy_distance3};

                //选定哪组路径?
                for(int i=0;i<paths;i++){
                    RouteOverLay routeOverLay=routeOverlays.get(routeOverlays.keyAt(i));
                    // The selected path is drawn fully opaque and the others at 0.35 alpha. For
                    // example, with routeSel 1 and three paths, the alphas are 0.35, 1 and 0.35.
                    float alphaRatio=routeSel==i?1f:0.35f;
                    routeOverLay.setTransparency(alphaRatio);
                    routeOverLay.addToMap();

                    AMapNaviPath aMapNaviPath=routeOverLay.getAMapNaviPath();
                    // Time is divided by 60 and length by 1000. For example, 1830 and 12345 give
                    // 30.5 minutes and 12.345 km before formatting to one decimal.
                    float duration=(float)aMapNaviPath.getAllTime()/(float)60;//分钟为单位.
                    float distance=(float)aMapNaviPath.getAllLength()/(float)1000;//千米为单位.

                    //时间分钟.
                    String sDuration=StringUtil.formatFloat1Decimal(duration)+getResStr(R.string.minute);

                    //里程:千米.
                    String sDistance=getResStr(R.string.about)+StringUtil.formatFloat1Decimal(distance)+getResStr(R.string.kilometer);

                    textDurations[i].setText(sDuration);
                    textDistances[i].setText(sDistance);

                    //移动到选择路径可视范围.
                    if(routeSel==i){
                        latLngBounds=aMapNaviPath.getBoundsForPath();
                    }
                }

                layItems[routeSel].setBackgroundResource(R.drawable.lin_round_bg_16_gray);

                //选择此路径进行导航.
                int selPathId=routeOverlays.keyAt(routeSel);
                CustomNavi.getInstance().setNavigateTargetPath(selPathId);

                LogUtil.writeLog(TAG,"user selected new route id."+"("+selPathId+")");
            }

            //移动视图?
            if(latLngBounds!=null){
                List<LatLng> latLngList=new ArrayList<>();//两个点即可.
                latLngList.add(latLngBounds.southwest);
                latLngList.add(latLngBounds.northeast);
                GaoDeMapUtil.showCenterAreaForFullScreenMap(latLngList,customMap.getMap());
            }
        }
        catch (Exception e){
            LogUtil.writeLog(TAG,"update route strategy exception."+"("+e.toString()+")");
            // Any failure drops every path and hides the strategy panel. The screen then looks the
            // same as when no route was calculated.
            routeSel=-1;
            clearOverlayRoute(true);
            lay_strategy_main_area.setVisibility(View.GONE);//隐藏路径规划.
        }
    }

    //启动导航.
    private void startCertainPathNavigate(){
        try{
            LogUtil.writeLog(TAG,"user click for start navigate.");
            Intent intent=new Intent(this, CustomNavigateActivity.class);
            // Only the checkbox state is passed on. The path to follow was already set on
            // CustomNavi by updateViewRouteStrategy.
            intent.putExtra("tag_navigate_to_bike_screen",cb_navi_to_bike.isChecked());
            startActivity(intent);
            // This screen is reset to search mode as soon as navigation starts, so returning to it
            // shows the search view.
            backToSearchMode();//返回当前模式.
        }
        catch (Exception e){
            LogUtil.writeLog(TAG,"start navigate exception."+"("+e.toString()+")");
        }
    }

    /**
     * 导航初始化成功回调.
     */
    @Override
    public void onInitNaviSuccess() {
        LogUtil.writeLog(TAG,"first time init AMapNavi object ok.");
    }

    /**
     * 算路成功!!! 导入地图.
     * @param calcRouteResult 算路result.
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult calcRouteResult) {
        // An overlay is built for each returned route id that CustomNavi has a path for, and
        // unknown ids are skipped. Nothing is drawn here, because updateViewRouteStrategy adds the
        // overlays to the map.
        try{
            int[] routeIds=calcRouteResult.getRouteid();
            int pathSize = routeIds.length;
            LogUtil.writeLog(TAG,"onCalculateRouteSuccess receive route."+"(count="+pathSize+")");

            final HashMap<Integer, AMapNaviPath> paths = CustomNavi.getInstance().getNaviPaths();
            for (int i = 0; i < pathSize; i++) {
                AMapNaviPath aMapNaviPath= paths.get(routeIds[i]);
                if (aMapNaviPath != null) {
                    RouteOverLay routeOverLay = new RouteOverLay(customMap.getMap(), aMapNaviPath, this);
                    routeOverLay.setTrafficLine(false);
                    routeOverLay.setLightsVisible(false);
                    routeOverlays.put(routeIds[i], routeOverLay);
                }
            }

            //[1]有效路径才切换路径规划模式.
            int validPaths=routeOverlays.size();
            // If no returned id matched a path, the call is treated as a failure. The screen stays
            // in search mode with nothing drawn.
            if(validPaths<=0){
                LogUtil.writeLog(TAG,"onCalculateRouteSuccess while no invalid path.");
                showHwShortToast(getResStr(R.string.navi_calc_route_failed));
                lay_strategy_main_area.setVisibility(View.GONE);//隐藏路径规划.
                clearOverlayRoute(true);
                routeSel=-1;
                return;
            }

            lay_strategy_main_area.setVisibility(View.VISIBLE);//此步后方可见.
            //最多显示3组路径.
            lay_strategy_item1.setVisibility(View.VISIBLE);
            cb_navi_to_bike.setChecked(true);//默认自行车导航.
            // Rows are shown by path count. One path shows only row 1, two paths show rows 1 and
            // 2, and three or more show all three.
            if(validPaths==1){
                lay_strategy_item2.setVisibility(View.GONE);
                lay_strategy_item3.setVisibility(View.GONE);
            }
            else if(validPaths==2){
                lay_strategy_item2.setVisibility(View.VISIBLE);
                lay_strategy_item3.setVisibility(View.GONE);
            }
            else{
                lay_strategy_item2.setVisibility(View.VISIBLE);
                lay_strategy_item3.setVisibility(View.VISIBLE);
            }

            //切换为路径规划模式.
            isSearchMode=false;
            updateViewForTopBarArea();

            //[1] 默认选择第1个.
            routeSel=0;
            updateViewRouteStrategy();

        }
        catch (Exception e){
            LogUtil.writeLog(TAG,"onCalculateRouteSuccess exception.("+e.toString()+")");
            showHwShortToast(getResStr(R.string.navi_calc_route_failed));
            lay_strategy_main_area.setVisibility(View.GONE);//隐藏路径规划.
            clearOverlayRoute(true);
            routeSel=-1;
        }
    }

    //算路失败.
    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult errorInfo) {
        try {
            // Only a toast with the error code is shown. The screen stays in search mode, with the
            // map already cleared by the item click.
            int errorCode=errorInfo.getErrorCode();
            LogUtil.writeLog(TAG,"onCalculateRouteFailure."+"("+errorCode+")");
            showLimitHwShortToast(getResStr(R.string.navi_calc_route_failed)+"("+errorCode+")");
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    //清除路径显示.
    private void clearOverlayRoute(boolean bRemoveAllPath){
        // With false, paths are only removed from the map so they can be redrawn. With true, the
        // paths are also dropped, and routeSel must then be reset by the caller.
        try {
            for (int i = 0; i < routeOverlays.size(); i++) {
                RouteOverLay routeOverlay = routeOverlays.valueAt(i);
                routeOverlay.removeFromMap();
            }

            if(bRemoveAllPath){
                routeOverlays.clear();//清除所有的路径.
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }


}//class end.
