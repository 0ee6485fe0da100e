package com.lanletia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletia.R;
import com.lanletia.web.DetailCouponBean;

import java.util.List;

public class MyCouponsAdapter extends BaseAdapter {
	class Viewholder {
		TextView CouponDealDate;
		TextView couponStartDate;
		TextView couponValue;
		TextView exchangeRequ;
		TextView firstCouponUseReq;
		TextView senondCouponUseReq;
		View upperPartView;
	}

	private List<DetailCouponBean> coupons;
	private LayoutInflater mInflater;
	/**
	 * The colours are parsed once when the class loads and shared by every row.
	 */
	private static final int PINK_BG = Color.parseColor("#f35e7e");
	private static final int BLUE_BG = Color.parseColor("#4997e9");
	/**
	 * Kept from the constructor's context so fillViews can load the requirement format string.
	 */
	private Resources mResources;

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
		View view = mInflater.inflate(R.layout.list_item_exchange_coupon, null);
		Viewholder holder = new Viewholder();
		holder.upperPartView = view.findViewById(R.id.upper_part);
		holder.CouponDealDate = (TextView) view
				.findViewById(R.id.coupon_deal_date);
		holder.firstCouponUseReq = (TextView) view
				.findViewById(R.id.coupon_requirement);
		holder.couponValue = (TextView) view.findViewById(R.id.couponValue);
		holder.exchangeRequ = (TextView) view.findViewById(R.id.bottomPart);
		holder.senondCouponUseReq = (TextView) view
				.findViewById(R.id.second_requirement);
		holder.couponStartDate = (TextView) view
				.findViewById(R.id.coupon_start_date);
		view.setTag(holder);
		return view;
	}

	private void fillViews(int position, Viewholder holder) {
		DetailCouponBean bean = coupons.get(position);
		holder.couponValue.setText(bean.getFromatedMoney());
		// Both branches set text, since a recycled row would otherwise keep the previous coupon's
		// type.
		if (bean.isOnlyForDeliveryFee()) {
			holder.senondCouponUseReq
					.setText(R.string.coupon_type_delivery);
		} else {
			holder.senondCouponUseReq.setText(R.string.coupon_type_total);
		}
		String requeirementStr = mResources
				.getString(R.string.coupon_requirement);
		// The resource string is used as a String.format pattern, so it must contain one
		// placeholder matching the type returned by getUseMinAmout.
		holder.firstCouponUseReq.setText(String.format(requeirementStr,
				bean.getUseMinAmout()));
		// The start date gets a trailing separator so it reads as the start of a range that ends
		// with the expiry date in CouponDealDate.
		holder.couponStartDate.setText(bean.getStartDate() + " 至");
		holder.CouponDealDate.setText(bean.getExprieDate());

		// Even positions such as 0 and 2 get pink on both the upper part and the bottom strip; odd
		// ones such as 3 get blue. Both views are repainted every time so recycled rows match
		// their new position.
		if (position % 2 == 0) {
			holder.upperPartView.setBackgroundColor(PINK_BG);
			holder.exchangeRequ.setBackgroundColor(PINK_BG);
		} else {
			holder.upperPartView.setBackgroundColor(BLUE_BG);
			holder.exchangeRequ.setBackgroundColor(BLUE_BG);
		}

	}
}
