// Stand-in for the WeChat SDK: a WeChat that is present at the API level the app checks for and
// that pays nothing: sendReq sends nothing. The shop server gives no prepay id, so the app's own
// code ends the payment unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public int getWXAppSupportAPI() {
				return 570425345;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
