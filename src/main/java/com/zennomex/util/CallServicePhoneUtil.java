package com.zennomex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 
 * 拨打客服电话
 *
 */
public class CallServicePhoneUtil {

	/**
	 * 客服电话。The code keeps no service number anywhere else, so this is a placeholder that
	 * names no real line.
	 */
	public static final String SERVICE_PHONE = "400-000-0000";

	private CallServicePhoneUtil() {

	}

	/**
	 * Opens the dialer with the service number filled in; the user still presses call, so no
	 * CALL_PHONE permission is needed.
	 */
	public static void callService(Context context) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE));
		context.startActivity(intent);
	}
}
