package com.huawei.smarthome.plugin.communicate;

interface IRemoteControlCallback {
    void onSuccess(int resultCode, String desc, String dataJson);
    void onFailure(int failureCode, String desc, String dataJson);
}
