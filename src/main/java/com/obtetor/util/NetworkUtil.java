/*
 * Reports whether the device has a usable network by asking the connectivity service for the
 * active network.
 */
package com.obtetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * 判断当前是否网络连接
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo netWorkInfo = getActiveNetworkInfo(context);
		// A null result means there is no active network, which counts as unavailable. Otherwise
		// the network's own availability flag decides.
		if (netWorkInfo != null) {
			return netWorkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 获取当前可用网络
	 * 
	 * @param context
	 * @return NetworkInfo
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
