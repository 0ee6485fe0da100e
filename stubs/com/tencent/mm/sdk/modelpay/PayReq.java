// Stand-in for the WeChat SDK: a payment request. The WeChat stand-in sends none, so none is ever paid.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
