package com.dralanix.xdsplugin;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.act.BrokenInfoActivity;
import com.dralanix.xdsplugin.act.CarPositionActivity;
import com.dralanix.xdsplugin.act.CarPositionSetActivity;
import com.dralanix.xdsplugin.act.OfflineHelpActivity;
import com.dralanix.xdsplugin.act.RechargePageActivity;
import com.dralanix.xdsplugin.act.RideNavigateActivity;
import com.dralanix.xdsplugin.base.CachedState;
import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.HiHealthUtil;
import com.dralanix.xdsplugin.base.TopTipInfo;
import com.dralanix.xdsplugin.base.TopTipManager;
import com.dralanix.xdsplugin.dialog.ChkBgLocPermissionDialog;
import com.dralanix.xdsplugin.dialog.CommConfirmDialog;
import com.dralanix.xdsplugin.dialog.DownloadHealthKitDialog;
import com.dralanix.xdsplugin.dialog.InstallTipDialog;
import com.dralanix.xdsplugin.dialog.NavigatePrivacyDialog;
import com.dralanix.xdsplugin.dialog.PluginPrivacyDialog;
import com.dralanix.xdsplugin.event.BleStateChgEvent;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.PermissionUtil;
import com.dralanix.xdsplugin.util.SystemUtil;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Home screen of the plugin. It dims or enables feature tiles by connection channel, runs the top
 * tip board on a repeating handler cycle, and gates jumps behind the privacy dialogs.
 */
public class MainActivity extends BaseActivity {
    final static String TAG = MainActivity.class.getSimpleName() + "_DEBUG";

