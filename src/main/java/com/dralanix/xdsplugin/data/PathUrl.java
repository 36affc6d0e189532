/*
 * Holds fixed endpoint addresses, one constant per server request kind, each built by appending a
 * path to a single base host; most names match a PathEnum constant. Callers use these strings
 * directly.
 */
package com.dralanix.xdsplugin.data;

public class PathUrl {
    private static final String HOST_XDS_MAIN = "https://api.vendor.example/knight/xds/";
    private static final String HOST_XDS_TEST = "https://test-api.vendor.example/knight/xds/";

    /**
     * Every endpoint below is derived from this choice when the class loads, so pointing it at the
     * test host moves all of them together.
     */
    private final static String HOST_XDS = HOST_XDS_MAIN;


    public static final String xdsGetToken = HOST_XDS + "authToken";

    // xds
    public static final String xdsGetDeviceInfo = HOST_XDS + "getDeviceInfo";
    public static final String xdsDeviceRegister = HOST_XDS + "deviceRegister";
    public static final String xdsAddContact = HOST_XDS + "addContact";
    public static final String xdsRemoveContact = HOST_XDS + "removeContact";
    public static final String xdsModifyContact = HOST_XDS + "modifyContact";

    public static final String xdsRideSportLast = HOST_XDS + "rideSportLast";
    public static final String xdsRideSportSearch = HOST_XDS + "rideSportSearch";
    public static final String xdsRideSportRemove = HOST_XDS + "rideSportRemove";

    public static final String xdsPluginPrivacy = HOST_XDS + "hw/privacy";
    public static final String xdsGaoDeMapPrivacy = HOST_XDS + "map/privacy";
    public static final String xdsSiteShare = HOST_XDS + "hw/siteShare";
    public static final String xdsNetworkStatus = HOST_XDS + "onelink/networkStatus";

    public static final String xdsDeleteDevice = HOST_XDS + "userUnbindDeviceAfterClearData";

    public static final String xdsGetFrequentResult = HOST_XDS + "getFrequentResult";

}
