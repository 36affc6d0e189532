/*
 * Shows the details of one ride record. Data and control pass through onCreate in a fixed order:
 * map setup, then view lookup, then initPageData, then updateView, because updateView uses the
 * view fields and rideRecord. Indoor records get a charge block and a step-power chart. Outdoor
 * records get stats and a map route with start and end markers, and both kinds share the speed and
 * cadence charts. The previous/next arrows move rideRecordIdArrIdx through the cloud search list,
 * store the chosen record back as the transfer record and redraw. Sharing saves a screenshot of
 * the scroll view as a PNG and passes it to OriginShareUtil; if the save fails, a permission
 * dialog is shown instead.
 */
package com.dralanix.xdsplugin.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseLongArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;
import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.XdsCloudInfo;
import com.dralanix.xdsplugin.data.xds.RideRecordRspBean;
import com.dralanix.xdsplugin.data.xds.XdsCadenceDetail;
import com.dralanix.xdsplugin.data.xds.XdsCdsRateDetail;
import com.dralanix.xdsplugin.data.xds.XdsGpsDetail;
import com.dralanix.xdsplugin.data.xds.XdsSpeedDetail;
import com.dralanix.xdsplugin.dialog.CheckPermissionDialog;
import com.dralanix.xdsplugin.dialog.CommTipNoTitleDialog;
import com.dralanix.xdsplugin.gaode.CustomMap;
import com.dralanix.xdsplugin.gaode.GaoDeMapUtil;
import com.dralanix.xdsplugin.util.BitmapUtil;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.OriginShareUtil;
import com.dralanix.xdsplugin.util.StatusBarUtil;
import com.dralanix.xdsplugin.util.StringUtil;
import com.dralanix.xdsplugin.util.SystemUtil;
import com.dralanix.xdsplugin.util.TimeDateUtil;
import com.dralanix.xdsplugin.view.SportCadenceChart;
import com.dralanix.xdsplugin.view.SportSpeedChart;
import com.dralanix.xdsplugin.view.StepPowerChart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单条骑行记录详情界面
 */
public class RideDetailActivity extends BaseActivity {
    /**
     * The tag prefixes every log line written by this screen, so its logs can be filtered
     * together.
     */
    private static final String TAG = RideDetailActivity.class.getSimpleName() + "_DEBUG";

    private ImageView iv_date_last, iv_date_next;
    private TextView tv_date_current;
    private View v_bgChgAlpha;
    private ScrollView sv_ride_detail_main;
    private ImageView iv_ride_record_bg;
    private ViewGroup lay_charge_area_indoor, lay_board_ride_indoor_area,
            lay_board_ride_outdoor_area, lay_board_ride_route_play_area,
            lay_board_step_power_chart_area, lay_ride_detail_title_area;
    private TextView tv_ele_generate_percent_indoor,
            tv_ride_mileage_indoor, tv_ride_time_count_indoor,tv_take_energy_indoor,
            tv_ave_ride_power_indoor, tv_ave_speed_indoor, tv_ave_ride_frequency_indoor,
            tv_ride_mileage_indoor_unit, tv_ave_speed_indoor_unit;
    private TextView tv_ride_time_count_outdoor, tv_take_energy_outdoor, tv_ave_speed_outdoor,
            tv_ave_ride_frequency_outdoor, tv_ride_mileage_outdoor, tv_ave_altitude_outdoor,
            tv_ride_mileage_outdoor_unit, tv_ave_speed_outdoor_unit;
    private TextView tv_speed_title_unit, tv_chart_ave_speed, tv_chart_max_speed,
            tv_chart_ave_step_power, tv_chart_max_step_power,
            tv_chart_ave_cadence, tv_chart_max_cadence;
    private SportSpeedChart ssc_speed_detail;
    private StepPowerChart spc_power_detail;
    private SportCadenceChart scc_cadence_detail;

    /**
     * The file name is fixed, so each share overwrites the same file in the public pictures
     * folder. Both captureScrollViewToShareFile and startShareRideDetailImage build the path from
     * this constant, so they stay in step.
     */
    private final String SHARE_RIDE_DETAIL_NAME = "share_rideDetail.png";

