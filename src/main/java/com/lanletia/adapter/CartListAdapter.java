/*
 * Binds each shopping-cart entry to a row that shows its name, unit price, quantity, line total,
 * image and a selection checkbox, and lets the user change the quantity or the selection in place.
 * The adapter is itself the click and checked-change listener for every row, so it finds the entry
 * from the tag stored on the touched view, not from a captured position. Tapping the quantity
 * button opens the nested wheel dialog. Confirming there writes the new quantity into the
 * application-wide cart, redraws the list and posts the cart-changed notification, as toggling a
 * checkbox also does.
 */
package com.lanletia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.evralin.bean.BuyItemBean;
import com.evralin.tools.FormatUtil;
import com.evralin.util.NotificationCenter;
import com.evralin.view.GJImageView;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CartListAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Held by reference, so a toggled selection changes the same entry objects the caller holds.
	 */
	private List<BuyItemBean> list;
	private LayoutInflater inflater;
	private Context mcontext;
	
	public CartListAdapter(Context context, List<BuyItemBean> list){
		this.mcontext = context;
		this.list = list;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 第一次整理convertView
	 * @return
	 */
	private View buildConvertView() {
		// With a null root, the width and height attributes on the layout's root element are not
		// applied.
		View convertView = inflater.inflate(R.layout.list_item_cart, null);
		ViewHolder viewHolder = buildViewHolder(convertView);
		
		// The holder rides on the row's tag, so recycled rows skip the findViewById lookups.
		convertView. setTag(viewHolder);
		
		return convertView;
	}

	/**
	 * 连掉单个convertView内的资源，加入ViewHolder内
	 * @param convertView
	 * @return
	 */
	private ViewHolder buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.cart_product_name);
		
		viewHolder.tvProductPrice = (TextView) convertView.findViewById(R.id.cart_product_price);
		
		viewHolder.tvAmount = (Button) convertView.findViewById(R.id.cart_item_amount);
		// The adapter handles these clicks itself, and onClick reacts only to this button's id.
		viewHolder.tvAmount.setOnClickListener(this);
		
		viewHolder.imProductImage = (GJImageView) convertView.findViewById(R.id.product_image);
		viewHolder.imProductImage.setOnClickListener(this);
		
		viewHolder.tvTotalPrice = (TextView) convertView.findViewById(R.id.item_total_price);
		
		viewHolder.isChoosen = (CheckBox) convertView.findViewById(R.id.is_check);
		// The listener is attached once per row. Because rows are reused, it must read its entry
		// from the tag rather than capture one.
		viewHolder.isChoosen.setOnCheckedChangeListener(this);
		
		return viewHolder;
	}

	public View getView(int position, View convertView, ViewGroup container) {
		if(convertView == null){
			convertView = buildConvertView();
		}
		
		// Runs for new and recycled rows alike, so every visible field is rewritten from the entry
		// at this position.
		fillInViewHolder(position, getViewHolder(convertView));
		
		return convertView;
	}

	/**
	 * 从convertView上取出ViewHolder
	 * @param convertView
	 * @return
	 */
	private ViewHolder getViewHolder(View convertView) {
		return (ViewHolder) convertView.getTag();
	}

	/**
	 * 填充viewHolder
	 * @param position
	 * @param viewHolder
	 */
	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		BuyItemBean model = list.get(position);
		
		if(model != null){
			// onClick reads this tag to know which entry the quantity dialog edits.
			viewHolder.tvAmount.setTag(model);
			
			viewHolder.tvProductName.setText(model.getCartItem().getName());
			viewHolder.tvProductPrice.setText("¥"+FormatUtil.getFormatNum(model.getCartItem().getPrice().floatValue()));
			viewHolder.tvAmount.setText(model.getNumber().toString());
			// Only the first image path is shown. An entry with an empty path array would throw
			// here.
			viewHolder.imProductImage.loadImagePath(model.getImagePathList()[0]);
			// The image carries its position, which getBuyItemBeanbyPosition maps back into the
			// list.
			viewHolder.imProductImage.setTag(position);
			String format = mcontext.getString(R.string.txt_format_total_price);
			viewHolder.tvTotalPrice.setText(String.format(format, model.getFormatTotalPrice()));
			// The tag must be set before setChecked. On a recycled row, setChecked can fire
			// onCheckedChanged, which then has to update this row's entry and not the previous
			// occupant's.
			viewHolder.isChoosen.setTag(model);
			viewHolder.isChoosen.setChecked(model.isChoosen());
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cart_item_amount:
			// The clicked button is passed along so the dialog can read the current quantity from
			// its text.
			WheelDialog wheelDialog = new WheelDialog(mcontext, getBuyItemBeanbyView(view), view);
			wheelDialog.show();
			break;

		default:
			break;
		}
		
	}

	/**
	 * 通过View上获得购买项
	 * @param view 带有购买项tag的view
	 * @return
	 */
	private BuyItemBean getBuyItemBeanbyView(View view) {
		return (BuyItemBean) view.getTag();
	}

	/**
	 * 通过图片上的位置获得购买项
	 * @param view
	 * @return
	 */
	private BuyItemBean getBuyItemBeanbyPosition(View view){
		return list.get((Integer) view.getTag());
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		BuyItemBean modelBean = (BuyItemBean) buttonView.getTag();
		
		// The entry itself is changed here. The summary is recomputed by whoever listens for the
		// notification.
		modelBean.setChoosen(isChecked);
		
		changeSummary();
	}
	
	/**
	 * 通知购物车汇总更新
	 */
	private void changeSummary() {
		// Posted by name only, with no payload, so listeners re-read the cart themselves.
		NotificationCenter.defaultCenter().postNotification("buyCartChangedNotification");
	}

	/**
	 * 单个购买项的资源库
	 */
	class ViewHolder{
		
		TextView tvProductName;
		TextView tvProductPrice;
		Button tvAmount;
		TextView tvTotalPrice;
		GJImageView imProductImage;
		CheckBox isChoosen;
		View vItemContainer;
	}
	
	/**
	 * 数量调整dialog
	 *
	 */
	class WheelDialog extends Dialog{
		Context context;
		BuyItemBean bean;
		View v;
		Button cancel;
		Button confirm;
		
		
		public WheelDialog(Context context, BuyItemBean bean, View v) {
			super(context);
			this.context = context;
			this.bean = bean;
			this.v = v;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.number_wheel_dialog);
			
			cancel = (Button) findViewById(R.id.amount_cancel);
			
			confirm = (Button) findViewById(R.id.amount_confirm);
			
			final WheelView numberWheel = (WheelView) findViewById(R.id.wheeldialog);
			numberWheel.setVisibleItems(3);
			// Wheel values are the strings "0" to "99", so an item's index equals the quantity it
			// shows.
			String[] list = new String[100];
			for(int i = 0; i <= 99; i++){
				list[i] = i + "";
			}
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), list);
			numberWheel.setViewAdapter(adapter);
			
			// Starts at the current quantity, so a button reading 3 selects index 3. Non-numeric
			// text would throw NumberFormatException.
			numberWheel.setCurrentItem(Integer.parseInt(((Button)v).getText().toString()));
			
			cancel.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View view) {
					cancel();
				}
			});
			
			confirm.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View view) {
					// The index is the quantity because of how the values were built: picking the
					// fifth item gives 4.
					Integer newAmount = numberWheel.getCurrentItem();
					// Updates the shared cart first, then redraws the rows and signals the summary
					// from it, and only then closes the dialog.
					MyApplication.buyCart.changeNumberOfBuyItem(bean.getCartItem(), newAmount);
					notifyDataSetChanged();
					changeSummary();
					cancel();
				}
			});
		}
		
	}
	
}
