/*
 * Shows notice titles as list rows, inflating a row only when none is offered for reuse and
 * caching its title view in a holder tag. Only the title of each NoticeBean is written when a row
 * is bound.
 */
package com.zennomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennomex.R;
import com.evralin.bean.NoticeBean;

import java.util.List;

public class NewInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<NoticeBean> newNoticeList;
	private Context context;
	public NewInfoAdapter(Context context, List<NoticeBean> newNoticeBeans) {
		this.context=context;
		this.newNoticeList=newNoticeBeans;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never reached while it is null.
		return newNoticeList == null ? 0 : newNoticeList.size() ;
	}

	@Override
	public Object getItem(int position) {
		return newNoticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = buildConvertView();
		}
		fillInViewHolder(position, convertView);
		return convertView;
	}

	private void fillInViewHolder(int position, View view) {
		NoticeBean bean=newNoticeList.get(position);
		// The holder comes from the tag set in buildConvertView, so every row must have been built
		// there.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.title.setText(bean.getNoticeTitle());
		
	}

	/**
	 * Inflating with a null parent means the row root's layout parameters are not resolved against
	 * a parent.
	 */
	private View buildConvertView() {View view = inflater.inflate(R.layout.list_item_new_info, null);
		ViewHolder viewHolder = getViewHolder(view);
		view.setTag(viewHolder);
		return view;
	}
	
	private ViewHolder getViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) convertView.findViewById(R.id.tv_item_info_title);
		return holder;
	}
	
	class ViewHolder{
		TextView title;
	}
}
