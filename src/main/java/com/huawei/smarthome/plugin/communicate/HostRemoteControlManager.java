/*
 * Keeps one process-wide handle to a bound remote service and forwards JSON requests to it. A
 * caller first calls onBind with a callback. The service connection stores the binder proxy and
 * reports connect and disconnect events to that stored callback. After that, call passes each
 * request to the remote callV2 and relays its success or failure to the per-call callback. The
 * proxy field is the shared state: isBind reads it, the connection sets and clears it, and call
 * clears it along with the singleton when the remote call throws. resetInstance unbinds and drops
 * the singleton so the next getInstance builds a fresh manager.
 */
package com.huawei.smarthome.plugin.communicate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralanix.xdsplugin.util.LogUtil;

public class HostRemoteControlManager {

    private static final String TAG = HostRemoteControlManager.class.getSimpleName()+"_DEBUG";
    /**
     * These status codes are passed to callbacks as the first argument: 2000 on connect, 4001 when
     * already bound, 4000 on disconnect or when no proxy exists, 4002 on a failed remote call,
     * 4003 for a null context and 4004 when binding throws.
     */
    public static final int SERVICE_STATE_CONNECTED = 2000;
    public static final int SERVICE_STATE_DISCONNECT = 4000;
    public static final int SERVICE_STATE_ERROR = 4002;
    public static final int SERVICE_STATE_ONLINE = 4001;
    public static final int SERVICE_STATE_CONTEXT_NULL = 4003;
    public static final int SERVICE_STATE_BIND_EXCEPTION = 4004;
    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile HostRemoteControlManager instance = null;

    public static String getPkgSmartHomeService() {
        return PKG_SMART_HOME_SERVICE;
    }

    /**
     * onBind passes this class name to setClassName(Context, String), which pairs it with the
     * calling context's own package.
     */
    private static final String PKG_SMART_HOME_SERVICE = "com.huawei.smarthome.plugin.communicate.HostRemoteControlService";
    private IHostRemoteControlInterface iHostRemoteControlInterface;
    /**
     * Holds the callback from the most recent onBind that reached the bind step. Later connect and
     * disconnect events go to whichever callback was stored last.
     */
    private ICallback mCallback;

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder, so later calls through the field cross the process
            // boundary.
            iHostRemoteControlInterface = IHostRemoteControlInterface.Stub.asInterface(service);

            if (null != mCallback) {
                mCallback.onSuccess(SERVICE_STATE_CONNECTED, "service connected",null);
            }
            LogUtil.writeLog(TAG, "onServiceConnected...");

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the proxy cleared, isBind returns false and call fails with 4000 until a new
            // connection arrives.
            iHostRemoteControlInterface = null;
            if (null != mCallback) {
                mCallback.onFailure(SERVICE_STATE_DISCONNECT, "service disConnect",null);
            }

            LogUtil.writeLog(TAG, "onServiceDisconnected...");
        }
    };

    private HostRemoteControlManager() {
    }

    public static HostRemoteControlManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two racing threads from each creating one.
        if (null == instance) {
            synchronized (HostRemoteControlManager.class) {
                if (null == instance) {
                    instance = new HostRemoteControlManager();
                    LogUtil.writeLog(TAG, "create instance.");
                }
            }
        }
        return instance;
    }

    public static void resetInstance(Context context) {
        if (null != instance) {
            try {
                synchronized (HostRemoteControlManager.class) {
                    // If unBind throws, for example because the connection was never registered,
                    // the catch logs it and instance is not cleared.
                    instance.unBind(context);
                    instance = null;
                }
            } catch (Exception ex) {
                LogUtil.writeLog(TAG, ex.toString());
            }
        }
    }

    public void onBind(Context context, ICallback iCallback) {

        // A null context with a null callback is not caught here and falls through to the bind
        // attempt.
        if (null == context && iCallback != null) {
            iCallback.onFailure(SERVICE_STATE_CONTEXT_NULL, "context is null",null);
            return;
        }

        // When already connected, this reports 4001 without rebinding and leaves the stored
        // callback unchanged.
        if (null != iHostRemoteControlInterface && null != iCallback) {
            iCallback.onSuccess(SERVICE_STATE_ONLINE, "context is onLine",null);
            return;
        }

        try {
            // The callback is stored before bindService because the connection reports back
            // asynchronously and reads mCallback at that point.
            mCallback = iCallback;
            Intent intent = new Intent();
            intent.setClassName(context, PKG_SMART_HOME_SERVICE);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            if (null != iCallback) {
                iCallback.onFailure(SERVICE_STATE_BIND_EXCEPTION, e.toString(),null);
            }
            LogUtil.writeLog(TAG, "bind service exception.(" + e.toString() + ")");
        }
    }

    public void unBind(Context context) {
        if (null == context) return;
        context.unbindService(serviceConnection);
    }

    public boolean isBind() {
        return iHostRemoteControlInterface != null;
    }

    public void call(String jsonRequest, ICallback iCallback) {
        if (iHostRemoteControlInterface != null) {
            try {
                // The inner stub relays each remote result to iCallback unchanged. If iCallback is
                // null, results are dropped.
                iHostRemoteControlInterface.callV2(jsonRequest, new IRemoteControlCallback.Stub() {
                    @Override
                    public void onSuccess(int resultCode, String desc, String dataJson) {
                        if (iCallback != null)
                            iCallback.onSuccess(resultCode, desc,dataJson);
                    }

                    @Override
                    public void onFailure(int failureCode, String desc, String dataJson) {
                        if (iCallback != null)
                            iCallback.onFailure(failureCode, desc,dataJson);
                    }
                });


            } catch (RemoteException e) {
                if (iCallback != null) {
                    iCallback.onFailure(SERVICE_STATE_ERROR, e.toString(),null);
                }
                // Both the proxy and the singleton are dropped here, so the next getInstance
                // returns an unbound manager and the caller must call onBind again.
                iHostRemoteControlInterface = null;
                instance = null;
                LogUtil.writeLog(TAG, e.toString());
            }
        } else {
            if (iCallback != null) {
                iCallback.onFailure(SERVICE_STATE_DISCONNECT, "iHostRemoteControlInterface is null",null);
            }
        }
    }
}
