/*
 * Static helpers over ConnectivityManager and InetAddress. They report whether the active network
 * is connected and its type name, whether any network is connected, whether a connected mobile
 * network is 2G, and whether a host answers a ping. Some methods get the service from
 * MyApplication.Instance and others from the passed Context. checkNetwork is an instance method
 * with the same test as isConnected.
 */
package com.lanletia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zennomex.MyApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 网络连接状态检测类
 */
public class NetworkUtils {

	private static final String TAG = NetworkUtils.class.getSimpleName();

	/**
	 * Public and mutable, in milliseconds, and read by ping on every call.
	 */
	public static int PING_TIMEOUT = 2000;

	/**
	 * Returns the active network's type name, such as "WIFI" or "MOBILE".
	 */
	public static String getNetworkType() {

		// 包含动态获取网络连接状态的类
		ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.Instance.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 检查网络连接的程序类
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network (e.g. airplane mode) gives null.
		return networkInfo == null ? null : networkInfo.getTypeName();
	}

	/**
	 * 检查网络连接
	 */
	public static boolean isConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.Instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * ping指定主机，可达则返回true
	 */
	public static boolean ping(String host) {

		boolean isReachable = false;
		// The call blocks the thread for the DNS lookup plus up to PING_TIMEOUT ms. Both failures
		// are logged and return false, so false does not tell an unknown host from a timeout.
		try {
			InetAddress address = InetAddress.getByName(host);
			isReachable = address.isReachable(NetworkUtils.PING_TIMEOUT);
		} catch (UnknownHostException e) {
			Log.d(TAG, "UnknowHost:" + host);

		} catch (IOException e) {
			Log.d(TAG, "IO exception when ping:" + host);
		}
		return isReachable;

	}

	/**
	 * 简单的判断当前网络状态是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Every network is checked, not only the active one, so any single CONNECTED entry returns
		// true.
		NetworkInfo[] info = mgr.getAllNetworkInfo();

		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 判断当前移动网络是否为2G
	 */
	public static boolean isMobileConnected(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (netInfo != null && netInfo.isConnected()) {
			// True only when mobile data is connected and its subtype is GPRS, EDGE or CDMA; a
			// faster mobile subtype or Wi-Fi alone gives false.
			return is2GNetwork(netInfo.getSubtype());
		} else {
			return false;
		}
	}

	private static boolean is2GNetwork(int subType) {
		boolean isTwoGNetWork = false;

		// Any subtype code other than these three yields false.
		switch (subType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			isTwoGNetWork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			isTwoGNetWork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			isTwoGNetWork = true;
			break;

		default:
			break;
		}
		return isTwoGNetWork;
	}

	/**
	 * 检查是否有可用的网络连接
	 * 
	 * @return 网络可用返回true
	 */
	public boolean checkNetwork() {
		ConnectivityManager conn = (ConnectivityManager) MyApplication.Instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conn.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