    private ViewGroup lay_map_bg_outline;   //地图布局
    private CustomMap customMap;
    /**
     * The polyline options are created once in initViewForAMap and reused for every record.
     * updateOutdoorRideRoute empties their point list before adding new points, so paging between
     * outdoor records does not chain the routes together.
     */
    private PolylineOptions polyOptions;   //实际骑行路线对象
    private RideRecordRspBean rideRecord = null;    //当前界面展示的骑行记录
    /**
     * Keys are positions in the search list and values are record ids. Only non-null list entries
     * are appended, and its size bounds the previous/next moves.
     */
    private final SparseLongArray rideRecordIdArr = new SparseLongArray();  //本地骑行界面列表信息 比较大小、获取对应界面记录id时需要
    /**
     * The index stays -1 when the shown record's id is not in the list. Both paging methods then
     * refuse to move, because one needs an index above 0 and the other needs at least 0.
     */
    private int rideRecordIdArrIdx = -1;    //当前单条记录在本地骑行记录列表中的位置
    private final ArrayList<LatLng> routePointList = new ArrayList<>();    //实际骑行路线点坐标
    private Marker startMarker = null, endMarker = null;   //骑行路线起点、终点对应的地图标志点

    private CheckPermissionDialog checkPermissionDialog;

    private CommTipNoTitleDialog commTipNoTitleDlg = null;   //只提示文本的阻塞弹窗

    /**
     * Holds the time of the last share tap that was accepted. showThirdPartShareDialog compares
     * against it to drop taps less than 1500 ms apart.
     */
    private long lastShareTimeMillis = 0;   //上次点击分享按钮时刻

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is made transparent with light-mode text before the layout is set.
        super.onCreate(savedInstanceState);

        //设置透明状态栏
        StatusBarUtil.transparencyBar(this);
        //改变状态栏字体颜色
        StatusBarUtil.StatusBarLightMode(this);

