package com.evralin.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id for this install: a random UUID made on first use and kept in the preferences file
 * "device", so it stays the same until the app's data is cleared. Callers have no Context, so the
 * application is looked up through ActivityThread; without one the id lasts for this process only.
 */
public class DeviceUtil {
	private static final String sharedPreferencesName = "device";
	private static final String deviceIdKey = "deviceIdKey";
	private static String deviceId;

	public static synchronized String getDeviceId() {
		if (deviceId == null) {
			Context context = getApplication();
			if (context != null) {
				SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
				deviceId = sp.getString(deviceIdKey, null);
				if (deviceId == null) {
					deviceId = UUID.randomUUID().toString();
					sp.edit().putString(deviceIdKey, deviceId).commit();
				}
			} else {
				deviceId = UUID.randomUUID().toString();
			}
		}
		return deviceId;
	}

	private static Context getApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
