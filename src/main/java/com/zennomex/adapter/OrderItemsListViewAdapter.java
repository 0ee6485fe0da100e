/*
 * Binds a list of order items to list rows showing name, price, quantity and product image.
 * getView reuses a recycled row when one is passed in; otherwise buildConvertView inflates a new
 * row, caches its child views in a ViewHolder and stores that holder as the row's tag.
 * fillInViewHolder then reads the tag back and writes the item at the given position into it. The
 * tag must be set before any fill, because fill casts it back without checking.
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
import com.evralin.bean.OrderItemInfoBean;

import java.util.List;

public class OrderItemsListViewAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list itself rather than a copy, and a null list counts as empty.
	 */
	private List<OrderItemInfoBean> list;
	private LayoutInflater inflater;
	
	public OrderItemsListViewAdapter(Context context, List<OrderItemInfoBean> listOrderItem) {
		super();
		list = listOrderItem;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids follow list order rather than identifying items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = buildConvertView();
		}
		
		fillInViewHolder(position, convertView);
		
		return convertView;
	}

	private void fillInViewHolder(int position, View convertView) {
		OrderItemInfoBean bean = list.get(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		viewHolder.tvName.setText(bean.getProductName());
		viewHolder.tvPrice.setText("¥"+bean.getProductPrice());
		// Quantity is shown after " * " with a trailing unit character, so an amount of 3 gives "
		// * 3件".
		viewHolder.tvAmount.setText(" * "+bean.getAmount().toString() + "件");
		viewHolder.imgProduct.loadImagePath(bean.getImagePath());
	}

	private View buildConvertView() {
		View convertView = inflater.inflate(R.layout.list_item_new_order_cart_item, null);
		
		ViewHolder viewHolder = this.getViewHolder(convertView);
		convertView.setTag(viewHolder);
		
		return convertView;
	}
	
	private ViewHolder getViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_cart_product_price);
		viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_cart_product_name);
		viewHolder.tvAmount = (TextView) convertView.findViewById(R.id.tv_cart_item_amount);
		viewHolder.imgProduct = (GJImageView) convertView.findViewById(R.id.img_cart_product);
		
		return viewHolder;
	}

	class ViewHolder {
		GJImageView imgProduct;
		TextView tvName, tvAmount, tvPrice;
	}
}
