/*
 * Shows a ride history screen with cumulative mileage, ride time and calories, plus a swipeable
 * list of individual ride records. initView posts handler messages that send the device-info and
 * ride-search requests. Their replies arrive in response() or error(), which store results in the
 * shared ConstData cloud cache and then post refresh messages that copy the cache into the views.
 * The ride search is skipped when the cached list is under 15 seconds old, and a wait dialog with
 * a 45 second timeout appears only when that cache is empty. Deleting a row sends a remove
 * request, and the row disappears only after the success reply removes the matching id from the
 * cached list.
 */
package com.dralanix.xdsplugin.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.XdsCloudInfo;
import com.dralanix.xdsplugin.data.FailureBean;
import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.SuccessBean;
import com.dralanix.xdsplugin.data.xds.GetDeviceInfoRspBean;
import com.dralanix.xdsplugin.data.xds.RideRecordRspBean;
import com.dralanix.xdsplugin.data.xds.RideSportSearchRspBean;
import com.dralanix.xdsplugin.data.xds.RmvRideRecordReqBean;
import com.dralanix.xdsplugin.data.xds.RmvRideRecordRspBean;
import com.dralanix.xdsplugin.data.xds.XdsMainReqBean;
import com.dralanix.xdsplugin.dialog.WaitDialog;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.StringUtil;
import com.dralanix.xdsplugin.util.TimeDateUtil;
import com.dralanix.xdsplugin.view.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen controller. Request sending, reply handling and view refreshes are all funnelled through
 * one handler, so they run one at a time in posting order.
 */
public class RideRecordActivity extends BaseActivity {
    private final static String TAG = RideRecordActivity.class.getSimpleName() + "_DEBUG";
    private TextView tv_total_mileage,tv_total_mileage_unit,tv_total_ride_hour,tv_total_ride_min
            ,tv_total_calories;
    private ListView lv_ride_record;
    /**
     * Adapter-owned copy of the cached ride list. It is rebuilt from ConstData on each list
     * refresh, so changes to the cache show only after MSG_REFRESH_RIDE_SPORTS_SEARCH_UI runs.
     */
    private final List<RideRecordRspBean> rideRecordsList=new ArrayList<>();
    private final RideRecordAdapter rideRecordAdapter=new RideRecordAdapter();
    /**
     * Rounded list background, loaded once in initView. It is applied only while the list has
     * rows, so an empty list shows no frame.
     */
    private Drawable bgRideRecordList;
    private WaitDialog waitDialog;

    /**
     * Message codes are grouped: 1000s send requests, 2000s redraw views from the cache, and 3000s
     * drive the wait dialog.
     */
    private final int MSG_REQ_FOR_RIDE_SPORTS_SEARCH=1000;
    private final int MSG_REQ_FOR_RIDE_DEVICE_INFO=1001;
    private final int MSG_REFRESH_RIDE_SPORTS_SEARCH_UI=2000;
    private final int MSG_REFRESH_RIDE_DEVICE_INFO=2001;
    private final int MSG_CHK_WAIT_DIALOG_TIMEOUT=3000;
    private final int MSG_DELAY_CLOSE_WAIT_DIALOG=3001;

    /**
     * The handler is created together with the activity, so its messages run on that thread's
     * looper. This is how reply callbacks reach the views. Returning false lets the default
     * handleMessage run too.
     */
    private final Handler handler=new Handler(msg -> {
        if(msg.what==MSG_REQ_FOR_RIDE_SPORTS_SEARCH){
            sendReqForRideSportsSearch();
        }else if(msg.what==MSG_REQ_FOR_RIDE_DEVICE_INFO){
            sendReqForDeviceInfo();
        }else if(msg.what==MSG_REFRESH_RIDE_SPORTS_SEARCH_UI){
            updateViewForRideSportSearchList();
        }else if(msg.what==MSG_REFRESH_RIDE_DEVICE_INFO){
            updateViewForRideDeviceInfo();
        }else if(msg.what==MSG_CHK_WAIT_DIALOG_TIMEOUT){
            this.handler.removeMessages(MSG_DELAY_CLOSE_WAIT_DIALOG);
            this.handler.sendEmptyMessage(MSG_DELAY_CLOSE_WAIT_DIALOG);
            showLimitHwShortToast(getResStr(R.string.load_timeout_try_later));
        }else if(msg.what==MSG_DELAY_CLOSE_WAIT_DIALOG){
            showWaitDialog(false);
        }
        return false;
    });

