package com.huawei.smarthome.plugin.communicate;

import com.huawei.smarthome.plugin.communicate.IRemoteControlCallback;

interface IPluginRemoteControlInterface {
    void call(String jsonRequest, IRemoteControlCallback remoteControlCallback);
}
