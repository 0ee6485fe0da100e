/*
 * Feeds product summaries into a grid where each cell shows an image, a name, the current price
 * and, for special items, the crossed-out original price. getView inflates a cell only when no
 * recycled view is given and attaches a ViewHolder as its tag. Every call then reads that holder
 * back and fills it from the product at the position. Cells are reused, so fillInPrice sets the
 * original-price visibility in both branches; otherwise a cell last used for a special item would
 * keep showing a stale price.
 */
package com.zennomex.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennomex.R;
import com.zennomex.view.GJImageView;
import com.evralin.bean.ProductBriefInfoBean;

import java.util.List;

public class ProductsGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ProductBriefInfoBean> list;

	public ProductsGridAdapter(Context context,
			List<ProductBriefInfoBean> productsList) {
		super();
		this.list = productsList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.list != null ? this.list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// This reads the list directly, so it expects a non-null list and a position in
		// 0..getCount()-1.
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.bulidConvertView();
		}
		
		ViewHolder viewHolder = this.getViewHolder(convertView);
		this.fillInViewHolder(position, viewHolder);
		
		return convertView;
	}
	
	private ViewHolder getViewHolder(View convertView) {
		return (ViewHolder) convertView.getTag();
	}
	
	private View bulidConvertView() {
		View convertView = inflater.inflate(R.layout.product_classify_gridview, null);
		
		ViewHolder viewHolder = this.buildViewHolder(convertView);
		convertView.setTag(viewHolder);
		
		return convertView;
	}
	
	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		ProductBriefInfoBean model = this.list.get(position);
		
		viewHolder.tvProductName.setText(model.getName());
		this.fillInPrice(viewHolder, model);
		// Loads the image path at index 0 from getMidImagePathAtIndex.
		viewHolder.imgvProductImage.loadImagePath( model.getMidImagePathAtIndex(0) );
	}
	
	private void fillInPrice(ViewHolder viewHolder, ProductBriefInfoBean model) {
		if ( model.getSpecial() ) {
			viewHolder.tvProductOriginalPrice.setText("¥"+model.getOriginalPrice());
			// Strike-through marks the pre-special price. For example, an original of 99 and a
			// price of 79 show "¥99" struck through beside "¥79".
			viewHolder.tvProductOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.tvProductOriginalPrice.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvProductOriginalPrice.setVisibility(View.GONE);
		}
		
		viewHolder.tvProductCurrentPrice.setText("¥"+model.getPrice());
	}
	
	private ViewHolder buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.imgvProductImage = (GJImageView) convertView.findViewById(R.id.gridview_image);
		// The ratio is set once when the holder is built, not on each fill, because a recycled
		// cell keeps the same image view.
		viewHolder.imgvProductImage.setRatio(1f);
		viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.gridview_title);
		viewHolder.tvProductOriginalPrice = (TextView) convertView.findViewById(R.id.gridView_original_price);
		viewHolder.tvProductCurrentPrice = (TextView) convertView.findViewById(R.id.gridView_price);
		
		return viewHolder;
	}
	
	class ViewHolder {
		GJImageView imgvProductImage;
		TextView tvProductName, tvProductCurrentPrice, tvProductOriginalPrice;
	}
}
