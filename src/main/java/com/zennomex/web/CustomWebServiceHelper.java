/*
 * Builds the request URL for a web service method from the host, port and service in WebConfigs,
 * then appends fixed query parameters.
 */
package com.zennomex.web;

import com.evralin.global.WebConfigs;
import com.evralin.tools.DeviceUtil;
import com.evralin.util.CommonUtils;
import com.evralin.webservice.DefaultWebserviceHelper;

class CustomWebServiceHelper extends DefaultWebserviceHelper {

	@Override
	protected String getPostUrl(String method, WebConfigs config) {
		super.getPostUrl(method, config);
		StringBuilder sb = new StringBuilder();
		sb.append("http://");
		sb.append(config.getWebService());
		sb.append(":");
		sb.append(config.getPort());
		sb.append("/");
		sb.append("restp");
		sb.append("/");
		sb.append(config.getService());
		sb.append("/");
		sb.append(method);
		sb.append("?");
		sb.append("v=");
		sb.append(CommonUtils.getEncodeString(getMethodVersion(method)));
		sb.append("&");
		sb.append("t=");
		// The current time in milliseconds, so each call yields a different URL.
		sb.append(System.currentTimeMillis());
		sb.append("&");
		sb.append("client=");
		sb.append("Android");
		sb.append("&");
		sb.append("cv=");
		sb.append("1.0");
		sb.append("&");
		sb.append("imei=");
		sb.append(CommonUtils.getEncodeString(DeviceUtil.getDeviceId()));

		sb.append("&");
		sb.append("apiKey=");

		sb.append("&");
		sb.append("session=");
		sb.append("&");
		sb.append("authType=");
		sb.append("md5");

		sb.append("&");
		sb.append("sign=");
		return sb.toString();
	}

}
