/*
 * Holds app-wide constants in nested static classes: the device type, the scheme and action names
 * of a "native" link protocol, preference file and key names for push data, region level codes,
 * and request and result codes passed between activities. Nothing here holds state, and callers
 * read the fields directly.
 */
package com.lanletia.global;

public class AppCommonInfos {

	// 微信分享
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	// 讯飞key
	public static final String IFLYTEK_KEY = "YOUR_IFLYTEK_KEY";

	public static class app {
		public static final String DEVICETYPE = "android";
	}

	public static class SeckillProtocol {
		public static final String SCHEME = "native";
		public static final String SHOW_PRODUCT_ACTION = "showProductDetail";
		public static final String BUY_ACTION = "buyProduct";
	}

	public static class file {
		/**** preferences ***/
		public static final String FILENAME_BDPUSH_PREFERENCE = "bdpush";

		// Baidu push
		public static final String SP_BDPUSH_USERID = "user_id";
		public static final String SP_BDPUSH_CHSNNELID = "channel_id";
	}

	/**
	 * The codes run from 1 for a province to 3 for a county, from the widest region to the
	 * narrowest.
	 */
	public static class RegionType {
		public static final int PROVINCE_TYPE = 1;
		public static final int CITY_TYPE = 2;
		public static final int COUNTY_TYPE = 3;
	}

	/**
	 * A returned result is matched by its request code, so each REQ_ value must differ from the
	 * others; BarCodeUtil.startScan uses REQ_SEARCH_CAPTURE. The RES_ values are result codes, not
	 * request codes.
	 */
	public static class IntentRequestCode {
		public final static int REQ_MINE_SIGNUP = 2312; // 注册
		public final static int REQ_MINE_SIGNIN = 333; // 登录(我的)

		public final static int REQ_CART_SIGNIN_NEWORDER = 183; // 登录（请求新增订单）

		public final static int REQ_NEWORDER_NEWCONTACT = 230; // 新建联系人
		public final static int REQ_NEWORDER_MYCONTACTS = 830; // 我的联系人列表

		public final static int REQ_MYORDERS_ORDERDETAIL_WAITCONFIRM = 234999; // 确认收货返回

		public final static int REQ_CHOOSE_COUPONS = 233; // 选择优惠劵

		public final static int REQ_SEARCH_CAPTURE = 2913; // 扫描条码获取结果

		public final static int REQ_MYCONTACTS_EDITCONTACT = 3240; // 编辑联系人

		public final static int REQ_MYCONTACTS_NEWCONTACT = 102; // 新建联系人

		public static final int RES_GO_SIGNIN = -555; // 去登录
		public static final int RES_GO_SIGNUP = 555; // 去注册
	}

}
