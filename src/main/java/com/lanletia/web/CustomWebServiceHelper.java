/*
 * Builds the POST address for a web-service method from the host and port, the "/restp/" path, the
 * service name and the method. It then adds query parameters: the encoded method version, a
 * millisecond timestamp, the client type and version, the encoded device id, empty apiKey and
 * session values, an md5 auth type, and a final sign parameter with no value.
 */
package com.lanletia.web;

import com.evralin.global.WebConfigs;
import com.evralin.tools.DeviceUtil;
import com.evralin.util.CommonUtils;
import com.evralin.webservice.DefaultWebserviceHelper;

class CustomWebServiceHelper extends DefaultWebserviceHelper{
	@Override
	protected String getPostUrl(String method, WebConfigs configs) {
		// The superclass return value is not used; only the URL built below is returned.
		super.getPostUrl(method, configs);
		StringBuilder builder = new StringBuilder();
		builder.append("http://");
		builder.append(configs.getWebService());
		builder.append(":");
		builder.append(configs.getPort());
		builder.append("/restp/");
		builder.append(configs.getService());
		builder.append("/");
		builder.append(method);
		builder.append("?");
		builder.append("v=" + CommonUtils.getEncodeString(getMethodVersion(method)));
		builder.append("&");
		builder.append("t=" + System.currentTimeMillis());
		builder.append("&");
		builder.append("client=Android");
		builder.append("&");
		builder.append("cv=");
		builder.append("1.0");
		builder.append("&");
		builder.append("imei=");
		builder.append(CommonUtils.getEncodeString(DeviceUtil.getDeviceId()));
		builder.append("&");
		builder.append("apiKey=");
		builder.append("&");
		builder.append("session=");
		builder.append("&");
		builder.append("authType=md5");
		builder.append("&");
		builder.append("sign=");
		String url = builder.toString();
		return url;
	}
}
