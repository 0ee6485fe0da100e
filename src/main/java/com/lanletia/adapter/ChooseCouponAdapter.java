/*
 * Shows a list of coupons, each with its name and a mark that reflects whether the coupon is in a
 * set supplied by the caller. The adapter only reads that set. Changing which coupons are chosen,
 * and redrawing the list afterwards, is left to the code that owns the set.
 */
package com.lanletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletia.R;
import com.evralin.bean.CouponBean;

import java.util.List;
import java.util.Set;

public class ChooseCouponAdapter extends BaseAdapter{
	private List<CouponBean> list;
	private LayoutInflater inflater;
	/**
	 * Membership is read at bind time, so a change to the set shows only after the list redraws.
	 */
	private Set<CouponBean> set;
	
	public ChooseCouponAdapter(Context context, List<CouponBean> list, Set<CouponBean> set){
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.set = set;
	}

	public int getCount() {
		// A null list shows as empty instead of throwing.
		return list == null ? 0:list.size();
	}

	public Object getItem(int position) {
		return list == null ? null:list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = builiConvertView();
		}
		
		ViewHolder viewHolder = getViewHolder(convertView);
		
		fillInViewHolder(position, viewHolder);
		
		return convertView;
	}
	
	private ViewHolder getViewHolder(View convertView){
		return (ViewHolder) convertView.getTag();
	}
	
	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		if(list != null){
			CouponBean couponBean = list.get(position);
			
			viewHolder.tvCouponName.setText(couponBean.getCoupon_name());
			
			// The choice shows through the image's selected state. contains relies on CouponBean's
			// equals and hashCode to match entries.
			viewHolder.isChecked.setSelected(set.contains(couponBean));
		}
	}
	
	private View builiConvertView() {
		View convertView = inflater.inflate(R.layout.list_item_choose_coupon, null);
		
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tvCouponName = (TextView) convertView.findViewById(R.id.tv_coupon_name);
		viewHolder.isChecked = (ImageView) convertView.findViewById(R.id.chbx_isChoosen);
		
		// The holder is stored on the row so recycled rows reuse their looked-up views.
		convertView.setTag(viewHolder);
		
		return convertView;
	}
	
	class ViewHolder{
		TextView tvCouponName;
		ImageView isChecked;
	}

}
