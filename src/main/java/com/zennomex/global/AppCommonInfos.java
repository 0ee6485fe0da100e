/*
 * Holds app-wide constants in nested static classes: platform keys, region levels, a device type
 * string, a scheme with two action names, and the request and result codes passed between screens.
 * Nothing here has state or behavior; other classes read these fields directly, as BarCodeUtil
 * does with REQ_SEARCH_CAPTURE.
 */
package com.zennomex.global;

/**
 * 包含了app自身信息等基本info
 *
 */
public class AppCommonInfos {

	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String IFLYTEK_KEY = "YOUR_IFLYTEK_APP_ID";
	
	/**
	 * Levels run from province 1 down to county 3.
	 */
	public static class RegionType {
		public static final int PROVINCE_TYPE = 1;
		public static final int CITY_TYPE = 2;
		public static final int COUNTY_TYPE = 3;
	}
	
	public static class file {
		public static final String FILENAME_BDPUSH_PREFERENCE = "bdpush";
		public static final String SP_BDPUSH_CHSNNELID = "channel_id";
		public static final String SP_BDPUSH_USERID = "user_id";
	}
	
	public static class app{
		public static final String DEVICETYPE = "android";

	}
	
	public static class SeckillProtocol {

		public static final String SCHEME = "native";
		
		//显示商品详情
		public static final String SHOW_PRODUCT_ACTION = "showProductDetail";
		//购买商品
		public static final String BUY_ACTION = "buyProduct";
		
	}
	/**
	 * Every value here differs from the others, so an onActivityResult handler can switch on them
	 * without two screens colliding; keep new codes distinct too.
	 */
	public static class IntentRequestCode {

		//购物车-->登录-->新建订单
		public static final int REQ_CART_SIGNIN_NEWORDER = 183;
		public static final int REQ_NEWORDER_NEWCONTACT = 230; 
		public static final int REQ_NEWORDER_MYCONTACTS = 830; 
		//我的-->登录
		public static final int REQ_MINE_SIGNIN = 333;
		//我的-->注册
		public static final int REQ_MINE_SIGNUP = 2312;
		public static final int REQ_MYCONTACTS_NEWCONTACT = 102;
		public static final int REQ_MYCONTACTS_EDITCONTACT = 3240;
		//选择优惠券
		public static final int REQ_CHOOSE_COUPONS = 233;
		//跳转登录界面
		public static final int RES_GO_SIGNIN = -555;
		//跳转注册界面
		public static final int RES_GO_SIGNUP = 555;
		//订单详情-待确认
		public static final int REQ_MYORDERS_ORDERDETAIL_WAITCONFIRM = 234999;
		//搜索-->扫一扫
		public static final int REQ_SEARCH_CAPTURE = 2913;
		
	}
}
