/*
 * Binds a list of order contact beans to list rows, inflating one row layout per new view and
 * caching its text views in a ViewHolder stored as the view's tag. getView builds a row only when
 * no convertView is offered, then fillInViewHolder rewrites every shown field, so a recycled row
 * never keeps an earlier contact's values. The list can be swapped later through the one-argument
 * notifyDataSetChanged, which replaces the reference before asking the list view to redraw.
 */
package com.zennomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennomex.R;
import com.evralin.bean.OrderContactInfoBean;

import java.util.List;

public class MyContactsListAdapter extends BaseAdapter {
	private List<OrderContactInfoBean> list;
	private LayoutInflater inflater;

	public MyContactsListAdapter(Context context, List<OrderContactInfoBean> list) {
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view never calls getView or fillInViewHolder
		// while the list is null.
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
		if (convertView == null) {
			convertView = buildConvertView();
		}
		// The cast relies on every row having been built by buildConvertView, which stores the
		// holder as the tag.
		fillInViewHolder(position, (ViewHolder) convertView.getTag());
		return convertView;
	}

	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		OrderContactInfoBean model = list.get(position);
		// Both branches set visibility because a recycled row may still show the marker from an
		// earlier default contact.
		if (model.getIsdefault()) {
			viewHolder.imgvDefaultContactIndicator.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgvDefaultContactIndicator.setVisibility(View.GONE);
		}
		viewHolder.tvReceiverName.setText(model.getRecevier());
		viewHolder.tvReceiverPhone.setText(model.getMobile());
		viewHolder.tvReceiverShortPhone.setText(model.getTel());
		// Express contacts show province, city and county joined by commas, e.g. "A,B,C", with the
		// street on the next line; other contacts clear the city line and show the single address
		// field instead.
		if (model.isExpressType()) {
			viewHolder.tvReceiverCityAddress.setText(model.getProvince()
					+ "," + model.getCity() + ","
					+ model.getCounty());
			viewHolder.tvReceiverDetailAddress.setText(model
					.getStreet());
		} else {
			viewHolder.tvReceiverCityAddress.setText("");
			viewHolder.tvReceiverDetailAddress.setText(model
					.getAddress());
		}
	}

	private View buildConvertView() {
		// Inflating with a null parent means the row root's layout parameters are not resolved
		// against a parent.
		View convertView = inflater.inflate(
				R.layout.list_item_my_contact, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imgvDefaultContactIndicator = (TextView) convertView
				.findViewById(R.id.imgv_default_contact_indicator);
		viewHolder.tvReceiverName = (TextView) convertView
				.findViewById(R.id.tv_receiver_name);
		viewHolder.tvReceiverPhone = (TextView) convertView
				.findViewById(R.id.tv_receiver_phone);
		viewHolder.tvReceiverShortPhone = (TextView) convertView
				.findViewById(R.id.tv_receiver_short_phone);
		viewHolder.tvReceiverCityAddress = (TextView) convertView
				.findViewById(R.id.tv_receiver_city);
		viewHolder.tvReceiverDetailAddress = (TextView) convertView
				.findViewById(R.id.tv_receiver_address);
		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * Replaces the backing list and then triggers the base class redraw; a new list object only
	 * appears when this overload is used, since the no-argument one keeps the old reference.
	 */
	public void notifyDataSetChanged(List<OrderContactInfoBean> def_loaded_contact_list) {
		list=def_loaded_contact_list;
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView  imgvDefaultContactIndicator;
		TextView tvReceiverName;
		TextView tvReceiverGender;
		TextView tvReceiverPhone;
		TextView tvReceiverShortPhone;
		TextView tvReceiverCityAddress;
		TextView tvReceiverDetailAddress;
	}
}
