/*
 * Shows a product's variant options in a bottom popup and turns the user's choice into a cart
 * entry. The constructor binds the views, fills them from the brief product info, then asks
 * PythonService for the product's variants. Only when that request succeeds are `properties`, the
 * list adapter and the PopupWindow created, so `properties` and `window` stay null until then.
 * Each property row's grid signals a change by a local broadcast on ACTION_NOTIFI_VIEW; the
 * adapter's receiver then redraws the rows and updates the header from the checked variant. The
 * receiver is dropped when the anchor view leaves its window.
 */
package com.lanletia.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.zennomex.view.ProductPropertyGridView;
import com.lanletia.view.ProductPropertyGridView.PropertyAdapter;
import com.lanletia.web.ProductProperties;
import com.lanletia.web.ProductProperties.PropertyInfo;
import com.lanletia.web.ProductProperties.VariantValues;
import com.lanletia.web.PythonService;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.view.GJImageView;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

public class ChoosePropertyWindow {
	/**
	 * Built in initProperty, so it is null until the variants arrive; isShowing returns false in
	 * that state.
	 */
	private PopupWindow window;
	private View windowView;
	private ListView propertyListView;
	private PopupWindow.OnDismissListener mListener;
	private Activity context;
	private ListViewAdapter adapter;
	private ProductProperties properties;
	private ProductBriefInfoBean infoBean;
	private GJImageView imageView;
	private TextView totalPrice, productName, productNum;
	private View anchorView;
		
