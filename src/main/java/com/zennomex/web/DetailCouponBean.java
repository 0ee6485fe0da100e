/*
 * Holds one coupon's name, validity dates, amount, minimum spend, how it was acquired and what it
 * applies to. It also defines an enum that maps acquisition codes to named ways.
 */
package com.zennomex.web;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

public class DetailCouponBean implements Serializable {
	private static final long serialVersionUID = 1361432745489863064L;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	private long id;
	private String coupon_name;
	private String start_date;
	private String expire_date;
	private float money;
	private float use_min_amout;
	private String acquire_type;
	private String acqurie_time;
	private String use_for;

	public String getCouponName() {
		return coupon_name;
	}

	public String getStartDate() {
		return start_date;
	}

	public String getExprieDate() {
		if (expire_date == null) {
			// Null is replaced by the empty string and stored, so later calls also return the
			// empty string.
			expire_date = "";
		}
		return expire_date;
	}

	public float getMoney() {
		return money;
	}

	public String getFromatedMoney() {
		// At least one integer digit and one or two decimals: 5 gives "5.0" and 3.456 gives
		// "3.46".
		DecimalFormat format = new DecimalFormat("####0.0#");
		return format.format(money);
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
		boolean result = false;
		// True only for the exact code "DELIVERY_FEE".
		if (use_for.equals("DELIVERY_FEE")) {
			return true;
		}
		return result;
	}

	public enum CouponGiveOutWay {
		PlaceOrder("ORDER"), Register("REG"), ClickToGet("CLICK"), Exchange("EXCHANGE");

		String value;

		private CouponGiveOutWay(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public static CouponGiveOutWay getGiveOutWayByValue(String value) {
			CouponGiveOutWay[] enums = CouponGiveOutWay.values();
			if (!TextUtils.isEmpty(value))
				for (CouponGiveOutWay e : enums) {
					if (e.value.equals(value))
						return e;
				}

			// Null, empty or unrecognized codes all fall back to PlaceOrder.
			return PlaceOrder;
		}
	}

}
