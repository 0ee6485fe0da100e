/*
 * Shows the items of a new order, one BuyItemBean per row: product name, price in yuan, quantity,
 * weight and the first product image. Rows are inflated once by buildConvertView with their views
 * held in a ViewHolder tag, and fillInViewHolder rewrites them for each position. The list
 * reference is kept from the constructor, so later changes must happen inside that same list
 * object to show up.
 */
package com.zennomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennomex.R;
import com.zennomex.view.GJImageView;
import com.evralin.bean.BuyItemBean;

import java.util.List;

public class NewOrderCartItemsListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BuyItemBean> list;

	public NewOrderCartItemsListViewAdapter(Context context,
			List<BuyItemBean> list) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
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
		// Positions at or past the current list size are skipped and the row keeps its earlier
		// contents, which covers a list that shrank before the view was refreshed.
		if (position < list.size()) {
			BuyItemBean bean = list.get(position);
			viewHolder.tvName.setText(bean.getCartItem().getName());
			// Name and price come from the bean's cart item, while quantity, image paths and
			// weight come from the bean itself; "元" and "件" are appended as units.
			viewHolder.tvPrice.setText(bean.getCartItem().getPrice() + "元");
			viewHolder.tvAmount.setText(bean.getNumber() + "件");
			// Only the first image path is loaded, so the bean's path array must hold at least one
			// entry.
			viewHolder.imProductImage.loadImagePath(bean.getImagePathList()[0]);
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

	/**
	 * Looks up each child view once so later binds avoid repeated findViewById calls.
	 */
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

	class ViewHolder {
		GJImageView imProductImage;
		TextView tvPrice;
		TextView tvName;
		TextView tvAmount;
		TextView tvWeight;
	}
}
