/*
 * Shows the locally stored browse history instead of querying a server, delivering the whole list
 * at once as a non-paged result. Sorting, load-more and the mode switch button are all turned off.
 */
package com.zennomex.activity.productlist;

import android.view.View;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.listener.OnSearchFinishListener;
import com.evralin.bean.BrowseHistoryBean;

public class SearchByBrowseHistory extends SearchEngine {

	public SearchByBrowseHistory(ProductListActivity activity) {
		super(activity);
	}

	@Override
	public void getProducts(OnSearchFinishListener listener) {
		// The history is loaded into the application-wide field on first use and reused by later
		// searches.
		if (MyApplication.browseHistory == null) {
			MyApplication.browseHistory = BrowseHistoryBean.shareBrowseHistory(mActivity);
		}
		// The callback runs before this method returns, so the activity has already shown the list
		// when the button below is hidden.
		listener.onSearchFinish(MyApplication.browseHistory.getItems(), false);
		
		mActivity.navigationBar.setRightButtonVisibility(View.GONE);
	}

	@Override
	public void configActivity() {
		mActivity.enableSort(false);
		mActivity.disableRefresh();
	}
	
	@Override
	public String getUmengPrefix() {
		return mActivity.getString(R.string.page_title_browse_history);
	}
	
	@Override
	public String getPageTitle() {
		return mActivity.getString(R.string.page_title_browse_history);
	}
}
