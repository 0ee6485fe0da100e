// Stand-in for the Umeng social SDK: adds WeChat (chat or Moments) to the share panel. WeChat is not
// installed here, so nothing is added.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	private final String appId;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId) {
		this.appId = appId;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
	}
}
