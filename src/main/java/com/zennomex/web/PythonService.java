/*
 * Asynchronous client calls for a remote web service. Each public method puts its arguments into a
 * map keyed by the server's field names. It builds a Gson TypeToken describing the expected
 * WsResult payload and starts a WebserviceTask with the caller's listener and the value of
 * getMethodName(). Every method returns right after execute(), so results reach the caller only
 * through the listener. The constructor swaps the inherited wsHelper for a CustomWebServiceHelper
 * before any request method can run.
 */
package com.zennomex.web;

import com.google.gson.reflect.TypeToken;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.bean.ProductList;
import com.evralin.util.MD5;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PythonService extends BaseWebservice {

	public PythonService() {
		// Use custom web service settings
		wsHelper = new CustomWebServiceHelper();
	}
	
	public void shakepoints(String username, OnReceiveWebserviceDataListener mListener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("username", username);
		// The trailing {} creates an anonymous subclass, which is how Gson's TypeToken keeps the
		// full generic type at runtime. The same pattern recurs in every method.
		TypeToken<WsResult<BonusBean>> resultType = new TypeToken<WsResult<BonusBean>>() {};
		// The task's type argument matches the payload type inside the TypeToken.
		WebserviceTask<?> wsTask = new WebserviceTask<BonusBean>(mListener,
				map, resultType, getMethodName());
		wsTask.execute();
	}

	public void getSimilarProducts(final long productId,
			OnReceiveWebserviceDataListener mListener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The id is stored as a long under the lowercase key "productid".
		map.put("productid", productId);
		TypeToken<WsResult<List<ProductBriefInfoBean>>> resultType = new TypeToken<WsResult<List<ProductBriefInfoBean>>>() {};
		WebserviceTask<?> wsTask = new WebserviceTask<List<ProductBriefInfoBean>>(
				mListener, map, resultType, getMethodName());
		wsTask.execute();
	}

	public void getProductVariants(final long productId,
			OnReceiveWebserviceDataListener mListener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("productid", productId);
		TypeToken<WsResult<ProductProperties>> resultType = new TypeToken<WsResult<ProductProperties>>() {};
		WebserviceTask<?> wsTask = new WebserviceTask<ProductProperties>(
				mListener, map, resultType, getMethodName());
		wsTask.execute();
	}

	public void searchProducts(final int typeid, final String name,
			final int pageNum, final String orderColumn, boolean isOrderAsc,
			final int pageSize, final List<Integer> brandids,
			OnReceiveWebserviceDataListener mListener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("typeid", typeid);
		map.put("word", name);
		// The brand id list goes into the map as given, and may be null since HashMap accepts null
		// values.
		map.put("brands", brandids);
		map.put("pageNum", pageNum);
		map.put("sort", orderColumn);
		// The sort direction is sent as a boolean beside the column name under "sort".
		map.put("asc", isOrderAsc);
		map.put("pageSize", pageSize);
		TypeToken<WsResult<ProductList>> resultType = new TypeToken<WsResult<ProductList>>() {};
		WebserviceTask<?> wsTask = new WebserviceTask<ProductList>(mListener,
				map, resultType, getMethodName());
		wsTask.execute();
	}

	public void getPickupPlaces(OnReceiveWebserviceDataListener mListener) {
		// This request has no parameters, so the map is empty.
		HashMap<String, Object> map = new HashMap<String, Object>();
		TypeToken<WsResult<List<String>>> resultType = new TypeToken<WsResult<List<String>>>() {};
		WebserviceTask<?> wsTask = new WebserviceTask<List<String>>(mListener,
				map, resultType, getMethodName());
		wsTask.execute();
	}

	public void getCoupons(OnReceiveWebserviceDataListener mListener) {
		TypeToken<WsResult<List<DetailCouponBean>>> resultType = new TypeToken<WsResult<List<DetailCouponBean>>>() {};
		WebserviceTask<?> wsTask = new WebserviceTask<List<DetailCouponBean>>(
				mListener, null, resultType, getMethodName());
		wsTask.execute();
	}

	public void getActivityGroups(String type,OnReceiveWebserviceDataListener mListener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		TypeToken<WsResult<List<ProductSetBean>>> resultType = new TypeToken<WsResult<List<ProductSetBean>>>() {};
		WebserviceTask<?> wsTask = new WebserviceTask<List<ProductSetBean>>(
				mListener, map, resultType, getMethodName());
		wsTask.execute();
	}

	public void getActivities(final Integer groupId, final Integer parentID,
			OnReceiveWebserviceDataListener mListener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Both ids are boxed Integers, so null arguments are stored as null values under their
		// keys.
		map.put("group_id", groupId);
		map.put("parent_id", parentID);
		TypeToken<WsResult<List<ProductSetBean>>> resultType = new TypeToken<WsResult<List<ProductSetBean>>>() {};
		WebserviceTask<?> wsTask = new WebserviceTask<List<ProductSetBean>>(
				mListener, map, resultType, getMethodName());
		wsTask.execute();
	}

	public void getActivityProducts(final Integer id, final String brand,
			final String keyWord, final int pageNum, final int pageSize,
			OnReceiveWebserviceDataListener mListener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("activity", id);
		// Here "brands" is a single String, whereas searchProducts sends a List of Integers under
		// the same key.
		map.put("brands", brand);
		map.put("word", keyWord);
		map.put("pageNum", pageNum);
		map.put("pageSize", pageSize);
		TypeToken<WsResult<ProductList>> resultType = new TypeToken<WsResult<ProductList>>() {};
		WebserviceTask<?> wsTask = new WebserviceTask<ProductList>(mListener,
				map, resultType, getMethodName());
		wsTask.execute();
	}

	public void exchangeCoupon(final String userName, final int id,
			OnReceiveWebserviceDataListener mListener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("username", userName);
		map.put("coupon_id", id);
		// The payload is typed as plain Object; no specific bean is declared for it.
		TypeToken<WsResult<Object>> resultType = new TypeToken<WsResult<Object>>() {};
		WebserviceTask<?> wsTask = new WebserviceTask<Object>(mListener, map,
				resultType, getMethodName());
		wsTask.execute();
	}

	public void myCoupons(String userName, OnReceiveWebserviceDataListener mListener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("username", userName);
		TypeToken<WsResult<List<DetailCouponBean>>> resultType = new TypeToken<WsResult<List<DetailCouponBean>>>() {};
		WebserviceTask<?> wsTask = new WebserviceTask<List<DetailCouponBean>>(
				mListener, map, resultType, getMethodName());
		wsTask.execute();
	}

	public void getProductNames(String inputStr,OnReceiveWebserviceDataListener mListener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", inputStr);
		TypeToken<WsResult<List<String>>> resultType = new TypeToken<WsResult<List<String>>>() {};
		WebserviceTask<?> wsTask = new WebserviceTask<List<String>>(mListener,
				map, resultType, getMethodName());
		wsTask.execute();
	}

	public void updatePassword(String userName, String oldPsw, String newPsw1,
			String newPsw2, OnReceiveWebserviceDataListener mListener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("username", userName);
		// Each password, the confirmation included, is hashed separately with MD5.MD5Encode, so
		// the server receives three hashes and never the plain text.
		map.put("old_password", MD5.MD5Encode(oldPsw));
		map.put("new_password", MD5.MD5Encode(newPsw1));
		map.put("new_password2", MD5.MD5Encode(newPsw2));
		TypeToken<WsResult<Object>> resultType = new TypeToken<WsResult<Object>>() {};
		WebserviceTask<?> wsTask = new WebserviceTask<Object>(mListener, map,
				resultType, getMethodName());
		wsTask.execute();
	}

	public void getToken(String userName, boolean isNeedRefresh,OnReceiveWebserviceDataListener mListener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("username", userName);
		// The boolean is sent under "refresh_token" alongside the username.
		map.put("refresh_token", isNeedRefresh);
		// The payload is a single String.
		TypeToken<WsResult<String>> resultType = new TypeToken<WsResult<String>>() {};
		WebserviceTask<?> wsTask = new WebserviceTask<String>(mListener, map,
				resultType, getMethodName());
		wsTask.execute();
	}
	
}
