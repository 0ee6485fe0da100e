/*
 * Lists search-result products, each row with an image, a name, prices and a buy-now button.
 * buildConvertView wires the button's click listener once per inflated row. Each fill stores the
 * current product as the button's tag, so the reused listener acts on whichever product the row
 * now shows. A click records an analytics event labelled with umengPrefix. It then either adds one
 * unit to MyApplication.buyCart and plays an animation from the button, or shows a toast saying
 * why nothing was added.
 */
package com.zennomex.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.util.ToastUtils;
import com.zennomex.view.FloatCartView;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.view.GJImageView;

import java.util.List;

public class SearchResultProductsListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;
	private List<ProductBriefInfoBean> list;

	public SearchResultProductsListAdapter(Context context,
			List<ProductBriefInfoBean> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.list != null ? this.list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.buildConvertView();
		}

		ViewHolder viewHolder = this.getViewHolder(convertView);
		this.fillInViewHolder(position, viewHolder);

		return convertView;
	}

	// 在友盟记数的时候按照一定的规则区分列表
	public String umengPrefix = "";

	/**
	 * 设置列表前缀，用于友盟记数
	 */
	public void setUmentPrefix(String prefix) {
		// The prefix is read at click time, so changing it also relabels events from rows that
		// were already built.
		this.umengPrefix = prefix;
	}

	private ViewHolder getViewHolder(View convertView) {
		return (ViewHolder) convertView.getTag();
	}

	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		ProductBriefInfoBean model = this.list.get(position);

		// This tag must be refreshed on every fill, because the click listener finds its product
		// only through this tag and not through a position.
		viewHolder.btnBuyNow.setTag(model);
		viewHolder.tvProductName.setText(model.getName());
		this.fillPrice(viewHolder, model);
		viewHolder.imgvProductImage.loadImagePath( model.getSmallImagePathAtIndex(0) );
	}

	private void fillPrice(ViewHolder viewHolder, ProductBriefInfoBean model) {
		viewHolder.tvProductCurrentPrice.setText("¥"
				+ model.getPrice().toString());
		this.fillOriginalPrice(viewHolder, model);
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
			// Hidden in the non-special branch so that a recycled row does not keep an earlier
			// item's original price.
			viewHolder.tvProductOriginalPrice.setVisibility(View.GONE);
		}
	}

	private View buildConvertView() {
		View convertView = inflater.inflate(
				R.layout.list_item_search_result_product, null);

		ViewHolder viewHolder = new ViewHolder();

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
		// The listener outlives any single position because the row is recycled, which is why it
		// reads the product from the clicked view's tag.
		viewHolder.btnBuyNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label is the prefix plus "AddToCart". A prefix of "search" gives
				// "searchAddToCart", and the default empty prefix gives just "AddToCart".
				MobclickAgent.onEvent(context, "addToCart", umengPrefix
						+ "AddToCart");
				addToBuyCart(v);
			}

			private void playAnimation(View v) {
				// start_x,start_y为加入按钮所在屏幕上的位置
				int start_x = -1;
				int start_y = -1;
				int[] location = { -1, -1 };
				// getLocationOnScreen overwrites both array entries with the button's screen x and
				// y, and these become the animation's starting point.
				viewHolder.btnBuyNow.getLocationOnScreen(location);
				start_x = location[0];
				start_y = location[1];
				FloatCartView.getView().playAnimation(start_x, start_y);
			}

			private void addToBuyCart(View v) {
				ProductBriefInfoBean productBriefInfoBean = (ProductBriefInfoBean) v
						.getTag();
				if (productBriefInfoBean.isSingleStyleProduct()) {
					// Only a count of exactly 0 stops the add. Any other count adds one unit,
					// shows a success toast and plays the animation.
					if (productBriefInfoBean.getInventorycount() == 0) {
						Toast.makeText(context, "sorry,没有货了", Toast.LENGTH_SHORT)
								.show();
					} else {
						MyApplication.buyCart.addToBuyCart(productBriefInfoBean);
						ToastUtils.toastShow("成功加入1件到购物车", false);
						playAnimation(v);
					}
				} else {
					// A product that is not single-style is not added here; the toast tells the
					// user to choose on the detail page instead.
					ToastUtils.toastShow("当前商品需要进入详情页面进行选择操作", true);
				}
			}
		});
		convertView.setTag(viewHolder);

		return convertView;
	}

	class ViewHolder {
		GJImageView imgvProductImage;
		ImageButton btnBuyNow;
		TextView tvProductName, tvProductCurrentPrice, tvProductOriginalPrice;
	}
}
