/*
 * Lists coupons by name and marks the ones found in a set supplied by the caller. The set is held
 * by reference, so the caller can add or remove coupons and call notifyDataSetChanged to update
 * the marks. Membership depends on CouponBean's equals and hashCode. A null list shows as an empty
 * list.
 */
package com.zennomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.R;
import com.evralin.bean.CouponBean;

import java.util.List;
import java.util.Set;

public class ChooseCouponAdapter extends BaseAdapter {

    private List<CouponBean> list;
    private LayoutInflater inflater;
    private Set<CouponBean> set;

    public ChooseCouponAdapter(Context context, List<CouponBean> list, Set<CouponBean> couponSet) {
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.set = couponSet;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for one.
        return (list != null) ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (list != null) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = builiConvertView();
        }

        ViewHolder viewHolder = getViewHolder(convertView);

        fillInViewHolder(position, viewHolder);

        return convertView;
    }

    private ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        return viewHolder;
    }

    private void fillInViewHolder(int position, ViewHolder viewHolder) {
        if (list != null) {
            CouponBean entry = list.get(position);

            viewHolder.tvCouponName.setText(entry.getCoupon_name());

            // The mark is the ImageView's selected state, which a state-list drawable in the
            // layout can draw. It is written on every fill, so a recycled row never keeps another
            // coupon's mark.
            viewHolder.isChecked.setSelected(set.contains(entry));
        }
    }

    /**
     * Inflated once per row; the holder stored in the tag is what getViewHolder returns later.
     */
    private View builiConvertView() {
        View convertView = inflater.inflate(R.layout.list_item_choose_coupon, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvCouponName = (TextView) convertView.findViewById(R.id.tv_coupon_name);
        viewHolder.isChecked = (ImageView) convertView.findViewById(R.id.chbx_isChoosen);
        convertView.setTag(viewHolder);
        return convertView;
    }

    class ViewHolder {
        TextView tvCouponName;
        ImageView isChecked;
    }
}
