// Stand-in for the Umeng social SDK: hands out one UMSocialService per descriptor.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService();
			services.put(descriptor, service);
		}
		return service;
	}

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return getUMSocialService(descriptor);
	}
}
