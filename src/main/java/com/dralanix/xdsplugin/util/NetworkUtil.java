/*
 * Reports whether the device currently has a connected network, reaching ConnectivityManager
 * through the context returned by XdsApplication.get(). isAnyNetworkEnable scans every NetworkInfo
 * for CONNECTED. isAnyNetworkEnableNewApi does the same below API 21 and otherwise checks only the
 * active network. Both return false and write to the file log when the service is unavailable.
 */
package com.dralanix.xdsplugin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.dralanix.xdsplugin.XdsApplication;

/**
 * 系统网络工具
 */
public class NetworkUtil
{
	private static final String TAG = NetworkUtil.class.getSimpleName() + "_DEBUG";

	/**
	 * 获取系统是否有已连接的网络
	 * @return true.已连接，false.未连接
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAnyNetworkEnable()
	{
		boolean anyAvailable = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) XdsApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
		{
			LogUtil.writeLog(TAG, "get system service error.(connectivity)");
			return false;
		}
		// getAllNetworkInfo is deprecated, hence the suppressed warning; a null or empty array
		// leaves the result false.
		NetworkInfo[] allInfo = connectivityManager.getAllNetworkInfo();
		if (allInfo != null && allInfo.length > 0)
		{
			for (NetworkInfo networkInfo : allInfo)
			{
				// Only CONNECTED counts; CONNECTING or other states give false unless some other
				// entry is connected.
				if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
				{
					anyAvailable = true;
					break;
				}
			}
		}
		return anyAvailable;
	}

	/**
	 * 获取系统是否有已连接的网络（API 21及以上使用当前活动网络）
	 * @return true.已连接，false.未连接
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAnyNetworkEnableNewApi()
	{
		boolean anyAvailable = false;
		ConnectivityManager manager = (ConnectivityManager) XdsApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
		{
			LogUtil.writeLog(TAG, "get system service error.(connectivity)");
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			NetworkInfo activeInfo = manager.getActiveNetworkInfo();
			// Only the active default network is considered, so a connected non-default network
			// does not count here, unlike in the scan below.
			anyAvailable = activeInfo != null && activeInfo.isConnected();
		}
		else
		{
			NetworkInfo[] allInfo = manager.getAllNetworkInfo();
			if (allInfo != null && allInfo.length > 0)
			{
				for (NetworkInfo networkInfo : allInfo)
				{
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
					{
						anyAvailable = true;
						break;
					}
				}
			}
		}
		return anyAvailable;
	}
}
