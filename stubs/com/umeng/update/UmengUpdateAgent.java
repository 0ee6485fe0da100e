// Stand-in for the Umeng update SDK: there is no update server, so every check answers "no update"
// (status 1) through the listener, on the main thread, as a finished check would.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;
	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		final UmengUpdateListener current = listener;
		if (current == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				current.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse(false));
			}
		});
	}

	/** Only called for a found update, which never happens here: shows nothing. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
