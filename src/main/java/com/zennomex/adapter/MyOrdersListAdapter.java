/*
 * Shows orders held in a Set as list rows with total price, order number, creation time and a
 * state label; orders waiting for payment also show a payment deadline and a pay button. Rows are
 * built once by buildConvertView with their views held in a ViewHolder tag, and fillInViewHolder
 * refreshes them for each position. fillState hides the pay area first, and only WAITFORPAY shows
 * it again and tags the pay button with the order, which onClick later reads to start payment
 * through the context given to the constructor.
 */
package com.zennomex.adapter;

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

import com.zennomex.R;
import com.evralin.bean.OrderInfoBean;
import com.evralin.beanManger.ManagerCenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class MyOrdersListAdapter extends BaseAdapter implements View.OnClickListener{
	private Set<OrderInfoBean> list;
	private LayoutInflater inflater;

	/**
	 * One formatter is shared by all rows; SimpleDateFormat is not thread-safe, so it stays on the
	 * thread that calls getView.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private Context mContext;

	public MyOrdersListAdapter(Context context, Set<OrderInfoBean> list) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		mContext=context;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions index a fresh array copy of the set, so row order follows the set's iteration
		// order.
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
		fillInViewHolder(position, getViewHolder(convertView));
		return convertView;
	}

	private ViewHolder getViewHolder(View convertView) {
		return (ViewHolder) convertView.getTag();
	}

	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		OrderInfoBean model = (OrderInfoBean) getItem(position);
		// A null item leaves the row's previous contents in place.
		if (model != null) {
			viewHolder.tvOrderTotalPrice.setText(Html
					.fromHtml(getTotalPriceHtml(model)));
			viewHolder.tvOrderId.setText("订单编号："
					+ model.getOrderid());
			viewHolder.tvOrderCreateDatetime
					.setText("订单日期：" + dateFormat.format(model.getCreateDate()));
			fillState(viewHolder, model);
		}
	}

	private void fillPayTimeRange(ViewHolder viewHolder, OrderInfoBean model) {
		Date createDate = model.getCreateDate();
		// The deadline is the creation time plus 1000*3600*24 ms, i.e. 86,400,000 ms or 24 hours;
		// an order created at 10:00 gets a deadline of 10:00 the next day. The product fits in an
		// int before it is added to the long time.
		Date endDate = new Date(createDate.getTime()+1000*3600*24);
		String text="请于"+dateFormat.format(endDate)+
				"前完成支付;订单将为您保留24小时，祝您购物愉快。";
		viewHolder.tvPayTimeRange.setText(text);	
	}


	private String getTotalPriceHtml(OrderInfoBean model) {
		// The price is wrapped in a font tag so Html.fromHtml colours it, and the item count
		// follows in full-width parentheses.
		return "<html>订单总价：<font color=\"#fc685c\">" + model.getTotalPrice()+"元</font>（"+model.getOrderItemNum()+"件）</html>";
	}

	private void fillState(ViewHolder viewHolder, OrderInfoBean model) {
		String state = model.getState();
		// Hiding first means every state other than WAITFORPAY ends with the pay area hidden, even
		// on a recycled row that showed it before. An unknown state leaves the previous label
		// text.
		viewHolder.payLinearLayout.setVisibility(View.GONE);
		if (state.equals("WAITCONFIRM")) {
			viewHolder.tvOrderState.setText(R.string.my_orders_tabbar_waitconfirm);
		} else if (state.equals("DELIVERED")) {
			viewHolder.tvOrderState.setText(R.string.my_orders_tabbar_delivering);
		} else if (state.equals("RECEIVED")) {
			viewHolder.tvOrderState.setText(R.string.my_orders_tabbar_completed);
		} else if (state.equals("CANCELED")) {
			viewHolder.tvOrderState.setText(R.string.my_orders_tabbar_canceled);
		} else if(state.equals("WAITFORPAY")){
			viewHolder.tvOrderState.setText(R.string.my_orders_tabbar_waitforpay);
			fillPayTimeRange(viewHolder,model);
			viewHolder.payLinearLayout.setVisibility(View.VISIBLE);
			// The tag is the order bean; onClick acts on it only if it is a
			// ManagerCenter.PayOrders.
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
		viewHolder.tvOrderTotalPrice = (TextView) convertView
				.findViewById(R.id.tv_my_order_total_moner_simple);
		viewHolder.tvOrderId = (TextView) convertView
				.findViewById(R.id.tv_my_order_id_simple);
		viewHolder.tvOrderCreateDatetime = (TextView) convertView
				.findViewById(R.id.tv_my_order_creat_datatime_simple);
		viewHolder.tvOrderState = (TextView) convertView
				.findViewById(R.id.tv_my_order_state_simple);
		viewHolder.tvPayTimeRange = (TextView) convertView
				.findViewById(R.id.tv_my_order_pay_time_range);
		viewHolder.payNow=(Button) convertView.findViewById(R.id.my_order_items_pay_button);
		viewHolder.payLinearLayout=(LinearLayout) convertView.findViewById(R.id.my_order_items_pay_linearlayout);
		// The adapter handles the pay button clicks of every row.
		viewHolder.payNow.setOnClickListener(this);
		return viewHolder;
	}

	class ViewHolder {
		TextView tvOrderId;
		TextView tvOrderTotalPrice;
		TextView tvOrderCreateDatetime;
		TextView tvOrderState;
		TextView tvPayTimeRange;
		Button payNow;
		LinearLayout payLinearLayout;
	}

	@Override
	public void onClick(View arg0) {
		// Payment starts only when the tag is a PayOrders and the stored context is an Activity;
		// otherwise the click does nothing. The string passed to pay is the fully qualified name
		// of the activity class.
		if(arg0.getTag() instanceof ManagerCenter.PayOrders){
			ManagerCenter.PayOrders aliPay=(ManagerCenter.PayOrders) arg0.getTag();
			if(mContext instanceof Activity){
				aliPay.pay((Activity)mContext, "com.zennomex.activity.AliWap");
			}
		}	
	}
}
