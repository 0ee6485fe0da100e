/*
 * Supplies the mall's web page URLs, and each getter returns the test or the production address
 * according to the constant isTest.
 */
package com.lanletia.util;

public class WebUrls {

	/**
	 * Because this is false, every getter returns the production URL; setting it true sends all
	 * six to the test host.
	 */
	private static final boolean isTest = false;

	private static final String TEST_BASE_URL = "http://testing.example/";
	/**
	 * Seckill and group buying share one page and differ only in the mstype query value, MS or TG.
	 */
	private static final String TEST_SECKILL = TEST_BASE_URL + "seckill/?mstype=MS";
	private static final String TEST_GROUPBUYING = TEST_BASE_URL + "seckill/?mstype=TG";
	private static final String TEST_HOME = TEST_BASE_URL + "m/index";
	private static final String TEST_SHAKE = TEST_BASE_URL + "m/shake";
	private static final String TEST_COUPON_LIST = TEST_BASE_URL + "m/coupons";
	private static final String TEST_SHOPS = TEST_BASE_URL + "m/shops";

	private static final String BASE_URL = "http://mall.example/";
	private static final String SECKILL = BASE_URL + "seckill/?mstype=MS";
	private static final String GROUPBUYING = BASE_URL + "seckill/?mstype=TG";
	private static final String HOME = BASE_URL + "m/index";
	private static final String SHAKE = BASE_URL + "m/shake";
	private static final String COUPON_LIST = BASE_URL + "m/coupons";
	private static final String SHOPS = BASE_URL + "m/shops";

	/** 团购 */
	public static String getGroupBuyUrl() {
		return isTest ? TEST_GROUPBUYING : GROUPBUYING;
	}

	/** 秒杀 */
	public static String getSeckillUrl() {
		return isTest ? TEST_SECKILL : SECKILL;
	}

	/** 首页 */
	public static String getHomeUrl() {
		return isTest ? TEST_HOME : HOME;
	}

	/** 摇一摇 */
	public static String getShakeUrl() {
		return isTest ? TEST_SHAKE : SHAKE;
	}

	/** 优惠券 */
	public static String getCouponListUrl() {
		return isTest ? TEST_COUPON_LIST : COUPON_LIST;
	}
	
	/** 门店 */
	public static String getShopsUrl() {
		return isTest ? TEST_SHOPS : SHOPS;
	}

}
