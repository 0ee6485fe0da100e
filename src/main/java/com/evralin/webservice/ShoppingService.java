/*
 * Defines one client call per remote shop operation. Each builds a parameter map, picks a
 * TypeToken for the reply, and runs a WebserviceTask whose remote method name is the name of the
 * calling Java method. The API key is read once per instance from the shared config.
 * getWxPayParams differs: it builds a URL and uses WXPayWebService.
 */
package com.evralin.webservice;

import com.google.gson.reflect.TypeToken;
import com.evralin.bean.AboutUrlBean;
import com.evralin.bean.AdvertisementBean;
import com.evralin.bean.BrandBean;
import com.evralin.bean.NoticeBean;
import com.evralin.bean.Payment;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.bean.ProductList;
import com.evralin.bean.ProductTypeBean;
import com.evralin.bean.Promotion;
import com.evralin.bean.PromotionType;
import com.evralin.bean.Workday;
import com.evralin.bean.WxPayParamsBean;

import java.util.HashMap;
import java.util.List;

/**
 * 购物webservice接口库
 * 
 */
public class ShoppingService extends BaseWebservice {
	/**
	 * Field initializers run after the BaseWebservice constructor, so the config is already filled
	 * in when the key is read.
	 */
	String apiKey = getWebConfigs().getAPIKey();

	// 获得首页滚动广告
	public void getSlides(OnReceiveWebserviceDataListener listener) {

		// A new map per call, so concurrent requests never share parameters.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("apiKey", apiKey);

		// The empty braces make an anonymous subclass, which keeps the full generic type for Gson
		// to parse into; the task's type argument must match its inner type.
		TypeToken<?> targetType = new TypeToken<WsResult<List<AdvertisementBean>>>() {
		};
		// getMethodName returns "getSlides" here, so renaming this method changes the remote
		// operation that is called.
		new WebserviceTask<List<AdvertisementBean>>(listener, paramMap,
				targetType, this.getMethodName()).execute();
	}

	// 获得所有商品目录
	public void getCatalog(OnReceiveWebserviceDataListener listener) {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("apiKey", apiKey);

		TypeToken<?> targetType = new TypeToken<WsResult<List<ProductTypeBean>>>() {
		};
		// execute() returns at once; the listener is called later on the UI thread with either
		// parsed data or a WsResult in state FAILED.
		new WebserviceTask<List<ProductTypeBean>>(listener, paramMap,
				targetType, this.getMethodName()).execute();

	}

	// 获得所有促销品类
	public void getPromotionsByType(int promotionTypeID,
			OnReceiveWebserviceDataListener listener) {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// promotionTypeID is boxed to Integer when stored in the Object-valued map.
		paramMap.put("promotiontype", promotionTypeID);
		paramMap.put("apiKey", apiKey);

		TypeToken<?> targetType = new TypeToken<WsResult<List<Promotion>>>() {
		};
		new WebserviceTask<List<Promotion>>(listener, paramMap, targetType,
				this.getMethodName()).execute();

	}

	// 获得所有促销类型
	public void getPromotionType(OnReceiveWebserviceDataListener listener) {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("apiKey", apiKey);

		TypeToken<?> targetType = new TypeToken<WsResult<List<PromotionType>>>() {
		};
		new WebserviceTask<List<PromotionType>>(listener, paramMap, targetType,
				this.getMethodName()).execute();

	}

	// 获得推荐商品
	public void getRecommend(Integer maxCount,
			OnReceiveWebserviceDataListener listener) {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Only maxCount is sent; no apiKey entry is added for this call.
		paramMap.put("maxCount", maxCount);

		TypeToken<?> targetType = new TypeToken<WsResult<List<ProductBriefInfoBean>>>() {
		};
		new WebserviceTask<List<ProductBriefInfoBean>>(listener, paramMap,
				targetType, this.getMethodName()).execute();
	}

	// 商品条形码查询
	public void getProductByBarCode(String  barcode, OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// If the map serializes to {} the helper reports FAILED without sending a request.
		paramMap.put("barcode", barcode);

		// A single bean, not a list, is expected back.
		TypeToken<?> targetType = new TypeToken<WsResult<ProductBriefInfoBean>>() {
		};
		new WebserviceTask<ProductBriefInfoBean>(listener, paramMap, targetType,
				this.getMethodName()).execute();
	}

	/**
	 * 获取商品的全部信息 期望得到规格列表和促销列表
	 * 
	 * @param productid
	 * @param listener
	 */
	public void getProductAllInfo(Integer productid,
			OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// productid is the only parameter; the reply uses the same bean type as
		// getProductByBarCode.
		paramMap.put("productid", productid);

		TypeToken<?> targetType = new TypeToken<WsResult<ProductBriefInfoBean>>() {
		};
		new WebserviceTask<ProductBriefInfoBean>(listener, paramMap, targetType,
				this.getMethodName()).execute();
	}

	// 送货时间表
	public void getWorkDay(int weekday,
			OnReceiveWebserviceDataListener listener) {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("day", weekday);

		TypeToken<?> targetType = new TypeToken<WsResult<List<Workday>>>() {
		};
		new WebserviceTask<List<Workday>>(listener, paramMap, targetType,
				this.getMethodName()).execute();
	}

