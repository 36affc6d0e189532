/*
 * Names each request kind; RspManager.set switches on it to choose a response parser, and
 * SuccessBean carries it back.
 */
package com.dralanix.xdsplugin.data;

public enum PathEnum {
    Other,
    searchWayByPlace,
    xdsGetToken,
    xdsDeviceRegister,
    xdsGetDeviceInfo,
    xdsAddContact,
    xdsRemoveContact,
    xdsModifyContact,
    xdsRideSportLast,
    xdsRideSportSearch,
    xdsRideSportRemove,
    xdsPluginPrivacy,
    xdsGaoDeMapPrivacy,
    xdsSiteShare,
    xdsNetworkStatus,
    xdsDeleteDevice,
    xdsGetFrequentResult;
}
