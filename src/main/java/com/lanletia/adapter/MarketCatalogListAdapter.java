/*
 * Shows product categories from a list. Top-level entries, those with parent id 0, show an image,
 * name and description. Child entries show only their name, with extra vertical padding. Because
 * rows are recycled between both kinds, each branch sets visibility and padding explicitly.
 */
package com.lanletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletia.R;
import com.evralin.bean.ProductTypeBean;
import com.evralin.view.GJImageView;

import java.util.List;

public class MarketCatalogListAdapter extends BaseAdapter {
	
	private List<ProductTypeBean> list;
	private LayoutInflater inflater;

	public MarketCatalogListAdapter(Context context, List<ProductTypeBean> list) {
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		// A null list shows as empty.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup container) {
		if(convertView == null){
			convertView = builiConvertView();
		}
		fillInViewHolder(position, getViewHolder(convertView));
		return convertView;
	}
	
	private ViewHolder getViewHolder(View convertView){
		return (ViewHolder) convertView.getTag();
	}
	
	private void fillInViewHolder(int position, ViewHolder viewHolder){
		ProductTypeBean productTypeBean = list.get(position);
		viewHolder.tvCatalogEntryName.setText(productTypeBean.getName());
		viewHolder.tvCatalogEntryDescritption.setText(productTypeBean.getNote());
		// A non-zero parent id marks a child category. Its image and description are hidden, and
		// its name gets 10 pixels of padding above and below.
		if(productTypeBean.getParentid()!=0)
		{
			viewHolder.imgvCatalogEntryImage.setVisibility(View.GONE);
			viewHolder.tvCatalogEntryDescritption.setVisibility(View.GONE);
			viewHolder.tvCatalogEntryName.setPadding(0,10,0,10);
		}
		else
		{	
			// Top-level entries force their image to load before the path is set. A row recycled
			// from a child entry gets its image, description and the layout's zero padding back.
			viewHolder.imgvCatalogEntryImage.setVisibility(View.VISIBLE);
			viewHolder.tvCatalogEntryDescritption.setVisibility(View.VISIBLE);
			viewHolder.tvCatalogEntryName.setPadding(0,0,0,0);
			viewHolder.imgvCatalogEntryImage.setForceAutoLoadImage(true);
			viewHolder.imgvCatalogEntryImage.loadImagePath(productTypeBean.getImagepath());
		}	
	}
	
	private View builiConvertView() {
		View convertView = inflater.inflate(R.layout.list_item_market_catalog, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imgvCatalogEntryImage = (GJImageView) convertView.findViewById(R.id.imgv_catalog_entry_image);
		viewHolder.tvCatalogEntryName = (TextView) convertView.findViewById(R.id.tv_catalog_entry_name);
		viewHolder.tvCatalogEntryDescritption = (TextView) convertView.findViewById(R.id.tv_catalog_entry_description);
		// The holder is stored on the row so recycled rows skip the view lookups.
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	/**
	 * 单个分类项的资源库
	 */
	class ViewHolder{
		GJImageView imgvCatalogEntryImage;
		TextView tvCatalogEntryName;
		TextView tvCatalogEntryDescritption;
	}
}
