// Stand-in for the WeChat SDK: WeChat is not installed, so the link reports no WeChat (API level 0)
// and sends nothing; nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
