/*
 * Lays out a list of product beans in a table three cells wide, filling rows left to right and
 * leaving the last row short when the count is not a multiple of three. Each cell shows a bean's
 * first mid-size image, name and price, keeps the bean as its tag, and on click starts an activity
 * of the hosting context's class with that product's id.
 */
package com.zennomex.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zennomex.R;
import com.evralin.bean.ProductBriefInfoBean;

import java.util.List;

/**
 * 详情页下面为用户推荐的商品
 */
public class DetailRecommandTable extends TableLayout{
    private final static int COLUM_NUM = 3; //列数
    private List<ProductBriefInfoBean>   beans;
    /**
     * Reassigned for every cell built; after buildRows they point at the last cell's views.
     */
    private com.evralin.view.GJImageView   imageView;
    private TextView description;
    private TextView price;


    public DetailRecommandTable(Context context) {
        super(context);
    }
    public DetailRecommandTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProducts(List<ProductBriefInfoBean> list) {
        // A null or empty list leaves the table as it is; otherwise the new rows replace any earlier ones.
        if (list != null && list.size() != 0) {
            this.beans = list;
            removeAllViews();
            buildRows();
        }
    }

    private void buildRows() {
        int rowNum;
        // Rounds size / 3 up: 7 beans give 7 / 3 = 2 plus 1, so 3 rows, while 6 beans give exactly
        // 2.
        if (beans.size() % COLUM_NUM == 0) {
            rowNum = beans.size() / COLUM_NUM;
        } else {
            rowNum = beans.size() / COLUM_NUM + 1;
        }
        
        for (int i=0; i < rowNum; i++) {
            TableRow row = new TableRow(getContext());
            row.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            addViewToRow(row, i);
            // Rows are added in index order into a table that setProducts has just cleared.
            addView(row, i);
        }
    }

    private void addViewToRow(TableRow row, int rowIndex) {
        int num = COLUM_NUM;
        // With fewer beans than columns, only that many cells are tried, so a one-bean table has a
        // single cell spanning the row.
        if (COLUM_NUM >= beans.size()) {
            num = beans.size();
        }
        for (int i=0; i<num; i++) {
            View view = createTableCell(i, rowIndex);
            // 最后一行可能不满，没有商品的格子不添加
            if (view != null) {
                // Zero width with weight 1 shares the row's width evenly among its cells.
                row.addView(view, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }
    
    private View createTableCell(int columIndex, int rowIndex) {
        View convertView = null;
        // Row-major index: with 7 beans, row 2 holds bean 6 in column 0, while columns 1 and 2
        // fall past the end and return null.
        int index = rowIndex * COLUM_NUM + columIndex;
        if (index < beans.size()) {
            ProductBriefInfoBean currentBean = beans.get(index);
            convertView = inflate(getContext(), R.layout.detail_recommand_products_item, null);
            convertView.setTag(currentBean);
            imageView    = (com.evralin.view.GJImageView) convertView.findViewById(R.id.image);
            description  = (TextView) convertView.findViewById(R.id.description);
            price        = (TextView) convertView.findViewById(R.id.price);

            imageView.loadImagePath(currentBean.getMidImagePathAtIndex(0));
            description.setText(currentBean.getName());
            price.setText("¥" + currentBean.getPrice());

            // The rightmost column drops the item layout's padding.
            if (columIndex == COLUM_NUM -1) {
                convertView.setPadding(0, 0, 0, 0);
            }

            setOnClickListener(convertView);
        }

        return convertView;
    }

    private void setOnClickListener(View convertView) {
        // The click reads the bean back from the tag, so one listener form serves every cell.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductBriefInfoBean bean = (ProductBriefInfoBean)v.getTag();
                if (bean != null) {
                    // 本表也用在 com.lanletia 的详情页: 打开所在版本的详情页
                    Intent intent = new Intent(getContext(), getContext().getClass());
                    intent.putExtra("productId", bean.getId());
                    intent.putExtra("umengPrefix", "同类商品");
                    getContext().startActivity(intent);
                }
            }
        });
    }
}
