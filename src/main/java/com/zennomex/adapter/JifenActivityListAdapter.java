/*
 * Lists JifenActivityBean entries, each with an image, the credits it needs and a date line, and
 * recycles rows through a ViewHolder in the view's tag. Each row also carries the bean's id and
 * credits as keyed tags under -11 and -22, which can be read from the row with getTag(key). An
 * entry with an exchange time shows that date and hides its status label. Any other entry shows
 * its end date and a status coloured by getIsoverdue.
 */
package com.zennomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennomex.R;
import com.zennomex.view.GJImageView;
import com.evralin.bean.JifenActivityBean;

import java.util.List;

public class JifenActivityListAdapter extends BaseAdapter {

    private List<JifenActivityBean> list;
    private LayoutInflater inflater;
    private Context context;

    public JifenActivityListAdapter(Context ct, List<JifenActivityBean> list) {
        context = ct;
        this.list = list;
        // The context is kept so fillTextView can resolve colour resources.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (list != null) ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (list == null) ? null : list.get(position);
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

        // The holder is read after a possible build, so a freshly inflated row already has it in
        // its tag.
        fillInViewHolder(position, convertView, getViewHolder(convertView));

        return convertView;
    }

    private ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        return viewHolder;
    }

    private void fillInViewHolder(int position, View convertView, ViewHolder viewHolder) {
        // The list is not null-checked here; with a null list getCount returns 0, so getView is
        // not reached.
        JifenActivityBean bean = list.get(position);
        setTag(convertView, bean);
        fillTextView(viewHolder, bean);
        fillImageView(viewHolder, bean);
    }

    private void fillImageView(ViewHolder viewHolder, JifenActivityBean bean) {
        viewHolder.img_JifenActivity.loadImagePath(bean.getImagepath());
    }



    /**
     * Keyed tags are stored apart from the plain tag, so the ViewHolder stays in place. Android
     * rejects keys whose top eight bits are below 2; -11 and -22 have top bits 0xFF, so they are
     * accepted.
     */
    private void setTag(View convertView, JifenActivityBean bean) {
        convertView.setTag(-11, Integer.valueOf(bean.getId()));
        convertView.setTag(-22, Integer.valueOf(bean.getCredits()));
    }

    private void fillTextView(ViewHolder viewHolder, JifenActivityBean bean) {
        // The credit count gets a fixed suffix; for example, 200 becomes "200积分".
        viewHolder.text_jifenRequire.setText(bean.getCredits() + "积分");

        // A null exchange time marks an entry not yet exchanged.
        if (bean.getExchange_time() == null) {
            viewHolder.text_deadline.setText("截止日期" + "\n" + bean.getEnddate());
            // A recycled row may come from an exchanged entry, whose label was hidden.
            viewHolder.text_isoverdue.setVisibility(View.VISIBLE);

            // Open entries get the red label and expired ones the grey label, both set on every
            // fill so recycled rows are recoloured.
            if (!bean.getIsoverdue()) {
                viewHolder.text_isoverdue.setText("立即兑换");
                viewHolder.text_isoverdue.setTextColor(context.getResources().getColor(
                        R.color.text_red));
            } else {
                viewHolder.text_isoverdue.setText("已过期");
                viewHolder.text_isoverdue.setTextColor(context.getResources().getColor(
                        R.color.grey));
            }
        } else {
            // Keeps the first ten characters, such as the date part of a timestamp; a shorter
            // string throws StringIndexOutOfBoundsException.
            viewHolder.text_deadline.setText("兑换日期" + "\n"
                    + bean.getExchange_time().substring(0, 10));
            viewHolder.text_isoverdue.setVisibility(View.GONE);
        }

    }

    private View buildConvertView() {
        View convertView = this.inflater.inflate(R.layout.list_item_jifen_activity, null);
        ViewHolder viewHolder = buildViewHolder(convertView);
        convertView.setTag(viewHolder);
        return convertView;
    }

    private ViewHolder buildViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.img_JifenActivity = (GJImageView) convertView
                .findViewById(R.id.img_jifen_activity);
        viewHolder.img_JifenActivity.setRatio(2.00f);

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
