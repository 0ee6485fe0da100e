package com.lanletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletia.R;
import com.zennomex.view.GJImageView;
import com.evralin.bean.BuyItemBean;

import java.util.List;

public class NewOrderCartItemsListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BuyItemBean> list;

	public NewOrderCartItemsListViewAdapter(Context context,
			List<BuyItemBean> list) {
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this assumes a non-null list.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = buildConvertView();
		}
		fillInViewHolder(position, getViewHolder(convertView));
		return convertView;
	}

	private ViewHolder getViewHolder(View convertView) {
		return (ViewHolder) convertView.getTag();
	}

	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		// Positions at or beyond the list size leave the row unchanged instead of throwing.
		if (position < list.size()) {
			BuyItemBean bean = list.get(position);
			viewHolder.tvName.setText(bean.getCartItem().getName());
			// Price and quantity get unit suffixes: price 12.5 and number 3 show as "12.5元" and
			// "3件".
			viewHolder.tvPrice.setText(bean.getCartItem().getPrice() + "元");
			viewHolder.tvAmount.setText(bean.getNumber() + "件");
			// Only the first image path is loaded, so the bean must supply at least one.
			viewHolder.imProductImage.loadImagePath(bean
					.getImagePathList()[0]);
			viewHolder.tvWeight.setText(bean.getFormatWeight());
		}
	}

	private View buildConvertView() {
		View convertView = inflater.inflate(
				R.layout.list_item_new_order_cart_item, null);
		ViewHolder viewHolder = buildViewHolder(convertView);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private ViewHolder buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tvPrice = (TextView) convertView
				.findViewById(R.id.tv_cart_product_price);
		viewHolder.tvName = (TextView) convertView
				.findViewById(R.id.tv_cart_product_name);
		viewHolder.tvAmount = (TextView) convertView
				.findViewById(R.id.tv_cart_item_amount);
		viewHolder.tvWeight = (TextView) convertView
				.findViewById(R.id.tv_cart_item_weight);
		viewHolder.imProductImage = (GJImageView) convertView
				.findViewById(R.id.img_cart_product);
		return viewHolder;
	}

	/**
	 * Holds the row's child views, found once in buildViewHolder.
	 */
	class ViewHolder {
		TextView tvPrice;
		TextView tvAmount;
		TextView tvName;
		TextView tvWeight;
		GJImageView imProductImage;
	}

}
