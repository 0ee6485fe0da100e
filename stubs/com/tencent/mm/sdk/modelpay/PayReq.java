// Stand-in for the WeChat SDK: a payment request. WeChat is not installed, so none is ever paid.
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
