/*
 * Pays an order online through the payment app's API. pay reads the app id from manifest metadata
 * and builds a shared IWXAPI. If the support check allows it, pay asks the server for prepay
 * parameters at the URL from AboutUrls. The callback retries while the prepay id is empty and
 * finally hands the parameters to the app as a PayReq. A failed response or running out of retries
 * posts FINISH_PAYING_ORDER_NOTES, and getJSONString formats the order for submission.
 */
package com.evralin.bean;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.tools.ReadMetaDataUtil;
import com.evralin.util.NotificationCenter;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.ShoppingService;
import com.evralin.webservice.WsResult;

/**
 * 网上支付的微信订单信息bean
 * 
 */
public class WxPayOrdersInfoBean extends OrderInfoBean implements
		ManagerCenter.PayOrders {
	/**
	 * requestTime starts at 1 and a request is sent only while it is at most this value, so up to
	 * five requests go out before the finish notification.
	 */
	private static final int MAX_REQUEST_TIME  = 5;
	
	/**
	 * This is static, so all instances share it and each pay call replaces it; payWithWX uses
	 * whichever one was created last.
	 */
	private static IWXAPI api;
	private static final long serialVersionUID = 756106889273673741L;
	private String appid;
	private int requestTime = 1;

	public WxPayOrdersInfoBean() {
		this.state = STATE_WAITFORPAY;
		payOnline = true;
	}

	@Override
	public void pay(Activity context, String webPage) {
		// Resets the retry count, so each payment attempt gets the full number of requests.
		requestTime = 1;
		appid = ReadMetaDataUtil.getMetaData(context, "WX_APPID");
		// Without an app id, pay returns without any request or notification.
		if (TextUtils.isEmpty(appid)){
			return;
		}
		api = WXAPIFactory.createWXAPI(context, appid);

		// When the support check fails, pay ends here without posting a notification.
		if (api == null || isCurrentWXSupported()) {
			getPrepayId();
		}

	}

	private boolean isCurrentWXSupported() {
		// Compares the API level reported by the installed app with a fixed minimum.
		return api.getWXAppSupportAPI() >= 570425345;

	}

	private void getPrepayId() {
		AboutUrls aboutUrls =  AboutUrls.shareAboutUrls();
		AboutUrlBean bean = aboutUrls.getUrlBean();
		final String reqUrl= bean.getWxAppPay();
		// An empty URL ends the flow without a request or notification.
		if (!TextUtils.isEmpty(reqUrl)) {
			getParamsFromWeb(reqUrl);
		}

	}
	

	private void getParamsFromWeb(final String reqUrl) {
		 // Example: after five responses with an empty prepay id, requestTime is 6, and this posts
		 // the finish notification instead of a sixth request.
		 if (requestTime > MAX_REQUEST_TIME) {
			 NotificationCenter.defaultCenter().postNotification(FINISH_PAYING_ORDER_NOTES);
			 return;
		 }
		new ShoppingService().getWxPayParams(orderid, reqUrl,
				new BaseWebservice.OnReceiveWebserviceDataListener() {

					@Override
					public void onReceiveFromWebservice(WsResult<?> wsResult) {
						if (wsResult != null && wsResult.isSuccess()) {
							// retry until the prepay_id arrives
							WxPayParamsBean bean = (WxPayParamsBean) wsResult.getResult();
							// A successful result is cast and its prepayid read with no null
							// check, so the result must be a non-null WxPayParamsBean.
							if (TextUtils.isEmpty(bean.prepayid)) {
								 requestTime++;
								 getParamsFromWeb(reqUrl);			
							} else {
								payWithWX(bean);
							}
						} else {
							NotificationCenter.defaultCenter().postNotification(FINISH_PAYING_ORDER_NOTES);
						}
					}

					

				});
	}


	private void payWithWX(WxPayParamsBean bean) {
		PayReq req = new PayReq();
		req.appId = bean.appid;
		req.partnerId = bean.partnerid;
		req.prepayId = bean.prepayid;
		req.nonceStr = bean.noncestr;
		req.timeStamp = bean.timestamp;
		// The package value is fixed, while every other field comes straight from the server
		// response.
		req.packageValue = "Sign=WXPay";
		req.sign = bean.sign;
		api.sendReq(req);

	}

	/**
	 * Money values are written with two decimals and booleans as bare literals; strings go through
	 * jsonText. paymentWay must be non-null, and the paymentWay text is always the online-payment
	 * label.
	 */
	@Override
	public String getJSONString() {
		String format = "{\"note\":\"%s\",\"username\":\"%s\","
				+ "\"totalPrice\":%.2f,\"productTotalPrice\":%.2f,"
				+ "\"deliverFee\":%.2f,\"contactid\":%d,\"state\":\"%s\","
				+ "\"orderItemNum\":%d,\"payOnline\":%s,\"deliverTimeRange\":\"%s\","
				+ "\"paymentWay_id\":%d,\"deviceId\":\"%s\",\"deviceType\":\"%s\","
				+ "\"paymentWay\":\"%s\",\"coupons\":%s,\"coupon_num\":%d,\"coupon_amout\":%.2f,\"miaosha\":%s,"+
						"\"invoices_name\":\"%s\",\"invoices_type\":\"%s\",\"is_invoices\":%b}";
		// Arguments must stay in the same order as the placeholders. coupon_num is the size of
		// couponSet, and is_invoices fills the %b slot.
		String value = String.format(format,
				jsonText(note), jsonText(username), totalPrice, productTotalPrice, deliverFee,
				contactid, jsonText(state), orderItemNum, payOnline ? "true" : "false", jsonText(deliverTimeRange), 
				paymentWay.getId(), jsonText(deviceId), jsonText(deviceType),
				"网上支付",
				getCouponIdString(), couponSet.size(), couponMoney, miaosha ? "true" : "false", 
						jsonText(invoices_name), jsonText(invoices_type), is_invoices);
		return value;
	}

}
