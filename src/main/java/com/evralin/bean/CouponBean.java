/*
 * Holds one coupon's amount, minimum spend, validity dates and scope, with equality and hashing
 * decided by the coupon id alone.
 */
package com.evralin.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class CouponBean implements Serializable
{
	/**
	 * Only the delivery-fee value is compared against use_for, in isOnlyForDeliverFee.
	 */
	public static final String COUPON_TYPE_TOTAL = "TOTAL";
	public static final String COUPON_TYPE_DELIVER_FEE = "DELIVERY_FEE";
	
	private static final long serialVersionUID = 5596938019024582508L;
	
	/** 优惠券ID */
	private int id;

	/** 优惠券名称 */
	private String coupon_name;

	/** 优惠券 面额 */
	private float money;

	/** 优惠券使用范围，可能为TOTAL(所有商品都可用)、DELIVERY_FEE(只能抵运费) */
	private String use_for;

	/** 优惠券使用最小金额 */
	private float use_min_amout;

	/** 优惠券生效时间 */
	private String start_date;

	/** 优惠券失效时间 */
	private String expire_date;

	/** 优惠券领取时间 */
	private String acquire_time;
	
	public CouponBean(
			int id, 
			String coupon_name, 
			float money, 
			float use_min_amount,
			String start_date, 
			String expire_date,
			String acquire_time )
	{
		this.id = id;
		this.coupon_name = coupon_name;
		this.money = money;
		this.use_min_amout = use_min_amount;
		this.start_date = start_date;
		this.expire_date = expire_date;
		this.acquire_time = acquire_time;
	}
	
	
	/**
	 * Leaves every field at its default: id 0, money 0 and null strings.
	 */
	public CouponBean()
	{
	}


	public int getId()
	{
		return id;
	}

	public String getCoupon_name()
	{
		return coupon_name;
	}

	public float getMoney()
	{
		return money;
	}

	public float getUse_min_amount()
	{
		return use_min_amout;
	}

	public String getStart_date()
	{
		return start_date;
	}

	public String getExpire_date()
	{
		return expire_date;
	}

	public String getAcquire_time()
	{
		return acquire_time;
	}
	
	public boolean isOnlyForDeliverFee()
	{
		// TextUtils.equals returns false when use_for is null, so this returns false for a coupon
		// with no use_for.
		return TextUtils.equals( this.use_for, COUPON_TYPE_DELIVER_FEE );
	}


	@Override
	public int hashCode()
	{
		// Only id feeds the hash, matching equals; id 5 gives 31 + 5 = 36.
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}


	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// An exact class match is required, so a subclass instance never equals a CouponBean, even
		// with the same id.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		CouponBean other = (CouponBean) obj;
		// All other fields are ignored, so two coupons with the same id but different names or
		// amounts are equal.
		if (id != other.id)
		{
			return false;
		}
		return true;
	}


	@Override
	public String toString()
	{
		return "CoupanBean [id=" + id + ", coupon_name=" + coupon_name + ", money=" + money + ", use_min_amount="
				+ use_min_amout + ", start_date=" + start_date + ", expire_date=" + expire_date + ", acquire_time="
				+ acquire_time + "]";
	}
	
}
