/*
 * Static helpers that ask Android's ConnectivityManager about the network, plus a host
 * reachability probe. getNetworkType, isConnected and checkNetwork read the active network through
 * MyApplication.Instance, so the application must already be created. isNetworkAvailable and
 * isMobileConnected take a Context instead, and NetworkStateReceiver combines them to keep
 * MyApplication.isMobileConnected current.
 */
package com.zennomex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zennomex.MyApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {
	private static final String TAG = NetworkUtils.class.getSimpleName();

	public static String getNetworkType() {

		ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.Instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns the type name of the active network, such as "WIFI" or "MOBILE", or null when
		// there is no active network.
		return networkInfo == null ? null : networkInfo.getTypeName();

	}

	public static boolean isConnected() {

		ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.Instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Timeout for ping in milliseconds; it is a mutable public static, so a change affects all
	 * later calls.
	 */
	public static int PING_TIMEOUT = 2000;

	/**
	 * Blocks while resolving the host and for up to PING_TIMEOUT while probing; unknown hosts and
	 * I/O errors are logged at debug level and give false.
	 */
	public static boolean ping(String host) {

		boolean hasConnected = false;
		try {
			InetAddress addr = InetAddress.getByName(host);
			hasConnected = addr.isReachable(PING_TIMEOUT);
		} catch (UnknownHostException e) {
			Log.d(TAG, "UnknowHost:" + host);
		} catch (IOException e) {
			Log.d(TAG, "IO exception when ping:" + host);
		}
		return hasConnected;
	}

	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Unlike isConnected, this scans every network and returns true as soon as any one is
		// CONNECTED, active or not.
		NetworkInfo[] info = mgr.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == State.CONNECTED) {

					return true;
				}

			}
		}

		return false;

	}

	/**
	 * 判断当前移动网络是否为2G网络
	 * 
	 * @return true：已连接移动网络且为2G。 false：其他情况。
	 */
	public static boolean isMobileConnected(Context context) {

		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// False when mobile info is missing or not connected, even if Wi-Fi is up.
		return netInfo != null && netInfo.isConnected() ? is2GNetwork(netInfo.getSubtype())
				: false;
	}

	/**
	 * 判断当前网络是否为2G网络
	 * 
	 * @param subType
	 *            当前网络的子类型
	 * @return true：已经是2G网络。 false：不是2G网络。
	 */
	private static boolean is2GNetwork(int subType) {

		// Only GPRS, EDGE and CDMA count; UMTS or LTE subtypes return false.
		switch (subType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return true;
			default:
				return false;
		}
	}

	public boolean checkNetwork() {

		ConnectivityManager conn = (ConnectivityManager) MyApplication.Instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conn.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			// 当前连接网络
			return true;
		}
		return false;
	}

}
