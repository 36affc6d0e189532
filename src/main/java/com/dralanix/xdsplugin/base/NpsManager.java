/*
 * Drives the survey entry point on the main screen: startInitForNps runs a chain of asynchronous
 * host calls (device register time, then the current survey batch, then the questionnaire
 * content), and each result decides whether the survey icon is shown and whether the reminder
 * popup opens. Device state lives in the shared ConstData device: the submitted flag, batch count
 * and serial. XdsSharedData caches questionnaire content per batch and records when the reminder
 * was last shown. Every view change goes through changeNpsIconStateShowPopupWindow, which posts to
 * the UI thread through a weakly held activity. onClick and the popup's "try now" button open
 * NpsPrepareActivity when all checks pass.
 */
package com.dralanix.xdsplugin.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dralanix.xdsplugin.R;
import com.dralanix.xdsplugin.XdsApplication;
import com.dralanix.xdsplugin.act.BaseActivity;
import com.dralanix.xdsplugin.act.NpsPrepareActivity;
import com.dralanix.xdsplugin.util.AppInfoUtils;
import com.dralanix.xdsplugin.util.LogUtil;
import com.dralanix.xdsplugin.util.StringUtil;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * NPS满意度/用户体验调研模块管理类
 */
public class NpsManager {

    /**
     * 日志TAG
     */
    private static final String TAG = NpsManager.class.getSimpleName() + "_DEBUG";

    //**************************************
    // 私有变量
    //**************************************
    /**
     * 外部Activity对象弱引用
     */
    private final WeakReference<BaseActivity> activity;

    /**
     * nps小绿点Tip显示ImageView
     */
    private final ImageView iv_nps_point;

    /**
     * nps显示状态改变ImageView
     */
    private final ImageView iv_nps;

    /**
     * The activity is held only through a weak reference, so this manager does not keep it alive.
     * The two image views are held strongly for the manager's whole life.
     */
    public NpsManager(BaseActivity activity, ImageView iv_nps, ImageView iv_nps_point) {
        this.activity = new WeakReference<>(activity);
        this.iv_nps = iv_nps;
        this.iv_nps_point = iv_nps_point;
    }

