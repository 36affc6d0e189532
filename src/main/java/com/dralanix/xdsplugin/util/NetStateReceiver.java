/*
 * Receives Wi-Fi state and connectivity broadcasts and turns them into two callbacks on one
 * listener. Wi-Fi being switched fully off triggers onSysNetChanged. A Wi-Fi or mobile network
 * that is CONNECTED and available triggers onSysNetEnabled, and any other state of those two types
 * triggers onSysNetChanged. Exceptions raised while handling an intent are written to the
 * encrypted file log.
 */
package com.dralanix.xdsplugin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * 系统网络监听器
 */
public class NetStateReceiver extends BroadcastReceiver
{
	private static final String TAG = NetStateReceiver.class.getSimpleName() + "_DEBUG";

	/**
	 * Null until set; every callback checks for null first, so events that arrive before a
	 * listener is set are only logged.
	 */
	private OnSysNetChangeListener mSysNetListener;

	/**
	 * 监听器
	 */
	public interface OnSysNetChangeListener
	{
		/**
		 * 当系统网络连接上时回调。
		 */
		void onSysNetEnabled();

		/**
		 * 当系统网络发生变化时回调。
		 */
		void onSysNetChanged();
	}

	/**
	 * 设置系统网络状态监听
	 * @param listener 状态监听
	 */
	public void setOnNetChangedListener(OnSysNetChangeListener listener)
	{
		// Replaces any previous listener; passing null stops callbacks.
		this.mSysNetListener = listener;
	}

	/**
	 * 网络变化监听器
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()))
			{//监听wifi的打开与关闭，与wifi的连接无关
				// A missing extra defaults to 0, which is WIFI_STATE_DISABLING, so it matches no
				// case and nothing happens.
				int status = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				switch (status)
				{
					case WifiManager.WIFI_STATE_DISABLED:
						if (mSysNetListener != null)
						{
							mSysNetListener.onSysNetChanged();
						}
						Log.e(TAG, "system wifi switch is totally disabled.");
						break;
					// Turning Wi-Fi on fires no callback by itself; onSysNetEnabled waits for an
					// actual connection in the connectivity branch below.
					case WifiManager.WIFI_STATE_ENABLED:
						Log.e(TAG, "system wifi switch is totally enabled.");
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						break;
				}
			}

			// An intent carries one action, so at most one of the two branches runs even though
			// both are plain ifs.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
			{//监听网络连接，包括wifi和移动数据的打开和关闭,以及连接上可用的连接都会接到监听
				NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (networkInfo != null)
				{
					// A CONNECTED network that is not available falls to the disconnected branch.
					// Types other than Wi-Fi and mobile are ignored in both branches.
					if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable())
					{
						//连接
						if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
						{
							Log.e(TAG, "wifi connected.");
							if (mSysNetListener != null)
							{
								mSysNetListener.onSysNetEnabled();
							}
						}
						else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
						{
							Log.e(TAG, "mobile network connected.");
							if (mSysNetListener != null)
							{
								mSysNetListener.onSysNetEnabled();
							}
						}
					}
					else
					{
						//断开
						if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
						{
							Log.e(TAG, "wifi disconnected.");
							if (mSysNetListener != null)
							{
								mSysNetListener.onSysNetChanged();
							}
						}
						else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
						{
							Log.e(TAG, "mobile network disconnected.");
							if (mSysNetListener != null)
							{
								mSysNetListener.onSysNetChanged();
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions go to the encrypted file log through LogUtil, not to logcat.
			LogUtil.writeLog(TAG, "exception in onReceive().(" + e.toString() + ")");
		}
	}
}
