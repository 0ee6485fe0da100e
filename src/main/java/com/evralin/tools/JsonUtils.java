package com.evralin.tools;

import com.evralin.bean.OrderInfoBean;
import com.evralin.bean.Payments;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Gson in one place. Dates are written and read as "yyyy-MM-dd HH:mm:ss", the form the server
 * uses (see OrderInfoBean.configOrderInfoBean). fromJson gives null for text that can't be
 * parsed into the wanted type. An order is made as the class its payment way names and read by
 * OrderInfoBean.configOrderInfoBean.
 */
public class JsonUtils {
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.registerTypeAdapter(OrderInfoBean.class, new JsonDeserializer<OrderInfoBean>() {
				@Override
				public OrderInfoBean deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
					JsonObject object = json.getAsJsonObject();
					OrderInfoBean order = OrderInfoBean.OrderFactory.createOrderByPayment(
							Payments.sharePayments().getPaymentById(object.get("paymentWay_id").getAsInt()));
					if (order == null) {
						order = new OrderInfoBean();
					}
					order.configOrderInfoBean(object);
					return order;
				}
			}).create();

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
