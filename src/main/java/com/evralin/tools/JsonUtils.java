package com.evralin.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Gson in one place. Dates are written and read as "yyyy-MM-dd HH:mm:ss", the form the server
 * uses (see OrderInfoBean.configOrderInfoBean). fromJson gives null for text that can't be
 * parsed into the wanted type.
 */
public class JsonUtils {
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T fromJson(String json, TypeToken<T> typeToken) {
		try {
			return gson.fromJson(json, typeToken);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
