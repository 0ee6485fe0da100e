/*
 * Callback contract that forwards an activity result's request code, result code and Intent.
 */
package com.zennomex.listener;

import android.content.Intent;

/**
 * Activity返回结果回调
 *
 */
public interface OnTabActivityResultListener {
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
