// Stand-in for the SmartHome host's remote-control service (test side); not the real host.
// Its binder takes the plug-in's callV2 requests; HostStandIn (the host) answers them.
package com.huawei.smarthome.plugin.communicate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.smarthome.host.HostStandIn;

public class HostRemoteControlService extends Service {

    private final IHostRemoteControlInterface.Stub binder = new IHostRemoteControlInterface.Stub() {
        @Override
        public void callV2(String jsonRequest, IRemoteControlCallback callback) {
            HostStandIn.get().answer(jsonRequest, callback);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
