/*
 * Shows product search results as rows with an image, a name, prices and a buy-now button. Each
 * row is inflated once by buildConvertView, which caches its child views in a ViewHolder stored in
 * the tag and attaches a single click listener to the button. On each bind, fillInViewHolder puts
 * the current product into the button's tag, so the listener always acts on the product the row
 * shows now. A click records an analytics event, then adds a single-style product that is in stock
 * to the shared cart and plays a cart animation, or shows a toast otherwise.
 */
package com.lanletia.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.lanletia.view.FloatCartView;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.view.GJImageView;

import java.util.List;

public class SearchResultProductsListAdapter extends BaseAdapter {
	/**
	 * Goes in front of "AddToCart" in the analytics label, so "Search" gives "SearchAddToCart".
	 * The default empty prefix gives just "AddToCart".
	 */
	public String umengPrefix = "";

	private List<ProductBriefInfoBean> list;
	private LayoutInflater inflater;
	/**
	 * Kept so the click listener can build toasts and send analytics events.
	 */
	private Context context;

	public SearchResultProductsListAdapter(Context context,
			List<ProductBriefInfoBean> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = buildConvertView();
		}
		fillInViewHolder(position, getViewHolder(convertView));
		return convertView;
	}

	public void setUmentPrefix(String umentPrefix) {
		this.umengPrefix = umentPrefix;
	}

	private ViewHolder getViewHolder(View convertView) {
		return (ViewHolder) convertView.getTag();
	}

	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		ProductBriefInfoBean model = list.get(position);
		// The listener is attached only once per row, so the button tag is how it finds the
		// product after the row is recycled for another position.
		viewHolder.btnBuyNow.setTag(model);
		viewHolder.tvProductName.setText(model.getName());

		fillPrice(viewHolder, model);
		viewHolder.imgvProductImage.loadImagePath(model
				.getSmallImagePathAtIndex(0));
	}

	private void fillPrice(ViewHolder viewHolder, ProductBriefInfoBean model) {
		viewHolder.tvProductCurrentPrice.setText("¥"
				+ model.getPrice().toString());
		fillOriginalPrice(viewHolder, model);
	}

	private void fillOriginalPrice(ViewHolder viewHolder,
			ProductBriefInfoBean model) {
		if (model.getSpecial()) {
			viewHolder.tvProductOriginalPrice.setText("¥"
					+ model.getOriginalPrice().toString());
			viewHolder.tvProductOriginalPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.tvProductOriginalPrice.setVisibility(View.VISIBLE);
		} else {
			// A hidden state must be set explicitly, or a recycled row from a special product
			// would keep showing its struck-through price.
			viewHolder.tvProductOriginalPrice.setVisibility(View.GONE);
		}
	}

	private View buildConvertView() {
		View convertView = inflater.inflate(
				R.layout.list_item_search_result_product, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.imgvProductImage = (GJImageView) convertView
				.findViewById(R.id.imgv_product_image);
		viewHolder.tvProductName = (TextView) convertView
				.findViewById(R.id.tv_product_name);
		viewHolder.tvProductOriginalPrice = (TextView) convertView
				.findViewById(R.id.tv_product_original_price);
		viewHolder.tvProductCurrentPrice = (TextView) convertView
				.findViewById(R.id.tv_product_current_price);
		viewHolder.btnBuyNow = (ImageButton) convertView
				.findViewById(R.id.btn_buynow);
		// The anonymous listener captures this row's holder, which playAnimation uses to read the
		// button's screen position.
		viewHolder.btnBuyNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "addToCart",
						umengPrefix + "AddToCart");
				addToBuyCart(v);
			}

			private void playAnimation(View v) {

				// getLocationOnScreen overwrites both entries with the button's x and y on screen,
				// which become the animation's starting point.
				int[] location = { -1, -1 };
				viewHolder.btnBuyNow.getLocationOnScreen(location);
				int start_x = location[0];
				int start_y = location[1];

				FloatCartView.getView().playAnimation(start_x, start_y);
			}

			// Only single-style products can be added from the list. One with an inventory count
			// of zero gets a short out-of-stock toast. Otherwise one unit goes to the shared cart,
			// a toast confirms it, and the animation plays. Products with several styles get a
			// long, centred toast telling the user to choose on the detail page.
			private void addToBuyCart(View v) {
				ProductBriefInfoBean productBriefInfoBean = (ProductBriefInfoBean) v
						.getTag();
				if (productBriefInfoBean.isSingleStyleProduct()) {

					if (productBriefInfoBean.getInventorycount() == 0) {
						Toast.makeText(context, "sorry,没有货了", Toast.LENGTH_SHORT)
								.show();
					} else {
						MyApplication.buyCart.addToBuyCart(productBriefInfoBean);
						Toast.makeText(context, "成功加入1件到购物车", Toast.LENGTH_SHORT)
								.show();
						playAnimation(v);
					}

				} else {
					Toast toast = Toast.makeText(context, "当前商品需要进入详情页面进行选择操作",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		convertView.setTag(viewHolder);
		return convertView;
	}

	class ViewHolder {
		GJImageView imgvProductImage;
		TextView tvProductName;
		TextView tvProductOriginalPrice;
		TextView tvProductCurrentPrice;
		ImageButton btnBuyNow;
	}
}
