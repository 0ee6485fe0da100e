/*
 * Groups fixed values shared across the app: a product type code, the device type string, and the
 * file names and preference keys used for local caches and push data.
 */
package com.evralin.global;

public class Constant {
	public final static Integer PRODUCTTYPE_SUPERMARKET		= 0;	//超市商品
	
	public static class app {
		public final static String DEVICETYPE	= "android"; 
	}	
	
	public static class file {
		public final static String FILENAME_CACHE_BUYCART = ".cf1";		//购物车的缓存
		public final static String FILENAME_CACHE_SEARCHHISTORY = ".cf3"; //搜索的历史记录
		public final static String FILENAME_BDPUSH_PREFERENCE		= "bdpush"; //百度云推送信息
		public final static String SP_BDPUSH_CHSNNELID				= "channel_id"; 
		public final static String SP_BDPUSH_USERID					= "user_id";
	}
}
