package com.evralin.bean;

/**
 * The WeChat pay parameters the shop server makes for an order; WxPayOrdersInfoBean copies them
 * into a PayReq. An empty prepayid means "not ready yet, ask again".
 */
public class WxPayParamsBean {
	public String appid;
	public String partnerid;
	public String prepayid;
	public String noncestr;
	public String timestamp;
	public String sign;
}
