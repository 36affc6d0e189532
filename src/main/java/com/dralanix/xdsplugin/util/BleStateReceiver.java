/*
 * Filters broadcasts down to Bluetooth adapter state changes and turns the two settled states, on
 * and off, into calls on one registered BleSwitchListener; it only reacts once registered for
 * ACTION_STATE_CHANGED.
 */
package com.dralanix.xdsplugin.util;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 系统蓝牙开关监听器
 */
public class BleStateReceiver extends BroadcastReceiver
{
	private static final String TAG = BleStateReceiver.class.getSimpleName() + "_DEBUG";

	private BleSwitchListener mBleSwitchListener;

	/**
	 * 监听器
	 */
	public interface BleSwitchListener
	{
		void onSystemStateON();

		void onSystemStateOFF();
	}

	public void setBleSwitchListener(BleSwitchListener listener)
	{
		this.mBleSwitchListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Without a listener the broadcast is ignored; setBleSwitchListener can swap the
			// listener at any time.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()) && mBleSwitchListener != null)
			{
				// Intermediate states such as STATE_TURNING_ON and STATE_TURNING_OFF, and a
				// missing extra that yields ERROR, fall through without a call.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				if (state == BluetoothAdapter.STATE_ON)
				{
					Log.e(TAG, "system ble switch on.");
					mBleSwitchListener.onSystemStateON();
				}
				else if (state == BluetoothAdapter.STATE_OFF)
				{
					Log.e(TAG, "system ble switch off.");
					mBleSwitchListener.onSystemStateOFF();
				}
			}
		}
		catch (Exception e)
		{
			// An exception from the listener is logged through LogUtil instead of leaving
			// onReceive.
			LogUtil.writeLog(TAG, "exception in onReceive().(" + e.toString() + ")");
		}
	}
}