        setContentView(R.layout.activity_ride_detail);
        // The map is set up first so that customMap exists before updateView may draw an outdoor
        // route. initPageData must follow initView because it changes the visibility of the date
        // arrows.
        initViewForAMap(savedInstanceState);
        initView();
        initPageData();
        updateView();
    }

    @Override
    protected void onDestroy() {
        // Passes the destroy call on to the map wrapper before the activity itself is torn down,
        // so the map view's resources follow the activity's lifetime.
        if (customMap != null) {
            customMap.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 刷新骑行路线界面数据
     */
    private void updateOutdoorRideRoute() {
        // Drawing needs all three: the map wrapper, its map and a record. Otherwise it only writes
        // a log line and leaves the map as it was.
        if ((customMap != null) && (customMap.getMap() != null) && (rideRecord != null)) {
            try {
                // Clears everything drawn on the map along with the stored points, so only the
                // current record's route remains after a page change.
                customMap.getMap().clear();
                polyOptions.getPoints().clear();
                routePointList.clear();
                // Each GPS detail becomes one LatLng, in list order. The point goes into
                // routePointList, which is used to fit the camera, and into polyOptions, which is
                // used to draw the line.
                final List<XdsGpsDetail> xdsGpsDetail = rideRecord.getGpsDetailList();
                if ((xdsGpsDetail != null) && (xdsGpsDetail.size() > 0)) {
                    LatLng temp;
                    for (XdsGpsDetail tempData : xdsGpsDetail) {
                        temp = new LatLng(tempData.getLat(), tempData.getLng());
                        routePointList.add(temp);
                        polyOptions.add(temp);
                    }
                    customMap.getMap().addPolyline(polyOptions);

                    //当展示预览图而并非导航界面时，自定义移动屏幕中心点
                    GaoDeMapUtil.showCenterAreaForPreviewMap(routePointList, customMap.getMap());

                    // The first and last GPS points mark the start and the end. A route with a
                    // single point puts both markers on the same spot.
                    LatLng pointStart = routePointList.get(0);
                    LatLng pointEnd = routePointList.get(routePointList.size() - 1);

                    // Markers kept from an earlier draw are removed through the wrapper and the
                    // fields are reset, so at most one start and one end marker are held.
                    if ((startMarker != null) || (endMarker != null)) {
                        customMap.removePosMarker(startMarker);
                        customMap.removePosMarker(endMarker);
                        startMarker = null;
                        endMarker = null;
                    }
                    startMarker = customMap.addPosMarker(pointStart);  //起点
                    endMarker = customMap.addPosMarker(pointEnd);     //终点

                    // Each marker gets its default icon replaced by the small start or end
                    // drawable right after it is added.
                    BitmapDescriptor startDescriptor = BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_pos_start_small);
                    startMarker.setIcon(startDescriptor);
                    BitmapDescriptor endDescriptor = BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_pos_end_small);
                    endMarker.setIcon(endDescriptor);
                } else {
                    LogUtil.writeLog(TAG, "try draw ride route while xdsGpsDetail is empty.[★]");
                }
            } catch (Exception e) {
               LogUtil.writeLog(TAG, "exception when draw ride route.(" + e.toString() + ")");
            }
        } else {
            LogUtil.writeLog(TAG, "try draw ride route while data invalid.");
        }
    }

    @Override
    public void onClick(View view) {
        // The back arrow closes the screen, and the share icon goes through the throttled share
        // flow.
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.iv_3rd_share) {
            showThirdPartShareDialog();
        } else if (view.getId() == R.id.lay_play_ride_route) {
            if (rideRecord == null) {
                showLimitHwShortToast(getResStr(R.string.ride_record_invalid));
                LogUtil.writeLog(TAG, "user try jump to rideRoutePlay while rideRecord data is empty.");
                return;
            }
            // No extras are put on the intent. The record is held only in rideRecord and in the
            // ConstData transfer slot, which the paging methods keep up to date.
            Intent jumpRideRoutePlayIntent = new Intent(this, RideRoutePlayActivity.class);
            startActivity(jumpRideRoutePlayIntent);
        } else if (view.getId() == R.id.iv_date_last) {
            // The screen is redrawn only when the index actually moved. A tap at either end of the
            // list does nothing.
            if (initLastPageData()) {
                updateView();
            }
        } else if (view.getId() == R.id.iv_date_next) {
            if (initNextPageData()) {
                updateView();
            }
        }
    }

    /**
     * Shorthand for a text-only tip with no listener and no action text.
     */
    private void showCommTipNoTitleDialog(String tip) {
        showCommTipNoTitleDialog(tip, null, null);
    }

    private void showCommTipNoTitleDialog(String tip, final CommTipNoTitleDialog.Listener listener, String action) {
        // A null or empty tip shows nothing. Otherwise any open tip dialog is dismissed first, so
        // this screen holds at most one.
        if (tip != null && !tip.isEmpty()) {
            if (null != commTipNoTitleDlg) {
                commTipNoTitleDlg.dismiss();
                commTipNoTitleDlg = null;
            }
            commTipNoTitleDlg = new CommTipNoTitleDialog(this);
            commTipNoTitleDlg.setText(tip, action);
            commTipNoTitleDlg.setListener(listener);
            commTipNoTitleDlg.show();
        }
    }

    /**
     * Uses the same replace pattern as the tip dialog: an earlier permission dialog is dismissed
     * before a new one is built with the share-failure text.
     */
    private void showPermissionCheckDialog() {
        if (null != checkPermissionDialog) {
            checkPermissionDialog.dismiss();
            checkPermissionDialog = null;
        }

        checkPermissionDialog = new CheckPermissionDialog(this);
        checkPermissionDialog.setText(getResStr(R.string.share_fail_chk_file));
        checkPermissionDialog.setListener(permissionCheckListener);
        checkPermissionDialog.show();
    }

    /**
     * Confirming opens the app's settings page through SystemUtil with -1 as the second argument.
     * Cancelling only closes the dialog.
     */
    private final CheckPermissionDialog.Listener permissionCheckListener = new CheckPermissionDialog.Listener() {
        @Override
        public void confirm() {
            SystemUtil.goAppDetailSettingPage(RideDetailActivity.this, -1);
        }

        @Override
        public void cancel() {
        }
    };

    private void showThirdPartShareDialog() {
        // With a first tap at 0 ms, a tap at 1000 ms is ignored and one at 1600 ms is accepted.
        // The time is stored before the capture runs, so a failed attempt also starts a new 1500
        // ms window.
        if ((System.currentTimeMillis() - lastShareTimeMillis) < 1500) {
            //用户快速点击时 忽略后续调用按钮响应
            return;
        }
        lastShareTimeMillis = System.currentTimeMillis();

        //需要判断是否具备读写文件权限
        if (!captureScrollViewToShareFile()) {
            showPermissionCheckDialog();
            return;
        }
        startShareRideDetailImage();
    }

    /**
     * 把当前ScrollView截屏并存到文件
     */
    private boolean captureScrollViewToShareFile() {
        // Returns false at the first failed step: no bitmap from the scroll view, a Pictures
        // folder that cannot be created, or a save that returns null. Only a file that was written
        // returns true.
        final Bitmap srcBitmap = BitmapUtil.getScrollViewBitmap(sv_ride_detail_main);
        if (srcBitmap == null) {
            LogUtil.writeLog(TAG, "capture bitmap from scrollView failed.");
            return false;
        }

        // The image goes into the shared Pictures folder, which is created with mkdirs when it
        // does not exist yet.
        final File dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            boolean createDirRes = dir.mkdirs();
            if (!createDirRes) {
                LogUtil.writeLog(TAG, "cannot create public save dir.(" + dir + ")");
                return false;
            }
        }
        // The path is built from the folder's string form plus the fixed name, so any earlier
        // share image is overwritten.
        final String externalFilePath = dir + File.separator + SHARE_RIDE_DETAIL_NAME;
        LogUtil.writeLog(TAG, "try save share bitmap.(" + externalFilePath + ")");
        final String savedBmpFile = BitmapUtil.saveBitmapToPngFile(srcBitmap, externalFilePath);
        if (savedBmpFile == null) {
            LogUtil.writeLog(TAG, "save share bitmap failed.(" + externalFilePath + ")");
            return false;
        }

        return true;
    }

    /**
     * 开始调用第三方应用分享已保存的骑行记录详情图片
     */
    private void startShareRideDetailImage() {
        // The path is rebuilt the same way as in captureScrollViewToShareFile, so it points at the
        // file that was just saved.
        final String rideImgPath;
        File shareRideDetailImg;
        try {
            LogUtil.writeLog(TAG, "try start oneKeyShare ride detail.");

            rideImgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                    File.separator + SHARE_RIDE_DETAIL_NAME;
            LogUtil.writeLog(TAG, "try start share image file.(" + rideImgPath + ")");

            shareRideDetailImg = new File(rideImgPath);
            // A missing file or a folder at that path aborts with a blocking tip rather than a
            // toast.
            if (!shareRideDetailImg.exists() || shareRideDetailImg.isDirectory()) {
                showCommTipNoTitleDialog(getResStr(R.string.share_fail_chk_file));
                LogUtil.writeLog(TAG, "share failed for file not exist or is directory.(" + rideImgPath + ")");
                return;
            }

            // Network state is read from the shared local state after the file check. With no
            // network, only a short toast is shown and nothing is shared.
            final boolean isNetAvailable = ConstData.get().getLocalState().isNetAvailable();
            if (!isNetAvailable) {
                showLimitHwShortToast(getResStr(R.string.share_fail_network_exp));
                LogUtil.writeLog(TAG, "share failed for local network not available.");
                return;
            }
            OriginShareUtil.oneKeyOriginMultiPlatformShareImg(this,
                    getResStr(R.string.third_part_share_title), shareRideDetailImg);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "oneKeyShare exception.(" + e.toString() + ")");
        }
    }

    /**
     * Fills rideRecordIdArr from the search list and finds the shown record's position in it. For
     * example, with ids 11, 22 and 33 and a shown record with id 22, the array becomes {0:11,
     * 1:22, 2:33} and the index becomes 1. An empty or null list hides both arrows.
     */
    private void initPageData() {
        try {
            // Reads the record to show and the list from the cloud data held by ConstData. Any
            // exception, including one from arrows that are not yet found, is logged and the index
            // stays -1.
            rideRecord = ConstData.get().getXdsCloudData().getRideRecordTransfer();
            final List<RideRecordRspBean> rideRecordList = ConstData.get().getXdsCloudData().getRideSchList();
            rideRecordIdArr.clear();
            if (rideRecordList == null || rideRecordList.isEmpty()) {
                iv_date_last.setVisibility(View.INVISIBLE);
                iv_date_next.setVisibility(View.INVISIBLE);
                LogUtil.writeLog(TAG, "try initPageData while ride record list is empty.(△)");
            } else {
                final int rideRecordListSize = rideRecordList.size();
                RideRecordRspBean temp;
                for (int i=0; i<rideRecordListSize; i++) {
                    temp = rideRecordList.get(i);
                    if (temp != null) {
                        rideRecordIdArr.append(i, temp.getId());

                        // Records are matched by id. If the id appears more than once, the loop
                        // keeps running, so the last match sets the index.
                        if (rideRecord != null && rideRecord.getId() == temp.getId()) {
                            rideRecordIdArrIdx = i;
                        }
                    }
                }
            }

            if (rideRecord != null) {
                final String infoStr = "rideRecordIdArrIdx=" + rideRecordIdArrIdx + ",rideRecord=" +
                        rideRecord.toStringSimple();
                LogUtil.writeLog(TAG, "try show ride record detail.(" + infoStr + ")");
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when initPageData.(" + e.toString() + ")");
        }
    }

    /**
     * 跳转到前一条骑行历史记录时初始化数据
     */
    private boolean initLastPageData() {
        try {
            // Moving back needs an index from 1 to size-1 and lowers it by one. With three
            // entries, index 0 returns false and index 2 becomes 1. The record is read from the
            // live list and stored as the transfer record.
            if ((rideRecordIdArrIdx > 0) && (rideRecordIdArrIdx <= (rideRecordIdArr.size() - 1))) {
                LogUtil.writeLog(TAG, "try init jump to last record page.(" + rideRecordIdArrIdx + ")");
                rideRecordIdArrIdx--;
                rideRecord = ConstData.get().getXdsCloudData().getRideSchList().get(rideRecordIdArrIdx);
                ConstData.get().getXdsCloudData().setRideRecordTransfer(rideRecord);
                return true;
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return false;
    }

    /**
     * 跳转到后一条骑行历史记录时初始化数据
     */
    private boolean initNextPageData() {
        try {
            // Moving forward needs an index from 0 to size-2 and raises it by one. With three
            // entries, index 2 returns false and index 1 becomes 2. A list that has changed since
            // initPageData can throw here, which is caught, logged and returns false.
            if ((rideRecordIdArrIdx >= 0) && (rideRecordIdArrIdx <= (rideRecordIdArr.size() - 2))) {
                LogUtil.writeLog(TAG, "try init jump to next record page.(" + rideRecordIdArrIdx + ")");
                rideRecordIdArrIdx++;
                rideRecord = ConstData.get().getXdsCloudData().getRideSchList().get(rideRecordIdArrIdx);
                ConstData.get().getXdsCloudData().setRideRecordTransfer(rideRecord);
                return true;
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return false;
    }

    /**
     * Looks up every view and sets the click handlers. A failed lookup is logged and stops the
     * remaining lookups, leaving those fields null.
     */
    private void initView() {
        try {
            findViewById(R.id.iv_back).setOnClickListener(this);
            findViewById(R.id.iv_3rd_share).setOnClickListener(this);
            iv_date_last = findViewById(R.id.iv_date_last);
            iv_date_last.setOnClickListener(this);
            iv_date_next = findViewById(R.id.iv_date_next);
            iv_date_next.setOnClickListener(this);
            v_bgChgAlpha = findViewById(R.id.v_bgChgAlpha);
            v_bgChgAlpha.setBackgroundColor(getColor(R.color.dn_ctrl));
            // The title overlay starts fully transparent and is made opaque by the scroll
            // listener.
            v_bgChgAlpha.setAlpha(0f);
            lay_ride_detail_title_area = findViewById(R.id.lay_ride_detail_title_area);
            sv_ride_detail_main = findViewById(R.id.sv_ride_detail_main);
            // The overlay's alpha is scrollY divided by the title height, clamped to 0–1. With a
            // 200 px title, scrolling 50 px gives 0.25 and scrolling 300 px gives 1.
            sv_ride_detail_main.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                float pecent = scrollY * 1.0f / lay_ride_detail_title_area.getHeight();
                if (pecent < 0f) {
                    pecent = 0f;
                }
                if (pecent > 1f) {
                    pecent = 1f;
                }
                v_bgChgAlpha.setAlpha(pecent);
            });

            tv_date_current = findViewById(R.id.tv_date_current);

            iv_ride_record_bg = findViewById(R.id.iv_ride_record_bg);
            lay_charge_area_indoor = findViewById(R.id.lay_charge_area_indoor);
            tv_ele_generate_percent_indoor = findViewById(R.id.tv_ele_generate_percent_indoor);
            lay_board_ride_indoor_area = findViewById(R.id.lay_board_ride_indoor_area);
            tv_ride_mileage_indoor = findViewById(R.id.tv_ride_mileage_indoor);
            tv_ride_mileage_indoor_unit = findViewById(R.id.tv_ride_mileage_indoor_unit);
            tv_ride_time_count_indoor = findViewById(R.id.tv_ride_time_count_indoor);
            tv_take_energy_indoor = findViewById(R.id.tv_take_energy_indoor);
            tv_ave_ride_power_indoor = findViewById(R.id.tv_ave_ride_power_indoor);
            tv_ave_speed_indoor = findViewById(R.id.tv_ave_speed_indoor);
            tv_ave_speed_indoor_unit = findViewById(R.id.tv_ave_speed_indoor_unit);
            tv_ave_ride_frequency_indoor = findViewById(R.id.tv_ave_ride_frequency_indoor);
            lay_board_ride_outdoor_area = findViewById(R.id.lay_board_ride_outdoor_area);
            tv_ride_time_count_outdoor = findViewById(R.id.tv_ride_time_count_outdoor);
            tv_take_energy_outdoor = findViewById(R.id.tv_take_energy_outdoor);
            tv_ave_speed_outdoor = findViewById(R.id.tv_ave_speed_outdoor);
            tv_ave_speed_outdoor_unit = findViewById(R.id.tv_ave_speed_outdoor_unit);
            tv_ave_ride_frequency_outdoor = findViewById(R.id.tv_ave_ride_frequency_outdoor);
            tv_ride_mileage_outdoor = findViewById(R.id.tv_ride_mileage_outdoor);
            tv_ride_mileage_outdoor_unit = findViewById(R.id.tv_ride_mileage_outdoor_unit);
            tv_ave_altitude_outdoor = findViewById(R.id.tv_ave_altitude_outdoor);
            lay_board_ride_route_play_area = findViewById(R.id.lay_board_ride_route_play_area);
            findViewById(R.id.lay_play_ride_route).setOnClickListener(this);

            //骑行详情使用真实数据的速度曲线图部分
            tv_speed_title_unit = findViewById(R.id.tv_speed_title_unit);
            tv_chart_ave_speed = findViewById(R.id.tv_chart_ave_speed);
            tv_chart_max_speed = findViewById(R.id.tv_chart_max_speed);
            ssc_speed_detail = findViewById(R.id.ssc_speed_detail);
            //骑行详情使用真实数据的踏次功率部分
            lay_board_step_power_chart_area = findViewById(R.id.lay_board_step_power_chart_area);
            tv_chart_ave_step_power = findViewById(R.id.tv_chart_ave_step_power);
            tv_chart_max_step_power = findViewById(R.id.tv_chart_max_step_power);
            spc_power_detail = findViewById(R.id.spc_power_detail);
            //骑行详情使用真实数据的踏频部分
            tv_chart_ave_cadence = findViewById(R.id.tv_chart_ave_cadence);
            tv_chart_max_cadence = findViewById(R.id.tv_chart_max_cadence);
            scc_cadence_detail = findViewById(R.id.scc_cadence_detail);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when initView.(" + e.toString() + ")");
        }
    }

    private void initViewForAMap(Bundle savedInstanceState) {
        try {
            // The privacy show and agree flags are set before the map wrapper and its map view are
            // created.
            MapsInitializer.updatePrivacyShow(this,true,true);
            MapsInitializer.updatePrivacyAgree(this,true);

            customMap = new CustomMap();

            polyOptions = new PolylineOptions();
            // The route line is 15 px wide and drawn in a single fixed green.
            polyOptions.width(15);

            polyOptions.color(Color.parseColor("#00B467"));
            TextureMapView mapViewRouteBg = findViewById(R.id.map_route_bg);
            // The saved state is passed to the map wrapper so the map view can restore itself.
            customMap.onCreate(savedInstanceState, this,mapViewRouteBg);

            lay_map_bg_outline = findViewById(R.id.lay_map_bg_outline);
            // Runs on every draw pass of the map container, so the rounded outline is reapplied
            // whenever it redraws.
            lay_map_bg_outline.getViewTreeObserver().addOnDrawListener(
                    ()->cutForMapView());
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when init mapView.(" + e.toString() + ")");
        }
    }

    /**
     * 对MapView的背景进行裁剪 使之有圆角
     */
    private void cutForMapView() {
        // The outline is a rounded rectangle with a 48 px radius and the view's drawing size,
        // placed at the origin. setClipToOutline makes the map inside follow the rounded corners.
        lay_map_bg_outline.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                try {
                    final Rect rectAll = new Rect();
                    view.getDrawingRect(rectAll);
                    outline.setRoundRect(new Rect(0, 0, (rectAll.right - rectAll.left),
                            (rectAll.bottom - rectAll.top)), 48f);
                    view.setClipToOutline(true);
                } catch (Exception e) {
                    LogUtil.writeLog(TAG, "exception when cut mapView bg outline.(" + e.toString() + ")");
                }
            }
        });
    }

    /**
     * 根据当前骑行记录刷新界面
     */
    private void updateView() {
        // Fills every block from rideRecord. A null record only logs, and any exception stops the
        // update partway, leaving the views already set as they are.
        try {
            if (rideRecord != null) {
                //此处设置骑行类型以刷新界面
                final boolean isIndoorRide = (rideRecord.getRideType() != 2);

                //此处设置骑行时间
                final long rideFinishTime = rideRecord.getFinishTime();
                tv_date_current.setText(StringUtil.sortUiUnixTimeMsYMDHM(rideFinishTime));

                // The duration is treated as minutes and multiplied by 60 before formatting. For
                // example, 1.5 becomes 90 seconds, and any fraction of a second is truncated by
                // the cast.
                final String rideDurationStr =
                        TimeDateUtil.secondsToStandardTime((long) (rideRecord.getDuration() * 60d));

                //运动数据相关
                if (isIndoorRide) {
                    LogUtil.writeLog(TAG, "chk refresh ui block for indoor ride record.");

                    iv_ride_record_bg.setImageResource(R.mipmap.bg_indoor_ride_result);
                    lay_charge_area_indoor.setVisibility(View.VISIBLE);
                    lay_board_ride_indoor_area.setVisibility(View.VISIBLE);
                    lay_board_ride_outdoor_area.setVisibility(View.GONE);
                    lay_board_ride_route_play_area.setVisibility(View.GONE);
                    lay_board_step_power_chart_area.setVisibility(View.VISIBLE);

                    // The charge percentage is worked out from the record's power by XdsCloudInfo.
                    tv_ele_generate_percent_indoor.setText(XdsCloudInfo.calculateEleGenPercent(rideRecord.getPower()));

                    // The unit setting is read again on each update, so a change takes effect on
                    // the next page flip. Mileage and average speed are converted with
                    // chgKilometersToMiles only when British units are on.
                    if (ConstData.get().getCarSettingData().isBritishUnit()) {
                        //英制 所有里程、速度转为mile/mile/h
                        final String mileageInner = StringUtil.sortUiDouble1(
                                StringUtil.chgKilometersToMiles(rideRecord.getMileage()));
                        tv_ride_mileage_indoor.setText(mileageInner);
                        tv_ride_mileage_indoor_unit.setText(getResStr(R.string.mile));

                        final String averSpeedInner = StringUtil.sortUiDouble1(
                                StringUtil.chgKilometersToMiles(rideRecord.getAverSpeed()));
                        tv_ave_speed_indoor.setText(averSpeedInner);
                        tv_ave_speed_indoor_unit.setText(getResStr(R.string.unit_speed_mile_per_hour));
                    } else {
                        //公制 所有里程、速度转为km/km/h
                        tv_ride_mileage_indoor.setText(StringUtil.sortUiDouble1(rideRecord.getMileage()));
                        tv_ride_mileage_indoor_unit.setText(getResStr(R.string.kilometer));

                        tv_ave_speed_indoor.setText(StringUtil.sortUiDouble1(rideRecord.getAverSpeed()));
                        tv_ave_speed_indoor_unit.setText(getResStr(R.string.unit_speed_km_per_hour));
                    }

                    tv_ride_time_count_indoor.setText(rideDurationStr);
                    // Calories are divided by 10000 before formatting, so 125000 is shown as 12.5.
                    tv_take_energy_indoor.setText(StringUtil.sortUiDouble1(rideRecord.getCalories() / 10000d));
                    tv_ave_ride_power_indoor.setText(StringUtil.sortUiDouble1(rideRecord.getAverCadenceRate()));
                    tv_ave_ride_frequency_indoor.setText(StringUtil.sortUiLong(rideRecord.getAverCadence()));

                    //骑行详情使用真实数据的踏次功率部分
                    tv_chart_ave_step_power.setText(StringUtil.sortUiDouble1(rideRecord.getAverCadenceRate()));
                    tv_chart_max_step_power.setText(StringUtil.sortUiDouble1(rideRecord.getMaxCadenceRate()));
                    final List<XdsCdsRateDetail> cdsRateDetailList = rideRecord.getCadenceRateDetailList();
                    spc_power_detail.setData(cdsRateDetailList);
                } else {
                    LogUtil.writeLog(TAG, "chk refresh ui block for outdoor ride record.");

                    // The outdoor branch hides the indoor charge block, the indoor stats and the
                    // step-power chart, and swaps the background image.
                    iv_ride_record_bg.setImageResource(R.mipmap.bg_outdoor_ride_result);
                    lay_charge_area_indoor.setVisibility(View.GONE);
                    lay_board_ride_indoor_area.setVisibility(View.GONE);
                    lay_board_ride_outdoor_area.setVisibility(View.VISIBLE);
                    lay_board_step_power_chart_area.setVisibility(View.GONE);

                    if (ConstData.get().getCarSettingData().isBritishUnit()) {
                        //英制 所有里程、速度转为mile/mile/h
                        final String mileageInner = StringUtil.sortUiDouble1(
                                StringUtil.chgKilometersToMiles(rideRecord.getMileage()));
                        tv_ride_mileage_outdoor.setText(mileageInner);
                        tv_ride_mileage_outdoor_unit.setText(getResStr(R.string.mile));

                        final String averSpeedInner = StringUtil.sortUiDouble1(
                                StringUtil.chgKilometersToMiles(rideRecord.getAverSpeed()));
                        tv_ave_speed_outdoor.setText(averSpeedInner);
                        tv_ave_speed_outdoor_unit.setText(getResStr(R.string.unit_speed_mile_per_hour));
                    } else {
                        //公制 所有里程、速度转为km/km/h
                        tv_ride_mileage_outdoor.setText(StringUtil.sortUiDouble1(rideRecord.getMileage()));
                        tv_ride_mileage_outdoor_unit.setText(getResStr(R.string.kilometer));

                        tv_ave_speed_outdoor.setText(StringUtil.sortUiDouble1(rideRecord.getAverSpeed()));
                        tv_ave_speed_outdoor_unit.setText(getResStr(R.string.unit_speed_km_per_hour));
                    }

                    tv_ride_time_count_outdoor.setText(rideDurationStr);
                    tv_take_energy_outdoor.setText(StringUtil.sortUiDouble1(rideRecord.getCalories() / 10000d));
                    tv_ave_ride_frequency_outdoor.setText(StringUtil.sortUiLong(rideRecord.getAverCadence()));
                    // Altitude is the only value formatted through formatDouble2Decimal instead of
                    // sortUiDouble1.
                    final String posAveAltitude = StringUtil.formatDouble2Decimal(rideRecord.getAverAltitude());
                    tv_ave_altitude_outdoor.setText(posAveAltitude);

                    // The route play area is shown and the map is redrawn only for outdoor
                    // records. Indoor records leave the hidden map untouched.
                    lay_board_ride_route_play_area.setVisibility(View.VISIBLE);
                    updateOutdoorRideRoute();
                }

                //骑行详情使用真实数据的速度曲线图部分
                final List<XdsSpeedDetail> speedDetailList = rideRecord.getSpeedDetailList();
                if (ConstData.get().getCarSettingData().isBritishUnit()) {
                    //所有里程、速度转为mile/mile/h
                    tv_speed_title_unit.setText(getResStr(R.string.unit_speed_mile_per_hour));
                    tv_chart_ave_speed.setText(StringUtil.sortUiDouble1(
                            StringUtil.chgKilometersToMiles(rideRecord.getAverSpeed())));
                    tv_chart_max_speed.setText(StringUtil.sortUiDouble1(
                            StringUtil.chgKilometersToMiles(rideRecord.getMaxSpeed())));

                    ssc_speed_detail.setData(speedDetailList, true);
                } else {
                    //所有里程、速度转为km/km/h
                    tv_speed_title_unit.setText(getResStr(R.string.unit_speed_km_per_hour));
                    tv_chart_ave_speed.setText(StringUtil.sortUiDouble1(rideRecord.getAverSpeed()));
                    tv_chart_max_speed.setText(StringUtil.sortUiDouble1(rideRecord.getMaxSpeed()));

                    ssc_speed_detail.setData(speedDetailList, false);
                }

                //骑行详情使用真实数据的踏频部分
                tv_chart_ave_cadence.setText(StringUtil.sortUiLong(rideRecord.getAverCadence()));
                tv_chart_max_cadence.setText(StringUtil.sortUiLong(rideRecord.getMaxCadence()));
                final List<XdsCadenceDetail> cadenceDetailList = rideRecord.getCadenceDetailList();
                scc_cadence_detail.setData(cadenceDetailList);
            } else {
                LogUtil.writeLog(TAG, "try update ui while RideRecordRspBean is null.");
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }
}
