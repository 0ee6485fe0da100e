/*
 * Shows ProductSetBean entries as a large image with a name, using one image ratio for every row.
 * The two-argument constructor uses 16/6 as the ratio. The ratio also chooses the placeholder:
 * exactly 1.0 gives the square loading image, and any other value gives the wide default. Rows are
 * inflated once and recycled through a ViewHolder kept in the tag.
 */
package com.zennomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennomex.R;
import com.zennomex.web.ProductSetBean;
import com.evralin.view.GJImageView;

import java.util.List;

public class LargeImgAndTextListAdapter extends BaseAdapter {

    private List<ProductSetBean> list;
    private LayoutInflater inflater;
    private float ratio;

    public LargeImgAndTextListAdapter(Context context, List<ProductSetBean> list) {
        // 16.0f / 6.0f is about 2.667, a wide banner shape, so the wide placeholder is used.
        this(context, list, 16.0f / 6.0f);
    }

    public LargeImgAndTextListAdapter(Context context, List<ProductSetBean> list, float imgRatio) {
        this.list = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ratio = imgRatio;
    }

    @Override
    public int getCount() {
        return (list != null) ? list.size() : 0;
    }

    @Override
    public Object getItem(int postion) {
        return (list != null) ? list.get(postion) : null;
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is filled only when a row is inflated. For a recycled row it is
        // dropped, and the holder from the tag is used instead.
        ViewHolder viewHolder = new ViewHolder();

        if (convertView == null) {
            convertView = buildConvertView(viewHolder);
        }
        fillInViewHolder(position, getViewHolder(convertView));

        return convertView;
    }

    private ViewHolder getViewHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        return holder;
    }

    private void fillInViewHolder(int position, ViewHolder viewHolder) {
        // The list is not null-checked here; getCount returns 0 for a null list, so this is not
        // reached.
        ProductSetBean entry =  list.get(position);

        // The placeholder and auto-load flag are set on every fill, before the new image path is
        // loaded.
        setDefaultImageWithoutImageUrl(viewHolder);

        viewHolder.promotionTitle.setText(entry.getName());

        viewHolder.promotionImageView.loadImagePath(entry.getImage());
    }

    private View buildConvertView(ViewHolder viewHolder) {
        View promotionView = this.inflater.inflate(R.layout.promotion_list_item, null);
        viewHolder.promotionImageView = (GJImageView) promotionView
                .findViewById(R.id.promotionImage);
        // The ratio is applied only at inflation, so every row uses the value given to the
        // constructor.
        viewHolder.promotionImageView.setRatio(ratio);
        viewHolder.promotionTitle = (TextView) promotionView.findViewById(R.id.promotiontitle);
        promotionView.setTag(viewHolder);
        return promotionView;
    }

    private void setDefaultImageWithoutImageUrl(ViewHolder holder) {
        // Compared exactly: a ratio of 1.0f picks loading_144_144, while 16/6 or even 1.01f picks
        // default_480_200.
        if (ratio == 1.0) {
            holder.promotionImageView.setStubImage(R.drawable.loading_144_144);
        } else {
            holder.promotionImageView.setStubImage(R.drawable.default_480_200);
        }
        holder.promotionImageView.setForceAutoLoadImage(true);
    }



    private class ViewHolder {
        GJImageView promotionImageView;
        TextView promotionTitle;
    }
}
