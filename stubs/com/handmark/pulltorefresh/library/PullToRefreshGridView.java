// Small working replacement for the PullToRefresh library's grid: a GridViewWithHeader wrapped in
// PullToRefreshBase.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.custom.view.GridViewWithHeader;

public class PullToRefreshGridView extends PullToRefreshBase<GridViewWithHeader> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridViewWithHeader createRefreshableView(Context context, AttributeSet attrs) {
		return new GridViewWithHeader(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return isListAtStart(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return isListAtEnd(getRefreshableView());
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
