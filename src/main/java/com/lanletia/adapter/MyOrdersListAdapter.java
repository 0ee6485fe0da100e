package com.lanletia.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanletia.R;
import com.evralin.bean.OrderInfoBean;
import com.evralin.beanManger.ManagerCenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class MyOrdersListAdapter extends BaseAdapter implements View.OnClickListener{
	
	class ViewHolder {
		TextView tvOrderTotalPrice;
		TextView tvOrderCreateDatetime;
		TextView tvOrderId;
		TextView tvOrderState;
		TextView tvPayTimeRange;
		Button payNow;
		LinearLayout payLinearLayout;
	}
	private Context mContext;
	private Set<OrderInfoBean> list;
	private LayoutInflater inflater;
	/**
	 * One formatter is shared by every row for both creation times and payment deadlines.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public MyOrdersListAdapter(Context context,Set<OrderInfoBean> list){
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list =  list;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		return list == null ? null : list.toArray()[position];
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
		fillInViewHolder(position,getViewHolder(convertView));
		return convertView;
	}
	private ViewHolder getViewHolder(View convertView) {
		return (ViewHolder) convertView.getTag();
	}
	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		OrderInfoBean model = (OrderInfoBean) getItem(position);
		// getItem returns null for a null set; in that case the row is left untouched.
		if (model!=null) {
			viewHolder.tvOrderTotalPrice.setText(Html.fromHtml(getTotalPriceHtml(model)));
			viewHolder.tvOrderId.setText("订单编号："+model.getOrderid());
			viewHolder.tvOrderCreateDatetime.setText("订单日期："+dateFormat.format(model.getCreateDate()));
			fillState(viewHolder,model);
		}
	}

	private void fillPayTimeRange(ViewHolder viewHolder,OrderInfoBean model) {
		Date createDate = model.getCreateDate();
		// The deadline is creation time plus 24 hours, 86,400,000 milliseconds; the long literal
		// keeps the product in long arithmetic. For example, an order created at 09:30 gets a
		// deadline of 09:30 the next day.
		Date endDate = new Date(createDate.getTime()+24L*60*60*1000);
		String text = "请于"+dateFormat.format(endDate)+"前完成支付;订单将为您保留24小时，祝您购物愉快。";
		viewHolder.tvPayTimeRange.setText(text);
	}
	
	private String getTotalPriceHtml(OrderInfoBean model) {
		// Builds markup for Html.fromHtml: the price inside a coloured font element, followed by
		// the item count in parentheses.
		return "<html>订单总价：<font color=\"#fc685c\">"+model.getTotalPrice()+"元</font>（"+model.getOrderItemNum()+"件）</html>";
	}

	private void fillState(ViewHolder viewHolder, OrderInfoBean model) {
		String state = model.getState();
		// Hidden first so a recycled row from an unpaid order does not keep showing the pay area;
		// only the WAITFORPAY branch shows it again.
		viewHolder.payLinearLayout.setVisibility(View.GONE);
		// State strings are compared exactly and case-sensitively, so state must not be null.
		if (state.equals("WAITCONFIRM")) {
			viewHolder.tvOrderState.setText(R.string.my_orders_tabbar_waitconfirm);
		}else if (state.equals("DELIVERED")) {
			viewHolder.tvOrderState.setText(R.string.my_orders_tabbar_delivering);
		}else if (state.equals("RECEIVED")) {
			viewHolder.tvOrderState.setText(R.string.my_orders_tabbar_completed);
		}else if (state.equals("CANCELED")) {
			viewHolder.tvOrderState.setText(R.string.my_orders_tabbar_canceled);
		}else if (state.equals("WAITFORPAY")) {
			viewHolder.tvOrderState.setText(R.string.my_orders_tabbar_waitforpay);
			// unpaid orders show the payment deadline and the pay button
			fillPayTimeRange(viewHolder,model);
			viewHolder.payLinearLayout.setVisibility(View.VISIBLE);
			viewHolder.payNow.setTag(model);
		}
	}

	private View buildConvertView() {
		View convertView = inflater.inflate(R.layout.list_item_my_order, null);
		ViewHolder viewHolder = buildViewHolder(convertView);
		convertView.setTag(viewHolder);
		return convertView;
	}
	private ViewHolder buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tvOrderTotalPrice = (TextView) convertView.findViewById(R.id.tv_my_order_total_moner_simple);
		viewHolder.tvOrderId = (TextView) convertView.findViewById(R.id.tv_my_order_id_simple);
		viewHolder.tvOrderCreateDatetime = (TextView) convertView.findViewById(R.id.tv_my_order_creat_datatime_simple);
		viewHolder.tvOrderState = (TextView) convertView.findViewById(R.id.tv_my_order_state_simple);
		viewHolder.tvPayTimeRange = (TextView) convertView.findViewById(R.id.tv_my_order_pay_time_range);
		viewHolder.payNow = (Button) convertView.findViewById(R.id.my_order_items_pay_button);
		viewHolder.payLinearLayout = (LinearLayout) convertView.findViewById(R.id.my_order_items_pay_linearlayout);
		viewHolder.payNow.setOnClickListener(this);
		return viewHolder;
	}

	@Override
	public void onClick(View v) {
		// Payment runs only when the button's tag is a ManagerCenter.PayOrders and the adapter was
		// built with an Activity context; otherwise the click does nothing. The string names the
		// activity class passed to pay.
		if (v.getTag() instanceof ManagerCenter.PayOrders) {
			ManagerCenter.PayOrders aliPay = (ManagerCenter.PayOrders) v.getTag();
			if (mContext instanceof Activity) {
				aliPay.pay((Activity) mContext, "com.lanletia.activity.AliWap");
			}
		}
	}
}
