/*
 * Shows short toasts through one shared static Toast: each later call cancels the previous toast
 * before making a new one, so rapid calls replace rather than queue messages.
 */
package com.zennomex.util;

import android.view.Gravity;
import android.widget.Toast;

import com.zennomex.MyApplication;

/**
 * 
 * 避免Toast连续弹出
 *
 */
public class ToastUtils {
	private static Toast toast;

	private ToastUtils() {

	}

	public static void toastShow(String text, boolean isCenter) {

		if (toast == null) {
			synchronized (ToastUtils.class) {
				if (toast == null) {
					// Concatenating with an empty string makes a null text show as "null".
					toast = Toast.makeText(MyApplication.context, "" + text, Toast.LENGTH_SHORT);
					if (isCenter)
						toast.setGravity(Gravity.CENTER, 0, 0);
				}
			}
		} else {
			toast.cancel();
			toast = Toast.makeText(MyApplication.context, "" + text, Toast.LENGTH_SHORT);
			if (isCenter)
				toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
	
}
