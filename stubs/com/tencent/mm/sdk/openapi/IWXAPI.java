// Stand-in for the WeChat SDK: the link to a WeChat app that pays nothing.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	/** The API level of the installed WeChat app. */
	int getWXAppSupportAPI();

	/** Hands a request to WeChat; false when it could not be sent. */
	boolean sendReq(PayReq req);
}