    /**
     * Uses the passed activity, not the weak reference, for toasts and for starting the next
     * screen. If the host is bound and the survey was already submitted, nothing happens at all.
     */
    public void onClick(BaseActivity activity) {
        try {
            if (!HostRemoteControlManager.getInstance().isBind()) {
                //未绑定，toast提示
                changeNpsIconStateShowPopupWindow(false, false);
                activity.showLimitHwShortToast(XdsApplication.get().getResStr(R.string.tip_smart_home_not_bind));
            } else {
                // 绑定成功
                if (!ConstData.get().getDevice().isNpsSubmitOk()) {
                    // The icon is shown first and is hidden again just below if the stored
                    // parameters turn out to be invalid.
                    changeNpsIconStateShowPopupWindow(true, false);
                    // 用户未提交过则跳转至表单，否则不可再提交
                    int npsBatchTimes = ConstData.get().getDevice().getNpsBatchTimes();
                    String snCode = ConstData.get().getDevice().getSn();
                    // The batch count is stored only by the interval-batch parse. A value of zero
                    // or less, or a missing or empty serial, means the form cannot be opened, so
                    // the icon is hidden and an error toast is shown instead.
                    if (npsBatchTimes <= 0 || snCode == null || snCode.isEmpty()) {
                        changeNpsIconStateShowPopupWindow(false, false);
                        activity.showLimitHwShortToast(XdsApplication.get().getResStr(R.string.nps_content_error));
                        String errParams = "npsBatch=" + npsBatchTimes + ",snCode=" + snCode;
                        LogUtil.writeLog(TAG, "nps params error.(" + errParams + ")");
                    } else {
                        Intent intent = new Intent(activity, NpsPrepareActivity.class);
                        activity.startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * 改变NPS图标控件的显示状态
     *
     * @param needShow 需要显示
     */
    private void changeNpsIconStateShowPopupWindow(boolean needShow, boolean isCheckTipPopupWindow) {
        try {
            // Posting to the UI thread lets host callbacks on any thread call this method. If the
            // activity has been collected, get() returns null and the exception is caught below,
            // so the views stay unchanged.
            activity.get().runOnUiThread(() -> {
                try {
                    // Showing the icon always hides the green dot first; the dot reappears only if
                    // the reminder check below passes.
                    if (needShow) {
                        iv_nps.setVisibility(View.VISIBLE);
                        iv_nps_point.setVisibility(View.GONE);
                        if (isCheckTipPopupWindow) {
                            int npsCurrentBatch = ConstData.get().getDevice().getNpsBatchTimes();
                            String snCode = ConstData.get().getDevice().getSn();
                            String strLog = "npsBatchTimes=" + npsCurrentBatch + ",snCode=" + StringUtil.addMask(snCode);
                            // Only when this per-batch, per-serial check reports true do the dot
                            // and the popup appear. showNpsPopupTip then records the show time,
                            // which feeds this same check on later runs.
                            if (XdsSharedData.get().isNpsTipLongTimeNoShown(npsCurrentBatch, snCode)) {
                                LogUtil.writeLog(TAG, "check long time no shown so start show.(" + strLog + ")");
                                iv_nps_point.setVisibility(View.VISIBLE);
                                showNpsPopupTip(activity.get().getApplicationContext(), npsCurrentBatch, snCode);
                            } else {
                                LogUtil.writeLog(TAG, "checked no need show npsPopTipWindow.(" + strLog + ")");
                            }
                        }
                    } else {
                        // Any false needShow hides both the icon and the dot, whatever
                        // isCheckTipPopupWindow is.
                        iv_nps.setVisibility(View.GONE);
                        iv_nps_point.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    LogUtil.writeLog(TAG, "exception when update nps display state.(" + e.toString() + ")");
                }
            });
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when change nps display state.(" + e.toString() + ")");
        }
    }

    /**
     * 显示答题提示Tips弹窗
     * <p>
     * 设置点击'稍后试试'关闭当前提示框，设置点击'现在就试'跳转到答题界面
     * </p>
     *
     * @param context 应用上下文对象
     */
    private void showNpsPopupTip(Context context, int currentBatch, String currentSnCode) {
        try {
            // The popup is built from the application context passed in. The final true makes it
            // focusable, and it sizes to its content.
            View popView = View.inflate(context, R.layout.lay_nps_tip_pop, null);
            PopupWindow popWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
            // 初始化'稍后试试'控件
            View tv_tryLater = popView.findViewById(R.id.tv_tryLater);
            // "Try later" only closes the popup; it records nothing more than the show time
            // already saved when the popup opened.
            tv_tryLater.setOnClickListener(view -> {
                try {
                    popWindow.dismiss();
                } catch (Exception e) {
                    LogUtil.writeLog(TAG, e.toString());
                }
            });
            // 初始化'现在就试'控件
            View tv_trySoon = popView.findViewById(R.id.tv_trySoon);
            tv_trySoon.setOnClickListener(view -> {
                try {
                    // "Try now" reuses onClick with the weakly held activity, so the bind,
                    // submitted and parameter checks run again before the prepare screen opens;
                    // the popup closes afterwards.
                    onClick(activity.get());
                    popWindow.dismiss();
                } catch (Exception e) {
                    LogUtil.writeLog(TAG, e.toString());
                }
            });

            // Both inside and outside touches are enabled before the popup is anchored below the
            // survey icon.
            popWindow.setOutsideTouchable(true);
            popWindow.setTouchable(true);

            // 显示PopupWindow 位置
            popWindow.showAsDropDown(iv_nps, 0, 35);

            // 存储当前显示提示时间，避免之后继续显示
            XdsSharedData.get().updateNpsTipShownTimeMillis(System.currentTimeMillis(), currentSnCode);
        } catch (Exception e) {
            // The show time is saved only after the popup is shown, so if inflating or showing
            // throws, no time is recorded and the reminder can appear again on the next check.
            LogUtil.writeLog(TAG, "exception when show or save npsPopTipWindow state.(" + e.toString() + ")");
        }
    }


    //**************************************
    // 公有方法
    //**************************************
    /**
     * 开始用户满意度调研功能初始化
     */
    public void startInitForNps() {
        // Once the survey is submitted, this returns at once and the icon's current state is left
        // unchanged.
        if (ConstData.get().getDevice().isNpsSubmitOk()) {
            return;
        }
        LogUtil.writeLog(TAG, "try start check nps progress...");

        // Three guards run in order (host bound, device registered, serial present), and each
        // failure hides the icon and ends the chain.
        if (!HostRemoteControlManager.getInstance().isBind()) {
            LogUtil.writeLog(TAG, "check nps failed for SmartHome or HmsCode not init yet.");
            changeNpsIconStateShowPopupWindow(false, false);
        } else if (ConstData.get().getDevice().isNotRegister()) {
            LogUtil.writeLog(TAG, "check nps failed for device not register yet.");
            changeNpsIconStateShowPopupWindow(false, false);
        } else {
            String snCode = ConstData.get().getDevice().getSn();
            // Only a non-null, non-empty serial starts the request chain, since the later requests
            // send it as "sn".
            if (snCode != null && !snCode.isEmpty()) {
                //获取设备注册时间
                reqGetHiLinkDeviceRegisterTime();
            } else {
                LogUtil.writeLog(TAG, "check nps failed for sn is invalid.");
                changeNpsIconStateShowPopupWindow(false, false);
            }
        }
    }


    //**************************************
    // 私有api请求方法
    //**************************************
    /**
     * 请求下发获取设备注册时间
     */
    private void reqGetHiLinkDeviceRegisterTime() {
        // First step of the chain. functionName picks the host function, and accessId and deviceId
        // identify the device.
        try {
            LogUtil.writeLog(TAG, "try req for get nps hiLink device register time.");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "getHiLinkDeviceRegisterTime");
            jsonObject.put("accessId", ConstData.get().getDevice().getAccessId());
            jsonObject.put("deviceId", ConstData.get().getDevice().getDeviceId());
            LogUtil.writeLog(TAG, "try req for call getHiLinkDeviceRegisterTime().");
            // The host call is asynchronous, so this method returns before either callback runs.
            HostRemoteControlManager.getInstance().call(jsonObject.toString(), new ICallback() {
                @Override
                public void onSuccess(int errCode, String errMsg, String response) {
                    // The submitted flag is checked again in each callback, so a result that
                    // arrives after the user has submitted does nothing.
                    if (ConstData.get().getDevice().isNpsSubmitOk()) {
                        return;
                    }
                    String showLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "call getHiLinkDeviceRegisterTime() onSuccess.(" + showLog + ")");
                    try {
                        // The whole response must be a plain number of milliseconds. Any other
                        // text is logged and the chain stops with the icon untouched.
                        long registerTimeMillis = Long.parseLong(response); //milliseconds
                        reqGetNpsIntervalQuestions(registerTimeMillis);
                    } catch (Exception e) {
                        showLog = "parse register unixTimeStamp exception.(" + e.toString() + ")";
                        LogUtil.writeLog(TAG, showLog + "[\u2605]");
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg, String response) {
                    String showLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    // A failed call is only logged; the icon keeps whatever state it had.
                    LogUtil.writeLog(TAG, "call getHiLinkDeviceRegisterTime() onFailure.(" + showLog + ")" + "[\u2605]");
                }
            });
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * 请求下发获取NPS问题批次
     *
     * @param registerTime HiLink设备注册时间
     */
    private void reqGetNpsIntervalQuestions(long registerTime) {
        // Second step: asks which survey batch is open, then compares the device's age in days
        // with that batch's day range.
        try {
            LogUtil.writeLog(TAG, "try req for get nps interval batch.");
            String snCode = ConstData.get().getDevice().getSn();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "getNpsIntervalQuestions");
            jsonObject.put("accessId", ConstData.get().getDevice().getAccessId());
            jsonObject.put("deviceId", ConstData.get().getDevice().getDeviceId());
            jsonObject.put("sn", snCode);
            jsonObject.put("channelCode", "APP");
            jsonObject.put("langCode", "zh-cn");
            jsonObject.put("siteCode", "zh-cn");
            jsonObject.put("npsId", "32");
            LogUtil.writeLog(TAG, "try req for call getNpsIntervalQuestions().");
            HostRemoteControlManager.getInstance().call(jsonObject.toString(), new ICallback() {
                @Override
                public void onSuccess(int errCode, String errMsg, String response) {
                    if (ConstData.get().getDevice().isNpsSubmitOk()) {
                        return;
                    }
                    String showLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "call getNpsIntervalQuestions() onSuccess.(" + showLog + ")");
                    // Only errCode 200 is parsed. Any other code is logged below and leaves the
                    // icon as it is.
                    if (errCode == 200) {
                        try {
                            // The response is a quoted, escaped JSON string. Every backslash is
                            // removed, then the first and last characters are dropped. For
                            // example, "{\"responseData\":{...}}" with its outer quotes becomes
                            // {"responseData":{...}}. Any backslash inside a value is removed as
                            // well.
                            String jsonContent = response.replace("\\", "").substring(1);
                            jsonContent = jsonContent.substring(0, jsonContent.length() - 1);
                            JSONObject jsonObject = new JSONObject(jsonContent);
                            jsonObject = jsonObject.getJSONObject("responseData");
                            //按服务器要求，解析本次nps批次和有效期间
                            String batchStr = jsonObject.getString("batch");
                            String validBatchStr = batchStr.trim();
                            validBatchStr = validBatchStr.split(";")[0];
                            String[] array = validBatchStr.split(":");
                            String[] daysArray = array[1].split("-");
                            int times = Integer.parseInt(array[0].trim());
                            int minDays = Integer.parseInt(daysArray[0].trim());
                            int maxDays = Integer.parseInt(daysArray[1].trim());
                            // The batch count is stored before the day-range check, so onClick can
                            // read it even when the device falls outside the range.
                            ConstData.get().getDevice().setNpsBatchTimes(times);
                            String strLog = "regTimeMillis=" + registerTime + ",batch=" + batchStr;

                            // Days are found by integer division, so 47 hours gives 1 day. A
                            // register time in the future gives negative days, which falls outside
                            // any range that starts at zero or above.
                            long hours = (System.currentTimeMillis() - registerTime) / 1000 / 60 / 60;
                            long currValidDays = hours / 24;
                            if (currValidDays >= minDays && currValidDays <= maxDays) {
                                LogUtil.writeLog(TAG, "checked device is in current nps batch.(" + strLog + ")");
                                // Content cached for this batch shows the icon and runs the
                                // reminder check. Otherwise the icon stays hidden until the third
                                // request has saved the content.
                                if (XdsSharedData.get().isNpsDataExist(times)) {
                                    LogUtil.writeLog(TAG, "checked local nps content exist so start chk for show.");
                                    changeNpsIconStateShowPopupWindow(true, true);
                                } else {
                                    LogUtil.writeLog(TAG, "checked nps content never saved try query for show...");
                                    changeNpsIconStateShowPopupWindow(false, false);
                                    reqGetNpsQuestionnaireQuestions(times);
                                }
                            } else {
                                LogUtil.writeLog(TAG, "checked not in current nps batch so ignored.(" + strLog + ")");
                                changeNpsIconStateShowPopupWindow(false, false);
                            }
                        } catch (Exception e) {
                            showLog = "parse getNpsIntervalQuestions() exception.(" + e.toString() + ")";
                            LogUtil.writeLog(TAG, showLog + "[\u2605]");
                            changeNpsIconStateShowPopupWindow(false, false);
                        }
                    } else {
                        LogUtil.writeLog(TAG, "call getNpsIntervalQuestions() errCode abnormal so ignored." + "[\u2605]");
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg, String response) {
                    String showLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "call getNpsIntervalQuestions() onFailure.(" + showLog + ")" + "[\u2605]");
                }
            });
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    /**
     * 请求下发获取NPS问题集合
     *
     * @param batchNumber HiLink对应nps问题批次
     */
    private void reqGetNpsQuestionnaireQuestions(int batchNumber) {
        // Third step: fetches the questionnaire for batchNumber and caches it under that number.
        // Every failure path here hides the icon.
        LogUtil.writeLog(TAG, "try req for get nps content.");
        try {
            String snCode = ConstData.get().getDevice().getSn();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functionName", "getNpsQuestionnaireQuestions");
            jsonObject.put("accessId", ConstData.get().getDevice().getAccessId());
            jsonObject.put("deviceId", ConstData.get().getDevice().getDeviceId());
            jsonObject.put("sn", snCode);
            jsonObject.put("channelCode", "APP");
            jsonObject.put("langCode", "zh-cn");
            jsonObject.put("siteCode", "zh-cn");
            jsonObject.put("countryCode", "CN");
            jsonObject.put("npsId", "32");
            jsonObject.put("model", "SHEP-MC0-XS");
            // cVer sends the running plugin's version code as a string, and times sends the batch
            // number as a string.
            jsonObject.put("cVer", String.valueOf(AppInfoUtils.getVersionCodeAsPluginRunning()));
            jsonObject.put("times", String.valueOf(batchNumber));
            LogUtil.writeLog(TAG, "try req for call getNpsQuestionnaireQuestions().");
            HostRemoteControlManager.getInstance().call(jsonObject.toString(), new ICallback() {
                @Override
                public void onSuccess(int errCode, String errMsg, String response) {
                    if (ConstData.get().getDevice().isNpsSubmitOk()) {
                        return;
                    }
                    String showLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "call getNpsQuestionnaireQuestions() onSuccess.(" + showLog + ")");
                    if (errCode == 200) {
                        try {
                            // Only responseCode is read from the cleaned text; the raw response,
                            // not the cleaned one, is what gets stored.
                            String jsonContent = StringUtil.clearEscapeCharForJsonStr(response);
                            String responseCodeStr = new JSONObject(jsonContent).getString(NpsTag.RSP_CODE);
                            //判断是否响应标识的200
                            if (NpsTag.RSP_CODE_RET.equals(responseCodeStr)) {
                                //保存接口返回值数据，键值为批次times
                                XdsSharedData.get().setNpsData(batchNumber, response);
                                // The content is stored under the batch number, so the next
                                // interval check finds it and skips this request.
                                LogUtil.writeLog(TAG, "nps content checked and saved ok now try show.");
                                changeNpsIconStateShowPopupWindow(true, true);
                            } else {
                                // Any responseCode other than "200" hides the icon; the log treats
                                // this as the user having already answered.
                                changeNpsIconStateShowPopupWindow(false, false);
                                LogUtil.writeLog(TAG, "checked user submit answer already so exit.(" + responseCodeStr + ")");
                            }
                        } catch (Exception e) {
                            changeNpsIconStateShowPopupWindow(false, false);
                            String strException = "exception when check nps responseCode.(" + e.toString() + ")";
                            LogUtil.writeLog(TAG, strException + "[\u2605]");
                        }
                    } else {
                        changeNpsIconStateShowPopupWindow(false, false);
                        LogUtil.writeLog(TAG, "call getNpsQuestionnaireQuestions() onSuccess while errCode error.");
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg, String response) {
                    // Unlike the two earlier steps, a failure here also hides the icon.
                    changeNpsIconStateShowPopupWindow(false, false);
                    String showLog = "errCode=" + errCode + ",errMsg=" + errMsg + ",response=" + response;
                    LogUtil.writeLog(TAG, "call getNpsQuestionnaireQuestions() onFailure.(" + showLog + ")" + "[\u2605]");
                }
            });
        } catch (Exception e) {
            // Building the request can throw from JSONObject.put or the version lookup; the icon
            // is hidden in that case too.
            changeNpsIconStateShowPopupWindow(false, false);
            LogUtil.writeLog(TAG, e.toString());
        }
    }
}
