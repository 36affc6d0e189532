/*
 * Sends HTTP requests through OkHttpClientManager and turns the replies into SuccessBean or
 * FailureBean objects for the FlUrl.RspResult given at construction. A POST serializes a ReqBean
 * with Gson, encrypts it and sends it as one "param" form field, passing this object as the
 * callback so that onResponse and onFailure read the JSON "result" code. A GET is built only for
 * SearchPlaceBean and uses an inline callback that hands the raw body to RspManager. The pathEnum
 * field holds the latest request's type, so the no-argument cancel() targets it.
 */
package com.dralanix.xdsplugin.net;

import com.dralanix.xdsplugin.data.FailureBean;
import com.dralanix.xdsplugin.data.FlUrl;
import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.ReqBean;
import com.dralanix.xdsplugin.data.RspManager;
import com.dralanix.xdsplugin.data.SuccessBean;
import com.dralanix.xdsplugin.data.gaode.SearchPlaceBean;
import com.dralanix.xdsplugin.util.AesUtilSample;
import com.dralanix.xdsplugin.util.LogUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpTool implements OkHttpClientManager.RequestCallback {

    private static final String TAG = HttpTool.class.getSimpleName() + "_DEBUG";

    private final FlUrl.RspResult mRspResult;

    private final RspManager mRspManager;

    private final Gson gson = new Gson();

    /**
     * 标识，请求url类型
     */
    private PathEnum pathEnum = PathEnum.Other;

    public HttpTool(FlUrl.RspResult iRspResult) {
        mRspResult = iRspResult;
        mRspManager = new RspManager();
    }

    @Override
    public void onFailure(Request request, IOException e) {
        if (request != null) {
            FailureBean failureBean = new FailureBean();
            // The cast expects the request tag to be the PathEnum passed to postAsyn; a tag of
            // another type would throw ClassCastException here.
            failureBean.setPathsEnum((PathEnum) request.tag());
            mRspResult.error(failureBean);
            LogUtil.writeLog(TAG, "onFailure.(tag=" + request.tag() + ",e=" + (e != null ? e.getMessage() : "null") + ")");
        } else {
            LogUtil.writeLog(TAG, "onFailure error.(request is null)");
        }
    }

    /**
     * 服务器的任何返回都说明网络是通的~完成回调
     *
     * @param request  -- 请求对象
     * @param response --返回参数
     */
    @Override
    public void onResponse(Request request, String response) {
        if (request != null) {
            LogUtil.writeLog(TAG, "onResponse.(tag=" + request.tag() + ",response=" + response + ")");
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A body without a "result" key reaches neither mRspResult.response nor error;
                // only the log line above records it.
                if (jsonObject.has("result")) {
                    String result = jsonObject.getString("result");
                    // Only the string "0" counts as success: {"result":"0","message":"ok"} gives a
                    // SuccessBean with message "ok", while result "1" gives a FailureBean carrying
                    // result "1" and the server message.
                    if ("0".equals(result)) {
                        SuccessBean successBean = mRspManager.set(response, (PathEnum) request.tag());
                        successBean.setMessage(jsonObject.getString("message"));
                        mRspResult.response(successBean);
                    } else {
                        FailureBean failureBean = new FailureBean();
                        failureBean.setPathsEnum((PathEnum) request.tag());
                        failureBean.setMessage(jsonObject.getString("message"));
                        failureBean.setResult(result);
                        mRspResult.error(failureBean);
                    }
                }
            } catch (Exception e) {
                LogUtil.writeLog(TAG, "onResponse exception.(" + e.toString() + ")");
                FailureBean failureBean = new FailureBean();
                failureBean.setPathsEnum((PathEnum) request.tag());
                mRspResult.error(failureBean);
            }
        } else {
            LogUtil.writeLog(TAG, "onResponse error.(request is null)");
        }
    }

    /**
     * 异步post Json方式的http的操作
     *
     * @param iBean 参数实体基类
     * @return true--已发送，false--参数异常
     */
    public boolean postAsyncOrJson(ReqBean iBean) {
        try {
            String reqParam = gson.toJson(iBean);
            LogUtil.writeLog(TAG, "reqUrl=" + iBean.getPath());
            LogUtil.writeLog(TAG, "reqParam=" + reqParam);
            //加密
            String encode = AesUtilSample.encode(reqParam);

            Map<String, String> mapParam = new HashMap<>();
            mapParam.put("param", encode);

            // Recorded so that cancel() can find this request; each call overwrites it, so only
            // the most recent type is remembered.
            pathEnum = iBean.getPathEnum();
            OkHttpClientManager.postAsyn(iBean.getPathEnum(), iBean.getPath(), this, mapParam);

            // True only means the request was handed to OkHttpClientManager, not that the server
            // accepted it.
            return true;
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "postAsyncOrJson exception.(" + e.toString() + ")");
        }
        return false;
    }

    /**
     * 异步json方式的get参数方法。
     *
     * @return true--success，false--error
     */
    public boolean getAsyncOrJson(ReqBean iBean) {
        try {
            // For any bean other than SearchPlaceBean the URL stays empty and pathEnum keeps its
            // previous value, yet getAsyn is still called.
            String url = "";
            if (iBean instanceof SearchPlaceBean) {
                pathEnum = PathEnum.searchWayByPlace;
                url = ((SearchPlaceBean) iBean).getUrl();
            }

            OkHttpClientManager.getAsyn(iBean.getPathEnum(), url, new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    FailureBean failureBean = new FailureBean();
                    // Unlike the POST failure path, this bean carries no path type, only the
                    // exception message.
                    failureBean.setMessage(e.getMessage());
                    mRspResult.error(failureBean);
                }

                @Override
                public void onResponse(String response, String path) {
                    try {
                        // The GET reply skips the result-code check and maps the path string back
                        // to a type with getPathsEnum.
                        SuccessBean successBean = mRspManager.set(response, getPathsEnum(path));
                        mRspResult.response(successBean);
                    } catch (Exception e) {
                        // An exception here is only logged, so mRspResult receives neither
                        // response nor error for this request.
                        LogUtil.writeLog(TAG, e.toString());
                    }
                }
            });
            return true;
        } catch (Exception e) {
            LogUtil.writeLog(TAG, "_getAsyncOrJson exception.(" + e.toString() + ")");
        }
        return false;
    }

    /**
     * Get方式请求的标识转类型
     *
     * @param pathName 请求的标识
     */
    private PathEnum getPathsEnum(String pathName) {
        // Only the exact name "searchWayByPlace" is recognized; every other name maps to Other.
        if (pathName.equals("searchWayByPlace")) {
            return PathEnum.searchWayByPlace;
        }
        return PathEnum.Other;
    }

    /**
     * 取消http请求(直接取消当前的操作)
     */
    public void cancel() {
        // Before any request has been sent, this cancels PathEnum.Other.
        OkHttpClientManager.getInstance().cancel(pathEnum);
    }

    /**
     * 取消http请求
     *
     * @param iPathEnum 取消的具体路径类型
     */
    public void cancel(PathEnum iPathEnum) {
        OkHttpClientManager.getInstance().cancel(iPathEnum);
    }

}
