/*
 * Broadcast receiver that updates the shared MyApplication.isMobileConnected flag with whether the
 * mobile network is 2G.
 */
package com.lanletia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennomex.MyApplication;
import com.lanletia.util.NetworkUtils;

public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The flag is updated only while some network is connected; with no connection it keeps
		// its previous value.
		if (NetworkUtils.isNetworkAvailable(context)) {
			MyApplication.isMobileConnected = NetworkUtils
					.isMobileConnected(context);
		}
	}
}
