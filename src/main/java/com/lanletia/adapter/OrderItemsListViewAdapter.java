/*
 * Shows order items as rows in a list, each with a product's name, price, quantity and image.
 * getView reuses a recycled row when one is passed in and otherwise inflates one through
 * buildConvertView, which stores a ViewHolder of looked-up child views in the row's tag.
 * fillInViewHolder reads that holder back from the tag, so every row it fills must first come from
 * buildConvertView.
 */
package com.lanletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletia.R;
import com.zennomex.view.GJImageView;
import com.evralin.bean.OrderItemInfoBean;

import java.util.List;

public class OrderItemsListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<OrderItemInfoBean> list;

	public OrderItemsListViewAdapter(Context context,
			List<OrderItemInfoBean> listOrderItem) {
		super();
		this.list = listOrderItem;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	/**
	 * Ids are just positions, so they change whenever the list is reordered or changed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = buildConvertView();
		}
		fillInViewHolder(position, convertView);
		return convertView;
	}

	private void fillInViewHolder(int position, View convertView) {
		// All four fields are rewritten on every bind, so nothing from the row's previous item
		// stays visible after recycling.
		OrderItemInfoBean bean = list.get(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.tvName.setText(bean.getProductName());
		// A price of 12.5 shows as ¥12.5, and an amount of 3 shows as " * 3件" in its own view.
		viewHolder.tvPrice.setText("¥" + bean.getProductPrice());
		viewHolder.tvAmount.setText(" * " + bean.getAmount().toString() + "件");
		viewHolder.imgProduct.loadImagePath(bean.getImagePath());
	}

	/**
	 * Child views are found once per inflated row rather than on every bind.
	 */
	private View buildConvertView() {
		View convertView = inflater.inflate(
				R.layout.list_item_new_order_cart_item, null);
		ViewHolder viewHolder = getViewHolder(convertView);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private ViewHolder getViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tvPrice = (TextView) convertView
				.findViewById(R.id.tv_cart_product_price);
		viewHolder.tvName = (TextView) convertView
				.findViewById(R.id.tv_cart_product_name);
		viewHolder.tvAmount = (TextView) convertView
				.findViewById(R.id.tv_cart_item_amount);
		viewHolder.imgProduct = (GJImageView) convertView
				.findViewById(R.id.img_cart_product);
		return viewHolder;
	}

	class ViewHolder {
		TextView tvPrice;
		TextView tvName;
		TextView tvAmount;
		GJImageView imgProduct;
	}
}
