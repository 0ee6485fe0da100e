// Stand-in for the WeChat SDK: the link to the WeChat app, which is not installed here.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	/** The API level of the installed WeChat app; 0 when none is installed. */
	int getWXAppSupportAPI();

	/** Hands a request to WeChat; false when it could not be sent. */
	boolean sendReq(PayReq req);
}
