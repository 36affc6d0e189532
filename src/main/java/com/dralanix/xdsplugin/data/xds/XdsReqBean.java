/*
 * Base for request beans. It keeps the PathEnum handed to ReqBean's constructor and turns it into
 * a full request URL in getPath, with one switch case per constant. A constant with no case is
 * logged and resolves to an empty string.
 */
package com.dralanix.xdsplugin.data.xds;

import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.ReqBean;
import com.dralanix.xdsplugin.util.LogUtil;

/**
 * XDS data parent class
 *
 */

public class XdsReqBean extends ReqBean {

    /**
     * Does nothing beyond handing pathEnum up; getPath reads it back through getPathEnum().
     */
    public XdsReqBean(PathEnum pathEnum) {
        super(pathEnum);
    }


    @Override
    public String getPath() {
        String path;
        // Switching on an enum throws NullPointerException if getPathEnum() returns null, before
        // any case or the default runs.
        switch (getPathEnum()) {
            case xdsGetToken:
                path = "https://api.bikeservice.example/knight/xds/authToken";
                break;
            case xdsDeviceRegister:
                path = "https://api.bikeservice.example/knight/xds/deviceRegister";
                break;
            case xdsGetDeviceInfo:
                path = "https://api.bikeservice.example/knight/xds/getDeviceInfo";
                break;
            case xdsAddContact:
                path = "https://api.bikeservice.example/knight/xds/addContact";
                break;
            case xdsModifyContact:
                path = "https://api.bikeservice.example/knight/xds/modifyContact";
                break;
            case xdsRemoveContact:
                path = "https://api.bikeservice.example/knight/xds/removeContact";
                break;
            case xdsRideSportLast:
                path = "https://api.bikeservice.example/knight/xds/rideSportLast";
                break;
            case xdsRideSportSearch:
                path = "https://api.bikeservice.example/knight/xds/rideSportSearch";
                break;
            case xdsRideSportRemove:
                path = "https://api.bikeservice.example/knight/xds/rideSportRemove";
                break;
            // The privacy, map privacy and site share cases sit under /hw/ or /map/ sub-paths, and
            // network status sits under /onelink/, unlike the flat paths above.
            case xdsPluginPrivacy:
                path = "https://api.bikeservice.example/knight/xds/hw/privacy";
                break;
            case xdsGaoDeMapPrivacy:
                path = "https://api.bikeservice.example/knight/xds/map/privacy";
                break;
            case xdsSiteShare:
                path = "https://api.bikeservice.example/knight/xds/hw/siteShare";
                break;
            case xdsNetworkStatus:
                path = "https://api.bikeservice.example/knight/xds/onelink/networkStatus";
                break;
            // The delete-device constant maps to an endpoint named userUnbindDeviceAfterClearData
            // rather than to one matching its own name.
            case xdsDeleteDevice:
                path = "https://api.bikeservice.example/knight/xds/userUnbindDeviceAfterClearData";
                break;
            case xdsGetFrequentResult:
                path = "https://api.bikeservice.example/knight/xds/getFrequentResult";
                break;
            // Any constant without a case lands here. The value is written to the log under the
            // tag XdsReqBean_DEBUG, and callers get an empty string instead of an exception.
            default:
                LogUtil.writeLog("XdsReqBean_DEBUG", "undefined pathEnum.(" + getPathEnum() + ")");
                path = "";
        }
        return path;
    }
}
