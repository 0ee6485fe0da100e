/*
 * Lists points-exchange activities. Each row shows an image, the points required, and either a
 * deadline with an exchange-or-expired label or the date the item was already exchanged. Rows are
 * reused, so every bind rewrites the text, colour and label visibility. Each bind also stores the
 * activity's id and credit cost on the row under two keyed tags, beside the holder tag.
 */
package com.lanletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletia.R;
import com.zennomex.view.GJImageView;
import com.evralin.bean.JifenActivityBean;

import java.util.List;

public class JifenActivityListAdapter extends BaseAdapter {

	private List<JifenActivityBean> list;
	private LayoutInflater inflater;
	private Context context;
	
	public JifenActivityListAdapter(Context ct, List<JifenActivityBean> list){
		this.context = ct;
		this.list = list;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		// A null list shows as empty.
		return list != null ? list.size():0;
	}

	public Object getItem(int position) {
		return list == null ? null:list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = buildConvertView();
		}
		fillInViewHolder(position, convertView, getViewHolder(convertView));
		return convertView;
	}

	private ViewHolder getViewHolder(View convertView) {
		return (ViewHolder) convertView.getTag();
	}

	private void fillInViewHolder(int position, View convertView, ViewHolder viewHolder) {
		final JifenActivityBean model = list.get(position);
		// Keyed tags leave the plain tag free for the ViewHolder. They are rewritten on each bind,
		// so a recycled row never keeps a previous activity's id or cost.
		setTag(convertView, model);
		fillTextView(viewHolder, model);
		fillImageView(viewHolder, model);
	}

	private void fillImageView(ViewHolder viewHolder, JifenActivityBean model) {
		viewHolder.img_JifenActivity.loadImagePath(model.getImagepath());
		
	}

	private void setTag(View convertView, JifenActivityBean model) {
		convertView.setTag(-11, model.getId());
		convertView.setTag(-22, model.getCredits());
	}

	private void fillTextView(ViewHolder viewHolder, JifenActivityBean model) {
		// A cost of 500 reads "500积分".
		viewHolder.text_jifenRequire.setText(model.getCredits()+"积分");
		
		// A null exchange time is the only test for an activity not yet exchanged.
		if(model.getExchange_time()==null)//没有兑换的
		{
			viewHolder.text_deadline.setText("截止日期\n"+model.getEnddate());
			// A recycled row may come from an exchanged item, whose label was hidden.
			viewHolder.text_isoverdue.setVisibility(View.VISIBLE);
			
			// An activity that is not overdue shows the red exchange prompt. An overdue one shows
			// a grey expired label.
			if(!model.getIsoverdue()){
				viewHolder.text_isoverdue.setText("立即兑换");
				viewHolder.text_isoverdue.setTextColor(context.getResources().getColor(R.color.text_red));
			} 
			else 
			{
				viewHolder.text_isoverdue.setText("已过期");
				viewHolder.text_isoverdue.setTextColor(context.getResources().getColor(R.color.grey));
			}
		}else{//已经兑换了的
			// Keeps the first ten characters of the exchange time as the date. A shorter string
			// would throw StringIndexOutOfBoundsException.
			viewHolder.text_deadline.setText("兑换日期\n"+model.getExchange_time().substring(0, 10));
			viewHolder.text_isoverdue.setVisibility(View.GONE);
		}
	}

	private View buildConvertView() {
		View convertView = inflater.inflate(R.layout.list_item_jifen_activity, null);
		ViewHolder viewHolder = buildViewHolder(convertView);
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	private ViewHolder buildViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.img_JifenActivity = (GJImageView) convertView.findViewById(R.id.img_jifen_activity);
		// The ratio is set once when the row is built, because it is the same for every activity.
		viewHolder.img_JifenActivity.setRatio(2f);
		viewHolder.text_deadline = (TextView) convertView.findViewById(R.id.text_deadline);
		viewHolder.text_jifenRequire = (TextView) convertView.findViewById(R.id.text_jiefenrequire);
		viewHolder.text_isoverdue = (TextView) convertView.findViewById(R.id.text_jifenexchange);
		return viewHolder;
	}

	class ViewHolder {
		GJImageView img_JifenActivity;
		TextView text_deadline;
		TextView text_jifenRequire;
		TextView text_isoverdue;
	}
}
