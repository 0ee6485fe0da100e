/*
 * A grid that expands to the full height of its content, plus an adapter that shows one product
 * property's values as check boxes backed by ProductProperties. Each tap records a single
 * selection in the property's PropertyInfo and sends a local "notifyDataSets" broadcast so
 * receivers can refresh. Each cell's clickability and background depend on whether that value
 * still matches an in-stock variant, given the other properties' selections.
 */
package com.lanletia.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;

import com.lanletia.R;
import com.lanletia.web.ProductProperties;

public class ProductPropertyGridView extends GridView{

	public ProductPropertyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so shifting right by two gives the
		// largest size that fits; with AT_MOST the grid measures all of its rows, and the layout
		// height is then set to that result.
		int makeMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, makeMeasureSpec);
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = getMeasuredHeight();
	}
	
	public static class PropertyAdapter extends BaseAdapter{

		Context context;
		ProductProperties.PropertyInfo values;
		ProductProperties properties;
		
		public PropertyAdapter(Context con, int index,ProductProperties properties){
			this.context = con;
			// A null PropertyInfo, returned for an out-of-range index, makes getCount return 0.
			values =  properties.getPropertyInfoAtIndex(index);
			this.properties = properties;
			
		}
		
		@Override
		public int getCount() {
			if(values!=null&&values.getPropertyValues()!=null){
				return values.getPropertyValues().size();
			}
			return 0;
		}
		

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_property_gridview, null);
			}
			fillViews(position, convertView);
			return convertView;
		}

		private void fillViews(final int position,View view) {
			String itemValue = values.getPropertyValueAtIndex(position);
			// The inflated layout's root is cast directly, so that layout's root must be a
			// CheckBox.
			CheckBox box = (CheckBox)view;
			box.setTag(position);
			box.setText(itemValue);
			box.setChecked(values.getIsChecekAtIndex(position));
			box.setClickable(properties.isPropertyClickable(values.getPropertyName(),itemValue));
			if(properties.isPropertyClickable(values.getPropertyName(),itemValue)){
				box.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// setCheckedAtIndex clears every other value of this property first, so at
						// most one stays checked.
						values.setCheckedAtIndex(position, ((CheckBox)v).isChecked());
						//设置广播
						LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
						manager.sendBroadcast(new Intent("notifyDataSets"));
					}
				});
				box.setBackgroundResource(R.drawable.property_gridview_selector);
			}else{
				box.setClickable(false);
				box.setBackgroundResource(R.color.grey);
			}
		}
	}
	
	
	
}
