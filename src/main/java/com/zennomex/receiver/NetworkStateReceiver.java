/*
 * On each broadcast it opens Refre while MyApplication.flag is set, and refreshes
 * MyApplication.isMobileConnected whenever any network is connected.
 */
package com.zennomex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennomex.MyApplication;
import com.zennomex.activity.Refre;
import com.zennomex.util.NetworkUtils;

public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (MyApplication.flag) {
			Intent intent1 = new Intent(context, Refre.class);// 跳转到刷新界面
			// The flag is needed because a receiver's Context is not an Activity.
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);

		}

		if (NetworkUtils.isNetworkAvailable(context)) {
			MyApplication.isMobileConnected = NetworkUtils
					.isMobileConnected(context);
		}

	}

}