	/**
	 * 首页广告的产品列表
	 * 
	 * @param promotionid
	 * @param listener
	 */
	public void getPromotionProducts(Integer promotionid,
			OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Parameters and reply type match getProductsOfPromotion exactly; the server tells the two
		// apart only by the method name taken from the caller.
		paramMap.put("promotionid", promotionid);

		TypeToken<?> targetType = new TypeToken<WsResult<List<ProductBriefInfoBean>>>() {
		};
		new WebserviceTask<List<ProductBriefInfoBean>>(listener, paramMap,
				targetType, this.getMethodName()).execute();
	
	}

	/**
	 * 促销活动的产品列表
	 * 
	 * @param promotionid
	 * @param listener
	 */
	public void getProductsOfPromotion(Integer promotionid,
			OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("promotionid", promotionid);

		TypeToken<?> targetType = new TypeToken<WsResult<List<ProductBriefInfoBean>>>() {
		};
		new WebserviceTask<List<ProductBriefInfoBean>>(listener, paramMap,
				targetType, this.getMethodName()).execute();
	}

	// 获得所有支付方式
	public void getPaymentWay(OnReceiveWebserviceDataListener listener) {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("apiKey", apiKey);
		TypeToken<?> targetType = new TypeToken<WsResult<List<Payment>>>() {
		};
		new WebserviceTask<List<Payment>>(listener, paramMap, targetType,
				this.getMethodName()).execute();

	}


	public void getUrls(OnReceiveWebserviceDataListener listener) {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("apiKey", apiKey);
		// Like getNotice, only the API key is sent and one bean is expected back.
		TypeToken<?> targetType = new TypeToken<WsResult<AboutUrlBean>>() {
		};
		new WebserviceTask<AboutUrlBean>(listener, paramMap, targetType,
				this.getMethodName()).execute();
	}

	// 获取其中一条公告信息
	public void getNotice(OnReceiveWebserviceDataListener listener) {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("apiKey", apiKey);
		TypeToken<?>  targetType = new TypeToken<WsResult<NoticeBean>>() {
		};
		new WebserviceTask<NoticeBean>(listener, paramMap,
				targetType, this.getMethodName()).execute();
	}

	/**
	 * Sends the same parameters as getNotice; only the method name and the list reply type differ.
	 */
	public void getNotices(OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("apiKey", apiKey);
		TypeToken<?> targetType = new TypeToken<WsResult<List<NoticeBean>>>() {
		};
		new WebserviceTask<List<NoticeBean>>(listener,
				paramMap, targetType, this.getMethodName())
				.execute();
	}

	/**
	 * 获取品牌列表
	 * 
	 * @param typeid
	 * @param listener
	 */
	public void getBrands(int typeid, OnReceiveWebserviceDataListener listener) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("typeid", typeid);
		paramMap.put("apiKey", apiKey);

		TypeToken<?> targetType = new TypeToken<WsResult<List<BrandBean>>>() {
		};
		new WebserviceTask<List<BrandBean>>(listener, paramMap,
				targetType, this.getMethodName()).execute();
	}
	
	/**
	 * 商品搜索
	 * 
	 * @param typeid
	 * @param name
	 * @param pageNum
	 * @param orderColumn
	 * @param isOrderAsc
	 * @param pageSize
	 * @param brandids
	 * @param listener
	 */
	public void searchProducts(int typeid, String name, int pageNum,
			String orderColumn, boolean isOrderAsc, int pageSize,List<Integer> brandids,
			OnReceiveWebserviceDataListener listener) {

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("typeid", typeid);
		// Java parameter names differ from the wire keys: name goes as word, orderColumn as sort,
		// isOrderAsc as asc.
		paramMap.put("word", name);
		// The brand ID list is placed in the map as a single entry alongside the scalar
		// parameters.
		paramMap.put("brands", brandids);
		paramMap.put("pageNum", pageNum);
		paramMap.put("sort", orderColumn);
		paramMap.put("asc", isOrderAsc);
		// pageNum and pageSize are passed unchanged; no bounds are checked here, so the server
		// sees whatever values the caller gives.
		paramMap.put("pageSize", pageSize);
		paramMap.put("apiKey", apiKey);

		// A ProductList is expected back for the requested page.
		TypeToken<?> targetType = new TypeToken<WsResult<ProductList>>() {
		};
		new WebserviceTask<ProductList>(listener, paramMap,
				targetType, this.getMethodName()).execute();

	}

	// /////////////////微信部分接口////////////////////////////
	public void getWxPayParams(String orderid, String reqUrl,
			OnReceiveWebserviceDataListener listener) {
		// orderid= is appended directly, so reqUrl must already end in ? or &; with a reqUrl
		// ending in ? and orderid A1, the result ends in ?orderid=A1.
		String urlString = reqUrl + "orderid=" + orderid;
		TypeToken<?> targetType = new TypeToken<WsResult<WxPayParamsBean>>() {
		};
		// This call skips the parameter map, API key and method-name lookup and goes through
		// WXPayWebService instead.
		new WXPayWebService<>(urlString, targetType, listener).execute();
	}
}
