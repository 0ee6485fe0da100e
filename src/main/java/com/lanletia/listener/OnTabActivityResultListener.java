package com.lanletia.listener;

import android.content.Intent;

/**
 * 标记可以接收activity的返回值
 */
public interface OnTabActivityResultListener {
	/**
	 * 接收activity的返回值
	 */
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
