package com.lanletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletia.R;
import com.evralin.bean.NoticeBean;

import java.util.List;

public class NewInfoAdapter extends BaseAdapter{
	class ViewHolder {
		TextView title;
	}
	private Context context;
	private List<NoticeBean> newNoticeList;
	private LayoutInflater inflater;
	
	public NewInfoAdapter(Context context,List<NoticeBean> newNoticeBeans) {
		this.context = context;
		newNoticeList = newNoticeBeans;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return newNoticeList ==null?0:newNoticeList.size();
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
		if (convertView==null) {
			convertView = buildConvertView();
		}
		fillInViewHolder(position,convertView);
		return convertView;
	}

	private void fillInViewHolder(int position,View view) {
		NoticeBean bean = newNoticeList.get(position);
		// The holder comes from the tag set in buildConvertView, so every row passed here must
		// have been built by this adapter.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.title.setText(bean.getNoticeTitle());
	}

	private View buildConvertView() {
		View convertView = inflater.inflate(R.layout.list_item_new_info, null);
		ViewHolder viewHolder = getViewHolder(convertView);
		convertView.setTag(viewHolder);
		return convertView;
	}
	/**
	 * Creates a new holder from the inflated row rather than reading an existing tag.
	 */
	private ViewHolder getViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) convertView.findViewById(R.id.tv_item_info_title);
		return holder;
	}
	
	
}
