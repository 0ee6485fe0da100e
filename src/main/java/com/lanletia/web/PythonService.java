/*
 * Client for a set of remote calls that all follow one pattern. Each puts the request values into
 * a HashMap and describes the expected reply as a Gson TypeToken of WsResult around the result
 * type. It hands both, with the listener and getMethodName(), to a new WebserviceTask, which
 * execute() starts. The constructor swaps in a CustomWebServiceHelper as wsHelper, so requests
 * from this class go through that helper. Results come back only through the listener; none of
 * these methods returns a value.
 */
package com.lanletia.web;

import com.google.gson.reflect.TypeToken;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.bean.ProductList;
import com.evralin.util.MD5;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.HashMap;
import java.util.List;

public class PythonService extends BaseWebservice {
	public PythonService() {
		super();
		wsHelper = new CustomWebServiceHelper();
	}

	public void shakepoints(String username, OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// username is put in as given, with no null or empty check.
		paramMap.put("username", username);

		// The anonymous subclass keeps the full generic type WsResult<BonusBean> at runtime, which
		// Gson needs to build the reply object despite type erasure.
		@SuppressWarnings("serial")
		TypeToken<WsResult<BonusBean>> targetType = new TypeToken<WsResult<BonusBean>>() {
		};
		// The fourth argument comes from the inherited getMethodName(); every method here passes
		// it the same way.
		WebserviceTask<BonusBean> shakePoints = new WebserviceTask<BonusBean>(listener, paramMap, targetType, getMethodName());
		shakePoints.execute();
	}

	public void getSimilarProducts(long productId, OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("productid", Long.valueOf(productId));
		@SuppressWarnings("serial")
		TypeToken<WsResult<List<ProductBriefInfoBean>>> targetType = new TypeToken<WsResult<List<ProductBriefInfoBean>>>() {
		};
		WebserviceTask<List<ProductBriefInfoBean>> getSimilarProductList = new WebserviceTask<List<ProductBriefInfoBean>>(listener, paramMap,
				targetType, getMethodName());
		getSimilarProductList.execute();
	}

	public void getProductVariants(long productId, OnReceiveWebserviceDataListener listener) {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Same key and boxing as getSimilarProducts; only the expected reply type differs,
		// ProductProperties instead of a list.
		paramMap.put("productid", Long.valueOf(productId));
		@SuppressWarnings("serial")
		TypeToken<WsResult<ProductProperties>> targetType = new TypeToken<WsResult<ProductProperties>>() {
		};
		WebserviceTask<ProductProperties> getProductVariants = new WebserviceTask<ProductProperties>(listener, paramMap, targetType, getMethodName());
		getProductVariants.execute();
	}

	public void searchProducts(int typeid, String name, int pageNum, String orderColumn, boolean isOrderAsc, int pageSize, List<Integer> brandids,
			OnReceiveWebserviceDataListener listener) {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// typeid, pageNum and pageSize are autoboxed to Integer to fit the Object-valued map.
		paramMap.put("typeid", typeid);
		paramMap.put("word", name);
		// Here brands is the List<Integer> itself, while getActivityProducts puts a single String
		// under the same key.
		paramMap.put("brands", brandids);
		paramMap.put("pageNum", pageNum);// 第几页
		paramMap.put("sort", orderColumn);// 排序列
		paramMap.put("asc", isOrderAsc);// 是否为升序
		paramMap.put("pageSize", pageSize);// 每页的条数
		@SuppressWarnings("serial")
		TypeToken<WsResult<ProductList>> targetType = new TypeToken<WsResult<ProductList>>() {
		};
		WebserviceTask<ProductList> searchProduct = new WebserviceTask<ProductList>(listener, paramMap, targetType, getMethodName());
		searchProduct.execute();
	}

	// 获取取货地点信息
	public void getPickupPlaces(OnReceiveWebserviceDataListener listener) {
		// An empty map is sent here, whereas getCoupons passes null for the parameters.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		@SuppressWarnings("serial")
		TypeToken<WsResult<List<String>>> targetType = new TypeToken<WsResult<List<String>>>() {
		};
		WebserviceTask<List<String>> getProductVariants = new WebserviceTask<List<String>>(listener, paramMap, targetType, getMethodName());
		getProductVariants.execute();
	}

	public void getCoupons(OnReceiveWebserviceDataListener listener) {
		@SuppressWarnings("serial")
		TypeToken<WsResult<List<DetailCouponBean>>> targetType = new TypeToken<WsResult<List<DetailCouponBean>>>() {
		};
		// The parameter map is null here rather than empty.
		WebserviceTask<List<DetailCouponBean>> getCoupons = new WebserviceTask<List<DetailCouponBean>>(listener, null, targetType, getMethodName());
		getCoupons.execute();
	}