    private TextView tv_current_state;
    private ImageView iv_power;
    private ViewGroup lay_ride_navigate;
    private ViewGroup lay_battery_area;
    private ViewGroup lay_car_check;
    private ViewGroup lay_one_key_seek_car;
    private ViewGroup lay_ride_sport;
    private ViewGroup lay_top_tip_area;
    private ViewGroup lay_top_tip_content_red;
    private ViewGroup lay_car_setting;
    private ImageView iv_one_key_seek_car_tips;
    // top tip
    private TextView tv_cnt_desc_red;
    private ImageView iv_jump_to_red;
    private boolean lastBleAlphaState;
    private final BleStateChgEvent BLE_STATE_CHG_EVENT = new BleStateChgEvent();
    private PluginPrivacyDialog pluginPrivacyDialog;
    private DownloadHealthKitDialog downloadHealthKitDialog;
    private NavigatePrivacyDialog navigatePrivacyDialog;
    private InstallTipDialog installTipDialog;
    private long pluginPrivacyLastClick;
    private boolean pluginPrivacyWaitReport;
    private int pluginPrivacyReportRest ;
    final Handler handler;
    private void updateViewForConnectState() {
        final boolean isBleOnline = ConstData.get().getLocalState().isOnLineBle();
        final boolean is4gOnline = ConstData.get().getDevice().isOnline4g();
        final boolean isLocalNetOk = ConstData.get().getLocalState().isNetAvailable();
        final boolean isShareRole = ConstData.get().getDevice().isShareRole();
        // Three levels. On BLE everything is full, with ride items at 0.6 for a share role. With
        // 4G plus local network only the BLE-bound ride items are dimmed. Otherwise every tile is
        // at 0.6.
        if (isBleOnline){
            lay_ride_sport.setAlpha(isShareRole ? 0.6f : 1f);
            lay_ride_navigate.setAlpha(isShareRole ? 0.6f : 1f);
            lay_one_key_seek_car.setAlpha(1f);
            iv_one_key_seek_car_tips.setAlpha(1f);
            lay_car_check.setAlpha(1f);
            lay_car_setting.setAlpha(1f);
            LogUtil.writeLog(TAG, "checked ble online enable all ui.");
        }else if (is4gOnline && isLocalNetOk){
            lay_ride_sport.setAlpha(0.6f);
            lay_ride_navigate.setAlpha(0.6f);
            lay_one_key_seek_car.setAlpha(1f);
            iv_one_key_seek_car_tips.setAlpha(1f);
            lay_car_check.setAlpha(1f);
            lay_car_setting.setAlpha(1f);
            LogUtil.writeLog(TAG, "checked ble offline but netChannel valid so disable ble related ui.");
        }else {
            lay_ride_sport.setAlpha(0.6f);
            lay_ride_navigate.setAlpha(0.6f);
            lay_one_key_seek_car.setAlpha(0.6f);
            iv_one_key_seek_car_tips.setAlpha(0.6f);
            lay_car_check.setAlpha(0.6f);
            lay_car_setting.setAlpha(0.6f);
            LogUtil.writeLog(TAG, "checked device ble offline and netChannel invalid so disable all ui.");
        }
        // The event is posted only when BLE online state flips, and the same instance is reused.
        // The field starts false, so an offline first check posts nothing.
        if(lastBleAlphaState != isBleOnline){
            lastBleAlphaState = isBleOnline;
            EventBus.getDefault().post(BLE_STATE_CHG_EVENT);
        }
        LogUtil.writeLog(TAG, "isBleOnline=" + isBleOnline + ",is4gOnline=" + is4gOnline + ",isLocalNetOk=" + isLocalNetOk + ",isShareRole=" + isShareRole);
    }
    private void chkRefreshForTopTipBoard() {
        // Drops any queued refresh first. A direct call then cannot leave two 1003 cycles running.
        handler.removeMessages(1003);
        boolean isBindPluginApk = HostRemoteControlManager.getInstance().isBind() & ConstData.get().getDevice().getHmsCode() != null;
        // Only logs why the state looks uninitialised. The refresh still runs, and the flag also
        // decides whether the offline tip shows its jump arrow.
        if(!isBindPluginApk){
            String whySkip = "isOnlineBle=" + ConstData.get().getLocalState().isOnLineBle();
            whySkip += (",isOnline4g=" + ConstData.get().getDevice().isOnline4g());
            whySkip += (",isBleSwitchOn=" + ConstData.get().getLocalState().isBleSwitchOn());
            whySkip += (",isNetAvailable=" + ConstData.get().getLocalState().isNetAvailable());
            LogUtil.writeLog(TAG, "try refresh topTipBoard while not init yet.(" + whySkip + ")[★]");
        }
        // Unlike the tile dimming above, BLE counts as online here only while the BLE switch is
        // also on.
        boolean isBleOnline = ConstData.get().getLocalState().isOnLineBle() && ConstData.get().getLocalState().isBleSwitchOn();
        boolean is4gOnline = ConstData.get().getDevice().isOnline4g();
        boolean isNetAvailable = ConstData.get().getLocalState().isNetAvailable();
        handler.sendEmptyMessage(1000);
        lay_battery_area.setVisibility(View.VISIBLE);
        TopTipInfo calTipInfo = null;
        // Tip priority, first match wins: device offline (both channels down), then no local
        // network, then a pooled tip, then an unclicked 4G card expiry, then no 4G signal. If none
        // match, the info stays null and the board is hidden.
        if (!isBleOnline && !is4gOnline) {
            LogUtil.writeLog(TAG, "ble and 4G not available checked try show offline topTipBoard.");
            calTipInfo = new TopTipInfo(true);
            calTipInfo.setShowJump(isBindPluginApk);
            calTipInfo.setTipDesc(getResStr(R.string.tip_dev_offline));
            // mark 10: device offline
            calTipInfo.setMark(10);
            // INVISIBLE rather than GONE, so the battery area keeps its layout space while
            // offline.
            lay_battery_area.setVisibility(View.INVISIBLE);
            iv_power.setVisibility(View.INVISIBLE);
            tv_current_state.setText(getResStr(R.string.offline));
        } else {
            // The power icon is hidden only by the offline branch. Finding it hidden here marks an
            // offline-to-online change, so 4003 is queued once per transition.
            if(iv_power.getVisibility() != View.VISIBLE){
                LogUtil.writeLog(TAG, "checked car state change to online from offline.(△)");
                iv_power.setVisibility(View.VISIBLE);
                handler.removeMessages(4003);
                handler.sendEmptyMessage(4003);
            }

            if(!isNetAvailable) {
                LogUtil.writeLog(TAG, "device online while localNetwork not available.");
                calTipInfo = new TopTipInfo(true);
                calTipInfo.setShowJump(false);
                calTipInfo.setTipDesc(getResStr(R.string.net_exp_please_chk));
            }else if(ConstData.get().getTopTipManager().isTipDetected()){
                int code = ConstData.get().getTopTipManager().getNextTipCode();
                LogUtil.writeLog(TAG, "topTipInfo checked from pool try show it.(" + code + ")");
                String title = TopTipManager.getTipTitle(getResources(), code);
                boolean needShowJump = TopTipManager.isNeedJump(code);
                // A pooled code below zero or without a title yields no tip, and the board is
                // hidden.
                if(code >= 0 && title != null && !title.isEmpty()) {
                    calTipInfo = new TopTipInfo(true);
                    calTipInfo.setShowJump(needShowJump);
                    calTipInfo.setTipDesc(title);
                    calTipInfo.setMark(code);
                }
            }else if(ConstData.get().getXdsCloudData().isXds4gCardExpire() & !ConstData.get().getXdsCloudData().isXds4gCardExpireClicked()){
                LogUtil.writeLog(TAG, "topTipBoard checked 4gCardExpired and never clicked try show.");
                calTipInfo = new TopTipInfo(true);
                calTipInfo.setShowJump(true);
                // mark 12: 4G card expired
                calTipInfo.setMark(12);
                calTipInfo.setTipDesc(getResStr(R.string.tip_warning_4g_card_already_expire));
            } else if(ConstData.get().getCarStateData().isNo4gSignal()){
                LogUtil.writeLog(TAG, "checked topTipInfo empty and no 4gSignal so add for show.");
                calTipInfo = new TopTipInfo(true);
                calTipInfo.setShowJump(true);
                // mark 13: no 4G signal
                calTipInfo.setMark(13);
                calTipInfo.setTipDesc(getResStr(R.string.tip_warning_4g_network_no_signal));
            }
        }
        updateViewForTopTipBoard(calTipInfo);
        // Reschedules the next board check 3500 ms out. The board keeps polling while 1003 keeps
        // firing.
        handler.removeMessages(1003);
        handler.sendEmptyMessageDelayed(1003, 3500);
    }
    private void updateViewForTopTipBoard(TopTipInfo info){
        if(info != null && info.isNeedShow()) {
            try {
                tv_cnt_desc_red.setText(info.getTipDesc());
                iv_jump_to_red.setVisibility(info.isShowJump() ? View.VISIBLE : View.INVISIBLE);
                // The tip's mark is stored as the view tag, so a click on the content can tell
                // which tip it belongs to.
                lay_top_tip_content_red.setTag(info.getMark());
                lay_top_tip_area.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                LogUtil.writeLog(TAG, e.toString());
            }
        }else {
            lay_top_tip_area.setVisibility(View.GONE);
        }
    }
    // show errInfo or jump to target page
    private void onClickActionOnTopTipArea(int code) {
        // The offline help page opens only while the host connection is bound; otherwise the tap
        // does nothing.
        if (code == 10) {
            if (HostRemoteControlManager.getInstance().isBind()) {
                LogUtil.writeLog(TAG, "try jump to offlineHelpPage from topTipBoard.");
                Intent intent = new Intent(this, OfflineHelpActivity.class);
                startActivity(intent);
            }
        } else if (TopTipManager.isNeedJump(code)) {
            // marks 11 and 12 lead to the 4G recharge page
            if(code == 11 || code == 12){
                LogUtil.writeLog(TAG, "try jump to 4gRechargePage from topTipBoard.(" + code + ")");
                // Clears the tip pool and re-adds only this code with false, then hides the board
                // before leaving the screen.
                ConstData.get().getTopTipManager().removeAllItem();
                ConstData.get().getTopTipManager().addOrUpdateItem(code, false);
                updateViewForTopTipBoard(null);
                // Setting this stops the expiry tip from being offered again by the board check.
                if(code == 12) ConstData.get().getXdsCloudData().setXds4gCardExpireClicked(true);
                LogUtil.writeLog(TAG, "check 4gCardStatus(" + ConstData.get().getXdsCloudData().getXds4gCardStatus() + ")[△]");
                if(ConstData.get().getXdsCloudData().isAllowGo4gRecharge()){
                    Intent intent = new Intent(this, RechargePageActivity.class);
                    startActivity(intent);
                }else {
                    LogUtil.writeLog(TAG, "current 4gCardStatus suggest not allow charge.[★]");
                    showCommTipNoTitleDialog(getResStr(R.string.tip_4g_card_not_allow_charge));
                }
            }else if(code == 13){
                LogUtil.writeLog(TAG, "try jump to 4gNoSignalPage from topTipBoard.(" + code + ")");
                String title = TopTipManager.getTipTitle(getResources(), code);
                String reason = TopTipManager.getTipContent(getResources(), code, true);
                String solution = TopTipManager.getTipContent(getResources(), code, false);
                Intent intent = new Intent(this, BrokenInfoActivity.class);
                intent.putExtra("tag_broken_title", title);
                intent.putExtra("tag_broken_reason", reason);
                intent.putExtra("tag_broken_solution", solution);
                startActivity(intent);
            }else {
                LogUtil.writeLog(TAG, "try jump to carBrokenInfoPage from topTipBoard.");
                String title = TopTipManager.getTipTitle(getResources(), code);
                String reason = TopTipManager.getTipContent(getResources(), code, true);
                String solution = TopTipManager.getTipContent(getResources(), code, false);
                // Other fault codes open the detail page only when a reason text exists. Code 13
                // opens it unconditionally.
                if(reason != null && !reason.isEmpty()) {
                    Intent intent = new Intent(this, BrokenInfoActivity.class);
                    intent.putExtra("tag_broken_title", title);
                    intent.putExtra("tag_broken_reason", reason);
                    intent.putExtra("tag_broken_solution", solution);
                    startActivity(intent);
                }
            }
        }
    }
    private void jumpToCarPositionChkGaoDePrivacy() {
        final boolean isShareRole = ConstData.get().getDevice().isShareRole();
        final boolean isCarPosEnable = ConstData.get().getXdsCloudData().isCarPosShareEnabled();
        // A share role is stopped here when the owner disabled position sharing, before any
        // privacy dialog.
        if(isShareRole && !isCarPosEnable){
            LogUtil.writeLog(TAG, "is share role and owner has disabled car position.");
            showCommTipNoTitleDialog(getResStr(R.string.tip_owner_enable_car_pos));
            return;
        }
        chkGaoDeMapPrivacyForJump(new NavigatePrivacyDialog.NavigatePrivacyListener() {
            @Override
            public void cancel() {

            }

            @Override
            public void confirm() {
                String tip = "is " + (isShareRole ? "share role" : "owner") + " and car position is " + (isCarPosEnable ? "enabled." : "disabled.");
                LogUtil.writeLog(TAG, tip);
                // With sharing enabled the position page opens; otherwise the page to set it up
                // opens.
                Class<?> cls = isCarPosEnable ? CarPositionActivity.class : CarPositionSetActivity.class;
                Intent intent = new Intent(MainActivity.this, cls);
                startActivity(intent);
            }
        });
    }
    private void jumpToNavigateRideChkGaoDePrivacy() {
        chkGaoDeMapPrivacyForJump(new NavigatePrivacyDialog.NavigatePrivacyListener() {

            @Override
            public void cancel() {

            }

            @Override
            public void confirm() {
                Intent intent = new Intent(MainActivity.this, RideNavigateActivity.class);
                startActivity(intent);
            }
        });
    }
    private void chkGaoDeMapPrivacyForJump(NavigatePrivacyDialog.NavigatePrivacyListener listener) {
        try {
            // Only one privacy dialog is kept; an earlier one is dismissed before a new check.
            if (navigatePrivacyDialog != null) {
                navigatePrivacyDialog.dismiss();
                navigatePrivacyDialog = null;
            }
            String getUrl = ConstData.get().getXdsCloudData().getGaoDeMapPrivacyUrl();
            // Three URL states. Null means the map privacy state is not known yet, so no jump
            // happens. Empty means it was already agreed, so the jump goes straight through. Any
            // other value means the dialog must be shown first.
            if(getUrl == null){
                LogUtil.writeLog(TAG, "try jump gaoDeRelated page while xdsGaoDeMapPrivacy not checked yet.");
                // The map privacy state is unknown here, so 2005 is queued and a toast is shown
                // instead of jumping.
                handler.sendEmptyMessage(2005);
                showLimitHwShortToast(getResStr(R.string.tip_gao_de_map_protocol_check_fail));
            }else {
                if(getUrl.isEmpty()){
                    LogUtil.writeLog(TAG, "xdsGaoDeMapPrivacy state checked already so directly jump to target page.");
                    listener.confirm();
                }else {
                    LogUtil.writeLog(TAG, "xdsGaoDeMapPrivacy state checked and need show privacy dialog.");
                    navigatePrivacyDialog = new NavigatePrivacyDialog(this);
                    navigatePrivacyDialog.setListener(new NavigatePrivacyDialog.NavigatePrivacyListener(){
                        @Override
                        public void cancel() {
                            LogUtil.writeLog(TAG, "user select cancel in xdsGaoDeMapPrivacy dialog so cancel jump.");
                            listener.cancel();
                        }

                        @Override
                        public void confirm() {
                            LogUtil.writeLog(TAG, "user select confirm in xdsGaoDeMapPrivacy dialog try report to xdsCloud.");
                            // The URL is set to empty before reporting, so the next jump on either
                            // path skips the dialog even if the report is still pending.
                            ConstData.get().getXdsCloudData().setGaoDeMapPrivacyUrl("");
                            sendReqForGaoDePrivacy(false);
                            // From API 29 background location is a separate permission. If it is
                            // missing, confirming only opens app settings and the jump is not
                            // continued. If it is granted, the notice dialog's confirm continues
                            // the jump. Below 29 the jump continues at once.
                            if (Build.VERSION.SDK_INT >= 29) {
                                if (PermissionUtil.isNoBackgroundLocationPermission(MainActivity.this)) {
                                    ChkBgLocPermissionDialog dialog = new ChkBgLocPermissionDialog(MainActivity.this);
                                    dialog.setListener(new ChkBgLocPermissionDialog.Listener() {
                                        @Override
                                        public void cancel() {
                                            LogUtil.writeLog(TAG, "user select cancel in ChkBgLocPermissionDialog so canceled.");
                                            listener.cancel();
                                        }

                                        @Override
                                        public void confirm() {
                                            SystemUtil.goAppDetailSettingPage(MainActivity.this, -1);
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    CommConfirmDialog dialog = new CommConfirmDialog(MainActivity.this);
                                    dialog.setText(getResStr(R.string.title_warm_prompt), getResStr(R.string.warm_tip_ride_navi_bg_run), getResStr(R.string.btn_known));
                                    dialog.setListener(listener::confirm);
                                    dialog.show();
                                }
                            } else{
                                listener.confirm();
                            }
                        }
                    });
                    navigatePrivacyDialog.show();
                }
            }
        }catch (Exception e){
            LogUtil.writeLog(TAG, "exception in xdsGaoDeMapPrivacy dialog before jump." + "(" + e.toString() + ")");
        }
    }
    private void showPluginPrivacyDialog(){
        try {
            if (pluginPrivacyDialog != null) {
                pluginPrivacyDialog.dismiss();
                pluginPrivacyDialog = null;
            }
        }catch (Exception e){
            LogUtil.writeLog(TAG, e.toString());
        }
        try{
            String url = ConstData.get().getXdsCloudData().getPluginPrivacyUrl();
            String printUrl = "version=" + ConstData.get().getXdsCloudData().getPluginPrivacyVersion() + ",url=" + url;
            LogUtil.writeLog(TAG, "try show xdsPluginPrivacy dialog.(" + printUrl + ")");
            // A null or empty URL means no plugin privacy dialog, and no 6000 follow-up is
            // scheduled.
            if(url == null || url.isEmpty()){
                LogUtil.writeLog(TAG, "xdsPluginPrivacy url is empty so no need show privacy dialog.");
            }else {
                LogUtil.writeLog(TAG, "xdsPluginPrivacy url is available try show...");
                pluginPrivacyDialog = new PluginPrivacyDialog(this, true);
                pluginPrivacyDialog.setListener(new PluginPrivacyDialog.PluginPrivacyListener() {
                    @Override
                    public void cancel() {
                        LogUtil.writeLog(TAG, "user click cancel in xdsPluginPrivacy dialog so just exit.");
                        finish();
                    }

                    @Override
                    public void confirm() {
                        long clickTime = System.currentTimeMillis();
                        // Taps within 1500 ms of the last accepted tap are ignored. The first tap
                        // always passes, because the field starts at 0.
                        if(clickTime - pluginPrivacyLastClick < 1500){
                            LogUtil.writeLog(TAG, "ignore a high frequency repeat click on xdsPluginPrivacy agree.[△]");
                            return;
                        }
                        pluginPrivacyLastClick = clickTime;
                        // Each accepted tap uses one report. For example, with 2 left, taps one
                        // and two report and the third closes the screen.
                        pluginPrivacyReportRest--;
                        if(pluginPrivacyReportRest >= 0) {
                            String printLog = "privacyVersion=" + ConstData.get().getXdsCloudData().getPluginPrivacyVersion();
                            LogUtil.writeLog(TAG, "user click agree in xdsPluginPrivacy dialog try report to xdsCloud.(" + printLog + ")");
                            ConstData.get().getXdsCloudData().setPluginAgreementChecked(true);
                            CachedState.setXdsProtocolAgreed(ConstData.get().getDevice().getSn(), true);
                            sendReqForPluginPrivacy(false);
                        }else {
                            LogUtil.writeLog(TAG, "xdsPluginPrivacy no rest report times so just exit.[★]");
                            showHwShortToast(getResStr(R.string.load_fail_please_retry));
                            finish();
                        }
                    }
                });
                // This runs on every dismissal of the dialog, whatever the cause, and queues 6000
                // after 1500 ms.
                pluginPrivacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        LogUtil.writeLog(TAG, "start show userGuide after xdsPluginPrivacy agree clicked.");
                        handler.sendEmptyMessageDelayed(6000, 1500);
                    }
                });
                LogUtil.writeLog(TAG, "waiting user click and report xdsPluginPrivacy agree state.");
                // The wait flag is set before show, so it is already true when the first click
                // arrives.
                pluginPrivacyWaitReport = true;
                pluginPrivacyDialog.show();
            }
        }catch (Exception e){
            LogUtil.writeLog(TAG, "exception when show xdsPluginPrivacy dialog." + "(" + e.toString() + ")[★]");
            // If the dialog cannot be shown, agreement is recorded locally and cached per device
            // SN, but no report is sent.
            ConstData.get().getXdsCloudData().setPluginAgreementChecked(true);
            CachedState.setXdsProtocolAgreed(ConstData.get().getDevice().getSn(), true);
            LogUtil.writeLog(TAG, "send xdsPluginPrivacy exception." + "(" + e.toString() + ")[△]");
        }
    }
    private void showDownloadHealthKitDialog() {
        // An old dialog is dismissed only while it is showing; otherwise its reference is simply
        // replaced.
        if(downloadHealthKitDialog != null && downloadHealthKitDialog.isShowing()){
            downloadHealthKitDialog.dismiss();
            downloadHealthKitDialog = null;
        }
        downloadHealthKitDialog = new DownloadHealthKitDialog(this);
        downloadHealthKitDialog.setListener(new DownloadHealthKitDialog.Listener() {
            @Override
            public void onCancel() {
                LogUtil.writeLog(TAG, "user select cancel download HealthKit.");
            }

            @Override
            public void onGoDownload() {
                LogUtil.writeLog(TAG, "user select go download HealthKit.");
                HiHealthUtil.jumpForDownloadHealthKit(MainActivity.this);
            }
        });
        downloadHealthKitDialog.show();
    }
    private void showInstallTipDialog(String tips, InstallTipDialog.Listener listener){
        // Same single-dialog rule as the other dialogs: a showing tip dialog is dismissed before
        // the new one is built.
        if(installTipDialog != null && installTipDialog.isShowing()){
            installTipDialog.dismiss();
            installTipDialog = null;
        }
        installTipDialog = new InstallTipDialog(this);
        installTipDialog.setListener(listener);
        installTipDialog.setTips(tips);
        installTipDialog.show();
    }
}
