/*
 * Shows saved searches as rows, each with the query text and the time of the search. getView
 * inflates a row only when none is recycled and tags it with a ViewHolder holding its two text
 * views. It then reads that tag and fills it from the entry at the position. The list is held by
 * reference, so edits to it appear after notifyDataSetChanged.
 */
package com.zennomex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennomex.R;
import com.evralin.bean.SearchHistoryItemBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class SearchHistoryListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<SearchHistoryItemBean> list;
	
	/**
	 * Formats times as month-day hour:minute with no year, in the default time zone, so 5 March at
	 * 14:07 becomes "03-05 14:07". The annotation silences lint's warning about the implicit
	 * default locale. One instance is reused for every row.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");//设置日期格式
	
	public SearchHistoryListAdapter(Context context, List<SearchHistoryItemBean> list) {
		super();
		this.list = list;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so getView is not asked for any.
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
		if( convertView == null ) {
			convertView = this.buildConvertView();
		}
	
		ViewHolder viewHolder = this.getViewHolder(convertView);
		this.fillInViewHolder(position, viewHolder);
		
		return convertView;
	}
	
	private ViewHolder getViewHolder(View convertView) {
		return (ViewHolder) convertView.getTag();
	}
	
	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		SearchHistoryItemBean model = this.list.get(position);
		
		viewHolder.tvQueryString.setText( model.getQueryString() );
		// DateFormat.format accepts a Date or a Number of milliseconds and throws
		// IllegalArgumentException for other types.
		viewHolder.tvSearchDateTime.setText( df.format( model.getSearchDateTime() ) );
	}
	
	private View buildConvertView() {
		View convertView = inflater.inflate(R.layout.list_item_search_history, null);
		
		ViewHolder viewHolder = buildViewHolder(convertView);
		convertView.setTag(viewHolder);
		
		return convertView;
	}
	
	private ViewHolder buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.tvQueryString = (TextView)convertView.findViewById(R.id.tv_query_string);
		viewHolder.tvSearchDateTime = (TextView)convertView.findViewById(R.id.tv_search_date_time);
		
		return viewHolder;
	}
	
	class ViewHolder {
		TextView tvQueryString, tvSearchDateTime;
	}
}