	public void getActivityGroups(String type, OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("type", type);
		@SuppressWarnings("serial")
		TypeToken<WsResult<List<ProductSetBean>>> targetType = new TypeToken<WsResult<List<ProductSetBean>>>() {
		};
		WebserviceTask<List<ProductSetBean>> getCoupons = new WebserviceTask<List<ProductSetBean>>(listener, paramMap, targetType, getMethodName());
		getCoupons.execute();
	}

	public void getActivities(Integer groupId, Integer parentID, OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Either id may be null; the boxed value is stored as is.
		paramMap.put("group_id", groupId);
		paramMap.put("parent_id", parentID);
		@SuppressWarnings("serial")
		TypeToken<WsResult<List<ProductSetBean>>> targetType = new TypeToken<WsResult<List<ProductSetBean>>>() {
		};
		WebserviceTask<List<ProductSetBean>> getCoupons = new WebserviceTask<List<ProductSetBean>>(listener, paramMap, targetType, getMethodName());
		getCoupons.execute();
	}

	public void getActivityProducts(Integer id, String brand, String keyWord, int pageNum, int pageSize, OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("activity", id);
		paramMap.put("brands", brand);
		// Same paging keys as searchProducts, but no sort or order keys are sent.
		paramMap.put("word", keyWord);
		paramMap.put("pageNum", pageNum);// 第几页
		paramMap.put("pageSize", pageSize);// 每页的条数
		@SuppressWarnings("serial")
		TypeToken<WsResult<ProductList>> targetType = new TypeToken<WsResult<ProductList>>() {
		};
		WebserviceTask<ProductList> searchProduct = new WebserviceTask<ProductList>(listener, paramMap, targetType, getMethodName());
		searchProduct.execute();
	}

	public void exchangeCoupon(String userName, int id, OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("username", userName);
		paramMap.put("coupon_id", id);

		@SuppressWarnings("serial")
		TypeToken<WsResult<Object>> targetType = new TypeToken<WsResult<Object>>() {
		};
		WebserviceTask<Object> exchangeCoupon = new WebserviceTask<Object>(listener, paramMap, targetType, getMethodName());
		exchangeCoupon.execute();

	}

	public void myCoupons(String userName, OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Same reply type as getCoupons, but this call sends the user name while getCoupons sends
		// no parameters.
		paramMap.put("username", userName);

		@SuppressWarnings("serial")
		TypeToken<WsResult<List<DetailCouponBean>>> targetType = new TypeToken<WsResult<List<DetailCouponBean>>>() {
		};
		WebserviceTask<List<DetailCouponBean>> myCoupons = new WebserviceTask<List<DetailCouponBean>>(listener, paramMap, targetType, getMethodName());
		myCoupons.execute();
	}

	public void getProductNames(String inputStr, OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// The raw input string is sent under "key", with no trimming or empty check.
		paramMap.put("key", inputStr);
		@SuppressWarnings("serial")
		TypeToken<WsResult<List<String>>> targetType = new TypeToken<WsResult<List<String>>>() {
		};
		WebserviceTask<List<String>> myCoupons = new WebserviceTask<List<String>>(listener, paramMap, targetType, getMethodName());
		myCoupons.execute();
	}

	public void updatePassword(String userName, String oldPsw, String newPsw1, String newPsw2, OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("username", userName);
		// Each password is hashed with MD5.MD5Encode before it goes into the map, so the raw
		// strings never appear in the request parameters.
		paramMap.put("old_password", MD5.MD5Encode(oldPsw));
		paramMap.put("new_password", MD5.MD5Encode(newPsw1));
		// Both new entries are hashed separately; this method does not compare them itself.
		paramMap.put("new_password2", MD5.MD5Encode(newPsw2));

		@SuppressWarnings("serial")
		TypeToken<WsResult<Object>> targetType = new TypeToken<WsResult<Object>>() {
		};
		WebserviceTask<Object> updatePassword = new WebserviceTask<Object>(listener, paramMap, targetType, getMethodName());
		updatePassword.execute();
	}

	public void getToken(String userName, boolean isNeedRefresh, OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("username", userName);
		paramMap.put("refresh_token", isNeedRefresh);
		@SuppressWarnings("serial")
		TypeToken<WsResult<String>> targetType = new TypeToken<WsResult<String>>() {
		};
		// The reply's result is read as a plain String.
		WebserviceTask<String> serachProduct = new WebserviceTask<String>(listener, paramMap, targetType, getMethodName());
		serachProduct.execute();
	}
}
