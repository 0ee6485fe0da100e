// Stand-in for the Baidu push service: there is no push server. startWork binds this device locally
// (ids made once and kept) and sends the bind result (error code 0) as a broadcast to the app's
// receivers that extend FrontiaPushMessageReceiver, which hand it to onBind. No pushes arrive later.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.Random;

public class PushManager {

	private static final String PREFS = "push_stand_in";

	/**
	 * loginType is ignored in this stub, so every login type binds the same way; the Baidu service
	 * uses it to tell whether the third argument is an API key or an access token.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Context app = context.getApplicationContext();
		SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String userId = sp.getString("user_id", null);
		String channelId = sp.getString("channel_id", null);
		if (userId == null || channelId == null) {
			Random random = new Random();
			userId = String.valueOf(Math.abs(random.nextLong()));
			channelId = String.valueOf(Math.abs(random.nextLong()));
			sp.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
		}

		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID, apiKey);
		intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));

		boolean sent = false;
		String pkg = app.getPackageName();
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_RECEIVERS);
			if (info.receivers != null) {
				for (ActivityInfo receiver : info.receivers) {
					if (isPushReceiver(app, receiver.name)) {
						Intent one = new Intent(intent);
						one.setClassName(pkg, receiver.name);
						app.sendBroadcast(one);
						sent = true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (!sent) {
			intent.setPackage(pkg);
			app.sendBroadcast(intent);
		}
	}

	private static boolean isPushReceiver(Context context, String className) {
		try {
			Class<?> c = Class.forName(className, false, context.getClassLoader());
			return FrontiaPushMessageReceiver.class.isAssignableFrom(c);
		} catch (Throwable e) {
			return false;
		}
	}
}
