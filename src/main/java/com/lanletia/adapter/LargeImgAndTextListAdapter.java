/*
 * Shows product sets as rows of a titled image whose ratio is fixed for the whole adapter. The
 * ratio also picks the placeholder: exactly 1 gets a square loading image, and any other value
 * gets a wide default.
 */
package com.lanletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletia.R;
import com.lanletia.web.ProductSetBean;
import com.evralin.view.GJImageView;

import java.util.List;

/**
 * 大图片加文字的方式界面
 *
 */
public class LargeImgAndTextListAdapter extends BaseAdapter{
	private List<ProductSetBean> list;
	private float ratio;
	private LayoutInflater inflater;

	public LargeImgAndTextListAdapter(Context context, List<ProductSetBean> list) {
		// The float cast makes the default 8/3 ≈ 2.667. Integer division would give 2.
		this(context, list, (float) 8 / 3);
	}
	
	public LargeImgAndTextListAdapter(Context context, List<ProductSetBean> list, float ratio) {
		super();
		this.list = list;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ratio = ratio;
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int postion) {
		return list != null ? list.get(postion) : null;
	}

	public long getItemId(int postion) {
		return postion;
	}

	public View getView(int position, View convertView, ViewGroup container) {
		// A fresh holder is made on every call but used only when a new row is inflated. Recycled
		// rows reuse the holder from their tag.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = buildConvertView(viewHolder);
		}
		fillInViewHolder(position, getViewHolder(convertView));
		return convertView;
	}

	private ViewHolder getViewHolder(View convertView) {
		return (ViewHolder) convertView.getTag();
	}

	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		ProductSetBean setBean = list.get(position);
		
		// The placeholder and forced loading are applied before the path is set, so each bind
		// starts from the stub.
		setDefaultImageWithoutImageUrl(viewHolder);
		
		viewHolder.promotionTitle.setText(setBean.getName());
		
		viewHolder.promotionImageView.loadImagePath(setBean.getImage());
	}

	private View buildConvertView(ViewHolder viewHolder) {
		View convertView = inflater.inflate(R.layout.promotion_list_item, null);
		viewHolder.promotionImageView = (GJImageView) convertView.findViewById(R.id.promotionImage);
		// Applied once per row, since the ratio does not change for the adapter's lifetime.
		viewHolder.promotionImageView.setRatio(ratio);
		viewHolder.promotionTitle = (TextView) convertView.findViewById(R.id.promotiontitle);
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	private void setDefaultImageWithoutImageUrl(ViewHolder viewHolder){
		// Exact float comparison: only a ratio of exactly 1 matches, and the 8/3 default goes to
		// the wide stub.
		if (ratio == 1) {
			viewHolder.promotionImageView.setStubImage(R.drawable.loading_144_144);
		} else {
			viewHolder.promotionImageView.setStubImage(R.drawable.default_480_200);
		}
		viewHolder.promotionImageView.setForceAutoLoadImage(true);
	}
	
	private class ViewHolder{
		GJImageView promotionImageView;
		TextView promotionTitle;
	}
}