	/**
	 * init must run before fillItems, which writes into the views it binds; getProductPrefs goes
	 * last since its result arrives later through a callback.
	 */
	public ChoosePropertyWindow(Activity context, View anchorView, ProductBriefInfoBean infoBean, PopupWindow.OnDismissListener listener){
		this.anchorView = anchorView;
		windowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choose_product_property_window, null);
		this.infoBean = infoBean;
		this.context = context;
		this.mListener = listener;
		init();
		fillItems();
		getProductPrefs();
	}
	
	private void init(){
		propertyListView = (ListView) windowView.findViewById(R.id.listview);
		totalPrice = (TextView) windowView.findViewById(R.id.price);
		imageView = (GJImageView) windowView.findViewById(R.id.productImg);
		productName = (TextView) windowView.findViewById(R.id.productName);
		productNum = (TextView) windowView.findViewById(R.id.tvProductNumber);
	}
	
	/**
	 * Runs from the web callback, after `properties` has been set, so the adapter is given the
	 * loaded variants.
	 */
	private void initProperty(){
		adapter = new ListViewAdapter(context, properties);
		propertyListView.setAdapter(adapter);
		// The screen's window goes at its destroy, and the adapter's receiver with it.
		anchorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				adapter.removeReveiver();
			}
		});
		
		// The popup fills the width and takes two thirds of the screen height: a 1920 px tall
		// display gives a 1280 px window. The final `true` makes the popup focusable.
		int height = context.getWindowManager().getDefaultDisplay().getHeight();
		// 创建PopupWindow对象，指定宽度、高度和背景
		window = new PopupWindow(windowView, ViewGroup.LayoutParams.FILL_PARENT, height * 2 / 3, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOnDismissListener(mListener);
		window.setAnimationStyle(R.style.propertyWindowShowStyle);
	}
	
	private void fillItems(){
		// With no brief info, the header keeps whatever the layout defines.
		if(infoBean != null){
			imageView.loadImagePath(infoBean.getSmallImagePathAtIndex(0));
			imageView.setStubImage(R.drawable.default_60_60);
			productName.setText(infoBean.getName());
			totalPrice.setText("¥" + infoBean.getPrice());
		}
	}
	
	public void showWindow(){
		// A null `properties` means the variant request has not succeeded yet, so the user gets a
		// wait message instead of a popup.
		if(properties == null)
			Toast.makeText(context, "正在获取数据，请稍候！", Toast.LENGTH_SHORT).show();
		else
			window.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
	}
	
	private void getProductPrefs(){
		new PythonService().getProductVariants(infoBean.getId(), new BaseWebservice.OnReceiveWebserviceDataListener() {
			
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				// A failed result is dropped and `properties` stays null, so showWindow keeps
				// showing the wait message.
				if(wsResult.isSuccess()){
					properties = (ProductProperties) wsResult.getResult();
					initProperty();
				}
			}
		});
	}
	
	public boolean isShowing(){
		return window == null ? false : window.isShowing();
	}

	/**
	 * Returns true only when variants are loaded, every property is chosen, and the checked
	 * variant has at least `num` items. For example, with an inventory of 5, asking for 6 shows
	 * the out-of-stock toast, leaves the count text as it was and returns false.
	 */
	public boolean setWindowProductNum(int num) {
		boolean isSuccess = false;
		if(properties == null)
			showCenterToast("请选择商品属性");
		else if(!properties.isProductChoosenProperly())
			showCenterToast("请先选择商品属性");
		else {
			VariantValues values = properties.getVariantByCheckedItems();
			// A checked combination with no matching variant also ends in the out-of-stock
			// message.
			if(values != null && values.getInventorycount() >= num){
				productNum.setText("" + num);
				changeShowingInfoWithChecked();
				isSuccess = true;
			}else
				showCenterToast("库存不足了");
		}
		return isSuccess;
	}
	
	private void showCenterToast(String str){
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Lists one row per product property, each row holding a grid of that property's values. The
	 * grid adapter built for a row is kept in gridviewAdapters at the row's position.
	 */
	public class ListViewAdapter extends BaseAdapter{

		
		public static final String RECEIVER_NAME = "propertyName";
		public static final String RECEIVER_VALUE = "propertyValue";
		public static final String ACTION_NOTIFI_VIEW = "notifyDataSets";
		private Context mContext;
		private ProductProperties productProperties;
		private LayoutInflater mInflater;
		private PropertyAdapter[] gridviewAdapters;
		private BroadcastReceiver myReceiver;
		
		public ListViewAdapter(Context context, ProductProperties properties) {
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.productProperties = properties;
			this.mContext = context;
			// The array is sized to the same count that getCount returns, so every position passed
			// to fillItems is in range. When `properties` is null the array stays null, but
			// getCount then returns 0, so no row is built.
			if(properties != null)
				gridviewAdapters = new PropertyAdapter[properties.getPropertyCount()];
			// The receiver stays registered until removeReveiver is called, when the screen's
			// window goes.
			registerRevicever();
		}

		@Override
		public int getCount() {
			return productProperties == null ? 0 : productProperties.getPropertyCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its holder, but fillItems still gives it a fresh grid adapter
			// for the new position.
			if(convertView == null)
				convertView = buildView();
			fillItems(position, (ViewHolder)convertView.getTag());
			return convertView;
		}
		
		private View buildView(){
			View view = mInflater.inflate(R.layout.list_item_choose_property, null);
			ViewHolder holder = new ViewHolder();
			holder.gridView = (ProductPropertyGridView) view.findViewById(R.id.propertyGridView);
			holder.propertyName = (TextView) view.findViewById(R.id.propertyName);
			view.setTag(holder);
			return view;
		}
		
		private void fillItems(int position, ViewHolder holder){
			// Each bind replaces the stored adapter for this position, so the array holds the
			// adapters of the rows drawn most recently.
			PropertyAdapter adapter = new PropertyAdapter(mContext, position, productProperties);
			gridviewAdapters[position] = adapter;
			holder.gridView.setAdapter(adapter);
			PropertyInfo info = productProperties.getPropertyInfoAtIndex(position);
			if(info != null){
				// The property name goes into the format string from the property_name resource.
				String format = mContext.getResources().getString(R.string.property_name);
				holder.propertyName.setText(String.format(format, info.getPropertyName()));
			}
		}
		
		private void registerRevicever(){
			myReceiver = new RefreshReceiver();
			// LocalBroadcastManager delivers only within this process. The registration uses the
			// adapter's context, so removeReveiver must use the same one.
			LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, new IntentFilter(ACTION_NOTIFI_VIEW));
		}
		
		public void removeReveiver(){
			if(myReceiver != null)
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
		}
		
		class ViewHolder{
			ProductPropertyGridView gridView;
			TextView propertyName;
		}
		
		class RefreshReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				// Redrawing rebuilds every row with a new grid adapter, so the grids show the new
				// checked state; the header then follows the chosen variant.
				notifyDataSetChanged();
				changeShowingInfoWithChecked();
			}
			
		}
	}

	/**
	 * Only the name and image follow the variant here; the price label keeps the value set from
	 * the brief info.
	 */
	private void changeShowingInfoWithChecked() {
		VariantValues values = properties.getVariantByCheckedItems();
		if(values != null){
			productName.setText(values.getProduct_name());
			imageView.loadImagePath(values.getImagePath());
		}
	}

	/**
	 * Returns null when the checked items match no variant.
	 */
	public ProductBriefInfoBean getCheckedInfoBean() {
		VariantValues values = properties.getVariantByCheckedItems();
		return values == null ? null : createProduct(values);
	}
	
	private ProductBriefInfoBean createProduct(VariantValues values){
		ProductBriefInfoBean bean = null;
		try {
			// The clone keeps every field of the brief info, and the next lines overwrite the
			// variant-specific ones: price, id, inventory, name and image. If cloning throws, the
			// stack trace is printed and null is returned.
			bean = (ProductBriefInfoBean) infoBean.clone();
			bean.setPrice(values.getPrice());
			bean.setId(values.getProduct_id());
			bean.setInventorycount(values.getInventorycount());
			bean.setName(values.getProduct_name());
			bean.setImagepath(values.getImagePath());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Checks only that the variant has any stock at all; the count is checked against inventory in
	 * setWindowProductNum.
	 */
	public boolean addToCart() {
		VariantValues values = properties.getVariantByCheckedItems();
		boolean success = false;
		if(values == null)
			showCenterToast("请先选择好商品属性");
		else if(values.getInventorycount() <= 0)
			showCenterToast("没有库存了");
		else {
			// The count to add is read back from the label set by setWindowProductNum. For
			// example, "3" adds three items, then the label resets to "1" and the toast reports 3.
			int temp = Integer.parseInt(productNum.getText().toString());
			MyApplication.buyCart.addToBuyCart(createProduct(values), temp);
			productNum.setText("1");
			Toast.makeText(context, "成功加入" + temp + "件到购物车", Toast.LENGTH_SHORT).show();
			success = true;
		}
		return success;
	}
	
}
