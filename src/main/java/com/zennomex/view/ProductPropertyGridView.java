/*
 * Shows one product property's values as a grid of check boxes that always reports its full
 * content height. The adapter binds each value to a check box. It enables the box only when
 * ProductProperties finds an in-stock variant that matches the value and the other properties'
 * choices. On click, it records a single choice for this property and sends a local
 * "notifyDataSets" broadcast.
 */
package com.zennomex.view;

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

import com.zennomex.R;
import com.zennomex.web.ProductProperties;

public class ProductPropertyGridView extends GridView {

	public ProductPropertyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The AT_MOST spec with a very large size lets the grid measure every row; the shift keeps
		// the size clear of the two bits MeasureSpec uses for the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
		ViewGroup.LayoutParams params = getLayoutParams();
		// Writes the full measured height into the layout params, which must already be set.
		params.height = getMeasuredHeight();
	}

	public static class PropertyAdapter extends BaseAdapter {
		ProductProperties.PropertyInfo values;
		ProductProperties properties;
		Context context;
		CheckBox curronCheckedItem;

		public PropertyAdapter(Context mContext, int propertyIndex, ProductProperties mProperties) {
			this.context = mContext;
			this.values = mProperties.getPropertyInfoAtIndex(propertyIndex);
			this.properties = mProperties;
		}

		@Override
		public int getCount() {
			if (values != null && values.getPropertyValues() != null) {
				return values.getPropertyValues().size();
			} else {
				return 0;
			}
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
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// fillViews casts the layout root to CheckBox, so the item layout must be a single
				// check box.
				convertView = mInflater.inflate(R.layout.list_item_property_gridview, null);
			}
			fillViews(position, convertView);

			return convertView;
		}

		private void fillViews(final int position, View convertView) {
			final String text = values.getPropertyValueAtIndex(position);
			CheckBox checkBox = (CheckBox) convertView;
			checkBox.setTag(position);
			checkBox.setText(text);
			checkBox.setChecked(values.getIsChecekAtIndex(position));
			checkBox.setClickable(properties.isPropertyClickable(values.getPropertyName(), text));
			// The box is clickable only when no other property has a choice, or when some variant
			// with stock contains both those choices and this value.
			if (properties.isPropertyClickable(values.getPropertyName(), text)) {
				checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// setCheckedAtIndex clears the property's other values first, so each
						// property keeps at most one choice.
						values.setCheckedAtIndex(position, ((CheckBox) v).isChecked());

						Intent refreshIntent = new Intent("notifyDataSets");
						LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
					}
				});
				checkBox.setBackgroundResource(R.drawable.property_gridview_selector);
			} else {
				checkBox.setClickable(false);
				checkBox.setBackgroundResource(R.color.grey);
			}

		}
	}

}
