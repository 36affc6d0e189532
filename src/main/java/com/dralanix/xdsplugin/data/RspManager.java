/*
 * Turns a raw HTTP response body into a SuccessBean whose payload type is chosen by the request's
 * PathEnum. For most server endpoints the body is a JSON envelope whose "datas" field holds the
 * payload, which Gson maps onto the matching response class. The place-search reply is read field
 * by field with org.json instead, and two kinds carry no payload. Parse failures in set propagate
 * to the caller, while getPlaceBean catches and logs its own.
 */
package com.dralanix.xdsplugin.data;

import com.dralanix.xdsplugin.data.gaode.SearchPlaceResBean;
import com.dralanix.xdsplugin.data.xds.CurContactRspBean;
import com.dralanix.xdsplugin.data.xds.DeviceRegisterRspBean;
import com.dralanix.xdsplugin.data.xds.GetDeviceInfoRspBean;
import com.dralanix.xdsplugin.data.xds.RideRecordRspBean;
import com.dralanix.xdsplugin.data.xds.RideSportSearchRspBean;
import com.dralanix.xdsplugin.data.xds.RmvRideRecordRspBean;
import com.dralanix.xdsplugin.data.xds.XdsGetFrequentResultRspBean;
import com.dralanix.xdsplugin.data.xds.XdsMapPrivacyRspBean;
import com.dralanix.xdsplugin.data.xds.XdsNetworkStatusRspBean;
import com.dralanix.xdsplugin.data.xds.XdsPrivacyRspBean;
import com.dralanix.xdsplugin.data.xds.XdsSiteShareRspBean;
import com.dralanix.xdsplugin.data.xds.XdsTokenRspBean;
import com.dralanix.xdsplugin.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspManager {
    private static final String TAG = RspManager.class.getSimpleName() + "_DEBUG";

    public final Gson gson = new Gson();


    /**
     * The returned bean always carries pathEnum, even when no payload is set. A body that is not
     * JSON, lacks "datas" or does not fit the target class throws out of this method, so no
     * half-built bean is returned in those cases.
     */
    public SuccessBean set(String body, PathEnum pathEnum) throws Exception {
        SuccessBean rspBean = new SuccessBean();
        rspBean.setPathsEnum(pathEnum);
        LogUtil.writeLog(TAG,"received http rsp." + "(enum=" + pathEnum + ")");
        switch (pathEnum) {
            case Other:
                LogUtil.writeLog(TAG,"received other rsp.");
                break;
            case searchWayByPlace:
                LogUtil.writeLog(TAG,"received gaoDeMap searchWayByPlace rsp." + body);
                rspBean.setDataBean(getPlaceBean(new JSONObject(body)));
                break;
            case xdsGetToken:
                // Declared here but in scope for the whole switch, so later cases only reassign
                // it. Android's getString throws when "datas" is missing and turns a nested object
                // into its JSON text, which Gson then parses.
                JSONObject jsonObject = new JSONObject(body);
                body = jsonObject.getString("datas");
                rspBean.setDataBean(gson.fromJson(body, XdsTokenRspBean.class));
                break;
            case xdsDeviceRegister:
                jsonObject = new JSONObject(body);
                body = jsonObject.getString("datas");
                rspBean.setDataBean(gson.fromJson(body, DeviceRegisterRspBean.class));
                break;
            case xdsGetDeviceInfo:
                jsonObject = new JSONObject(body);
                body = jsonObject.getString("datas");
                rspBean.setDataBean(gson.fromJson(body, GetDeviceInfoRspBean.class));
                break;
            // The three contact operations share one reply shape, so they fall through to the same
            // mapping.
            case xdsAddContact:
            case xdsRemoveContact:
            case xdsModifyContact:
                jsonObject = new JSONObject(body);
                body = jsonObject.getString("datas");
                rspBean.setDataBean(gson.fromJson(body, CurContactRspBean.class));
                break;
            case xdsRideSportLast:
                jsonObject = new JSONObject(body);
                body = jsonObject.getString("datas");
                rspBean.setDataBean(gson.fromJson(body, RideRecordRspBean.class));
                break;
            case xdsRideSportSearch:
                jsonObject = new JSONObject(body);
                body = jsonObject.getString("datas");
                // A TypeToken is needed because a generic List type has no class literal. The list
                // is then wrapped in RideSportSearchRspBean so the payload still fits the RspBean
                // slot.
                Type resType = new TypeToken<List<RideRecordRspBean>>() {
                }.getType();
                List<RideRecordRspBean> rideRecordRspBean = gson.fromJson(body, resType);
                RideSportSearchRspBean rideSportSearchRspBean = new RideSportSearchRspBean();
                rideSportSearchRspBean.setRideRecordList(rideRecordRspBean);
                rspBean.setDataBean(rideSportSearchRspBean);
                break;
            case xdsRideSportRemove:
                jsonObject = new JSONObject(body);
                body = jsonObject.getString("datas");
                rspBean.setDataBean(gson.fromJson(body, RmvRideRecordRspBean.class));
                break;
            case xdsPluginPrivacy:
                jsonObject = new JSONObject(body);
                body = jsonObject.getString("datas");
                rspBean.setDataBean(gson.fromJson(body, XdsPrivacyRspBean.class));
                break;
            case xdsGaoDeMapPrivacy:
                jsonObject = new JSONObject(body);
                body = jsonObject.getString("datas");
                rspBean.setDataBean(gson.fromJson(body, XdsMapPrivacyRspBean.class));
                break;
            case xdsSiteShare:
                jsonObject = new JSONObject(body);
                body = jsonObject.getString("datas");
                rspBean.setDataBean(gson.fromJson(body, XdsSiteShareRspBean.class));
                break;
            case xdsNetworkStatus:
                jsonObject = new JSONObject(body);
                body = jsonObject.getString("datas");
                rspBean.setDataBean(gson.fromJson(body, XdsNetworkStatusRspBean.class));
                break;
            // Nothing is parsed here, so the bean's payload stays null.
            case xdsDeleteDevice:
                LogUtil.writeLog(TAG,"received xdsDeleteDevice rsp.");
                break;
            case xdsGetFrequentResult:
                jsonObject = new JSONObject(body);
                String datas = jsonObject.getString("datas");
                rspBean.setDataBean(gson.fromJson(datas,
                        XdsGetFrequentResultRspBean.class));
                break;
            // Every current PathEnum constant has its own case, so this branch only logs for a
            // constant added without one.
            default:
                LogUtil.writeLog(TAG,"received unknown rsp." + "(enum=" + pathEnum + ")");
                break;
        }
        return rspBean;
    }

    /**
     * Builds the place-search result from the reply's top-level fields and its "tips" array. A
     * missing top-level field or array stops filling at that point and returns the partly filled
     * bean rather than throwing.
     */
    private SearchPlaceResBean getPlaceBean(JSONObject datas) {
        SearchPlaceResBean tipsResBean = new SearchPlaceResBean();
        try {
            tipsResBean.setCount(datas.getString("count"));
            tipsResBean.setInfo(datas.getString("info"));
            tipsResBean.setStatus(datas.getString("status"));
            tipsResBean.setInfocode(datas.getString("infocode"));
            JSONArray tips = datas.getJSONArray("tips");
            if (tips.length() > 0) {
                for (int i = 0; i < tips.length(); i++) {
                    // Each tip has its own try, so one tip missing a field is skipped while the
                    // others are still read.
                    try {
                        JSONObject object = tips.getJSONObject(i);
                        String id = object.getString("id");
                        SearchPlaceResBean.Tip tip = new SearchPlaceResBean.Tip();
                        tip.setId(id);
                        tip.setAdcode(object.getString("adcode"));
                        tip.setAddress(object.getString("address"));
                        tip.setDistrict(object.getString("district"));
                        tip.setLocation(object.getString("location"));
                        tip.setName(object.getString("name"));
                        tip.setTypecode(object.getString("typecode"));
                        // A tip is kept only with a non-empty id and a location that contains a
                        // comma and splits into exactly two parts. For example, "116.4,39.9" is
                        // kept, while "116.4" and "1,2,3" are dropped.
                        if (tip.getId() != null && tip.getId().length() > 0) {
                            String location = tip.getLocation();
                            if (location != null) {
                                if (location.trim().length() > 1 && location.trim().contains(",")) {
                                    final String[] split = location.split(",");
                                    if (split.length == 2)
                                        tipsResBean.getTips().add(tip);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.writeLog(TAG,e.toString());
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG,e.toString());
        }
        return tipsResBean;
    }

}
