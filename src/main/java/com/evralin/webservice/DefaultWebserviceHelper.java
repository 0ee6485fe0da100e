/*
 * Turns a parameter map into JSON, sends it to a named remote method and parses the reply into the
 * requested type, wrapping the outcome in a WsResultTemp. Unusable parameters, an empty reply or
 * an unparseable reply set state FAILED.
 */
package com.evralin.webservice;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.evralin.global.WebConfigs;
import com.evralin.tools.JsonUtils;

import java.util.HashMap;

public class DefaultWebserviceHelper extends AbstractWebserviceHelper<String> {

	/**
	 * With the limit at 0 and the counter starting at 0, the retry branch below never runs.
	 */
	private final int retryTimeLimit = 0;

	@Override
	protected String parseResult(Object obj) {

		return obj == null ? null : obj.toString();
	}

	private WsResultTemp invokeWsMethod(WebConfigs webConfigs, String methodName,
			HashMap<String, Object> paramMap, TypeToken<?> targetType, int retryCounter) {

		WsResultTemp wsResultTemp = new WsResultTemp();

		String paramJsonString = null;
		// A null or empty map leaves paramJsonString null, and the call is still sent with no
		// parameters.
		if (paramMap != null && paramMap.size() != 0) {

			paramJsonString = JsonUtils.toJson(paramMap);
			if (paramJsonString != null) {
				Log.d("web", "paramJsonString:" + paramJsonString);
			}

			// A non-empty map that still serializes to {} or [] fails before any request is made.
			if ("{}".equals(paramJsonString) || "[]".equals(paramJsonString)) {
				wsResultTemp.setState("FAILED");
				return wsResultTemp;
			}
		}
		String resultJsonString = invokeWebservice(webConfigs, methodName, paramJsonString);

		Log.d("web", "resultJson:" + resultJsonString);

		// null, an empty string, [null] and [] all count as no data.
		if (resultJsonString == null || "".equals(resultJsonString) || "[null]".equals(resultJsonString)
				|| "[]".equals(resultJsonString)) {
			wsResultTemp.setState("FAILED");
			if (retryCounter < retryTimeLimit) {
				wsResultTemp = invokeWsMethod(webConfigs, methodName, paramMap, targetType, retryCounter + 1);
			}
		} else {

			Object result = JsonUtils.fromJson(resultJsonString, targetType);

			if (result == null) {
				wsResultTemp.setState("FAILED");
			} else {
				wsResultTemp.setResult(result);
			}
		}
		return wsResultTemp;
	}
	
	
	private boolean isEmptyData(String resultJson) {
		// True only when the reply is a JSON object whose data member is an empty array or object.
		if (resultJson != null) {

			JsonParser parser = new JsonParser();
			// 将JSON字符串解析为JsonElement对象
			JsonElement root = parser.parse(resultJson);
			JsonElement subElement = root.getAsJsonObject().get("data");

			if ("[]".equals(subElement.toString()) || "{}".equals(subElement.toString())) {
				return true;
			}
		}
		return false;
	}

	public WsResultTemp invokeWsMethod(WebConfigs webConfigs, String methodName,
			HashMap<String, Object> paramMap, TypeToken<?> targetType) {
		return invokeWsMethod(webConfigs, methodName, paramMap, targetType, 0);
	}

	public WsResultTemp invokeWsMethod_NoRetry(WebConfigs webConfigs, String methodName,
			HashMap<String, Object> paramMap, TypeToken<?> targetType) {
		// Same call as invokeWsMethod: both start the counter at 0.
		return invokeWsMethod(webConfigs, methodName, paramMap, targetType, 0);
	}
}
