/*
 * Shows past searches as list rows, each with the query text and the time of the search. getView
 * inflates a row through buildConvertView only when no recycled row is passed in; that row carries
 * a ViewHolder in its tag. fillInViewHolder writes the query and the formatted time into the
 * holder for the given position.
 */
package com.lanletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletia.R;
import com.evralin.bean.SearchHistoryItemBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class SearchHistoryListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SearchHistoryItemBean> list;
	/**
	 * One formatter is shared by all rows. It prints month-day and 24-hour time with no year,
	 * using the default locale and time zone.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");

	public SearchHistoryListAdapter(Context context,
			List<SearchHistoryItemBean> list) {
		super();
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list gives zero rows, so the other methods, which index the list directly, are
		// not called for it.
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

	private ViewHolder getViewHolder(View convertView) {
		return (ViewHolder) convertView.getTag();
	}

	private void fillInViewHolder(int position, ViewHolder viewHolder) {
		// Both text views are rewritten on every bind, so a recycled row never keeps the previous
		// entry's query or time.
		SearchHistoryItemBean model = list.get(position);
		viewHolder.tvQueryString.setText(model.getQueryString());
		viewHolder.tvSearchDateTime.setText(df.format(model
				.getSearchDateTime()));
	}

	private View buildConvertView() {
		View convertView = inflater.inflate(
				R.layout.list_item_search_history, null);
		ViewHolder viewHolder = buildViewHolder(convertView);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private ViewHolder buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tvQueryString = (TextView) convertView
				.findViewById(R.id.tv_query_string);
		viewHolder.tvSearchDateTime = (TextView) convertView
				.findViewById(R.id.tv_search_date_time);
		return viewHolder;
	}

	class ViewHolder {
		TextView tvQueryString;
		TextView tvSearchDateTime;
	}
}
