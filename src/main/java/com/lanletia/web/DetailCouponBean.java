/*
 * Serializable coupon record with amount, dates, minimum order, name, use and acquisition fields,
 * exposed through getters, plus an enum that maps acquisition codes to the ways a coupon is given
 * out.
 */
package com.lanletia.web;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

public class DetailCouponBean implements Serializable {
	
	private static final long serialVersionUID = 1361432745489863064L;
	private float money;
	private String start_date;
	private String expire_date;
	private long id;
	private float use_min_amout;
	private String coupon_name;
	//表示当前优惠券用于
	private String use_for;
	private String acqurie_time;
	private String acquire_type;
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getCouponName() {
		return coupon_name;
	}
	public String getStartDate() {
		return start_date;
	}
	public String getExprieDate() {
		// Replaces a null expiry with an empty string and stores it, so later calls return the
		// same value.
		if(expire_date==null){
			expire_date = "";
		}
		return expire_date;
	}
	public float getMoney() {
		return money;
	}
	public String getFromatedMoney(){
		// Keeps one or two decimals: 5 becomes "5.0" and 3.14159 becomes "3.14".
		DecimalFormat formatter = new DecimalFormat("####0.0#");
		return formatter.format(money);
	}
	public float getUseMinAmout() {
		return use_min_amout;
	}
	public String getUseFor() {
		return use_for;
	}
	public String getAcqurieTime() {
		return acqurie_time;
	}
	public boolean isOnlyForDeliveryFee() {
		// Matches only this exact code; any other use value gives false.
		return use_for.equals("DELIVERY_FEE");
	}
	
	public static enum CouponGiveOutWay{
		PlaceOrder("ORDER"),Register("REG"),ClickToGet("CLICK"),Exchange("EXCHANGE");
		String value;
		private CouponGiveOutWay(String value){
			this.value = value;
		}
		public String getValue() {
			return value;
		}
		/**
		 * Empty, null and unmatched codes all fall back to PlaceOrder.
		 */
		public static CouponGiveOutWay getGiveOutWayByValue(String value){
			if(!TextUtils.isEmpty(value)){
				for (CouponGiveOutWay acquireType : CouponGiveOutWay.values()) {
					if(acquireType.value.equals(value)){
						return acquireType;
					}
				}
			}else{
				return PlaceOrder;
			}
			return PlaceOrder;
		}
	}

	

}
