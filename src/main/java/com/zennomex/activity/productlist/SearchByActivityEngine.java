/*
 * Fetches the products of the category whose id and name arrive in the intent, one page at a time.
 * Results are reported as paged results, so the activity appends them and stops loading more at
 * the server total. configActivity hides sorting and switches the page to the grid.
 */
package com.zennomex.activity.productlist;

import android.content.Intent;

import com.zennomex.listener.OnSearchFinishListener;
import com.zennomex.web.PythonService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

public class SearchByActivityEngine extends SearchEngine {
	public SearchByActivityEngine(ProductListActivity activity) {
		super(activity);
	}

	@Override
	public void getProducts(final OnSearchFinishListener listener) {
		Intent intent = mActivity.getIntent();
		// If no id extra is present, the request uses 0.
		Integer typeId = intent.getIntExtra(ProductListActivity.EXTRA_ID, 0);
		new PythonService().getActivityProducts(typeId, "", "", mActivity.getCurrentPage(), ProductListActivity.PAGE_NUM, new BaseWebservice.OnReceiveWebserviceDataListener() {
			@Override
			public void onReceiveFromWebservice(WsResult<?> webservice) {
				// The result may be null when the request fails, which the activity reports as a
				// network failure.
				listener.onSearchFinish(webservice.getResult(), true);
			}
		});
	}

	@Override
	public String getUmengPrefix() {
		return "homtButton";
	}
	
	@Override
	public String getPageTitle() {
		return (mActivity == null) ? null : mActivity.getIntent().getStringExtra(ProductListActivity.EXTRA_TYPE_NAME);
	}
	
	@Override
	public void configActivity() {
		mActivity.enableSort(false);
		// Switches the page to the grid right away, before any results are shown.
		mActivity.navigationBar.performRightButtonClick();
	}
}
