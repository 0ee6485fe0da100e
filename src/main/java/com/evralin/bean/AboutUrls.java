/*
 * Lazily created singleton that asks ShoppingService for the link set and keeps the AboutUrlBean
 * from a successful reply in a static field. Building the instance starts the request, and
 * getUrlBean hands back an empty AboutUrlBean until a reply has been stored, so links can read as
 * "" early on.
 */
package com.evralin.bean;

import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.ShoppingService;
import com.evralin.webservice.WsResult;

import java.io.Serializable;

public class AboutUrls implements Serializable {
	public static final String ABOUT_US = "about";
	public static final String AlIPAY_WEBVIEW = "alipay";
	public static final String WX_PAY = "wxParams";
	public static final String USER_GUIDE = "guide";

	private static final long serialVersionUID = -192937009284679499L;
	private static AboutUrls urlInstance = null;
	private static AboutUrlBean urlBean = null;

	private AboutUrls() {
		setUrlBean();
	}

	public static AboutUrls shareAboutUrls() {
		// While no reply has been stored, each call builds a new instance, which sends the request
		// again.
		if (urlInstance == null || urlBean == null) {
			urlInstance = new AboutUrls();
		}
		return urlInstance;
	}

	private void setUrlBean() {
		ShoppingService service = new ShoppingService();
		service.getUrls(new BaseWebservice.OnReceiveWebserviceDataListener() {

			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				if (wsResult.isSuccess()) {
					urlBean = (AboutUrlBean) wsResult.getResult();
				}
			}
		});
	}

	public AboutUrlBean getUrlBean() {
		return urlBean != null ? urlBean : new AboutUrlBean();
	}
}
