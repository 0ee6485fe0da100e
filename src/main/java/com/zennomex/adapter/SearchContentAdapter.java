package com.zennomex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

/**
 * Suggestions for WebDelayAutoCompleteTextView: one TextView row (the given layout) per product
 * name. The names come from the server already matched to the input, so the filter lets every
 * one of them through instead of keeping only those that start with the typed text.
 */
public class SearchContentAdapter extends ArrayAdapter<String> {

	public SearchContentAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				results.count = getCount();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
