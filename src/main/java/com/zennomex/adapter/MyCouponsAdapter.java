/*
 * Shows coupon beans as list rows. buildView inflates a row and stores a holder of its views as
 * the tag, and fillViews writes the amount, usage requirement, coupon type and validity dates for
 * the row's position. Rows alternate between two background colours by position parity, applied to
 * both the upper part and the bottom strip so the two always match. The Resources taken from the
 * constructor's context supply the requirement format string.
 */
package com.zennomex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennomex.R;
import com.zennomex.web.DetailCouponBean;

import java.util.List;

public class MyCouponsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Resources mResources;
	private List<DetailCouponBean> coupons;
	/**
	 * Parsed once when the class loads and shared by every adapter instance, like BLUE_BG below.
	 */
	private final static int PINK_BG = Color.parseColor("#f35e7e");

	public MyCouponsAdapter(Context context, List<DetailCouponBean> beans) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResources = context.getResources();
		coupons = beans;
	}

	@Override
	public int getCount() {
		return coupons != null ? coupons.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return coupons != null ? coupons.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = buildView();
		}
		fillViews(position, (Viewholder) convertView.getTag());
		return convertView;
	}

	private View buildView() {
		View view = mInflater.inflate(R.layout.list_item_exchange_coupon,
				null);
		Viewholder holder = new Viewholder();
		holder.upperPartView=view.findViewById(R.id.upper_part);
		holder.CouponDealDate = (TextView) view.findViewById(R.id.coupon_deal_date);
		holder.firstCouponUseReq = (TextView) view.findViewById(R.id.coupon_requirement);
		holder.couponValue = (TextView) view.findViewById(R.id.couponValue);
		holder.exchangeRequ = (TextView) view.findViewById(R.id.bottomPart);
		holder.senondCouponUseReq = (TextView) view.findViewById(R.id.second_requirement);
		holder.couponStartDate = (TextView) view.findViewById(R.id.coupon_start_date);
		view.setTag(holder);
		return view;
	}

	private static final int BLUE_BG=Color.parseColor("#4997e9");
	private void fillViews(int position, Viewholder holder) {
		DetailCouponBean bean = coupons.get(position);
		holder.couponValue.setText(bean.getFromatedMoney());
		// Coupons that only cover the delivery fee get one type label; every other coupon gets the
		// order-total label.
		if (bean.isOnlyForDeliveryFee()) {
			holder.senondCouponUseReq.setText(R.string.coupon_type_delivery);
		} else {
			holder.senondCouponUseReq.setText(R.string.coupon_type_total);
		}
		// The resource string is used as a String.format pattern filled with the coupon's minimum
		// usage amount.
		String requeirementStr = mResources
				.getString(R.string.coupon_requirement);
		holder.firstCouponUseReq.setText(String.format(requeirementStr,
				bean.getUseMinAmout()));
		// The start date is followed by " 至" so it reads as the start of a range whose end is the
		// expiry date in CouponDealDate.
		holder.couponStartDate.setText(bean.getStartDate()+" 至");
		holder.CouponDealDate.setText(bean.getExprieDate());
		
		// Even positions (0, 2, 4) get PINK_BG and odd ones (1, 3) BLUE_BG; both branches set both
		// views because a recycled row may carry the other colour.
		if (position % 2 == 0) {
			holder.upperPartView.setBackgroundColor(PINK_BG);
			holder.exchangeRequ.setBackgroundColor(PINK_BG);
		}else{
			holder.upperPartView.setBackgroundColor(BLUE_BG);
			holder.exchangeRequ.setBackgroundColor(BLUE_BG);
		}
	}

	class Viewholder {
		View upperPartView;
		TextView CouponDealDate;
		TextView firstCouponUseReq;
		TextView senondCouponUseReq;
		TextView couponValue;
		TextView couponStartDate;
		TextView exchangeRequ;
	}
}
