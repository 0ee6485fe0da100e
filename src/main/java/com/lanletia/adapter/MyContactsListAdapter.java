/*
 * Shows a list of order contacts, one row per OrderContactInfoBean in a caller-supplied List.
 * getView reuses a recycled row when one is given. Otherwise it inflates a row and stores its
 * ViewHolder as the view tag. fillInViewHolder then writes the item's name, phones, default marker
 * and address into that holder. notifyDataSetChanged(List) swaps in a new list and asks the
 * attached list view to redraw.
 */
package com.lanletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletia.R;
import com.evralin.bean.OrderContactInfoBean;

import java.util.List;

public class MyContactsListAdapter extends BaseAdapter{
	/**
	 * Caches the row's child views, found once in buildConvertView, so rebinding a recycled row
	 * needs no findViewById.
	 */
	class ViewHolder {
		TextView tvReceiverCityAddress;
		TextView tvReceiverDetailAddress;
		TextView tvReceiverGender;
		TextView tvReceiverName;
		TextView tvReceiverPhone;
		TextView tvReceiverShortPhone;
		TextView imgvDefaultContactIndicator;
	}
	private List<OrderContactInfoBean> list;
	private LayoutInflater inflater;
	
	public MyContactsListAdapter(Context context,List<OrderContactInfoBean> list){
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return list != null ? list.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row needs inflating; a recycled one already carries its ViewHolder tag from
		// buildConvertView.
		if (convertView == null) {
			convertView = buildConvertView();
		}
		fillInViewHolder(position,(ViewHolder) convertView.getTag());
		return convertView;
	}
	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		OrderContactInfoBean model = list.get(position);
		// Both branches set visibility because a recycled row may still show the marker from its
		// previous item.
		if (model.getIsdefault()) {
			viewHolder.imgvDefaultContactIndicator.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imgvDefaultContactIndicator.setVisibility(View.GONE);
		}
		viewHolder.tvReceiverName.setText(model.getRecevier());
		viewHolder.tvReceiverPhone.setText(model.getMobile());
		viewHolder.tvReceiverShortPhone.setText(model.getTel());
		// Express-type contacts split the address: province "P", city "C" and county "D" become
		// "P,C,D" on the city line, and the street goes on the detail line. Otherwise the city
		// line is blanked so recycled text does not linger, and the single address field fills the
		// detail line.
		if (model.isExpressType()) {
			viewHolder.tvReceiverCityAddress.setText(model.getProvince()+","+model.getCity()+","+model.getCounty());
			viewHolder.tvReceiverDetailAddress.setText(model.getStreet());
		}
		else{
			viewHolder.tvReceiverCityAddress.setText("");
			viewHolder.tvReceiverDetailAddress.setText(model.getAddress());
		}
	}
	private View buildConvertView() {
		View convertView = inflater.inflate(R.layout.list_item_my_contact, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imgvDefaultContactIndicator = (TextView) convertView.findViewById(R.id.imgv_default_contact_indicator);
		viewHolder.tvReceiverName = (TextView) convertView.findViewById(R.id.tv_receiver_name);
		viewHolder.tvReceiverPhone = (TextView) convertView.findViewById(R.id.tv_receiver_phone);
		viewHolder.tvReceiverShortPhone= (TextView) convertView.findViewById(R.id.tv_receiver_short_phone);
		viewHolder.tvReceiverCityAddress = (TextView) convertView.findViewById(R.id.tv_receiver_city);
		viewHolder.tvReceiverDetailAddress= (TextView) convertView.findViewById(R.id.tv_receiver_address);
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	/**
	 * Replaces the backing list, which may be null to show nothing, then runs the standard refresh
	 * so getCount and getView read the new data.
	 */
	public void notifyDataSetChanged(List<OrderContactInfoBean> list){
		this.list = list;
		super.notifyDataSetChanged();
	}
}
