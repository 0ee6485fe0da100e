/*
 * Builds the web page addresses the app opens. Each getter picks between a production form,
 * BASE_URL plus a relative path, and a test form already prefixed with TEST_BASE_URL, based on the
 * isTest constant.
 */
package com.zennomex.util;

/**
 * 所有跳转至web页的地址
 *
 */
public class WebUrls {

	/**
	 * With false, every getter returns the production address; setting true switches all six at
	 * once.
	 */
	private static final boolean isTest = false;
	
	private static final String BASE_URL = "http://mall.example/";
	private static final String TEST_BASE_URL = "http://test.example/";
	
	private static final String GROUPBUYING = "seckill/?mstype=TG";
	private static final String SECKILL = "seckill/?mstype=MS";
	
	private static final String HOME = "m/index";
	private static final String SHAKE = "m/shake";
	private static final String COUPON_LIST = "m/coupons";
	private static final String SHOPS = "m/shops";
	
	/**
	 * These already contain the test base, so the getters return them as they are instead of
	 * prefixing again.
	 */
	private static final String TEST_GROUPBUYING = TEST_BASE_URL + "seckill/?mstype=TG";
	private static final String TEST_SECKILL = TEST_BASE_URL + "seckill/?mstype=MS";
	private static final String TEST_HOME = TEST_BASE_URL + "m/index";
	private static final String TEST_SHAKE = TEST_BASE_URL + "m/shake";
	private static final String TEST_COUPON_LIST = TEST_BASE_URL + "m/coupons";
	private static final String TEST_SHOPS = TEST_BASE_URL + "m/shops";
	
	/**
	 * 团购连接
	 * @return
	 */
	public static String getGroupBuyUrl(){
		// For example, with isTest false the group-buying link is BASE_URL followed by the seckill
		// path with mstype=TG.
		return isTest ? TEST_GROUPBUYING : BASE_URL + GROUPBUYING;
	}
	
	/**
	 * 秒杀链接
	 * @return
	 */
	public static String getSeckillUrl(){
		return isTest ? TEST_SECKILL : BASE_URL + SECKILL;
	}
	
	/**
	 * mui首页连接
	 * @return
	 */
	public static String getHomeUrl(){
		return isTest ? TEST_HOME : BASE_URL + HOME;
	}
	
	/**
	 * 摇一摇连接
	 * @return
	 */
	public static String getShakeUrl(){
		return isTest ? TEST_SHAKE : BASE_URL + SHAKE;
	}

	/**
	 * 领券连接
	 * @return
	 */
	public static String getCouponListUrl(){
		return isTest ? TEST_COUPON_LIST : BASE_URL + COUPON_LIST;
	}

	/**
	 * 门店连接
	 * @return
	 */
	public static String getShopsUrl(){
		return isTest ? TEST_SHOPS : BASE_URL + SHOPS;
	}

}
