/*
 * Bluetooth bonding helpers. startPair checks the address, requires an enabled default adapter,
 * stops discovery, and then either reports an existing bond or sets the PIN and requests a bond;
 * it returns the status codes listed above it. The other methods call BluetoothDevice methods by
 * reflection on the class passed in and return that boolean, or false on any failure.
 * printAllInform dumps method and field names to logcat. Bonding completes asynchronously, so a
 * result of 1 means only that the request was issued.
 */
package com.dralanix.xdsplugin.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 该类为一个反射类，用来获取系统api类中隐藏的方法
 */
public class BleBondUtil {

    private final static String TAG = BleBondUtil.class.getSimpleName() + "_DEBUG";

    // 0:当前已经配对，不需进一步操作
    // 1:等待配对结果
    // -1:对方mac地址非法
    // -2: 本地蓝牙外设状态异常，不支持ble、本地蓝牙未开启
    // -3:无法获取远程蓝牙设备对象
    // -4: 其他异常
    public int startPair(String bleMac, String bleSecureKey) {
        // The default is the generic failure code; each branch below overwrites it or returns
        // early.
        int result = -4;
        LogUtil.writeLog(TAG, "try start pair remote device.(mac=" + bleMac + ",pin=***)");
        // checkBluetoothAddress requires upper-case hex. Example: "00:11:22:AA:BB:CC" passes; the
        // same address in lower case returns -1.
        if (!BluetoothAdapter.checkBluetoothAddress(bleMac)) {
            LogUtil.writeLog(TAG, "ble mac in invalid.");
            return -1;
        }

        BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bleAdapter == null
                || !bleAdapter.isEnabled()
        ) {
            LogUtil.writeLog(TAG, "device ble not enabled or not supported.");
            return -2;
        }

        try {
            // Discovery is stopped first because an ongoing scan slows connection and bonding.
            bleAdapter.cancelDiscovery();
            final BluetoothDevice remoteDevice = bleAdapter.getRemoteDevice(bleMac);
            if (remoteDevice == null) {
                LogUtil.writeLog(TAG, "get remote bluetooth device is null.");
                return -3;
            }

            final int state = remoteDevice.getBondState();
            if (state == BluetoothDevice.BOND_BONDED) {
                result = 0;
                LogUtil.writeLog(TAG, "checked remote device bonded already.");
            } else {
                LogUtil.writeLog(TAG, "checked remote device not bonded yet.");
                boolean callOk;
                // A null bleSecureKey throws NullPointerException, which is caught and returns -4.
                // The bytes use the platform default charset. If setPin or createBond fails, that
                // is only logged, and the result is still 1.
                callOk = remoteDevice.setPin(bleSecureKey.getBytes());
                if (!callOk) {
                    LogUtil.writeLog(TAG, "call setPin() failed.");
                }
                callOk = remoteDevice.createBond();
                if (!callOk) {
                    LogUtil.writeLog(TAG, "call createBond() failed.");
                }
                result = 1;
            }
        } catch (Exception e) {
            result = -4;
            LogUtil.writeLog(TAG, e.toString());
        }

        return result;
    }

    /**
     * 与设备解除配对
     */
    public boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) {
        try {
            // getMethod finds public methods only, including inherited ones. A missing method
            // throws NoSuchMethodException, which the catch turns into false, as it does a null
            // return.
            Method removeBondMethod = btClass.getMethod("removeBond");
            Boolean returnValue;
            returnValue = (Boolean) removeBondMethod.invoke(btDevice);
            if (returnValue != null) {
                return returnValue;
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return false;
    }

    /**
     * 取消用户输入
     */
    public boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice device)
    {
        try {
            Method cancelPairingUserInputMethod = btClass.getMethod("cancelPairingUserInput");
            Boolean returnValue = (Boolean) cancelPairingUserInputMethod.invoke(device);
            if (returnValue != null) {
                return returnValue;
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return false;
    }

    /**
     * 取消配对
     */
    public boolean cancelBondProcess(Class<?> btClass, BluetoothDevice device)
    {
        try {
            Method cancelBondProcessMethod = btClass.getMethod("cancelBondProcess");
            Boolean returnValue = (Boolean) cancelBondProcessMethod.invoke(device);
            if (returnValue != null) {
                return returnValue;
            }
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
        return false;
    }

    /**
     * 打印所有的方法表 //BluetoothDevice参数 ： 需要打印方法的类
     */
    public void printAllInform(Class<?> btClass) {
        try {
            int i = 0;
            Method[] methods = btClass.getMethods();
            for (i = 0; i < methods.length; i++) {
                // Logs at error level under fixed tags, not TAG, one line per public method and
                // then per public field.
                Log.e("method name", methods[i].getName() + ";and the i is:" + i);
            }
            // 取得所有公共字段
            Field[] fields = btClass.getFields();
            for (i = 0; i < fields.length; i++) {
                Log.e("Field name", fields[i].getName());
            }

        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }

    public void setPairingConfirmation(Class<?> btClass, BluetoothDevice device,
                                       boolean confirm) {
        try {

            // Unlike the methods above, getDeclaredMethod looks only at methods declared on
            // btClass itself. An exception thrown by the call arrives wrapped in
            // InvocationTargetException and is only logged.
            Method m = btClass.getDeclaredMethod("setPairingConfirmation",
                    boolean.class);
            m.invoke(device, confirm);
        } catch (Exception e) {
            LogUtil.writeLog(TAG, e.toString());
        }
    }
}
