/*
 * Serves incoming remote calls whose JSON names a function in functionName; only deleteHomeDevice
 * is handled. That handler validates the account id and device list and checks the local network
 * state. It then chains two asynchronous HTTP posts: a token request and, once the token arrives,
 * a delete request carrying the token and the first device's identifiers. The remote callback gets
 * 2000 only after the delete succeeds. It gets 2001 for empty parameters, no network, an
 * unexpected token reply, or an HTTP error in either request. Unknown function names, parse errors
 * and missing keys are only logged, so the callback is not invoked in those cases.
 */
package com.huawei.smarthome.plugin.communicate;

import com.dralanix.xdsplugin.base.ConstData;
import com.dralanix.xdsplugin.base.XdsSharedData;
import com.dralanix.xdsplugin.data.FailureBean;
import com.dralanix.xdsplugin.data.FlUrl;
import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.SuccessBean;
import com.dralanix.xdsplugin.data.xds.XdsMainReqBean;
import com.dralanix.xdsplugin.data.xds.XdsTokenReqBean;
import com.dralanix.xdsplugin.data.xds.XdsTokenRspBean;
import com.dralanix.xdsplugin.net.HttpTool;
import com.dralanix.xdsplugin.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginRemoteControlBinder extends IPluginRemoteControlInterface.Stub {

    private static final String TAG = PluginRemoteControlBinder.class.getSimpleName() + "_DEBUG";

    private static final int CODE_DEL_HOME_DEVICE_OK = 2000;
    private static final int CODE_DEL_HOME_DEVICE_FAIL = 2001;

    @Override
    public void call(String jsonRequest, IRemoteControlCallback remoteControlCallback) {
        LogUtil.writeLog(TAG, "try parse request params from SmartHome remote call.(" + jsonRequest + ")");
        // With no callback there is nowhere to report a result, so the request is not even parsed.
        if (remoteControlCallback == null) {
            LogUtil.writeLog(TAG, "params error.(callback is null)");
            return;
        }
        try {
            JSONObject rsqParams = new JSONObject(jsonRequest);
            // getString throws when functionName is missing. The catch below only logs that, and
            // the caller gets no reply.
            String funcName = rsqParams.getString("functionName");
            switch (funcName) {
                case "deleteHomeDevice":
                    LogUtil.writeLog(TAG, "received SmartHome request for xdsDelDevice.(" + rsqParams.toString() + ")");
                    onDeleteHomeDevice(rsqParams, remoteControlCallback);
                    break;
                default:
                    LogUtil.writeLog(TAG, "received unknown function request.[★]");
                    break;
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "exception when parse request params.(" + e.toString() + ")[★]");
        }
    }

    /**
     * Expects input shaped like {"accessId":"a1","deviceIds":[{"sn":"S1","deviceId":"D1"}]}. Here
     * S1 becomes the delete request's device id, D1 its hwDeviceId, and local data for S1 is reset
     * after success.
     */
    private void onDeleteHomeDevice(JSONObject data, IRemoteControlCallback remoteControlCallback) {
        if (data == null || remoteControlCallback == null) return;

        try {
            String accountId = data.getString("accessId");
            JSONArray deviceIdsJson = data.getJSONArray("deviceIds");
            // An empty accessId or an empty array gives 2001 "params invalid". Absent keys instead
            // throw, and the outer catch only logs them. The accessId is checked here but not sent
            // in either request.
            if (accountId.isEmpty() || deviceIdsJson.length() < 1) {
                LogUtil.writeLog(TAG, "try delete device while deviceInfo invalid.[★]");
                remoteControlCallback.onFailure(CODE_DEL_HOME_DEVICE_FAIL, "params invalid", null);
                return;
            }

            // Only the first array entry is read. With three entries, the second and third are
            // ignored.
            JSONObject delDeviceDetail = deviceIdsJson.getJSONObject(0);
            String sn = delDeviceDetail.getString("sn");
            String hwDeviceId = delDeviceDetail.getString("deviceId");

            // The network check comes before either request, so an offline device fails at once
            // with 2001 and sends nothing.
            if (!ConstData.get().getLocalState().isNetAvailable()) {
                remoteControlCallback.onFailure(CODE_DEL_HOME_DEVICE_FAIL, "network not available", null);
                return;
            }

            // The token request carries only the key and secret. Its reply supplies the token the
            // delete request needs.
            XdsTokenReqBean xdsTokenReqBean = new XdsTokenReqBean();
            xdsTokenReqBean.setApiKey("YOUR_XDS_API_KEY");
            xdsTokenReqBean.setKeySecret("YOUR_XDS_KEY_SECRET");

            // Request a token first; the delete request is sent once the token arrives.
            new HttpTool(new FlUrl.RspResult() {
                @Override
                public void error(FailureBean failureBean) {
                    try {
                        remoteControlCallback.onFailure(CODE_DEL_HOME_DEVICE_FAIL, "request token error", null);
                        LogUtil.writeLog(TAG, "request token error.(" + failureBean.toString() + ")");
                    } catch (Exception e) {
                        LogUtil.writeLog(TAG, "exception when request token.(" + e.toString() + ")");
                    }
                }

                @Override
                public void response(SuccessBean successBean) {
                    try {
                        // A successful reply tagged with any other path is reported as 2001 "not
                        // token rsp", and no delete is sent.
                        if (successBean.getPathsEnum() == PathEnum.xdsGetToken) {
                            // The caller is told the result of the delete request, and the local
                            // data for sn is reset only once the delete request succeeds.
                            XdsTokenRspBean xdsTokenRspBean = (XdsTokenRspBean) successBean.getDataBean();
                            // The device's sn travels as the delete request's device id, and the
                            // second id travels as hwDeviceId.
                            XdsMainReqBean reqBean = new XdsMainReqBean(PathEnum.xdsDeleteDevice);
                            reqBean.setToken(xdsTokenRspBean.getToken());
                            reqBean.setDeviceId(sn);
                            reqBean.setHwDeviceId(hwDeviceId);
                            new HttpTool(new FlUrl.RspResult() {
                                @Override
                                public void error(FailureBean failureBean) {
                                    try {
                                        remoteControlCallback.onFailure(CODE_DEL_HOME_DEVICE_FAIL, "request del error", null);
                                        LogUtil.writeLog(TAG, "request del error.(" + failureBean.toString() + ")");
                                    } catch (Exception e) {
                                        LogUtil.writeLog(TAG, "exception when request del.(" + e.toString() + ")");
                                    }
                                }

                                @Override
                                public void response(SuccessBean successBean) {
                                    try {
                                        // Success is reported before the local reset. If the reset
                                        // throws, the caller has already been told the delete
                                        // succeeded, and the exception is only logged.
                                        remoteControlCallback.onSuccess(CODE_DEL_HOME_DEVICE_OK, "delete ok.", null);
                                        XdsSharedData.get().resetDeviceLocalXdsData(sn);
                                        LogUtil.writeLog(TAG, "request del and reset device ok.");
                                    } catch (Exception e) {
                                        LogUtil.writeLog(TAG, "exception in del rsp.(" + e.toString() + ")");
                                    }
                                }
                            }).postAsyncOrJson(reqBean);
                        } else {
                            remoteControlCallback.onFailure(CODE_DEL_HOME_DEVICE_FAIL, "not token rsp", null);
                        }
                    } catch (Exception e) {
                        // A failed cast of the token reply, or a throwing callback, ends up here.
                        // The caller then gets no reply at all.
                        LogUtil.writeLog(TAG, "exception in token rsp.(" + e.toString() + ")");
                    }
                }
            }).postAsyncOrJson(xdsTokenReqBean);

        } catch (Exception e) {
            // JSON errors, such as a missing sn or deviceId in the first entry, are logged here
            // without telling the caller.
            LogUtil.writeLog(TAG, "exception when execute delDevice.(" + e.toString() + ")");
        }
    }

}
