// Small working replacement for the PullToRefresh library's web view: a WebView wrapped in
// PullToRefreshBase.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new WebView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		WebView view = getRefreshableView();
		// Scales by screen density, not page zoom, unlike the library, which uses the WebView's
		// scale.
		float contentHeight = view.getContentHeight() * getResources().getDisplayMetrics().density;
		return view.getScrollY() >= (int) contentHeight - view.getHeight();
	}
}