    // waitDialog ------------------------------------------------------------------------------------------------------
    private void showWaitDialog(boolean enable){
        try{
            if(waitDialog!=null){
                waitDialog.dismiss();
                waitDialog=null;
            }
            if(enable){
                waitDialog = new WaitDialog(this);
                waitDialog.setOnDismissListener(dialog -> handler.removeMessages(MSG_CHK_WAIT_DIALOG_TIMEOUT));
                waitDialog.show();
                handler.removeMessages(MSG_CHK_WAIT_DIALOG_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_CHK_WAIT_DIALOG_TIMEOUT,45000);
            }
        }catch (Exception ex){
            LogUtil.writeLog(TAG, ex.toString());
        }
    }
    // waitDialog end --------------------------------------------------------------------------------------------------

    // activity life callback ------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ride_record);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending message stops queued requests, view updates and the 45 second
        // timeout from running after the views are gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    // activity life callback end --------------------------------------------------------------------------------------

    // UI实现接口 -------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tlt_2_ima_left) {//返回按钮
            finish();
        }
    }
    // UI实现接口 end ---------------------------------------------------------------------------------------------------
    // 网络请求错误接口 ---------------------------------------------------------------------------------------------------
    @Override
    public void error(FailureBean rsp) {
        if(rsp.getPathsEnum() ==PathEnum.xdsGetDeviceInfo){
            LogUtil.writeLog(TAG,"received xdsGetDeviceInfo error rsp.("+rsp.toString()+")");
        }else if(rsp.getPathsEnum() ==PathEnum.xdsRideSportSearch){
            LogUtil.writeLog(TAG,"received xdsRideSportSearch error rsp.("+rsp.toString()+")");
            handler.removeMessages(MSG_DELAY_CLOSE_WAIT_DIALOG);
            handler.sendEmptyMessageDelayed(MSG_DELAY_CLOSE_WAIT_DIALOG,1000);
            // If the cache still holds rows, the list already shows them, so a failed search stays
            // silent. The user is warned only when there is nothing to display.
            List<RideRecordRspBean> tmpSchList = ConstData.get().getXdsCloudData().getRideSchList();
            if(tmpSchList==null||tmpSchList.isEmpty()){
                showLimitHwShortToast(getResStr(R.string.load_fail_try_later));
            }else{
                LogUtil.writeLog(TAG,"request xdsRideSportSearch error while cache data exist so ignored.(△)");
            }
        }else if(rsp.getPathsEnum() ==PathEnum.xdsRideSportRemove){
            LogUtil.writeLog(TAG,"received xdsRideSportRemove error rsp.("+rsp.toString()+")");
            showHwShortToast(getResStr(R.string.del_fail_try_later));
        }else{
            LogUtil.writeLog(TAG,"received unknown error rsp.("+rsp.toString()+")");
        }
    }
    // 网络请求错误接口 end -------------------------------------------------------------------------------------------------
    // 服务器成功响应接口 -------------------------------------------------------------------------------------------------
    @Override
    public void response(SuccessBean rsp) {
        // Device-info reply: the totals and both contacts are written to the shared data before
        // coordinates are parsed. If parsing throws, those values stay stored but no refresh
        // message is posted.
        if(rsp.getPathsEnum() ==PathEnum.xdsGetDeviceInfo){
            try{
                GetDeviceInfoRspBean tmpBean=(GetDeviceInfoRspBean)rsp.getDataBean();
                ConstData.get().getXdsCloudData().setTotalMileage(tmpBean.getMileage());
                ConstData.get().getXdsCloudData().setTotalDuration(tmpBean.getDuration());
                ConstData.get().getXdsCloudData().setTotalCalories(tmpBean.getCalories());
                ConstData.get().getCarSettingData().setContactFirst(tmpBean.getContactFirst());
                ConstData.get().getCarSettingData().setContactSecond(tmpBean.getContactSecond());
                String tmpLng=tmpBean.getLng();
                String tmpLat=tmpBean.getLat();
                // The position is updated only when both strings are non-empty. A value that is
                // not numeric throws NumberFormatException in the parse, which the catch below
                // logs.
                if(tmpLng!=null&&!tmpLng.isEmpty()&&tmpLat!=null&&!tmpLat.isEmpty()){
                    double tmpLngDouble=Double.parseDouble(tmpBean.getLng());
                    double tmpLatDouble=Double.parseDouble(tmpBean.getLat());
                    ConstData.get().getXdsCloudData().setLastPosLngLat(tmpLngDouble,tmpLatDouble);
                }
                handler.sendEmptyMessage(MSG_REFRESH_RIDE_DEVICE_INFO);
                LogUtil.writeLog(TAG,"received xdsGetDeviceInfo rsp.");
            }catch (Exception ex){
                LogUtil.writeLog(TAG,"exception when parse xdsGetDeviceInfo rsp data.("+ex.toString()+")");
            }
        }else if(rsp.getPathsEnum() ==PathEnum.xdsRideSportSearch){
            try{
                // If the reply holds a different bean type, the cast throws and the catch below
                // skips the cache update and the refresh.
                RideSportSearchRspBean tmpBean=(RideSportSearchRspBean)rsp.getDataBean();
                ConstData.get().getXdsCloudData().setRideSchList(tmpBean.getRideRecordList());
                // This timestamp feeds the 15 second freshness check in initView.
                ConstData.get().getXdsCloudData().setRideSchListTimeMillis(System.currentTimeMillis());
                handler.sendEmptyMessage(MSG_REFRESH_RIDE_SPORTS_SEARCH_UI);
                LogUtil.writeLog(TAG,"received xdsRideSportSearch rsp ok.");
            }catch (Exception ex){
                LogUtil.writeLog(TAG,"exception when parse xdsRideSportSearch rsp data.("+ex.toString()+")");
            }
            // The dialog close is scheduled 1.5 seconds out whether or not parsing succeeded, so
            // the dialog never waits for the 45 second timeout after a reply.
            handler.removeMessages(MSG_DELAY_CLOSE_WAIT_DIALOG);
            handler.sendEmptyMessageDelayed(MSG_DELAY_CLOSE_WAIT_DIALOG,1500);
        }else if(rsp.getPathsEnum() ==PathEnum.xdsRideSportRemove){
            try{
                RmvRideRecordRspBean tmpBean=(RmvRideRecordRspBean)rsp.getDataBean();
                long removeId=tmpBean.getId();
                List<RideRecordRspBean> tmpSchList = ConstData.get().getXdsCloudData().getRideSchList();
                // Removes only the first record whose id matches. The break is required because
                // removing inside a for-each and then continuing would throw
                // ConcurrentModificationException. A null cache throws here and is caught, so no
                // refresh is posted. If no id matches, the list is unchanged but still redrawn.
                for(RideRecordRspBean tmpSubBean:tmpSchList){
                    if(tmpSubBean.getId()==removeId){
                        tmpSchList.remove(tmpSubBean);
                        break;
                    }
                }
                handler.sendEmptyMessage(MSG_REFRESH_RIDE_SPORTS_SEARCH_UI);
                LogUtil.writeLog(TAG,"received xdsRideSportRemove success rsp.(id="+tmpBean.getId()+")");
            }catch (Exception ex){
                LogUtil.writeLog(TAG,"exception when parse xdsRideSportRemove rsp data.("+ex.toString()+")");
            }
        }else{
            LogUtil.writeLog(TAG,"received unknown rsp.("+rsp.toString()+")");
        }
    }
    // 服务器成功响应接口 end -------------------------------------------------------------------------------------------------
    // 业务代码方法 -----------------------------------------------------------------------------------------------------
    private void initView(){
        try{
            ((TextView)(findViewById(R.id.tlt_2_tv_title))).setText(getResStr(R.string.more_data));
            findViewById(R.id.tlt_2_ima_left).setOnClickListener(RideRecordActivity.this);
            tv_total_mileage=findViewById(R.id.tv_total_mileage);
            tv_total_mileage_unit=findViewById(R.id.tv_total_mileage_unit);
            tv_total_ride_hour=findViewById(R.id.tv_total_ride_hour);
            tv_total_ride_min=findViewById(R.id.tv_total_ride_min);
            tv_total_calories=findViewById(R.id.tv_total_calories);
            lv_ride_record=findViewById(R.id.lv_ride_record);
            lv_ride_record.setAdapter(rideRecordAdapter);
            // Totals are requested on every open, with no freshness check.
            handler.sendEmptyMessage(MSG_REQ_FOR_RIDE_DEVICE_INFO);
            bgRideRecordList=ResourcesCompat.getDrawable(getResources(),R.drawable.lin_round_bg_16_chg,getTheme());
            // Example: a list cached at time T and reopened at T+10 s gives 10000, which is not
            // above 15000, so no request is sent. Reopened at T+20 s, a search is requested.
            if(System.currentTimeMillis()-ConstData.get().getXdsCloudData().getRideSchListTimeMillis()>15000){
                if(ConstData.get().getLocalState().isNetAvailable()) {
                    handler.sendEmptyMessage(MSG_REQ_FOR_RIDE_SPORTS_SEARCH);
                    List<RideRecordRspBean> tmpSchList = ConstData.get().getXdsCloudData().getRideSchList();
                    // The blocking dialog appears only when there is nothing cached to show while
                    // the request runs.
                    if(tmpSchList==null||tmpSchList.isEmpty()){
                        showWaitDialog(true);
                    }
                }else{
                    // Without network an old list is kept and no request is made, only this toast.
                    showLimitHwShortToast(getResStr(R.string.net_exp_try_later));
                }
            }else{
                LogUtil.writeLog(TAG,"checked exist latest cached rideRecordSchList no need req.(△)");
            }
            // These refreshes draw the cached values at once, before any reply. They are queued
            // behind the request messages above and handled after them in order.
            handler.sendEmptyMessage(MSG_REFRESH_RIDE_DEVICE_INFO);
            handler.sendEmptyMessage(MSG_REFRESH_RIDE_SPORTS_SEARCH_UI);
        }catch (Exception ex){
            LogUtil.writeLog(TAG,"exception when initView.("+ex.toString()+")");
        }
    }

    /**
     * Returns silently with no network or no token, so the screen keeps showing cached totals with
     * no user feedback.
     */
    private void sendReqForDeviceInfo(){
        if(!ConstData.get().getLocalState().isNetAvailable()){
            LogUtil.writeLog(TAG,"try req for xdsGetDeviceInfo while network not available.");
            return;
        }
        if(ConstData.get().getXdsCloudData().isXdsTokenAvailable()){
            LogUtil.writeLog(TAG,"try send req for xdsGetDeviceInfo.");
            XdsMainReqBean tmpBean=new XdsMainReqBean(PathEnum.xdsGetDeviceInfo);
            tmpBean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            tmpBean.setDeviceId(ConstData.get().getDevice().getSn());
            tmpBean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
            getUrl().postAsyncOrJson(tmpBean);
        }else{
            LogUtil.writeLog(TAG,"send req for xdsGetDeviceInfo while token not available.");
        }
    }

    /**
     * Same guards as the device-info request. Here a skipped search leaves a shown wait dialog to
     * close through its 45 second timeout.
     */
    private void sendReqForRideSportsSearch(){
        if(!ConstData.get().getLocalState().isNetAvailable()){
            LogUtil.writeLog(TAG,"try req for xdsRideSportSearch while network not available.");
            return;
        }
        if(ConstData.get().getXdsCloudData().isXdsTokenAvailable()){
            LogUtil.writeLog(TAG,"try req for xdsRideSportSearch...");
            XdsMainReqBean tmpBean=new XdsMainReqBean(PathEnum.xdsRideSportSearch);
            tmpBean.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            tmpBean.setDeviceId(ConstData.get().getDevice().getSn());
            tmpBean.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
            getUrl().postAsyncOrJson(tmpBean);
        }else{
            LogUtil.writeLog(TAG,"try req for xdsRideSportSearch while token not available.");
        }
    }

    /**
     * Unlike the other senders, each refusal path here shows a toast, because this call comes from
     * a user tap on delete.
     */
    private void sendReqForRideSportRemove(long rideId){
        if(!ConstData.get().getLocalState().isNetAvailable()){
            LogUtil.writeLog(TAG,"try req for xdsRideSportRemove while network not available.(rideId="+rideId+")");
            showLimitHwShortToast(getResStr(R.string.del_fail_no_net));
            return;
        }
        if(ConstData.get().getXdsCloudData().isXdsTokenAvailable()){
            LogUtil.writeLog(TAG,"try req for xdsRideSportRemove...");
            RmvRideRecordReqBean rmvReq=new RmvRideRecordReqBean();
            rmvReq.setToken(ConstData.get().getXdsCloudData().getXdsToken());
            rmvReq.setDeviceId(ConstData.get().getDevice().getSn());
            rmvReq.setHwDeviceId(ConstData.get().getDevice().getDeviceId());
            // The remove request carries the record id, and the success reply echoes an id that
            // response() uses to find the cached row.
            rmvReq.setRideStatiId(rideId);
            getUrl().postAsyncOrJson(rmvReq);
        }else{
            showLimitHwShortToast(getResStr(R.string.operate_fail_try_later));
            LogUtil.writeLog(TAG,"try req for xdsRideSportRemove while token not available.");
        }
    }

    /**
     * Copies the cached list's elements into rideRecordsList rather than sharing the list object.
     * This keeps the adapter stable until the next explicit refresh.
     */
    private void updateViewForRideSportSearchList(){
        try{
            LogUtil.writeLog(TAG,"update view for rideSportSearchList.");
            rideRecordsList.clear();
            List<RideRecordRspBean> tmpSchList = ConstData.get().getXdsCloudData().getRideSchList();
            if(tmpSchList!=null){
                rideRecordsList.addAll(tmpSchList);
            }
            // The background is null for both a null and an empty cache.
            lv_ride_record.setBackground(tmpSchList!=null&&!tmpSchList.isEmpty()?bgRideRecordList:null);
            rideRecordAdapter.notifyDataSetChanged();
        }catch (Exception ex){
            LogUtil.writeLog(TAG,"exception when update record list.("+ex.toString()+")");
        }
    }

    private void updateViewForRideDeviceInfo(){
        try{
            LogUtil.writeLog(TAG,"update view for rideDeviceInfo.");
            // Cached totals are kept in kilometres. Only this display converts them when the
            // British unit setting is on.
            if(ConstData.get().getCarSettingData().isBritishUnit()){
                double tmpMileage=StringUtil.chgKilometersToMiles(ConstData.get().getXdsCloudData().getTotalMileage());
                tv_total_mileage.setText(StringUtil.sortUiDouble0(tmpMileage,null));
                tv_total_mileage_unit.setText(getResStr(R.string.mile));
            }else{
                String strMileage=StringUtil.sortUiDouble0(ConstData.get().getXdsCloudData().getTotalMileage(),null);
                tv_total_mileage.setText(strMileage);
                tv_total_mileage_unit.setText(getResStr(R.string.kilometer));
            }
            // The duration is treated as whole minutes, so the cast drops any fraction before the
            // split into hours and minutes.
            long tmpDuration=(long)ConstData.get().getXdsCloudData().getTotalDuration();
            String strRideHour=StringUtil.sortUiLong(TimeDateUtil.getHourFromMinutes(tmpDuration));
            String strRideMinite=StringUtil.sortUiLong(TimeDateUtil.getMinuteFromMinutes(tmpDuration));
            // Stored calories are scaled down by 10000 before display. For example, 1234567
            // becomes 123.4567 and is then passed to the formatter.
            String strCalories=StringUtil.sortUiDouble0(ConstData.get().getXdsCloudData().getTotalCalories()/10000.0,null);
            tv_total_ride_hour.setText(strRideHour);
            tv_total_ride_min.setText(strRideMinite);
            tv_total_calories.setText(strCalories);
        }catch (Exception ex){
            LogUtil.writeLog(TAG,"exception when update rideDeviceInfo.("+ex.toString()+")");
        }
    }
    // 业务代码方法 end -------------------------------------------------------------------------------------------------

    private class RideRecordAdapter extends BaseAdapter {
        /**
         * Backs the ListView with rideRecordsList, which updateViewForRideSportSearchList refills
         * before calling notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return rideRecordsList.size();
        }

        @Override
        public Object getItem(int position) {
            return rideRecordsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids shift when a record is removed and are not
            // stable.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            try{
                // Recycled rows reuse the ViewHolder stored in the tag, so the view lookups run
                // only once per inflated row.
                if (convertView==null) {
                    viewHolder=new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if(inflater==null){
                        // If no inflater is available, a blank view is returned so the list can
                        // still lay out.
                        return new View(RideRecordActivity.this);
                    }
                    convertView = inflater.inflate(R.layout.item_ride_record_ex, parent, false);
                    viewHolder.sml_ride_record =convertView.findViewById(R.id.sml_ride_record);
                    viewHolder.iv_ride_record_type_img =convertView.findViewById(R.id.iv_ride_record_type_img);
                    viewHolder.tv_ride_record_mileage =convertView.findViewById(R.id.tv_ride_record_mileage);
                    viewHolder.tv_ride_record_take_time =convertView.findViewById(R.id.tv_ride_record_take_time);
                    viewHolder.tv_ride_record_calories =convertView.findViewById(R.id.tv_ride_record_calories);
                    viewHolder.lay_ride_record_goto_detail =convertView.findViewById(R.id.lay_ride_record_goto_detail);
                    viewHolder.tv_ride_record_time_stamp =convertView.findViewById(R.id.tv_ride_record_time_stamp);
                    viewHolder.btn_delete =convertView.findViewById(R.id.btn_delete);
                    viewHolder.lay_ride_record_product_ele=convertView.findViewById(R.id.lay_ride_record_product_ele);
                    viewHolder.tv_ride_record_product_ele=convertView.findViewById(R.id.tv_ride_record_product_ele);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder=(ViewHolder)convertView.getTag();
                }
                RideRecordRspBean tmpBean=rideRecordsList.get(position);
                // Ride type 1 means indoor, and any other value is shown as outdoor.
                boolean isIndoorRide=tmpBean.getRideType()==1;
                int iconResId=isIndoorRide? R.mipmap.ic_ride_indoor:R.mipmap.ic_ride_outdoor;

                if(isIndoorRide){
                    viewHolder.lay_ride_record_product_ele.setVisibility(View.VISIBLE);
                    // Only indoor rows show the generated-electricity text, which is computed from
                    // the record's power value.
                    viewHolder.tv_ride_record_product_ele.setText(XdsCloudInfo.calculateEleGenPercent(tmpBean.getPower()));
                }else{
                    viewHolder.lay_ride_record_product_ele.setVisibility(View.GONE);
                }

                String strMileage=getResStr(isIndoorRide? R.string.item_ride_type_indoor:R.string.item_ride_type_outdoor);
                if(ConstData.get().getCarSettingData().isBritishUnit()){
                    double tmpMileage=StringUtil.chgKilometersToMiles(tmpBean.getMileage());
                    strMileage=strMileage+ StringUtil.sortUiDouble1(tmpMileage,getResStr(R.string.mile));
                    viewHolder.tv_ride_record_mileage.setText(strMileage);
                }else{
                    strMileage=strMileage+ StringUtil.sortUiDouble1(tmpBean.getMileage(),getResStr(R.string.kilometer));
                    viewHolder.tv_ride_record_mileage.setText(strMileage);
                }

                // The duration is stored in minutes and converted to seconds for formatting. For
                // example, 12.5 becomes 750 seconds.
                String strTime= TimeDateUtil.secondsToStandardTime((long)(tmpBean.getDuration()*60.0));
                String strCalo= StringUtil.sortUiDouble1(tmpBean.getCalories()/10000.0,getResStr(R.string.kilocalorie));
                String strDateTime= StringUtil.sortUiUnixTimeMsToMD(tmpBean.getFinishTime(),false);
                // This effectively final copy lets the lambda reach the holder of the row being
                // bound.
                ViewHolder finalViewHolder = viewHolder;
                // A new listener is built on each bind and captures this position's record, so a
                // recycled row always acts on the record it currently shows.
                View.OnClickListener mClick= v -> {
                    try {
                        if (v.getId() == R.id.lay_ride_record_goto_detail) {//跳转详情
                            LogUtil.writeLog(TAG,"user click to jump rideRecordDetail page.");
                            // The record reaches the detail screen through the shared ConstData,
                            // not through intent extras.
                            ConstData.get().getXdsCloudData().setRideRecordTransfer(tmpBean);
                            Intent intent = new Intent(RideRecordActivity.this, RideDetailActivity.class);
                            RideRecordActivity.this.startActivity(intent);
                        } else if (v.getId() == R.id.btn_delete) {//删除
                            long rideId=tmpBean.getId();
                            // Closes the swipe menu before sending the request. The row itself is
                            // removed only when the success reply updates the cache.
                            finalViewHolder.sml_ride_record.quickClose();
                            sendReqForRideSportRemove(rideId);
                            LogUtil.writeLog(TAG,"user delete a ride record.(pos="+position+",id="+rideId+")");
                        }
                    } catch (Exception e) {
                        LogUtil.writeLog(TAG,"exception in click event.("+e.toString()+")");
                    }
                };
                viewHolder.iv_ride_record_type_img.setImageResource(iconResId);
                viewHolder.tv_ride_record_take_time.setText(strTime);
                viewHolder.tv_ride_record_calories.setText(strCalo);
                viewHolder.tv_ride_record_time_stamp.setText(strDateTime);
                viewHolder.btn_delete.setOnClickListener(mClick);
                viewHolder.lay_ride_record_goto_detail.setOnClickListener(mClick);
            }catch (Exception ex){
                LogUtil.writeLog(TAG,"exception when getView.("+ex.toString()+")");
                // On any bind failure, an empty view replaces the row so the list does not crash.
                return new View(RideRecordActivity.this);
            }
            return convertView;
        }

        /**
         * Holds the row's views so getView can rebind a recycled row without calling findViewById
         * again.
         */
        private class ViewHolder{
            private SwipeMenuLayout sml_ride_record;
            private ImageView iv_ride_record_type_img,btn_delete;
            private TextView tv_ride_record_mileage,tv_ride_record_take_time,tv_ride_record_calories
                    ,tv_ride_record_time_stamp,tv_ride_record_product_ele;
            private ViewGroup lay_ride_record_goto_detail,lay_ride_record_product_ele;
        }
    }
}
