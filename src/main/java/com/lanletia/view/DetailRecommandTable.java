/*
 * Lays out a list of recommended products as a table with three cells per row, each showing an
 * image, a name and a price. Tapping a cell opens ProductDetails for the product stored in that
 * cell's tag.
 */
package com.lanletia.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanletia.R;
import com.lanletia.activity.ProductDetails;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.view.GJImageView;

import java.util.List;

public class DetailRecommandTable extends TableLayout {

	private List<ProductBriefInfoBean> beans;
	private static final int COLUM_NUM = 3;
	private GJImageView imageView;
	private TextView description;
	private TextView price;
	
	public DetailRecommandTable(Context context) {
		super(context);
	}
	
	public DetailRecommandTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * A null or empty list is ignored and any rows already built stay. Otherwise the rows of an
	 * earlier list give way to the new ones.
	 */
	public void setProducts(List<ProductBriefInfoBean> list){
		if(list != null && list.size() != 0){
			beans = list;
			removeAllViews();
			buildRows();
		}
	}
	
	/**
	 * Rounds up, so a partial last row still gets a row: 7 products give 7 / 3 = 2 rows with
	 * remainder 1, so 3 rows.
	 */
	private void buildRows(){
		int rowNum = 0;
		if(beans.size() % COLUM_NUM == 0)
			rowNum = beans.size() / COLUM_NUM;
		else
			rowNum = beans.size() / COLUM_NUM + 1;
		for(int i = 0; i < rowNum; i ++){
			TableRow row = new TableRow(getContext());
			row.setGravity(Gravity.CENTER);
			addViewToRow(row, i);
			addView(row, i);
		}
	}
	
	private void addViewToRow(TableRow row, int rowIndex){
		int colType = COLUM_NUM;
		// With fewer products than columns, only that many cells are created, and equal weights
		// split the width among them. Two products, for example, get half the width each.
		if(COLUM_NUM >= beans.size())
			colType = beans.size();
		for(int i = 0; i < colType; i ++){
			View view = createTableCell(i, rowIndex);
			// the last row may have fewer products than columns
			if(view != null)
				row.addView(view, new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		}
	}
	
	private View createTableCell(int columIndex, int rowIndex){
		View view = null;
		// Cells are numbered row by row: row 2, column 0 is product 6.
		int index = rowIndex * COLUM_NUM + columIndex;
		if(index < beans.size()){
			ProductBriefInfoBean currentBean = beans.get(index);
			view = inflate(getContext(), R.layout.detail_recommand_products_item, null);
			view.setTag(currentBean);
			// These fields are overwritten for every cell, so after building they point at the
			// last cell's views.
			imageView = (GJImageView) view.findViewById(R.id.image);
			description = (TextView) view.findViewById(R.id.description);
			price = (TextView) view.findViewById(R.id.price);
			imageView.loadImagePath(currentBean.getMidImagePathAtIndex(0));
			description.setText(currentBean.getName());
			price.setText("¥" + currentBean.getPrice());
			// The third column has its padding cleared.
			if(columIndex == 2)
				view.setPadding(0, 0, 0, 0);
			setOnClickListener(view);
		}
		return view;
	}
	
	private void setOnClickListener(View view){
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The product comes from the tag set in createTableCell. Its id and a source label
				// go to ProductDetails as extras.
				ProductBriefInfoBean bean = (ProductBriefInfoBean) v.getTag();
				if(bean != null){
					Intent intent = new Intent(getContext(), ProductDetails.class);
					intent.putExtra("productId", bean.getId());
					intent.putExtra("umengPrefix", "同类商品");
					getContext().startActivity(intent);
				}
			}
		});
	}
	

}
