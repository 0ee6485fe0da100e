/*
 * Shows brief product records as grid cells with an image, a name, a current price and, for
 * special products only, a struck-through original price. New cells are inflated by
 * bulidConvertView, which caches their child views in a ViewHolder kept in the cell's tag. getView
 * then takes the holder back from the tag and fills it from the product at that position, so
 * recycled cells skip the view lookups.
 */
package com.lanletia.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletia.R;
import com.zennomex.view.GJImageView;
import com.evralin.bean.ProductBriefInfoBean;

import java.util.List;

public class ProductsGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ProductBriefInfoBean> list;

	public ProductsGridAdapter(Context context,
			List<ProductBriefInfoBean> productsList) {
		list = productsList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list gives zero cells. getItem and the fill methods do not check for null, so
		// they are only reached when the count is above zero.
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
			convertView = bulidConvertView();
		}
		fillInViewHolder(position, getViewHolder(convertView));
		return convertView;
	}

	private ViewHolder getViewHolder(View convertView) {
		return (ViewHolder) convertView.getTag();
	}

	private View bulidConvertView() {
		View convertView = inflater.inflate(
				R.layout.product_classify_gridview, null);
		ViewHolder viewHolder = buildViewHolder(convertView);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		ProductBriefInfoBean model = list.get(position);
		viewHolder.tvProductName.setText(model.getName());
		fillInPrice(viewHolder, model);
		// Only the first medium image path is shown; other images at later indexes are ignored
		// here.
		viewHolder.imgvProductImage.loadImagePath(model
				.getMidImagePathAtIndex(0));
	}

	/**
	 * Special products show "¥" plus the original price with strike-through above the current
	 * price, for example ¥99 over ¥79.
	 */
	private void fillInPrice(ViewHolder viewHolder, ProductBriefInfoBean model) {
		if (model.getSpecial()) {
			viewHolder.tvProductOriginalPrice.setText("¥"
					+ model.getOriginalPrice());
			viewHolder.tvProductOriginalPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.tvProductOriginalPrice.setVisibility(View.VISIBLE);
		} else {
			// Recycled cells may still show a special product's original price, so it must be
			// hidden again for a normal product.
			viewHolder.tvProductOriginalPrice.setVisibility(View.GONE);
		}
		viewHolder.tvProductCurrentPrice.setText("¥" + model.getPrice());
	}

	private ViewHolder buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imgvProductImage = (GJImageView) convertView
				.findViewById(R.id.gridview_image);
		// Ratio is set once when the holder is built, so recycled cells keep it without setting it
		// again.
		viewHolder.imgvProductImage.setRatio(1);
		viewHolder.tvProductName = (TextView) convertView
				.findViewById(R.id.gridview_title);
		viewHolder.tvProductOriginalPrice = (TextView) convertView
				.findViewById(R.id.gridView_original_price);
		viewHolder.tvProductCurrentPrice = (TextView) convertView
				.findViewById(R.id.gridView_price);
		return viewHolder;
	}

	class ViewHolder {
		GJImageView imgvProductImage;
		TextView tvProductName;
		TextView tvProductOriginalPrice;
		TextView tvProductCurrentPrice;
	}
}
