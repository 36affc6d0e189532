package com.huawei.smarthome.plugin.communicate;

import com.huawei.smarthome.plugin.communicate.IRemoteControlCallback;

interface IHostRemoteControlInterface {
    void callV2(String jsonRequest, IRemoteControlCallback callback);
}
