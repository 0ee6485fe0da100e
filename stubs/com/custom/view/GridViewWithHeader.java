// Small working replacement for GridViewWithHeader: a GridView that can show header views above its
// items. Each header takes one whole row: its first cell is drawn across the full width, the other
// cells of that row are empty. Header cells are not items (id -1, not clickable); the adapter given
// to setAdapter is wrapped, and getItem of the wrapper skips the header cells.
package com.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GridViewWithHeader extends GridView {

	private final List<HeaderCell> headerCells = new ArrayList<HeaderCell>();
	private HeaderAdapter headerAdapter;
	private int lastColumns = -1;

	public GridViewWithHeader(Context context) {
		super(context);
	}

	public GridViewWithHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View view) {
		headerCells.add(new HeaderCell(getContext(), view));
		if (headerAdapter != null)
			headerAdapter.notifyDataSetChanged();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (headerAdapter != null)
			headerAdapter.release();
		headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
		super.setAdapter(headerAdapter);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// With auto-fit columns the count is known only now; header rows depend on it.
		int columns = columns();
		if (columns != lastColumns) {
			lastColumns = columns;
			if (headerAdapter != null && !headerCells.isEmpty()) {
				post(new Runnable() {
					@Override
					public void run() {
						if (headerAdapter != null)
							headerAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	/** Holds a header and measures itself as wide as the grid. */
	private class HeaderCell extends FrameLayout {
		private final View header;

		HeaderCell(Context context, View header) {
			super(context);
			this.header = header;
		}

		void attach() {
			if (header.getParent() != this) {
				ViewParent old = header.getParent();
				if (old instanceof ViewGroup)
					((ViewGroup) old).removeView(header);
				addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeader.this.getMeasuredWidth() - GridViewWithHeader.this.getPaddingLeft()
					- GridViewWithHeader.this.getPaddingRight();
			if (width <= 0)
				width = MeasureSpec.getSize(widthMeasureSpec);
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** An empty cell as high as the header cell of its row. */
	private static class EmptyCell extends View {
		private final View rowHeader;

		EmptyCell(Context context, View rowHeader) {
			super(context);
			this.rowHeader = rowHeader;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeader.getMeasuredHeight());
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter adapter;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(observer);
		}

		void release() {
			adapter.unregisterDataSetObserver(observer);
		}

		private int headerCellCount() {
			return headerCells.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCellCount() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int inner = position - headerCellCount();
			return inner < 0 ? null : adapter.getItem(inner);
		}

		@Override
		public long getItemId(int position) {
			int inner = position - headerCellCount();
			return inner < 0 ? -1 : adapter.getItemId(inner);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return headerCells.isEmpty() && adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			int inner = position - headerCellCount();
			return inner >= 0 && adapter.isEnabled(inner);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int inner = position - headerCellCount();
			return inner < 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(inner);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int inner = position - headerCellCount();
			if (inner >= 0)
				return adapter.getView(inner, convertView, parent);
			HeaderCell cell = headerCells.get(position / columns());
			if (position % columns() == 0) {
				cell.attach();
				return cell;
			}
			return new EmptyCell(getContext(), cell);
		}
	}
}
