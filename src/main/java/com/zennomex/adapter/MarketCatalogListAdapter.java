/*
 * Shows a product catalog from ProductTypeBean entries, drawing top-level and child categories
 * differently within one row layout. Child rows show only a padded name. Top-level rows show the
 * image, description and name. Each branch sets visibility and padding explicitly, because a
 * recycled row may have last shown the other kind. A null list shows as empty.
 */
package com.zennomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennomex.R;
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
            convertView = builiConvertView();
        }

        ViewHolder viewHolder = getViewHolder(convertView);

        fillInViewHolder(position, viewHolder);

        return convertView;
    }

    private ViewHolder getViewHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        return holder;
    }

    private void fillInViewHolder(int position, ViewHolder viewHolder) {
        ProductTypeBean model = list.get(position);

        viewHolder.tvCatalogEntryName.setText(model.getName());

        viewHolder.tvCatalogEntryDescritption.setText(model.getNote());

        // getParentid is boxed, so a null parent id throws NullPointerException at intValue.
        if (model.getParentid().intValue() != 0) {
            viewHolder.imgvCatalogEntryImage.setVisibility(View.GONE);
            viewHolder.tvCatalogEntryDescritption.setVisibility(View.GONE);
            // setPadding takes pixels, so this 10-pixel spacing looks smaller on denser screens.
            viewHolder.tvCatalogEntryName.setPadding(0, 10, 0, 10);
        } else {
            // A parent id of 0 marks a top-level entry, whose image is loaded. A row recycled from
            // a child entry gets its image, description and the layout's zero padding back.
            viewHolder.imgvCatalogEntryImage.setVisibility(View.VISIBLE);
            viewHolder.tvCatalogEntryDescritption.setVisibility(View.VISIBLE);
            viewHolder.tvCatalogEntryName.setPadding(0, 0, 0, 0);
            viewHolder.imgvCatalogEntryImage.setForceAutoLoadImage(true);
            // Images are requested only for top-level entries; child rows keep their image view
            // hidden and load nothing.
            viewHolder.imgvCatalogEntryImage.loadImagePath(model.getImagepath());
        }
    }

    /**
     * Inflated once per row; the three views are looked up here and reached through the tag
     * afterwards.
     */
    private View builiConvertView() {
        View convertView = this.inflater.inflate(R.layout.list_item_market_catalog, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgvCatalogEntryImage = (GJImageView) convertView.findViewById(R.id.imgv_catalog_entry_image);
        viewHolder.tvCatalogEntryName = (TextView) convertView.findViewById(R.id.tv_catalog_entry_name);
        viewHolder.tvCatalogEntryDescritption = (TextView) convertView.findViewById(R.id.tv_catalog_entry_description);
        convertView.setTag(viewHolder);
        return convertView;
    }

    class ViewHolder {
        GJImageView imgvCatalogEntryImage;
        TextView tvCatalogEntryName;
        TextView tvCatalogEntryDescritption;
    }
}
